/*
 * Shared fixture: each test gets a fresh context with a resumed Activity, the module built through
 * FirebaseAnalyticsPackage, and a mock Promise. Every call on that Promise is appended to results
 * as its method name and first argument, for example "resolve {}".
 */
package com.quadevia.firebaseanalytics

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.runner.RunWith
import org.mockito.Mockito.CALLS_REAL_METHODS
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
open class ModuleHost {
  /**
   * Arguments keeps its real methods except createMap, which init stubs to return a JavaOnlyMap;
   * stop closes this static mock after each test.
   */
  private val maps = mockStatic(Arguments::class.java, CALLS_REAL_METHODS)
  val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
  val module = FirebaseAnalyticsPackage().createNativeModules(context)[0] as FirebaseAnalyticsModule
  val results = mutableListOf<String>()
  val promise: Promise = mock(Promise::class.java) { results.add("${it.method.name} ${it.arguments[0]}"); null }

  init {
    maps.`when`<Any> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    context.onHostResume(Robolectric.setupActivity(Activity::class.java))
  }

  @After
  fun stop() {
    maps.close()
  }

  fun openPage(): ShadowWebView {
    module.initializeWebMode("<p>page</p>", promise)
    // The WebView is private to the module, so it is read by reflection.
    val wb = FirebaseAnalyticsModule::class.java.getDeclaredField("wb").apply { isAccessible = true }.get(module) as WebView
    check(results.isEmpty())
    // The shadow WebView never loads the HTML, so onPageFinished is fired by hand; the check
    // before it requires that no promise has settled yet.
    shadowOf(wb).webViewClient.onPageFinished(wb, "http://localhost")
    return shadowOf(wb)
  }

  fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
  }
}
