/*
 * Connects a web-facing caller to the in-app payment library and reports back through one shared
 * PoolakiPaymentCallback. The constructor runs the caller's setup block on that callback,
 * startPaymentConnection opens a connection, and purchaseProduct starts a purchase from a JSON
 * request. Connection events reach the caller as a status word, and a successful purchase reaches
 * it as a callback URL carrying the purchase as encoded JSON.
 */
package org.calvanex.twa

import android.util.Log
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import ir.cafebazaar.poolakey.Connection
import ir.cafebazaar.poolakey.ConnectionState
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.config.SecurityCheck
import ir.cafebazaar.poolakey.request.PurchaseRequest
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class PoolakiPayment(
    private val context: ComponentActivity,
    private val callback: PoolakiPaymentCallback.() -> Unit
) {

    private lateinit var paymentConnection: Connection

    private val callbackInstance: PoolakiPaymentCallback = PoolakiPaymentCallback()

    init {
        // Runs during construction, so the listeners are registered before any connection or
        // purchase can report; callbackInstance is declared above, so it is already set here.
        callback(callbackInstance)
    }

    /**
     * Turns on the library's local security check, using this RSA public key.
     */
    private val localSecurityCheck = SecurityCheck.Enable(rsaPublicKey = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwCrQmXXIW3NXhxqxyfbRG1IwdrGXx2DJhlWL5fOELFXKytfM1fT/wxlijfogRcRpzSMF6ReX5DMYfYl9tXZJ6kBGOLj7GPvCaY9i1m3rSbWaE2cn/zwu81stfiZwp2mL7Vw6PP55hfc/2WBlzt8pKahvZjS4GgsMy9ywBzd116HbBgatWBbnTo2r4Rfd09oj3cEjYhwc1QDd5AXJwg5IwXjzd2vw3rnfhrDj4WikecCAwEAAQ==")
    private val paymentConfiguration = PaymentConfiguration(localSecurityCheck)
    /**
     * Built on first use by connect or purchaseProduct; NONE skips locking, so access must stay on
     * one thread.
     */
    private val payment: Payment by lazy(LazyThreadSafetyMode.NONE) { Payment(context, paymentConfiguration) }

    /**
     * Maps each library connection state to the word passed to connectionStatus, e.g.
     * FailedToConnect gives "failed".
     */
    fun getPaymentConnectionStatus(): String {
        return when (paymentConnection.getState()) {
            is ConnectionState.Connected -> "connected"
            is ConnectionState.FailedToConnect -> "failed"
            is ConnectionState.Disconnected -> "disconnected"
        }
    }

    /**
     * Must be called before getPaymentConnectionStatus or any state read, since they use
     * paymentConnection.
     */
    fun startPaymentConnection() {
        // Each outcome reads the current state again instead of sending a fixed word, so the
        // listener gets whatever getPaymentConnectionStatus returns at that moment.
        paymentConnection = payment.connect {
            connectionSucceed {
                Log.d("poolaki", "connect successfully")
               callbackInstance.connectionStatus.invoke(
                    getPaymentConnectionStatus()
                )
            }
            connectionFailed { t ->
                Log.d("poolaki", "connection failed: ${t.message}", t)
                callbackInstance.connectionStatus.invoke(
                    getPaymentConnectionStatus()
                )
            }
            disconnected {
                Log.d("poolaki", "disconnected")
                callbackInstance.connectionStatus.invoke(
                    getPaymentConnectionStatus()
                )
            }
        }
    }

    /**
     * Does nothing if no connection was ever started.
     */
    fun disconnect() {
        if (::paymentConnection.isInitialized) paymentConnection.disconnect()
    }

    fun purchaseProduct(
        json: String
    ) {
        // Expects an object whose productId, payload and callback fields match PurchaseProduct.
        val product = Gson().fromJson(
            json, PurchaseProduct::class.java
        )

        purchaseProduct(
            productId = product.productId,
            payload = product.payload,
            callbackUrl = product.callback
        )
    }

    private fun purchaseProduct(
        productId: String,
        payload: String,
        callbackUrl: String
    ) {
        payment.purchaseProduct(
            registry = context.activityResultRegistry,
            request = PurchaseRequest(
                productId = productId,
                payload = payload,
            )
        ) {
            purchaseSucceed { purchaseEntity ->
                val purchaseInfoModel = PurchaseInfoModel.map(purchaseEntity)
                // Serializes the purchase to JSON and URL-encodes it so it fits in a query
                // parameter, e.g. {"a":1} becomes %7B%22a%22%3A1%7D.
                val json = URLEncoder.encode(
                    Gson().toJson(purchaseInfoModel),
                    StandardCharsets.UTF_8.toString()
                )
                // Adds the data as the json parameter, e.g. callbackUrl "done" gives
                // "done?json=%7B%22a%22%3A1%7D".
                val finalCallback = "$callbackUrl?json=" + json
                callbackInstance.purchaseSucceed.invoke(
                    finalCallback
                )
            }
            purchaseCanceled {
                callbackInstance.purchaseCanceled.invoke()
            }
            // throwable.message may be null, which is why the listener takes String?.
            purchaseFailed { throwable ->
                callbackInstance.purchaseFailed.invoke(throwable.message)
            }
        }
    }

}
