/*
 * Binds the calculator layout: an app bar and toolbar, an included premium banner, a description,
 * three switches and a FrameLayout for the tutorial. Both inflate methods create the tree and hand
 * it to bind. bind looks up nine ids in order and wraps the banner view through
 * PremiumBannerBinding.bind. Every field is non-null once construction succeeds, and any missing
 * view stops binding with an exception naming the failed id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class CalculatorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding for the included banner, built from the view under R.id.premiumBanner rather
   * than from this root.
   */
  @NonNull
  public final PremiumBannerBinding premiumBanner;

  @NonNull
  public final TextView description;

  @NonNull
  public final SwitchCompat featureSwitch;

  @NonNull
  public final SwitchCompat renameSwitch;

  @NonNull
  public final SwitchCompat iconSwitch;

  @NonNull
  public final FrameLayout tutorialContainer;

  public CalculatorBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull PremiumBannerBinding premiumBanner,
      @NonNull TextView description, @NonNull SwitchCompat featureSwitch,
      @NonNull SwitchCompat renameSwitch, @NonNull SwitchCompat iconSwitch,
      @NonNull FrameLayout tutorialContainer) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.premiumBanner = premiumBanner;
    this.description = description;
    this.featureSwitch = featureSwitch;
    this.renameSwitch = renameSwitch;
    this.iconSwitch = iconSwitch;
    this.tutorialContainer = tutorialContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalculatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, so the root's layout params come
    // only from the layout file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalculatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here stops the inflater from attaching. With attachToParent true the root is added
    // just below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.calculator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalculatorBinding bind(@NonNull View rootView) {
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

      // The banner lookup only needs some view with this id; its type is left to
      // PremiumBannerBinding.bind. That call runs before description and the switches are checked.
      id = R.id.premiumBanner;
      View premiumBanner = ViewBindings.findChildViewById(rootView, id);
      if (premiumBanner == null) {
        break missingId;
      }
      PremiumBannerBinding binding_premiumBanner = PremiumBannerBinding.bind(premiumBanner);

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The switch lookups run featureSwitch, renameSwitch, iconSwitch. If renameSwitch and
      // tutorialContainer are both absent, the exception names renameSwitch, because the search
      // stops at the first miss.
      id = R.id.featureSwitch;
      SwitchCompat featureSwitch = ViewBindings.findChildViewById(rootView, id);
      if (featureSwitch == null) {
        break missingId;
      }

      id = R.id.renameSwitch;
      SwitchCompat renameSwitch = ViewBindings.findChildViewById(rootView, id);
      if (renameSwitch == null) {
        break missingId;
      }

      id = R.id.iconSwitch;
      SwitchCompat iconSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iconSwitch == null) {
        break missingId;
      }

      id = R.id.tutorialContainer;
      FrameLayout tutorialContainer = ViewBindings.findChildViewById(rootView, id);
      if (tutorialContainer == null) {
        break missingId;
      }

      return new CalculatorBinding((LinearLayout) rootView, appBar, toolbar, binding_premiumBanner,
          description, featureSwitch, renameSwitch, iconSwitch, tutorialContainer);
    }
    // Reached only through a break, so id is the last one assigned, the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
