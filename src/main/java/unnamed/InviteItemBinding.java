/*
 * Holds one invite_item row: a LinearLayout with a title text, an expiry text, a delete
 * ImageButton and a ProgressBar. inflate builds the row and passes its root to bind. bind finds
 * the four children in field order and throws on the first one absent, naming its resource. A
 * built binding therefore never holds a null view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InviteItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView expiry;

  @NonNull
  public final ImageButton delete;

  @NonNull
  public final ProgressBar progress;

  public InviteItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull TextView expiry, @NonNull ImageButton delete, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.title = title;
    this.expiry = expiry;
    this.delete = delete;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; the addView below attaches it only when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.invite_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteItemBinding bind(@NonNull View rootView) {
    // id keeps the id searched last. For example, if delete is absent, the labeled block exits
    // there, progress is never searched, and the message names delete.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.expiry;
      TextView expiry = ViewBindings.findChildViewById(rootView, id);
      if (expiry == null) {
        break missingId;
      }

      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only after title, expiry, delete and progress were all found; the root must be a
      // LinearLayout for this cast.
      return new InviteItemBinding((LinearLayout) rootView, title, expiry, delete, progress);
    }
    // The failed lookup's id is turned into its resource name so the exception reads as a layout
    // entry, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
