package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PaywallCalmBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final RecyclerView featureList;

  @NonNull
  public final View scrollView;

  @NonNull
  public final View close;

  @NonNull
  public final Button downgradeButton;

  @NonNull
  public final Button restorePurchaseButton;

  @NonNull
  public final Button linkButton;

  @NonNull
  public final Button supportButton;

  @NonNull
  public final RecyclerView planRecycler;

  @NonNull
  public final TextView purchaseButton;

  @NonNull
  public final View scrollContent;

  @NonNull
  public final LinearLayout purchaseContainer;

  @NonNull
  public final View expiredWarning;

  @NonNull
  public final View planLoading;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView purchaseDisclaimer;

  public PaywallCalmBinding(@NonNull LinearLayout rootView, @NonNull ImageView heroImage,
      @NonNull RecyclerView featureList, @NonNull View scrollView, @NonNull View close,
      @NonNull Button downgradeButton, @NonNull Button restorePurchaseButton,
      @NonNull Button linkButton, @NonNull Button supportButton, @NonNull RecyclerView planRecycler,
      @NonNull TextView purchaseButton, @NonNull View scrollContent,
      @NonNull LinearLayout purchaseContainer, @NonNull View expiredWarning,
      @NonNull View planLoading, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull TextView purchaseDisclaimer) {
    this.rootView = rootView;
    this.heroImage = heroImage;
    this.featureList = featureList;
    this.scrollView = scrollView;
    this.close = close;
    this.downgradeButton = downgradeButton;
    this.restorePurchaseButton = restorePurchaseButton;
    this.linkButton = linkButton;
    this.supportButton = supportButton;
    this.planRecycler = planRecycler;
    this.purchaseButton = purchaseButton;
    this.scrollContent = scrollContent;
    this.purchaseContainer = purchaseContainer;
    this.expiredWarning = expiredWarning;
    this.planLoading = planLoading;
    this.title = title;
    this.subtitle = subtitle;
    this.purchaseDisclaimer = purchaseDisclaimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallCalmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaywallCalmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.paywall_calm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaywallCalmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.heroImage;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.featureList;
      RecyclerView featureList = ViewBindings.findChildViewById(rootView, id);
      if (featureList == null) {
        break missingId;
      }

      id = R.id.scrollView;
      View scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.downgradeButton;
      Button downgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (downgradeButton == null) {
        break missingId;
      }

      id = R.id.restorePurchaseButton;
      Button restorePurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (restorePurchaseButton == null) {
        break missingId;
      }

      id = R.id.linkButton;
      Button linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      id = R.id.supportButton;
      Button supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.planRecycler;
      RecyclerView planRecycler = ViewBindings.findChildViewById(rootView, id);
      if (planRecycler == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      TextView purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      View scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.purchaseContainer;
      LinearLayout purchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseContainer == null) {
        break missingId;
      }

      id = R.id.expiredWarning;
      View expiredWarning = ViewBindings.findChildViewById(rootView, id);
      if (expiredWarning == null) {
        break missingId;
      }

      id = R.id.planLoading;
      View planLoading = ViewBindings.findChildViewById(rootView, id);
      if (planLoading == null) {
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

      id = R.id.purchaseDisclaimer;
      TextView purchaseDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseDisclaimer == null) {
        break missingId;
      }

      return new PaywallCalmBinding((LinearLayout) rootView, heroImage, featureList, scrollView,
          close, downgradeButton, restorePurchaseButton, linkButton, supportButton, planRecycler,
          purchaseButton, scrollContent, purchaseContainer, expiredWarning, planLoading, title,
          subtitle, purchaseDisclaimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
