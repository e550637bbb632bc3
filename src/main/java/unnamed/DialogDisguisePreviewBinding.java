/*
 * Wraps an inflated preview layout rooted in a LinearLayout and holding the two required TextViews
 * kept in d and b. The inflate overloads produce the view tree and hand its root to bind. bind
 * looks both views up in a fixed order and either returns a binding or throws, naming the first
 * view it could not find.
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

public final class DialogDisguisePreviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView d;

  @NonNull
  public final TextView b;

  public DialogDisguisePreviewBinding(@NonNull LinearLayout rootView, @NonNull TextView d,
      @NonNull TextView b) {
    this.rootView = rootView;
    this.d = d;
    this.b = b;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDisguisePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDisguisePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here, and attaching is done explicitly below. So passing
    // attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_disguise_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDisguisePreviewBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the code after it knows which lookup failed. For
    // example, if d is found but b is not, id still holds b's id when the break leaves the block.
    // The thrown message then ends with the full resource name that getResourceName returns for
    // it.
    int id;
    missingId: {
      id = R.id.d;
      TextView d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }

      id = R.id.b;
      TextView b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, and the cast requires the root to be a
      // LinearLayout.
      return new DialogDisguisePreviewBinding((LinearLayout) rootView, d, b);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
