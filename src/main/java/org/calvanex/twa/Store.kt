/*
 * Names the store this build targets: getCurrentStore passes BuildConfig.FLAVOR to
 * getStoreByFlavor, and getStoreName returns that entry's storeName.
 */
package org.calvanex.twa

enum class Store(val storeName: String) {
    DIRECT("direct"),
    PLAY("googleplay"),
    CHARKHONEH("charkhoneh"),
    BAZAAR("cafebazaar"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Resolves to PLAY because BuildConfig.FLAVOR is "play".
         */
        fun getCurrentStore() = getStoreByFlavor(BuildConfig.FLAVOR)

        /**
         * Flavor keys differ from store names: "play" gives PLAY, named "googleplay", and any
         * unmatched flavor gives UNKNOWN.
         */
        fun getStoreByFlavor(flavor: String) = when (flavor) {
            "direct" -> DIRECT
            "play" -> PLAY
            "charkhoneh" -> CHARKHONEH
            "bazaar" -> BAZAAR
            else -> UNKNOWN
        }

        fun getStoreName(): String {
            return getCurrentStore().storeName
        }
    }
}
