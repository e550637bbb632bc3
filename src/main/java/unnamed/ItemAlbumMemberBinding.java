/*
 * Binds the item_album_member layout: a LinearLayout root with three TextViews and an overflow
 * ImageButton. bind looks these four children up one at a time in field order and stops at the
 * first one that is missing. The binding is only constructed once all four are found, and the
 * inflate overloads reach it through bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemAlbumMemberBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textYou;

  @NonNull
  public final TextView textRole;

  @NonNull
  public final ImageButton buttonOverflow;

  public ItemAlbumMemberBinding(@NonNull LinearLayout rootView, @NonNull TextView textName,
      @NonNull TextView textYou, @NonNull TextView textRole, @NonNull ImageButton buttonOverflow) {
    this.rootView = rootView;
    this.textName = textName;
    this.textYou = textYou;
    this.textRole = textRole;
    this.buttonOverflow = buttonOverflow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params come from a parent, and the root is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_album_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumMemberBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after any break, it still holds the ID of
    // the lookup that just failed. For example, if textName and textYou are found but textRole is
    // not, the break leaves id set to R.id.textRole.
    int id;
    missingId: {
      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textYou;
      TextView textYou = ViewBindings.findChildViewById(rootView, id);
      if (textYou == null) {
        break missingId;
      }

      id = R.id.textRole;
      TextView textRole = ViewBindings.findChildViewById(rootView, id);
      if (textRole == null) {
        break missingId;
      }

      id = R.id.buttonOverflow;
      ImageButton buttonOverflow = ViewBindings.findChildViewById(rootView, id);
      if (buttonOverflow == null) {
        break missingId;
      }

      return new ItemAlbumMemberBinding((LinearLayout) rootView, textName, textYou, textRole,
          buttonOverflow);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception message names
    // the missing view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
