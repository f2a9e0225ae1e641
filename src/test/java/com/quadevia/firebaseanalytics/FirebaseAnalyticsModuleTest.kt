/*
 * Robolectric tests for FirebaseAnalyticsModule. They check three outputs: the promise calls
 * recorded in results, the JavaScript the WebView last evaluated, and the stub's log lines under
 * tag FA. Tests whose effects are posted to the main looper call idle before asserting.
 */
package com.quadevia.firebaseanalytics

import android.webkit.WebView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.mockito.Mockito.mockStatic
import org.robolectric.shadows.ShadowLog

class FirebaseAnalyticsModuleTest : ModuleHost() {
  @Test
  fun webModeLoadsThePageAndNeedsAnActivity() {
    assertEquals("FirebaseAnalytics", module.name)
    assertEquals("<p>page</p>", openPage().lastLoadDataWithBaseURL.data)
    // The only recorded call is the initializeWebMode promise, which resolves once openPage has
    // fired onPageFinished.
    assertEquals(listOf("resolve {}"), results)
    mockStatic(WebView::class.java).use {
      module.debugMode(true)
      it.verify { WebView.setWebContentsDebuggingEnabled(true) }
    }
    context.onHostDestroy()
    // After onHostDestroy the context has no current activity, so this second call is expected to
    // reject.
    module.initializeWebMode("", promise)
    assertEquals("reject", results[1].substringBefore(" "))
  }

  @Test
  fun logEventReachesAnalyticsAndThePage() {
    val page = openPage()
    module.logEvent("buy", JavaOnlyMap.of("items", JavaOnlyArray.of("a", JavaOnlyMap.of("b", null))), promise)
    idle()
    // The null inside the nested map is expected to reach the page as JSON null.
    assertEquals("""logEvent("buy", "{\"items\":[\"a\",{\"b\":null}]}")""", page.lastEvaluatedJavascript)
    assertEquals("event buy", ShadowLog.getLogsForTag("FA")[0].msg.substring(0, 9))
  }

  @Test
  fun disabledCollectionLogsNoEvent() {
    module.setAnalyticsCollectionEnabled(false, promise)
    module.logEvent("hidden", JavaOnlyMap(), promise)
    module.setSessionTimeoutDuration(1000, promise)
    module.setAnalyticsCollectionEnabled(true, promise)
    idle()
    assertEquals(listOf("session timeout 1000 ms"), ShadowLog.getLogsForTag("FA").map { it.msg })
    // logEvent still resolves while collection is off; only the log line is suppressed.
    assertEquals(List(4) { "resolve {}" }, results)
  }

  @Test
  fun instanceIdIsKeptUntilReset() {
    module.getInstance(promise)
    module.getInstance(promise)
    module.resetAnalyticsData(promise)
    idle()
    module.getInstance(promise)
    idle()
    assertEquals(results[0], results[1])
    assertEquals("resolve {}", results[2])
    // results[2] is the reset's resolve, and the id fetched after the reset must differ from the
    // first.
    assertNotEquals(results[0], results[3])
  }

  @Test
  fun instancesReachThePage() {
    val page = openPage()
    module.addInstance(JavaOnlyMap.of("name", "shop", "id", 7.0), promise)
    // The double 7.0 is expected to be written as 7 in the JSON.
    assertEquals("""addProject("shop", "{\"name\":\"shop\",\"id\":7}")""", page.lastEvaluatedJavascript)
    module.removeInstance("shop", promise)
    assertEquals("""deleteProject("shop")""", page.lastEvaluatedJavascript)
    assertEquals(List(3) { "resolve {}" }, results)
  }
}
