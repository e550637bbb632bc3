/*
 * Holds direct references to the views of the paywall_shield layout, a FrameLayout root with 27
 * required children. They cover a countdown, a benefit row, full and discounted price views, the
 * plan list, and a purchase area with a sparkles view. inflate builds the layout and hands its
 * root to bind; bind can also be called alone to wrap a root that was inflated elsewhere. bind
 * finds every child by id in a fixed order and builds the binding only if all of them exist; the
 * first missing one ends it with a NullPointerException that names its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.paywall.view.PvPaywallDiscountPriceView;
import com.galtetor.app.rewrite.redesign.paywall.view.PvPaywallSparklesView;
import com.google.android.material.button.MaterialButton;

public final class PaywallShieldBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root it receives to FrameLayout, so a layout whose root
   * has another type fails there with ClassCastException.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final ImageView shield;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  /**
   * countdown is required together with its countdownLabel and countdownTime views; bind fails if
   * the layout leaves out any of the three.
   */
  @NonNull
  public final LinearLayout countdown;

  @NonNull
  public final TextView countdownLabel;

  @NonNull
  public final TextView countdownTime;

  @NonNull
  public final TextView expiredWarning;

  @NonNull
  public final LinearLayout featureList;

  /**
   * benefitGroup, benefitText and benefitAction are each looked up separately, so all three must
   * carry their ids in the layout.
   */
  @NonNull
  public final LinearLayout benefitGroup;

  @NonNull
  public final TextView benefitText;

  @NonNull
  public final TextView benefitAction;

  @NonNull
  public final LinearLayout priceDiscountFlow;

  /**
   * fullPrice and discountedPrice share the PvPaywallDiscountPriceView type and differ only by id,
   * so swapping the ids in the layout would swap the fields without any error at bind time.
   */
  @NonNull
  public final PvPaywallDiscountPriceView fullPrice;

  @NonNull
  public final PvPaywallDiscountPriceView discountedPrice;

  @NonNull
  public final TextView discountDisclaimer;

  @NonNull
  public final LinearLayout planContainer;

  @NonNull
  public final ProgressBar planLoading;

  @NonNull
  public final RecyclerView planRecycler;

  @NonNull
  public final Button restorePurchaseButton;

  @NonNull
  public final Button downgradeButton;

  @NonNull
  public final Button termsButton;

  @NonNull
  public final Button footerButton;

  /**
   * Unlike the LinearLayout containers here, this one is a ConstraintLayout; changing its type in
   * the layout makes the lookup in bind throw ClassCastException.
   */
  @NonNull
  public final ConstraintLayout purchaseContainer;

  /**
   * Typed as MaterialButton, not plain Button, so the layout must use that class or a subclass of
   * it at this id.
   */
  @NonNull
  public final MaterialButton purchaseButton;

  @NonNull
  public final TextView purchaseDisclaimer;

  /**
   * PvPaywallSparklesView is as required as the other purchase views; a layout without it cannot
   * be bound.
   */
  @NonNull
  public final PvPaywallSparklesView purchaseSparkles;

  public PaywallShieldBinding(@NonNull FrameLayout rootView, @NonNull ImageButton close,
      @NonNull ImageView shield, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull LinearLayout countdown, @NonNull TextView countdownLabel,
      @NonNull TextView countdownTime, @NonNull TextView expiredWarning,
      @NonNull LinearLayout featureList, @NonNull LinearLayout benefitGroup,
      @NonNull TextView benefitText, @NonNull TextView benefitAction,
      @NonNull LinearLayout priceDiscountFlow, @NonNull PvPaywallDiscountPriceView fullPrice,
      @NonNull PvPaywallDiscountPriceView discountedPrice, @NonNull TextView discountDisclaimer,
      @NonNull LinearLayout planContainer, @NonNull ProgressBar planLoading,
      @NonNull RecyclerView planRecycler, @NonNull Button restorePurchaseButton,
      @NonNull Button downgradeButton, @NonNull Button termsButton, @NonNull Button footerButton,
      @NonNull ConstraintLayout purchaseContainer, @NonNull MaterialButton purchaseButton,
      @NonNull TextView purchaseDisclaimer, @NonNull PvPaywallSparklesView purchaseSparkles) {
    this.rootView = rootView;
    this.close = close;
    this.shield = shield;
    this.title = title;
    this.subtitle = subtitle;
    this.countdown = countdown;
    this.countdownLabel = countdownLabel;
    this.countdownTime = countdownTime;
    this.expiredWarning = expiredWarning;
    this.featureList = featureList;
    this.benefitGroup = benefitGroup;
    this.benefitText = benefitText;
    this.benefitAction = benefitAction;
    this.priceDiscountFlow = priceDiscountFlow;
    this.fullPrice = fullPrice;
    this.discountedPrice = discountedPrice;
    this.discountDisclaimer = discountDisclaimer;
    this.planContainer = planContainer;
    this.planLoading = planLoading;
    this.planRecycler = planRecycler;
    this.restorePurchaseButton = restorePurchaseButton;
    this.downgradeButton = downgradeButton;
    this.termsButton = termsButton;
    this.footerButton = footerButton;
    this.purchaseContainer = purchaseContainer;
    this.purchaseButton = purchaseButton;
    this.purchaseDisclaimer = purchaseDisclaimer;
    this.purchaseSparkles = purchaseSparkles;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallShieldBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the root's layout_* attributes, since it has no parent
    // type to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaywallShieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater uses parent only to build the root's
    // LayoutParams. attachToParent decides below whether addView runs, and that call needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.paywall_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after the optional addView, so a failing bind leaves the root already attached to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static PaywallShieldBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before its lookup and breaks out on the first null, so after the block,
    // id names the view that was absent; the block returns only when all 27 lookups succeed.
    missingId: {
      id = R.id.close;
      // findChildViewById returns its result typed by the variable, so a view of the wrong class
      // at this id throws ClassCastException on assignment instead of giving null.
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.shield;
      ImageView shield = ViewBindings.findChildViewById(rootView, id);
      if (shield == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.countdown;
      LinearLayout countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.countdownLabel;
      TextView countdownLabel = ViewBindings.findChildViewById(rootView, id);
      if (countdownLabel == null) {
        break missingId;
      }

      id = R.id.countdownTime;
      TextView countdownTime = ViewBindings.findChildViewById(rootView, id);
      if (countdownTime == null) {
        break missingId;
      }

      id = R.id.expiredWarning;
      TextView expiredWarning = ViewBindings.findChildViewById(rootView, id);
      if (expiredWarning == null) {
        break missingId;
      }

      id = R.id.featureList;
      LinearLayout featureList = ViewBindings.findChildViewById(rootView, id);
      if (featureList == null) {
        break missingId;
      }

      id = R.id.benefitGroup;
      LinearLayout benefitGroup = ViewBindings.findChildViewById(rootView, id);
      if (benefitGroup == null) {
        break missingId;
      }

      id = R.id.benefitText;
      TextView benefitText = ViewBindings.findChildViewById(rootView, id);
      if (benefitText == null) {
        break missingId;
      }

      id = R.id.benefitAction;
      TextView benefitAction = ViewBindings.findChildViewById(rootView, id);
      if (benefitAction == null) {
        break missingId;
      }

      id = R.id.priceDiscountFlow;
      LinearLayout priceDiscountFlow = ViewBindings.findChildViewById(rootView, id);
      if (priceDiscountFlow == null) {
        break missingId;
      }

      id = R.id.fullPrice;
      PvPaywallDiscountPriceView fullPrice = ViewBindings.findChildViewById(rootView, id);
      if (fullPrice == null) {
        break missingId;
      }

      id = R.id.discountedPrice;
      PvPaywallDiscountPriceView discountedPrice = ViewBindings.findChildViewById(rootView, id);
      if (discountedPrice == null) {
        break missingId;
      }

      id = R.id.discountDisclaimer;
      TextView discountDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (discountDisclaimer == null) {
        break missingId;
      }

      id = R.id.planContainer;
      LinearLayout planContainer = ViewBindings.findChildViewById(rootView, id);
      if (planContainer == null) {
        break missingId;
      }

      id = R.id.planLoading;
      ProgressBar planLoading = ViewBindings.findChildViewById(rootView, id);
      if (planLoading == null) {
        break missingId;
      }

      id = R.id.planRecycler;
      RecyclerView planRecycler = ViewBindings.findChildViewById(rootView, id);
      if (planRecycler == null) {
        break missingId;
      }

      id = R.id.restorePurchaseButton;
      Button restorePurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (restorePurchaseButton == null) {
        break missingId;
      }

      id = R.id.downgradeButton;
      Button downgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (downgradeButton == null) {
        break missingId;
      }

      id = R.id.termsButton;
      Button termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.footerButton;
      Button footerButton = ViewBindings.findChildViewById(rootView, id);
      if (footerButton == null) {
        break missingId;
      }

      id = R.id.purchaseContainer;
      ConstraintLayout purchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseContainer == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      MaterialButton purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.purchaseDisclaimer;
      TextView purchaseDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseDisclaimer == null) {
        break missingId;
      }

      id = R.id.purchaseSparkles;
      PvPaywallSparklesView purchaseSparkles = ViewBindings.findChildViewById(rootView, id);
      if (purchaseSparkles == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order. Several share a type (TextView,
      // LinearLayout, Button, the two price views), so a swap would compile and bind the wrong
      // fields.
      return new PaywallShieldBinding((FrameLayout) rootView, close, shield, title, subtitle,
          countdown, countdownLabel, countdownTime, expiredWarning, featureList, benefitGroup,
          benefitText, benefitAction, priceDiscountFlow, fullPrice, discountedPrice,
          discountDisclaimer, planContainer, planLoading, planRecycler, restorePurchaseButton,
          downgradeButton, termsButton, footerButton, purchaseContainer, purchaseButton,
          purchaseDisclaimer, purchaseSparkles);
    }
    // Example: if close through benefitAction are found and priceDiscountFlow is not, id is
    // R.id.priceDiscountFlow and the message ends with its resource name in the
    // package:id/priceDiscountFlow form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
