/*
 * Holds the four listeners that PoolakiPayment reports through. Each starts as a no-op and is
 * replaced by the setter of the same name inside the caller's setup block.
 */
package org.calvanex.twa

class PoolakiPaymentCallback {
    var connectionStatus: (String) -> Unit = {}
    var purchaseSucceed: (String) -> Unit = {}
    var purchaseFailed: (String?) -> Unit = {}
    var purchaseCanceled: () -> Unit = {}

    fun connectionStatus(block: (String) -> Unit) {
        connectionStatus = block
    }

    fun purchaseSucceed(block: (String) -> Unit) {
        purchaseSucceed = block
    }

    fun purchaseCanceled(block: () -> Unit) {
        purchaseCanceled = block
    }

    fun purchaseFailed(block: (String?) -> Unit) {
        purchaseFailed = block
    }
}
