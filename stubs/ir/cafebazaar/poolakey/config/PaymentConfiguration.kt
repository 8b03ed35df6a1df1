/*
 * Stand-in for Poolakey's payment configuration (see ../Payment.kt): it only keeps the security
 * check it is given.
 */
package ir.cafebazaar.poolakey.config

class PaymentConfiguration(val localSecurityCheck: SecurityCheck)

/**
 * Only Enable exists here; Poolakey also has Disable.
 */
sealed class SecurityCheck {
    data class Enable(val rsaPublicKey: String) : SecurityCheck()
}
