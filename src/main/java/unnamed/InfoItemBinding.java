/*
 * Holds one info_item row: a LinearLayout with four text views, titled title, overridden, active
 * and values. inflate builds the row and passes its root to bind. bind finds each text view by id,
 * in that order, and returns a binding only when all four exist.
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

public final class InfoItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView overridden;

  @NonNull
  public final TextView active;

  @NonNull
  public final TextView values;

  public InfoItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextView overridden, @NonNull TextView active, @NonNull TextView values) {
    this.rootView = rootView;
    this.title = title;
    this.overridden = overridden;
    this.active = active;
    this.values = values;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; addView below does it only when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoItemBinding bind(@NonNull View rootView) {
    // The last id tried stays in id, so breaking out of the labeled block reports the first text
    // view that could not be found.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.overridden;
      TextView overridden = ViewBindings.findChildViewById(rootView, id);
      if (overridden == null) {
        break missingId;
      }

      id = R.id.active;
      TextView active = ViewBindings.findChildViewById(rootView, id);
      if (active == null) {
        break missingId;
      }

      id = R.id.values;
      TextView values = ViewBindings.findChildViewById(rootView, id);
      if (values == null) {
        break missingId;
      }

      // Reached once all four text views exist; the root must be a LinearLayout for the cast.
      return new InfoItemBinding((LinearLayout) rootView, title, overridden, active, values);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
