/*
 * Builds a Play purchase that wraps a store purchase and its product, writes it to a Parcel,
 * rewinds and reads it back with Purchase's class loader. It then checks fields of both the outer
 * purchase and the nested product, so the nested objects must survive the round trip as well.
 */
package com.getkeepsafe.cashier

import android.os.Parcel
import com.getkeepsafe.cashier.billing.AutoValue_GooglePlayBillingPurchase
import com.getkeepsafe.cashier.billing.GooglePlayBillingPurchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Play purchase, with the store purchase and product it holds, survives a parcel intact. */
@RunWith(RobolectricTestRunner::class)
class PurchaseParcelTest {

    @Test
    fun playPurchaseComesBackFromAParcelWithItsProductAndReceipt() {
        val product = AutoValue_Product("subs", "premium_yearly", "Premium", "A year", "9.99", "USD", true, 9_990_000L)
        val purchase = AutoValue_GooglePlayBillingPurchase(
            AutoValue_CashierPurchase(product, "GPA.1", "token-1", "sig", "payload"), "GPA.1", "token-1", "sig", 2)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(purchase, 0)
        // Rewinding to 0 is required; otherwise the read would start after the written data.
        parcel.setDataPosition(0)
        // The class loader must be able to see the generated classes; the !! fails the test if
        // nothing is read back.
        val read = parcel.readParcelable<GooglePlayBillingPurchase>(Purchase::class.java.classLoader)!!

        assertEquals("GPA.1", read.orderId())
        assertEquals("token-1", read.receipt())
        // The 2 passed last to the Play purchase's constructor comes back as quantity.
        assertEquals(2, read.quantity)
        assertEquals("premium_yearly", read.product().sku())
        assertEquals(9_990_000L, read.product().priceAmountMicros)
        assertTrue(read.d())
    }
}
