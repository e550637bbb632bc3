/*
 * Holds typed references to the album_passwords_header layout: a LinearLayout root with a premium
 * banner and the add and forgot password buttons. inflate builds the layout unattached, adds it to
 * the parent only when asked, and passes the root to bind. bind finds the children in field order,
 * wraps the banner in its own binding, and throws naming the first id it could not find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AlbumPasswordsHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PremiumBannerBinding premiumBanner;

  @NonNull
  public final Button buttonAddPassword;

  @NonNull
  public final Button buttonForgotPassword;

  public AlbumPasswordsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull PremiumBannerBinding premiumBanner, @NonNull Button buttonAddPassword,
      @NonNull Button buttonForgotPassword) {
    this.rootView = rootView;
    this.premiumBanner = premiumBanner;
    this.buttonAddPassword = buttonAddPassword;
    this.buttonForgotPassword = buttonForgotPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumPasswordsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumPasswordsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so the call returns this layout's root, not the parent.
    View root = inflater.inflate(R.layout.album_passwords_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumPasswordsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The id is set before each lookup, so breaking out of the block leaves the missing view's id
    // for the exception.
    missingId: {
      id = R.id.premiumBanner;
      // The banner is an included layout, so it is found as a plain View and then bound as a
      // PremiumBannerBinding before the buttons are searched.
      View premiumBanner = ViewBindings.findChildViewById(rootView, id);
      if (premiumBanner == null) {
        break missingId;
      }
      PremiumBannerBinding binding_premiumBanner = PremiumBannerBinding.bind(premiumBanner);

      id = R.id.buttonAddPassword;
      Button buttonAddPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddPassword == null) {
        break missingId;
      }

      id = R.id.buttonForgotPassword;
      Button buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      return new AlbumPasswordsHeaderBinding((LinearLayout) rootView, binding_premiumBanner,
          buttonAddPassword, buttonForgotPassword);
    }
    // getResourceName turns the int id into its package:id/name form for the message, such as one
    // ending in id/buttonAddPassword.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
