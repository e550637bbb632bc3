/*
 * Wraps the item_active_invite_count layout in an object with typed, non-null view references: its
 * LinearLayout root and one TextView. Both inflate overloads end in bind, and callers can also
 * pass an already inflated root to bind directly. bind finds the required child by ID and throws
 * if it is absent, so a binding is only ever built with every view present.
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

public final class ItemActiveInviteCountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textCount;

  public ItemActiveInviteCountBinding(@NonNull LinearLayout rootView, @NonNull TextView textCount) {
    this.rootView = rootView;
    this.textCount = textCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActiveInviteCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActiveInviteCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent, when given, still supplies layout params, and
    // the call returns the new root rather than the parent. Attaching happens separately, below,
    // only when asked.
    View root = inflater.inflate(R.layout.item_active_invite_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActiveInviteCountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textCount;
      TextView textCount = ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      return new ItemActiveInviteCountBinding((LinearLayout) rootView, textCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
