package org.calvanex.twa

enum class Store(val storeName: String) {
    DIRECT("direct"),
    PLAY("googleplay"),
    CHARKHONEH("charkhoneh"),
    BAZAAR("cafebazaar"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Always resolves to PLAY because the flavor argument is fixed at "play".
         */
        fun getCurrentStore() = getStoreByFlavor("play")

        /**
         * Any flavor not listed maps to UNKNOWN instead of failing.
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
