/*
 * Exposes the views of the upsell and value-prop layouts as extension properties, so a screen
 * reads activity.annualButton instead of calling findViewById itself. Each getter runs a fresh
 * findViewById on the activity's view hierarchy at every read and keeps nothing. It therefore
 * finds a view only once the activity's content holds that id.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView

// The views of the legacy upsell and value-prop screens, under the names the screens read them by.

val Activity.annualButton: Button get() = findViewById(R.id.annualButton)
val Activity.monthlyButton: Button get() = findViewById(R.id.monthlyButton)
val Activity.lifetimeButton: Button get() = findViewById(R.id.lifetimeButton)
val Activity.annualContainer: View get() = findViewById(R.id.annualContainer)
val Activity.annualPriceText: TextView get() = findViewById(R.id.annualPriceText)
val Activity.annualSubtitleText: TextView get() = findViewById(R.id.annualSubtitleText)
val Activity.monthlyPriceText: TextView get() = findViewById(R.id.monthlyPriceText)
val Activity.lifetimePriceText: TextView get() = findViewById(R.id.lifetimePriceText)
val Activity.loadingView: View get() = findViewById(R.id.loadingView)
val Activity.errorView: TextView get() = findViewById(R.id.errorView)
/**
 * annualWrapper, annualPrice and annualPriceTotal are ids of their own, distinct from
 * annualContainer and annualPriceText above, and each property reads only its own id.
 */
val Activity.annualWrapper: View get() = findViewById(R.id.annualWrapper)
val Activity.annualPrice: TextView get() = findViewById(R.id.annualPrice)
val Activity.annualPriceTotal: TextView get() = findViewById(R.id.annualPriceTotal)
val Activity.monthlyPrice: TextView get() = findViewById(R.id.monthlyPrice)
val Activity.lifetimePrice: TextView get() = findViewById(R.id.lifetimePrice)
val Activity.primaryButton: Button get() = findViewById(R.id.primaryButton)
val Activity.secondaryButton: Button get() = findViewById(R.id.secondaryButton)
val Activity.purchaseLoadingContainer: View get() = findViewById(R.id.purchaseLoadingContainer)
val Activity.purchaseErrorContainer: View get() = findViewById(R.id.purchaseErrorContainer)

/**
 * Unlike the properties above, this searches only the given view and its descendants, so it can
 * reach a view inside an inflated child layout.
 */
fun View.findBestValueMessage(): View = findViewById(R.id.best_value_message)
