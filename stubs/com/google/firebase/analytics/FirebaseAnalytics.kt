// Stand-in for Firebase Analytics (it needs Play services and Google's servers): writes to the device log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics {
  private var enabled = true
  private var id = UUID.randomUUID().toString()

  val appInstanceId: Task<String>
    get() = Tasks.forResult(id)

  fun logEvent(name: String, params: Bundle?) {
    if (enabled) Log.i("FA", "event $name $params")
  }

  fun setAnalyticsCollectionEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  fun setSessionTimeoutDuration(milliseconds: Long) {
    Log.i("FA", "session timeout $milliseconds ms")
  }

  fun resetAnalyticsData() {
    id = UUID.randomUUID().toString()
  }

  companion object {
    private val instance = FirebaseAnalytics()

    /**
     * This stub ignores the context, which the real getInstance uses to create its shared
     * instance.
     */
    fun getInstance(context: Context): FirebaseAnalytics {
      return instance
    }
  }
}
