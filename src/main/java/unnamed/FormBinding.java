/*
 * Binds the form layout to typed references for its nine required child views plus the
 * CoordinatorLayout root. inflate builds the tree from LayoutIds.form and passes it to bind. bind
 * resolves each child by its ViewIds entry in a fixed order and throws a NullPointerException
 * naming the first missing one. The resulting object holds the views for the caller, and getRoot
 * returns the root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;

public final class FormBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A custom view type; like the platform widgets, it must be present under progress_button or
   * bind fails.
   */
  @NonNull
  public final PvProgressButton progressButton;

  @NonNull
  public final Toolbar toolbar;

  public FormBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull FrameLayout contentFrame, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull ImageView logoImage,
      @NonNull Button submitButton, @NonNull ProgressBar progressBar,
      @NonNull PvProgressButton progressButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentFrame = contentFrame;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.logoImage = logoImage;
    this.submitButton = submitButton;
    this.progressBar = progressBar;
    this.progressButton = progressButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the view itself; parent only supplies layout parameters. The
    // addView below attaches when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(LayoutIds.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so breaking out of this labeled block on a null
    // result leaves id pointing at the missing view for the error message.
    missingId: {
      // app_bar and toolbar use the same ViewIds entries as the detail screen binding. This works
      // because each lookup only searches below the root passed in.
      id = ViewIds.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ViewIds.email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = ViewIds.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = ViewIds.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = ViewIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.progress_button;
      // The generic lookup is cast to PvProgressButton at this assignment, so a view of another
      // class under progress_button throws a ClassCastException instead of the missing-view error.
      PvProgressButton progressButton = ViewBindings.findChildViewById(rootView, id);
      if (progressButton == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null; the root cast to CoordinatorLayout
      // happens here, after the children were found.
      return new FormBinding((CoordinatorLayout) rootView, appBar, contentFrame, emailInput,
          emailLayout, logoImage, submitButton, progressBar, progressButton, toolbar);
    }
    // Only reached via a break; getResourceName converts the remembered id into its full name for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
