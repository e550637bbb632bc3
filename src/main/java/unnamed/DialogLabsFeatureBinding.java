/*
 * Binds a feature-announcement layout to typed fields: an image, a name text, a description text
 * and two buttons under a LinearLayout root. inflate creates the tree and passes its root to bind.
 * bind resolves each view by id in order, returning the binding only if all five exist. If one is
 * missing, it throws a NullPointerException whose message carries that view's resource name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogLabsFeatureBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView announcementImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  /**
   * Assigns the views as given. Only bind checks that they were found, so code calling this
   * directly must pass non-null views itself.
   */
  public DialogLabsFeatureBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView announcementImage, @NonNull TextView nameText,
      @NonNull TextView descriptionText, @NonNull Button firstButton,
      @NonNull Button secondButton) {
    this.rootView = rootView;
    this.announcementImage = announcementImage;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLabsFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLabsFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout parameters here. addView below does the attaching and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_labs_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLabsFeatureBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, name, description, first button, second button, and stop at the first
    // null. For example, a layout lacking only the second button passes the first four checks. It
    // then throws with the second button's id, because id was set just before that failed search.
    missingId: {
      id = R.id.announcementImage;
      ImageView announcementImage = ViewBindings.findChildViewById(rootView, id);
      if (announcementImage == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.firstButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.secondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for the cast to succeed.
      return new DialogLabsFeatureBinding((LinearLayout) rootView, announcementImage, nameText,
          descriptionText, firstButton, secondButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
