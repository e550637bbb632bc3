/*
 * Inflates the pv_downgrade_storage_page layout and binds its ScrollView root to the
 * required-storage text, the warning LinearLayout and the warning message text. bind checks the
 * three ids in that order; the first one absent stops the checks and is reported by resource name
 * in a NullPointerException.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DowngradeStoragePageBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView requiredStorage;

  @NonNull
  public final LinearLayout warning;

  @NonNull
  public final TextView warningMessage;

  public DowngradeStoragePageBinding(@NonNull ScrollView rootView,
      @NonNull TextView requiredStorage, @NonNull LinearLayout warning,
      @NonNull TextView warningMessage) {
    this.rootView = rootView;
    this.requiredStorage = requiredStorage;
    this.warning = warning;
    this.warningMessage = warningMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DowngradeStoragePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DowngradeStoragePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the ScrollView as the returned root; a caller that passes
    // attachToParent true must pass a parent, or addView throws.
    View root = inflater.inflate(R.layout.pv_downgrade_storage_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DowngradeStoragePageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.requiredStorage;
      TextView requiredStorage = ViewBindings.findChildViewById(rootView, id);
      if (requiredStorage == null) {
        break missingId;
      }

      id = R.id.warning;
      LinearLayout warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      // warningMessage is looked up from the page root, not from inside warning, so it is found
      // wherever the layout places it under the root.
      id = R.id.warningMessage;
      TextView warningMessage = ViewBindings.findChildViewById(rootView, id);
      if (warningMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView.
      return new DowngradeStoragePageBinding((ScrollView) rootView, requiredStorage, warning,
          warningMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
