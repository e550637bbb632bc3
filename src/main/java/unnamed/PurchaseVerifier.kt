package unnamed

import com.galtetor.core.endpoints.payments.PaymentManager

/** The payment manager under the name the purchase screens give it: it verifies and keeps purchase states. */
typealias PurchaseVerifier = PaymentManager
