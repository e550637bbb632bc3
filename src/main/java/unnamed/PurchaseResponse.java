package unnamed;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Pairs the result of a billing operation with an optional list of purchases. */
public final class PurchaseResponse {

  /** The list of purchases, or null. */
  public final List purchases;
  /** The result of the billing operation. */
  public final BillingResult billingResult;

  /**
   * purchases may be null and is stored as given, not copied, so it shares the caller's list.
   */
  public PurchaseResponse(BillingResult billingResult, @Nullable List purchases) {
    this.purchases = purchases;
    this.billingResult = billingResult;
  }

  /**
   * Get the result of the billing operation.
   *
   * @return The result of the billing operation.
   */
  public final BillingResult getBillingResult() {
    return billingResult;
  }

  /**
   * Get the list of purchases.
   *
   * @return the list of purchases, which may be null.
   */
  public final List getPurchases() {
    // Null when no list was supplied, so callers must check before use.
    return this.purchases;
  }
}
