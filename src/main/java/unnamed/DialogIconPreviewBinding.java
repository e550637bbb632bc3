/*
 * Binds an icon preview layout to typed fields: one image and two buttons under a LinearLayout
 * root. Callers either inflate the layout through an inflate overload or pass an existing root to
 * bind. In both cases bind is the step that finds each view and checks that it is present. Once
 * built, the binding only hands back the views it stored and holds no other state.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogIconPreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final Button selectButton;

  @NonNull
  public final Button cancelButton;

  public DialogIconPreviewBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage,
      @NonNull Button selectButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.selectButton = selectButton;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIconPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIconPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView keeps the parent's layout parameters
    // without attaching twice. It also means a null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.dialog_icon_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIconPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order image, select button, cancel button, and the first null breaks
    // out with id left at that view. For example, if the image and select button exist but the
    // cancel button does not, the exception names the cancel button's id. Lookups stop at the
    // first miss, so at most one id is ever reported.
    missingId: {
      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.selectButton;
      Button selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DialogIconPreviewBinding((LinearLayout) rootView, iconImage, selectButton,
          cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
