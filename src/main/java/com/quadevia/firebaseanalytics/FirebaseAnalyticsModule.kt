/*
 * Bridges a React Native JavaScript caller to Firebase Analytics on Android and mirrors project
 * and event calls into an in-app WebView page. Native calls run inside Tasks.call and settle the
 * Promise passed in by the caller. logEvent sends the event to both Firebase and the page.
 * initializeWebMode creates the WebView on the UI thread and stores it in wb. Until it has run, or
 * while no activity is attached, the WebView helpers do nothing.
 */
package com.quadevia.firebaseanalytics

import android.app.Activity
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

class FirebaseAnalyticsModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * The one WebView shared by the helpers; it is replaced on each initializeWebMode and is only
   * touched inside runOnUiThread blocks.
   */
  private var wb: WebView? = null

  override fun getName(): String {
    return "FirebaseAnalytics"
  }

  @ReactMethod
  fun debugMode(enable: Boolean) {
    val activity = currentActivity
    // With no attached activity the request is dropped without any error.
    activity?.runOnUiThread {
      WebView.setWebContentsDebuggingEnabled(enable)
    }
  }

  @ReactMethod
  fun logEvent(eventName: String, params: ReadableMap, promise: Promise) {
    // The try/catch sits inside the task, so a Firebase failure becomes a promise rejection rather
    // than a failed task.
    Tasks.call {
      try {
        val analytics = FirebaseAnalytics.getInstance(reactApplicationContext)
        analytics.logEvent(eventName, Arguments.toBundle(params))
        // Firebase gets a Bundle while the page gets JSON; if params converts to {"item":"a"}, the
        // page receives the string "{\"item\":\"a\"}", not an object.
        val parsedParams = Utils.convertMapToJson(params)
          logEventToWb(eventName, parsedParams)
        // Resolves once the script is queued; it does not wait for the page to run it.
        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun setAnalyticsCollectionEnabled(enabled: Boolean, promise: Promise) {
    Tasks.call {
      try {
        val analytics = FirebaseAnalytics.getInstance(reactApplicationContext)
        analytics.setAnalyticsCollectionEnabled(enabled)
        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun setSessionTimeoutDuration(milliseconds: Long, promise: Promise) {
    Tasks.call {
      try {
        val analytics = FirebaseAnalytics.getInstance(reactApplicationContext)
        analytics.setSessionTimeoutDuration(milliseconds)
        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun resetAnalyticsData(promise: Promise) {
    Tasks.call {
      try {
        val analytics = FirebaseAnalytics.getInstance(reactApplicationContext)
        analytics.resetAnalyticsData()
        promise.resolve(Arguments.createMap())
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
  }

  @ReactMethod
  fun getInstance(promise: Promise) {
    try {
      val analytics = FirebaseAnalytics.getInstance(reactApplicationContext)
      // The ID arrives asynchronously, so the promise is settled in the listener; the outer catch
      // only covers synchronous failures.
      analytics.appInstanceId.addOnCompleteListener { task ->
        if (task.isSuccessful) {
          promise.resolve(task.result)
        } else {
          promise.reject(task.exception)
        }
      }
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun addInstance(map: ReadableMap, promise: Promise) {
    // getString gives null when the key is absent, and the helper then stringifies that null.
    val name = map.getString("name")
    // The whole map, name included, becomes the config sent to the page.
    val config = Utils.convertMapToJson(map)
    addInstanceToWb(name, config)
    promise.resolve(Arguments.createMap())
  }

  @ReactMethod
  fun removeInstance(name: String, promise: Promise) {
    removeInstanceFromWb(name)
    promise.resolve(Arguments.createMap())
  }

  @ReactMethod
  fun initializeWebMode(html: String, promise: Promise) {
    try {
      if (currentActivity == null) {
        promise.reject(
          Exception("Can't initialize WebView, missing activity context")
        )
        return
      } else {
        currentActivity?.runOnUiThread {
          // The old WebView is destroyed first, so only one page holds projects at a time.
          wb?.destroy()
          wb = WebView(currentActivity!!)
          wb?.settings?.javaScriptEnabled = true
          wb?.settings?.allowContentAccess = true;
          wb?.settings?.allowFileAccess = true;
          wb?.settings?.allowFileAccessFromFileURLs = true;
          wb?.settings?.allowUniversalAccessFromFileURLs = true;
          wb?.settings?.databaseEnabled = true;
          wb?.settings?.domStorageEnabled = true;

          wb?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
              super.onPageFinished(view, url)
              // Resolution waits for the page to load, so its functions exist before addInstance
              // or logEvent call them.
              promise.resolve(Arguments.createMap())
            }
          }
          wb?.webChromeClient = WebChromeClient()
          wb?.loadDataWithBaseURL("http://localhost", html, "text/html", "UTF-8", null)
        }
        // The promise stays pending here and is settled by onPageFinished.
        return
      }
    } catch (e: Exception) {
      e.printStackTrace();
      promise.reject(e)
    }
  }

  // FUNCTIONS FOR WB
  // Arguments are passed as quoted JS string literals so quotes in the values cannot break the script
  private fun addInstanceToWb(name: String?, config: JSONObject) {
    currentActivity?.runOnUiThread {
      // JSONObject.quote escapes the values, so a name like a"b arrives intact as the page's first
      // argument.
      wb?.evaluateJavascript("addProject(" + JSONObject.quote(name.toString()) + ", " + JSONObject.quote(config.toString()) + ")", null)
    }
  }

  private fun removeInstanceFromWb(name: String) {
    currentActivity?.runOnUiThread {
      wb?.evaluateJavascript("deleteProject(${JSONObject.quote(name)})", null)
    }
  }

  private fun logEventToWb(name: String, data: JSONObject) {
    currentActivity?.runOnUiThread {
      wb?.evaluateJavascript("logEvent(" + JSONObject.quote(name) + ", " + JSONObject.quote(data.toString()) + ")", null)
    }
  }
}
