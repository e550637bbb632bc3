/*
 * Binds the activity_pv_settings_account layout: a LinearLayout root with an app bar, a toolbar, a
 * scroll view, status text, an email container and three buttons. Either inflate overload inflates
 * the tree and passes it to bind, and bind also accepts a tree inflated elsewhere. bind finds the
 * eight children in the order listed and returns a binding only when none is missing; otherwise it
 * throws, naming the first absent ID.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityPvSettingsAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Looked up by ID like the other views, so how it nests with the views below does not affect the
   * lookups.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout emailContainer;

  @NonNull
  public final Button buttonUpgrade;

  @NonNull
  public final Button buttonRestore;

  @NonNull
  public final Button buttonManage;

  public ActivityPvSettingsAccountBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull Toolbar toolbar, @NonNull NestedScrollView scroll,
      @NonNull TextView statusText, @NonNull LinearLayout emailContainer,
      @NonNull Button buttonUpgrade, @NonNull Button buttonRestore, @NonNull Button buttonManage) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.scroll = scroll;
    this.statusText = statusText;
    this.emailContainer = emailContainer;
    this.buttonUpgrade = buttonUpgrade;
    this.buttonRestore = buttonRestore;
    this.buttonManage = buttonManage;
  }

  /**
   * Returns the LinearLayout type so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPvSettingsAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPvSettingsAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root its layout params without attaching it; attaching
    // follows only if asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_pv_settings_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPvSettingsAccountBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block means a lookup failed, and id still holds that ID.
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

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.emailContainer;
      LinearLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      // The three buttons are checked last, so a layout missing both statusText and buttonManage
      // reports statusText.
      id = R.id.buttonUpgrade;
      Button buttonUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpgrade == null) {
        break missingId;
      }

      id = R.id.buttonRestore;
      Button buttonRestore = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestore == null) {
        break missingId;
      }

      id = R.id.buttonManage;
      Button buttonManage = ViewBindings.findChildViewById(rootView, id);
      if (buttonManage == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; casting the given root to LinearLayout throws
      // ClassCastException for any other root type.
      return new ActivityPvSettingsAccountBinding((LinearLayout) rootView, appBar, toolbar, scroll,
          statusText, emailContainer, buttonUpgrade, buttonRestore, buttonManage);
    }
    // Reports the missing view by resource name as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
