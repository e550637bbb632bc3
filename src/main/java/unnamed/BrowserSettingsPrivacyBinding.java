/*
 * Binds the browser privacy settings layout: an app bar with its toolbar, a scrolling area, an
 * included tip section, a row with a status text, a progress bar and a switch. bind checks eight
 * ids in a fixed order and wraps the tip view in its own BrowserPrivacyTipBinding. The tip's title
 * and body are therefore reached through the tip field, not directly. The binding object exists
 * only when every lookup succeeds, and the first failure ends binding with an exception.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class BrowserSettingsPrivacyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NestedScrollView scroll;

  /**
   * Nested binding for the included tip; its root is the view found under R.id.tip, not this
   * screen's root.
   */
  @NonNull
  public final BrowserPrivacyTipBinding tip;

  @NonNull
  public final LinearLayout toggleView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final SwitchCompat privacySwitch;

  public BrowserSettingsPrivacyBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull NestedScrollView scroll,
      @NonNull BrowserPrivacyTipBinding tip, @NonNull LinearLayout toggleView,
      @NonNull TextView statusText, @NonNull ProgressBar loading,
      @NonNull SwitchCompat privacySwitch) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.scroll = scroll;
    this.tip = tip;
    this.toggleView = toggleView;
    this.statusText = statusText;
    this.loading = loading;
    this.privacySwitch = privacySwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserSettingsPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowserSettingsPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only shapes layout params; the root is added in the next step when requested.
    View root = inflater.inflate(R.layout.browser_settings_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserSettingsPrivacyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run appBar, toolbar, scroll, tip, toggleView, statusText, loading, privacySwitch.
      // With loading and privacySwitch both missing, the exception reports loading.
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

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tip;
      View tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }
      // The tip is bound before the later ids are checked. So a tip lacking its title or body
      // fails inside BrowserPrivacyTipBinding.bind, with that call's message, even if a later view
      // such as statusText is also missing.
      BrowserPrivacyTipBinding binding_tip = BrowserPrivacyTipBinding.bind(tip);

      id = R.id.toggleView;
      LinearLayout toggleView = ViewBindings.findChildViewById(rootView, id);
      if (toggleView == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.privacySwitch;
      SwitchCompat privacySwitch = ViewBindings.findChildViewById(rootView, id);
      if (privacySwitch == null) {
        break missingId;
      }

      // The cast requires this layout's top view to be a LinearLayout.
      return new BrowserSettingsPrivacyBinding((LinearLayout) rootView, appBar, toolbar, scroll,
          binding_tip, toggleView, statusText, loading, privacySwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
