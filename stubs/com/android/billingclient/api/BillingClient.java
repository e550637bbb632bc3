// Stand-in for Google Play Billing's client (the served billing library needs a Play Store to bind to, which is not
// here). It connects at once. Its catalogue answers for every product id it is asked about, each at the price its id
// ends with ("_35.99"), or a placeholder price, in the device's currency; a subscription has one base plan, named by
// its billing period in lower case ("p1y" for an id that says annual or year, else "p1m"). It sells nothing: it holds
// no purchases, every billing flow ends without one (as the user cancelling), so the app stays unpaid. The billing
// country is the device's.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int FEATURE_NOT_SUPPORTED = 9;
        int NETWORK_ERROR = 10;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 1;
    }

    /** The price of a product whose id names none, in micros. */
    private static final long PLACEHOLDER_PRICE_MICROS = 9_990_000L;
    /** A price at the end of a product id, as in "premium_annual_35.99". */
    private static final Pattern PRICE_IN_ID = Pattern.compile("_(\\d+\\.\\d\\d)$");

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        String currency = Currency.getInstance(locale()).getCurrencyCode();
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            long price = priceOf(product.productId);
            if (ProductType.SUBS.equals(product.productType)) {
                String period = product.productId.contains("annual") || product.productId.contains("year") ? "P1Y" : "P1M";
                String basePlanId = period.toLowerCase(Locale.ROOT);
                details.add(new ProductDetails(product.productId, product.productType, null,
                        List.of(new ProductDetails.SubscriptionOfferDetails(basePlanId, product.productId + ":" + basePlanId,
                                new ProductDetails.PricingPhase(price, currency, period)))));
            } else {
                details.add(new ProductDetails(product.productId, product.productType,
                        new ProductDetails.OneTimePurchaseOfferDetails(price, currency), null));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    /** There is no purchase sheet to show: the flow ends at once as one the user cancelled, reported on the main thread. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase was made"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token"));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        responseListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK, ""), new BillingConfig(locale().getCountry()));
    }

    private Locale locale() {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    private static long priceOf(String productId) {
        Matcher price = PRICE_IN_ID.matcher(productId);
        return price.find() ? new BigDecimal(price.group(1)).movePointRight(6).longValueExact() : PLACEHOLDER_PRICE_MICROS;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Nothing is ever pending here: the stand-in sells nothing. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
