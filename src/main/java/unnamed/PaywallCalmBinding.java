/*
 * Holds direct references to the views of the paywall_calm layout so callers do not repeat
 * findViewById. Callers either use inflate, which builds the layout and passes its root to bind,
 * or call bind on a root they already have. bind finds every required child by id and builds the
 * binding only if all of them exist. A missing child ends bind with a NullPointerException naming
 * that id, so a layout without one of these views fails when it is bound, not when the view is
 * first used.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PaywallCalmBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts whatever root it is given to
   * CoordinatorLayout, so a root of any other type throws ClassCastException there.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView expiredWarning;

  @NonNull
  public final LinearLayout featureList;

  @NonNull
  public final ProgressBar planLoading;

  @NonNull
  public final RecyclerView planRecycler;

  @NonNull
  public final Button restorePurchaseButton;

  @NonNull
  public final Button downgradeButton;

  @NonNull
  public final Button linkButton;

  @NonNull
  public final Button supportButton;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final LinearLayout purchaseContainer;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final TextView purchaseDisclaimer;

  public PaywallCalmBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout scrollContent,
      @NonNull ImageView heroImage, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull TextView expiredWarning, @NonNull LinearLayout featureList,
      @NonNull ProgressBar planLoading, @NonNull RecyclerView planRecycler,
      @NonNull Button restorePurchaseButton, @NonNull Button downgradeButton,
      @NonNull Button linkButton, @NonNull Button supportButton, @NonNull ImageButton close,
      @NonNull LinearLayout purchaseContainer, @NonNull Button purchaseButton,
      @NonNull TextView purchaseDisclaimer) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.scrollContent = scrollContent;
    this.heroImage = heroImage;
    this.title = title;
    this.subtitle = subtitle;
    this.expiredWarning = expiredWarning;
    this.featureList = featureList;
    this.planLoading = planLoading;
    this.planRecycler = planRecycler;
    this.restorePurchaseButton = restorePurchaseButton;
    this.downgradeButton = downgradeButton;
    this.linkButton = linkButton;
    this.supportButton = supportButton;
    this.close = close;
    this.purchaseContainer = purchaseContainer;
    this.purchaseButton = purchaseButton;
    this.purchaseDisclaimer = purchaseDisclaimer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallCalmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root's layout_* attributes have no parent to build
    // LayoutParams from and are dropped; use the three-argument form when the view goes into a
    // known container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaywallCalmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent but always with attach false: the inflater then builds the root's
    // LayoutParams for that parent, and any attaching is done below by addView.
    View root = inflater.inflate(R.layout.paywall_calm, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child is missing, the root has already been added to the
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static PaywallCalmBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup and leaves the block on the first null, so after a
    // break, id still holds the id of the view that was not found; the block returns the binding
    // only when all 17 lookups succeed.
    missingId: {
      id = R.id.scrollView;
      // findChildViewById is generic, so a view at this id that has another type throws
      // ClassCastException here rather than returning null.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.heroImage;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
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

      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.purchaseContainer;
      LinearLayout purchaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseContainer == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.purchaseDisclaimer;
      TextView purchaseDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseDisclaimer == null) {
        break missingId;
      }

      return new PaywallCalmBinding((CoordinatorLayout) rootView, scrollView, scrollContent,
          heroImage, title, subtitle, expiredWarning, featureList, planLoading, planRecycler,
          restorePurchaseButton, downgradeButton, linkButton, supportButton, close,
          purchaseContainer, purchaseButton, purchaseDisclaimer);
    }
    // Example: if scrollView and scrollContent are found but heroImage is not, id is
    // R.id.heroImage and the message ends with the resource name in the package:id/heroImage form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
