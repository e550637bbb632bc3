/*
 * Binds the quota dialog layout, whose one required view is the quota text. inflate builds the
 * tree and calls bind, which returns a binding holding the root and that text view, or throws if
 * the view is absent.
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

public final class QuotaDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textQuota;

  public QuotaDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView textQuota) {
    this.rootView = rootView;
    this.textQuota = textQuota;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuotaDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuotaDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; addView below attaches at most once and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.quota_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuotaDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup so the error can name it.
    missingId: {
      id = R.id.textQuota;
      TextView textQuota = ViewBindings.findChildViewById(rootView, id);
      if (textQuota == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails this cast.
      return new QuotaDialogBinding((LinearLayout) rootView, textQuota);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
