/*
 * Calls each module method once, in sequence, and prints the results instead of asserting.
 * ShadowLog.stream sends Log output to stdout, so the stub's FA lines show up next to the last
 * evaluated JavaScript and the recorded promise calls.
 */
package com.quadevia.firebaseanalytics

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class Example : ModuleHost() {
  @Test
  fun run() {
    ShadowLog.stream = System.out
    val page = openPage()
    module.addInstance(JavaOnlyMap.of("name", "shop", "apiKey", "key"), promise)
    println(page.lastEvaluatedJavascript)
    module.logEvent("purchase", JavaOnlyMap.of("value", 9.5, "items", JavaOnlyArray.of("book")), promise)
    idle()
    println(page.lastEvaluatedJavascript)
    module.getInstance(promise)
    module.setAnalyticsCollectionEnabled(true, promise)
    module.setSessionTimeoutDuration(600000, promise)
    module.resetAnalyticsData(promise)
    module.removeInstance("shop", promise)
    module.debugMode(true)
    idle()
    println(page.lastEvaluatedJavascript)
    results.forEach(::println)
  }
}
