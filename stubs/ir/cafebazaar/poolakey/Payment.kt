/*
 * Stand-in for Cafe Bazaar's Poolakey billing client, which no registry serves. It answers unpaid:
 * it connects only when the Bazaar app is installed, reporting after connect has returned, as a
 * service connection would; a purchase fails when not connected and is cancelled otherwise,
 * unless a test has handed it the PurchaseInfo to deliver.
 */
package ir.cafebazaar.poolakey

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultRegistry
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.request.PurchaseRequest

/**
 * The config is taken but never read, so no signature check runs on a delivered purchase, unlike
 * Poolakey, which checks purchases locally against the given RSA key.
 */
class Payment(private val context: Context, config: PaymentConfiguration) {

    private var connection: Connection? = null

    fun connect(callback: ConnectionCallback.() -> Unit): Connection {
        val events = ConnectionCallback().apply(callback)
        val newConnection = Connection()
        connection = newConnection
        Handler(Looper.getMainLooper()).post {
            try {
                context.packageManager.getPackageInfo(BAZAAR_PACKAGE, 0)
                newConnection.state = ConnectionState.Connected
                events.connectionSucceed()
            } catch (e: PackageManager.NameNotFoundException) {
                newConnection.state = ConnectionState.FailedToConnect
                events.connectionFailed(IllegalStateException("Bazaar is not installed", e))
            }
        }
        return newConnection
    }

    /**
     * The registry and request are ignored and no Bazaar purchase screen opens, whereas Poolakey
     * launches the purchase flow through the registry.
     */
    fun purchaseProduct(
        registry: ActivityResultRegistry,
        request: PurchaseRequest,
        callback: PurchaseCallback.() -> Unit
    ) {
        val events = PurchaseCallback().apply(callback)
        val purchase = purchaseToDeliver
        when {
            connection?.getState() != ConnectionState.Connected ->
                events.purchaseFailed(IllegalStateException("Not connected to Bazaar"))
            purchase != null -> {
                purchaseToDeliver = null
                events.purchaseSucceed(purchase)
            }
            else -> events.purchaseCanceled()
        }
    }

    companion object {
        private const val BAZAAR_PACKAGE = "com.farsitel.bazaar"

        /**
         * Set only by a test: the purchase that the next request on a connection delivers.
         */
        var purchaseToDeliver: PurchaseInfo? = null
    }
}

class Connection {
    internal var state: ConnectionState = ConnectionState.Disconnected

    fun getState(): ConnectionState = state

    fun disconnect() {
        state = ConnectionState.Disconnected
    }
}

sealed class ConnectionState {
    object Connected : ConnectionState()
    object FailedToConnect : ConnectionState()
    object Disconnected : ConnectionState()
}

class ConnectionCallback {
    internal var connectionSucceed: () -> Unit = {}
    internal var connectionFailed: (Throwable) -> Unit = {}
    internal var disconnected: () -> Unit = {}

    fun connectionSucceed(block: () -> Unit) {
        connectionSucceed = block
    }

    fun connectionFailed(block: (Throwable) -> Unit) {
        connectionFailed = block
    }

    fun disconnected(block: () -> Unit) {
        disconnected = block
    }
}

class PurchaseCallback {
    internal var purchaseSucceed: (PurchaseInfo) -> Unit = {}
    internal var purchaseCanceled: () -> Unit = {}
    internal var purchaseFailed: (Throwable) -> Unit = {}

    fun purchaseSucceed(block: (PurchaseInfo) -> Unit) {
        purchaseSucceed = block
    }

    fun purchaseCanceled(block: () -> Unit) {
        purchaseCanceled = block
    }

    fun purchaseFailed(block: (Throwable) -> Unit) {
        purchaseFailed = block
    }
}
