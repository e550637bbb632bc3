/*
 * Binds the activity_pv_signup layout: a LinearLayout root with an app bar, a toolbar, an email
 * text input layout and field, disclaimer text, and a bottom area with a next button and a skip
 * button. The inflate overloads build the tree and hand it to bind. bind resolves the eight
 * children by ID in order and throws NullPointerException naming the first one missing, so every
 * field of a returned binding is set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityPvSignupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputLayout emailEntryLayout;

  /**
   * Held apart from emailEntryLayout and found by its own ID, so both views must carry IDs in the
   * layout.
   */
  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextView disclaimer;

  @NonNull
  public final LinearLayout bottomBackground;

  /**
   * Typed as PvProgressButton, so if the view with this ID is of another type, bind fails with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final PvProgressButton buttonNext;

  @NonNull
  public final Button buttonSkip;

  public ActivityPvSignupBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull TextInputLayout emailEntryLayout,
      @NonNull EditText emailInput, @NonNull TextView disclaimer,
      @NonNull LinearLayout bottomBackground, @NonNull PvProgressButton buttonNext,
      @NonNull Button buttonSkip) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.emailEntryLayout = emailEntryLayout;
    this.emailInput = emailInput;
    this.disclaimer = disclaimer;
    this.bottomBackground = bottomBackground;
    this.buttonNext = buttonNext;
    this.buttonSkip = buttonSkip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPvSignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPvSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the layout root as the return value; the manual attach below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pv_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPvSignupBinding bind(@NonNull View rootView) {
    int id;
    // On any failed lookup, control breaks to the error path with id naming that view.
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

      id = R.id.emailEntryLayout;
      TextInputLayout emailEntryLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailEntryLayout == null) {
        break missingId;
      }

      id = R.id.emailInput;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.bottomBackground;
      LinearLayout bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.buttonNext;
      PvProgressButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.buttonSkip;
      Button buttonSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkip == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the root must be a LinearLayout for this
      // cast to succeed.
      return new ActivityPvSignupBinding((LinearLayout) rootView, appBar, toolbar, emailEntryLayout,
          emailInput, disclaimer, bottomBackground, buttonNext, buttonSkip);
    }
    // Resolves the missing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
