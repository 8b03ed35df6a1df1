/*
 * Holds the nullable fields that database snapshots are mapped into.
 */
package org.calvanex.twa

data class AppUpdateConfig(
    var title: String? = null,
    var description: String? = null,
    var actionText: String? = null,
    var lastUpdateVersion: String? = null,
    var forceUpdateVersion: String? = null,
)
