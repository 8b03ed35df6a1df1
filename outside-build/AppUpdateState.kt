/*
 * Fetches an update configuration once from a Firebase Realtime Database node and copies its
 * fields into mutable properties. It then decides whether the current version must be
 * force-updated or merely has a newer release available. The listener callback drives the chain:
 * onDataChange fills the fields first and then calls checkForUpdates, which compares dotted
 * version strings numerically.
 */
package org.calvanex.twa

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class AppUpdateState(private val currentVersion: String) {

    /**
     * Stays empty until a config arrives; an empty string compares as [0], so any nonzero current
     * version is not behind it.
     */
    var lastUpdateVersion: String = ""
    var forceUpdateVersion: String = ""
    var title: String? = null
    var description: String? = null
    var actionText: String? = null

    fun fetchUpdateConfig() {
        val database = FirebaseDatabase.getInstance("https://update-config.example")
        val dbRef = database.getReference("AndroidAppUpdateConfig")
        // If the node holds no value, getValue yields null and nothing is updated or checked.
        dbRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.getValue(AppUpdateConfig::class.java)?.let { config ->
                    lastUpdateVersion = config.lastUpdateVersion.orEmpty()
                    forceUpdateVersion = config.forceUpdateVersion.orEmpty()

                    title = config.title
                    description = config.description
                    actionText = config.actionText

                    Log.d("injast", config.toString())

                    // Runs after the fields are assigned, because both comparisons read them.
                    checkForUpdates()
                }
            }

            // Failures are ignored, so the earlier values stay in place.
            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    private fun needsForceUpdate(): Boolean {
        return compareVersions(currentVersion, forceUpdateVersion) < 0
    }

    private fun hasNewUpdate(): Boolean {
        return compareVersions(currentVersion, lastUpdateVersion) < 0
    }

    // Non-numeric or missing parts (e.g. an empty version) count as 0
    private fun compareVersions(version1: String, version2: String): Int {
        val parts1 = version1.split(".").map { it.toIntOrNull() ?: 0 }
        val parts2 = version2.split(".").map { it.toIntOrNull() ?: 0 }

        val maxLength = maxOf(parts1.size, parts2.size)
        for (i in 0 until maxLength) {
            val num1 = if (i in parts1.indices) parts1[i] else 0
            val num2 = if (i in parts2.indices) parts2[i] else 0
            if (num1 > num2) return 1
            if (num1 < num2) return -1
        }
        return 0
    }

    private fun checkForUpdates() {
        // The forced case is tested first, so when both apply only the forced message prints.
        if (needsForceUpdate()) {
            Log.d("injast", "needsForceUpdate")
            println("Please update the app to continue.")
        } else if (hasNewUpdate()) {
            Log.d("injast", "hasNewUpdate")
            println("A new update is available.")
        }
    }



}
