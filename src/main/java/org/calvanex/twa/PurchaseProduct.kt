/*
 * Groups a product id, payload and callback string as one value.
 */
package org.calvanex.twa

data class PurchaseProduct(
    val productId: String,
    val payload: String,
    val callback: String,
)
