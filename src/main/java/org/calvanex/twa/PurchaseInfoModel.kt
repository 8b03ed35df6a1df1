/*
 * Wraps a Poolakey PurchaseInfo as an all-String data class: the companion map copies each field
 * one for one and turns the non-string purchase state and time into text.
 */
package org.calvanex.twa

import ir.cafebazaar.poolakey.entity.PurchaseInfo

data class PurchaseInfoModel(
    val orderId: String,
    val purchaseToken: String,
    val payload: String,
    val packageName: String,
    val purchaseState: String,
    val purchaseTime: String,
    val productId: String,
    val originalJson: String,
    val dataSignature: String,
) {
    companion object {
        /**
         * purchaseState and purchaseTime go through toString(), so a purchase time of 1700 arrives
         * as "1700".
         */
        fun map(purchaseInfo: PurchaseInfo): PurchaseInfoModel {
            return PurchaseInfoModel(
                purchaseInfo.orderId,
                purchaseInfo.purchaseToken,
                purchaseInfo.payload,
                purchaseInfo.packageName,
                purchaseInfo.purchaseState.toString(),
                purchaseInfo.purchaseTime.toString(),
                purchaseInfo.productId,
                purchaseInfo.originalJson,
                purchaseInfo.dataSignature,
            )
        }
    }
}
