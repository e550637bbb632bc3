/*
 * Binds the pv_onboarding_import layout: a LinearLayout screen with an app bar, a list, a loader,
 * two empty-state messages, and a bottom area with a permission banner and two buttons. Either
 * inflate overload creates the tree and hands it to bind, and bind can also wrap a tree inflated
 * elsewhere. bind looks up the twelve child views in a fixed order and builds the binding only
 * when all of them are found, so every field stays non-null for the binding's life.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityImportBinding implements ViewBinding {
  /**
   * The same object getRoot returns: the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView importTitle;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final TextView galleryEmptyMessage;

  @NonNull
  public final TextView emptyPermissionMessage;

  @NonNull
  public final LinearLayout bottomBackground;

  @NonNull
  public final LinearLayout manageSelectedPermissionBanner;

  @NonNull
  public final Button manageSelectedButton;

  @NonNull
  public final Button requestAccessButton;

  /**
   * Public and unchecked, it trusts its arguments; bind is the path that ensures each one came
   * from the layout.
   */
  public ActivityImportBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull TextView importTitle, @NonNull View divider,
      @NonNull RecyclerView recycler, @NonNull ProgressBar loader,
      @NonNull TextView galleryEmptyMessage, @NonNull TextView emptyPermissionMessage,
      @NonNull LinearLayout bottomBackground, @NonNull LinearLayout manageSelectedPermissionBanner,
      @NonNull Button manageSelectedButton, @NonNull Button requestAccessButton) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.importTitle = importTitle;
    this.divider = divider;
    this.recycler = recycler;
    this.loader = loader;
    this.galleryEmptyMessage = galleryEmptyMessage;
    this.emptyPermissionMessage = emptyPermissionMessage;
    this.bottomBackground = bottomBackground;
    this.manageSelectedPermissionBanner = manageSelectedPermissionBanner;
    this.manageSelectedButton = manageSelectedButton;
    this.requestAccessButton = requestAccessButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied, and attaching the
    // root is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root itself, which bind needs;
    // attachToParent is honored right after.
    View root = inflater.inflate(R.layout.pv_onboarding_import, parent, false);
    if (attachToParent) {
      // Needs parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportBinding bind(@NonNull View rootView) {
    int id;
    // Each miss breaks out of this labeled block, leaving id at the failed ID for the message.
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

      id = R.id.importTitle;
      TextView importTitle = ViewBindings.findChildViewById(rootView, id);
      if (importTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.galleryEmptyMessage;
      TextView galleryEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmptyMessage == null) {
        break missingId;
      }

      id = R.id.emptyPermissionMessage;
      TextView emptyPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyPermissionMessage == null) {
        break missingId;
      }

      id = R.id.bottomBackground;
      LinearLayout bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      // The banner and the two buttons are looked up separately by ID anywhere under the root, so
      // moving them within the layout does not affect binding as long as each ID remains.
      id = R.id.manageSelectedPermissionBanner;
      LinearLayout manageSelectedPermissionBanner = ViewBindings.findChildViewById(rootView, id);
      if (manageSelectedPermissionBanner == null) {
        break missingId;
      }

      id = R.id.manageSelectedButton;
      Button manageSelectedButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSelectedButton == null) {
        break missingId;
      }

      id = R.id.requestAccessButton;
      Button requestAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (requestAccessButton == null) {
        break missingId;
      }

      return new ActivityImportBinding((LinearLayout) rootView, appBar, toolbar, importTitle,
          divider, recycler, loader, galleryEmptyMessage, emptyPermissionMessage, bottomBackground,
          manageSelectedPermissionBanner, manageSelectedButton, requestAccessButton);
    }
    // Builds the exception text from the ID's resource name; a layout without requestAccessButton
    // makes bind throw naming that ID after eleven successful lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
