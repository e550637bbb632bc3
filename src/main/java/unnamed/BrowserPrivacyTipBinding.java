/*
 * Binds a LinearLayout holding a title and a body text view. It is used on its own through
 * inflate, and also nested: BrowserSettingsPrivacyBinding passes an already found view into bind.
 * So bind must work on any view whose children carry tipTitle and tipBody.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrowserPrivacyTipBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tipTitle;

  @NonNull
  public final TextView tipBody;

  public BrowserPrivacyTipBinding(@NonNull LinearLayout rootView, @NonNull TextView tipTitle,
      @NonNull TextView tipBody) {
    this.rootView = rootView;
    this.tipTitle = tipTitle;
    this.tipBody = tipBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserPrivacyTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowserPrivacyTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.browser_privacy_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserPrivacyTipBinding bind(@NonNull View rootView) {
    // findChildViewById searches the root's children and their descendants but never the root
    // itself. It returns null for a root that is not a ViewGroup, so such a root fails at
    // tipTitle.
    int id;
    missingId: {
      id = R.id.tipTitle;
      TextView tipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tipTitle == null) {
        break missingId;
      }

      id = R.id.tipBody;
      TextView tipBody = ViewBindings.findChildViewById(rootView, id);
      if (tipBody == null) {
        break missingId;
      }

      // When bound from BrowserSettingsPrivacyBinding, the tip view passed in must itself be a
      // LinearLayout, or this cast throws.
      return new BrowserPrivacyTipBinding((LinearLayout) rootView, tipTitle, tipBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
