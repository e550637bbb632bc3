/*
 * Unchecked exception that carries a Purchase and its Billing.Error; it sets no message or cause.
 */
package com.galtetor.core.extensions

import com.getkeepsafe.cashier.Purchase
import unnamed.Billing

class AcknowledgeException(
    val purchase: Purchase,
    val error: Billing.Error
) : java.lang.IllegalStateException()
