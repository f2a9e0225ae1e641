/*
 * Turns a React Native map into a JSONObject, first converting nested values recursively.
 */
package com.quadevia.firebaseanalytics

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.json.JSONObject

object Utils {
  fun convertMapToJson(map: ReadableMap): JSONObject {
    return JSONObject(toPlain(map) as Map<*, *>)
  }

  /**
   * Nested maps and arrays become plain Map and List so JSONObject wraps them as JSON; any other
   * value, null included, passes through unchanged.
   */
  private fun toPlain(value: Any?): Any? {
    return when (value) {
      is ReadableMap -> value.toHashMap().mapValues { toPlain(it.value) }
      is ReadableArray -> value.toArrayList().map(::toPlain)
      else -> value
    }
  }
}
