/*
 * Each getAppOpenCount call increments the stored "counter" (missing reads as 0) and returns it,
 * so the first call returns 1.
 */
package org.calvanex.twa

import android.content.SharedPreferences

class Storage(private val sharedPreferences: SharedPreferences) {
    fun getAppOpenCount(): Int {
        val count = sharedPreferences.getInt("counter", 0) + 1
        val editor = sharedPreferences.edit()
        editor.putInt("counter", count)
        editor.apply()
        return count
    }
}
