/*
 * Unchecked exception that carries a Product and its Billing.Error; it sets no message or cause.
 */
package com.galtetor.core.extensions

import com.getkeepsafe.cashier.Product
import unnamed.Billing

class PurchaseException(
    val product: Product,
    val error: Billing.Error
) : java.lang.IllegalStateException()
