/*
 * Gives typed access to the activity_breakin_alerts layout. Its FrameLayout root holds an app bar,
 * an info row with icon, text and upgrade button, a RecyclerView of alerts, an overlay and a
 * content block view. inflate inflates the layout and delegates to bind. bind resolves nine
 * children in order and throws a NullPointerException naming the first missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityBreakinAlertsBinding implements ViewBinding {
  /**
   * The root type here is FrameLayout, and both getRoot and the cast in bind use it, so a change
   * of root type in the layout needs both updated.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout infoGroup;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button upgradeButton;

  @NonNull
  public final RecyclerView alertRecycler;

  @NonNull
  public final FrameLayout overlay;

  /**
   * Declared as plain View, so a view of any class carrying R.id.contentBlock satisfies the
   * lookup.
   */
  @NonNull
  public final View contentBlock;

  public ActivityBreakinAlertsBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull LinearLayout infoGroup, @NonNull ImageView infoIcon,
      @NonNull TextView infoText, @NonNull Button upgradeButton,
      @NonNull RecyclerView alertRecycler, @NonNull FrameLayout overlay,
      @NonNull View contentBlock) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.infoGroup = infoGroup;
    this.infoIcon = infoIcon;
    this.infoText = infoText;
    this.upgradeButton = upgradeButton;
    this.alertRecycler = alertRecycler;
    this.overlay = overlay;
    this.contentBlock = contentBlock;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBreakinAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBreakinAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; a true attachToParent is honoured by the addView
    // below and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_breakin_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBreakinAlertsBinding bind(@NonNull View rootView) {
    // id carries the current lookup's id out of the labeled block when a break occurs.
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

      id = R.id.infoGroup;
      LinearLayout infoGroup = ViewBindings.findChildViewById(rootView, id);
      if (infoGroup == null) {
        break missingId;
      }

      id = R.id.infoIcon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      Button upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.alertRecycler;
      RecyclerView alertRecycler = ViewBindings.findChildViewById(rootView, id);
      if (alertRecycler == null) {
        break missingId;
      }

      id = R.id.overlay;
      // The result is assigned to a FrameLayout, so a view of another class at this id would fail
      // with a ClassCastException instead of the missing-view error.
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.contentBlock;
      View contentBlock = ViewBindings.findChildViewById(rootView, id);
      if (contentBlock == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned a view; a layout missing infoText, for
      // example, breaks out at the fifth lookup instead.
      return new ActivityBreakinAlertsBinding((FrameLayout) rootView, appBar, toolbar, infoGroup,
          infoIcon, infoText, upgradeButton, alertRecycler, overlay, contentBlock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
