/*
 * Inflates the pv_downgrade_quota_page layout and binds its ScrollView root and seven required
 * children: the change label and description, the premium and basic quota texts, the quota
 * description, the devices label and the devices LinearLayout. inflate always routes through bind,
 * so an inflated binding exists only when every child was found; calling the constructor directly
 * skips those checks.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DowngradeQuotaPageBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView changeLabel;

  @NonNull
  public final TextView changeDescription;

  @NonNull
  public final TextView premiumQuota;

  @NonNull
  public final TextView basicQuota;

  @NonNull
  public final TextView quotaDescription;

  @NonNull
  public final TextView devicesLabel;

  @NonNull
  public final LinearLayout devicesContainer;

  public DowngradeQuotaPageBinding(@NonNull ScrollView rootView, @NonNull TextView changeLabel,
      @NonNull TextView changeDescription, @NonNull TextView premiumQuota,
      @NonNull TextView basicQuota, @NonNull TextView quotaDescription,
      @NonNull TextView devicesLabel, @NonNull LinearLayout devicesContainer) {
    this.rootView = rootView;
    this.changeLabel = changeLabel;
    this.changeDescription = changeDescription;
    this.premiumQuota = premiumQuota;
    this.basicQuota = basicQuota;
    this.quotaDescription = quotaDescription;
    this.devicesLabel = devicesLabel;
    this.devicesContainer = devicesContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DowngradeQuotaPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DowngradeQuotaPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here even when the caller asked to attach, so the returned view is
    // the page's own ScrollView; the later addView does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.pv_downgrade_quota_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DowngradeQuotaPageBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so after a break it names the missing view; the
    // lookups run in field order, and if basicQuota and devicesLabel were both absent, only
    // basicQuota would be reported.
    missingId: {
      id = R.id.changeLabel;
      TextView changeLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeLabel == null) {
        break missingId;
      }

      id = R.id.changeDescription;
      TextView changeDescription = ViewBindings.findChildViewById(rootView, id);
      if (changeDescription == null) {
        break missingId;
      }

      id = R.id.premiumQuota;
      TextView premiumQuota = ViewBindings.findChildViewById(rootView, id);
      if (premiumQuota == null) {
        break missingId;
      }

      id = R.id.basicQuota;
      TextView basicQuota = ViewBindings.findChildViewById(rootView, id);
      if (basicQuota == null) {
        break missingId;
      }

      id = R.id.quotaDescription;
      TextView quotaDescription = ViewBindings.findChildViewById(rootView, id);
      if (quotaDescription == null) {
        break missingId;
      }

      id = R.id.devicesLabel;
      TextView devicesLabel = ViewBindings.findChildViewById(rootView, id);
      if (devicesLabel == null) {
        break missingId;
      }

      id = R.id.devicesContainer;
      // findChildViewById is generic and takes its type from this variable, so a view with this id
      // that is not a LinearLayout fails with a ClassCastException instead of the missing-view
      // error.
      LinearLayout devicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (devicesContainer == null) {
        break missingId;
      }

      return new DowngradeQuotaPageBinding((ScrollView) rootView, changeLabel, changeDescription,
          premiumQuota, basicQuota, quotaDescription, devicesLabel, devicesContainer);
    }
    // getResourceName yields the full package:type/entry name, which the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
