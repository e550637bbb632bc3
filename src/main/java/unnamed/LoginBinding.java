/*
 * Binds the login layout's seven required child views to final fields so a screen can use them
 * directly. inflate creates the layout, attaches it when asked and hands the root to bind; bind
 * looks the views up one at a time, stops at the first one absent and throws with that id's
 * resource name. The root is cast, not looked up, so it must be a LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.base.view.PvProgressButton;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final PvProgressButton forgotButton;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final View appBar;

  @NonNull
  public final View bottomBackground;

  public LoginBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TextInputLayout emailInputLayout, @NonNull EditText emailInput,
      @NonNull PvProgressButton forgotButton, @NonNull Button submitButton, @NonNull View appBar,
      @NonNull View bottomBackground) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.emailInputLayout = emailInputLayout;
    this.emailInput = emailInput;
    this.forgotButton = forgotButton;
    this.submitButton = submitButton;
    this.appBar = appBar;
    this.bottomBackground = bottomBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the addView below needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error below can name whichever view was missing first.
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.emailInput;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.forgotButton;
      PvProgressButton forgotButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.appBar;
      // appBar and bottomBackground are bound as plain View, so any view class with these ids
      // passes, and only View methods are reachable without a cast.
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottomBackground;
      View bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; the two plain View parameters could be swapped
      // without a type error.
      return new LoginBinding((LinearLayout) rootView, toolbar, emailInputLayout, emailInput,
          forgotButton, submitButton, appBar, bottomBackground);
    }
    // Resolves the failing id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
