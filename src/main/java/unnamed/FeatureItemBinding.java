/*
 * Holds the views of one feature item: a LinearLayout root containing a preview image, name text,
 * SwitchCompat toggle, description text and feedbackLink text. inflate builds the item from
 * R.layout.feature_item, and bind collects the five children by id, throwing with the resource
 * name of the first one absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FeatureItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final TextView name;

  @NonNull
  public final SwitchCompat toggle;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView feedbackLink;

  public FeatureItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView preview,
      @NonNull TextView name, @NonNull SwitchCompat toggle, @NonNull TextView description,
      @NonNull TextView feedbackLink) {
    this.rootView = rootView;
    this.preview = preview;
    this.name = name;
    this.toggle = toggle;
    this.description = description;
    this.feedbackLink = feedbackLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because an attaching inflate returns the parent
    // rather than the item. addView attaches instead, so bind always receives the item root. A
    // true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single exit for every failed lookup, and id is set before each
    // search. If toggle is absent, the search stops there and the exception names R.id.toggle,
    // even if later views are also missing.
    missingId: {
      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.toggle;
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.feedbackLink;
      TextView feedbackLink = ViewBindings.findChildViewById(rootView, id);
      if (feedbackLink == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root isn't a LinearLayout throws
      // ClassCastException here.
      return new FeatureItemBinding((LinearLayout) rootView, preview, name, toggle, description,
          feedbackLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
