/*
 * Gives typed access to the seven required child views of the marketing_feature layout, whose root
 * is a LinearLayout. Inflation hands the new root to bind, which finds each child by id, stops at
 * the first missing one and reports it by resource name. The constructor only keeps the
 * references.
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

public final class MarketingFeatureBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View blurredPreview;

  @NonNull
  public final View previewBackground;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button buttonPrimary;

  @NonNull
  public final Button buttonSecondary;

  /**
   * Makes no checks; bind is the path that verifies each view first.
   */
  public MarketingFeatureBinding(@NonNull LinearLayout rootView, @NonNull View blurredPreview,
      @NonNull View previewBackground, @NonNull ImageView preview, @NonNull TextView title,
      @NonNull TextView description, @NonNull Button buttonPrimary,
      @NonNull Button buttonSecondary) {
    this.rootView = rootView;
    this.blurredPreview = blurredPreview;
    this.previewBackground = previewBackground;
    this.preview = preview;
    this.title = title;
    this.description = description;
    this.buttonPrimary = buttonPrimary;
    this.buttonSecondary = buttonSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarketingFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketingFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout's own root, which bind
    // needs; attaching happens through addView afterwards.
    View root = inflater.inflate(R.layout.marketing_feature, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarketingFeatureBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so the exit after the block knows which id failed.
    int id;
    // The seven lookups run in order; the first null breaks out and the remaining ones are
    // skipped.
    missingId: {
      id = R.id.blurredPreview;
      View blurredPreview = ViewBindings.findChildViewById(rootView, id);
      if (blurredPreview == null) {
        break missingId;
      }

      id = R.id.previewBackground;
      View previewBackground = ViewBindings.findChildViewById(rootView, id);
      if (previewBackground == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.buttonPrimary;
      Button buttonPrimary = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrimary == null) {
        break missingId;
      }

      id = R.id.buttonSecondary;
      Button buttonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (buttonSecondary == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new MarketingFeatureBinding((LinearLayout) rootView, blurredPreview, previewBackground,
          preview, title, description, buttonPrimary, buttonSecondary);
    }
    // Turns the failing id into its resource name, so a missing title is reported as id/title in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
