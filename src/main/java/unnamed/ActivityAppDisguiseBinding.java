/*
 * Binds the activity_app_disguise layout to its LinearLayout root and four typed child views.
 * inflate inflates the layout, adds the root to a parent itself when asked, and then calls bind.
 * bind finds c, b, e and d in that order and throws a NullPointerException naming the first id
 * that is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityAppDisguiseBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar c;

  @NonNull
  public final NestedScrollView b;

  @NonNull
  public final LinearLayout e;

  @NonNull
  public final FrameLayout d;

  /**
   * Stores the arguments unchecked; only bind confirms they were found in the layout.
   */
  public ActivityAppDisguiseBinding(@NonNull LinearLayout rootView, @NonNull Toolbar c,
      @NonNull NestedScrollView b, @NonNull LinearLayout e, @NonNull FrameLayout d) {
    this.rootView = rootView;
    this.c = c;
    this.b = b;
    this.e = e;
    this.d = d;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppDisguiseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppDisguiseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only serves to build the root's layout params here; when attachToParent
    // is true a parent must be given, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_app_disguise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppDisguiseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.c;
      Toolbar c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }

      id = R.id.b;
      NestedScrollView b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }

      id = R.id.e;
      LinearLayout e = ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }

      id = R.id.d;
      FrameLayout d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all four lookups, so a missing child is reported before
      // a wrong root type.
      return new ActivityAppDisguiseBinding((LinearLayout) rootView, c, b, e, d);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
