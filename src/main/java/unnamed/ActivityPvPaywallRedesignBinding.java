package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.paywall.view.PvPaywallSparklesView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

public final class ActivityPvPaywallRedesignBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button offerClose;

  @NonNull
  public final TextView offerTitle;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView expiredWarning;

  @NonNull
  public final LinearLayout featureList;

  @NonNull
  public final Button purchaseFeatures;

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
  public final ConstraintLayout purchaseContainer;

  @NonNull
  public final MaterialButton offerBuy;

  @NonNull
  public final TextView purchaseDisclaimer;

  @NonNull
  public final PvPaywallSparklesView purchaseSparkles;

  public ActivityPvPaywallRedesignBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Toolbar toolbar, @NonNull Button offerClose,
      @NonNull TextView offerTitle, @NonNull TextView subtitle, @NonNull TextView expiredWarning,
      @NonNull LinearLayout featureList, @NonNull Button purchaseFeatures,
      @NonNull LinearLayout planContainer, @NonNull ProgressBar planLoading,
      @NonNull RecyclerView planRecycler, @NonNull Button restorePurchaseButton,
      @NonNull Button downgradeButton, @NonNull ConstraintLayout purchaseContainer,
      @NonNull MaterialButton offerBuy, @NonNull TextView purchaseDisclaimer,
      @NonNull PvPaywallSparklesView purchaseSparkles) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.offerClose = offerClose;
    this.offerTitle = offerTitle;
    this.subtitle = subtitle;
    this.expiredWarning = expiredWarning;
    this.featureList = featureList;
    this.purchaseFeatures = purchaseFeatures;
    this.planContainer = planContainer;
    this.planLoading = planLoading;
    this.planRecycler = planRecycler;
    this.restorePurchaseButton = restorePurchaseButton;
    this.downgradeButton = downgradeButton;
    this.purchaseContainer = purchaseContainer;
    this.offerBuy = offerBuy;
    this.purchaseDisclaimer = purchaseDisclaimer;
    this.purchaseSparkles = purchaseSparkles;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPvPaywallRedesignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPvPaywallRedesignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pv_paywall_redesign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPvPaywallRedesignBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.offerClose;
      Button offerClose = ViewBindings.findChildViewById(rootView, id);
      if (offerClose == null) {
        break missingId;
      }

      id = R.id.offerTitle;
      TextView offerTitle = ViewBindings.findChildViewById(rootView, id);
      if (offerTitle == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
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

      id = R.id.purchaseFeatures;
      Button purchaseFeatures = ViewBindings.findChildViewById(rootView, id);
      if (purchaseFeatures == null) {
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

      id = R.id.purchaseContainer;
      ConstraintLayout purchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseContainer == null) {
        break missingId;
      }

      id = R.id.offerBuy;
      MaterialButton offerBuy = ViewBindings.findChildViewById(rootView, id);
      if (offerBuy == null) {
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

      return new ActivityPvPaywallRedesignBinding((FrameLayout) rootView, appBar, toolbar,
          offerClose, offerTitle, subtitle, expiredWarning, featureList, purchaseFeatures,
          planContainer, planLoading, planRecycler, restorePurchaseButton, downgradeButton,
          purchaseContainer, offerBuy, purchaseDisclaimer, purchaseSparkles);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
