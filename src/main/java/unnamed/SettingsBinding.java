/*
 * Holds typed references to the views of the breakin_alerts_settings layout, whose root must be a
 * LinearLayout. inflate builds the layout and hands its root to bind, which finds the four
 * required children and, if one is absent, throws naming its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PremiumBannerBinding premiumBanner;

  @NonNull
  public final LinearLayout enabledGroup;

  @NonNull
  public final SwitchCompat alertsSwitch;

  @NonNull
  public final View divider;

  public SettingsBinding(@NonNull LinearLayout rootView,
      @NonNull PremiumBannerBinding premiumBanner, @NonNull LinearLayout enabledGroup,
      @NonNull SwitchCompat alertsSwitch, @NonNull View divider) {
    this.rootView = rootView;
    this.premiumBanner = premiumBanner;
    this.enabledGroup = enabledGroup;
    this.alertsSwitch = alertsSwitch;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent without attaching, so it takes that parent's layout
    // params; attaching, when asked, is a separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.breakin_alerts_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break out of the block, it still names the
      // view that was missing.
      id = R.id.premiumBanner;
      View premiumBanner = ViewBindings.findChildViewById(rootView, id);
      if (premiumBanner == null) {
        break missingId;
      }
      // The banner is an included layout: its root is found here and bound with
      // PremiumBannerBinding, so the field holds that binding rather than a plain view.
      PremiumBannerBinding binding_premiumBanner = PremiumBannerBinding.bind(premiumBanner);

      id = R.id.enabledGroup;
      LinearLayout enabledGroup = ViewBindings.findChildViewById(rootView, id);
      if (enabledGroup == null) {
        break missingId;
      }

      id = R.id.alertsSwitch;
      SwitchCompat alertsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alertsSwitch == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new SettingsBinding((LinearLayout) rootView, binding_premiumBanner, enabledGroup,
          alertsSwitch, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
