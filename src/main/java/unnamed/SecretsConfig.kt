package unnamed

import com.galtetor.core.endpoints.payments.PaymentManager

/** The payment manager under the name some of its callers use. */
typealias SecretsConfig = PaymentManager
