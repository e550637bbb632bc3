/*
 * View binding for the sheet layout. The inflate methods inflate R.layout.sheet and pass the root
 * to bind. bind looks up each required child by id and throws a NullPointerException that names
 * the first id it cannot find. The fields keep the views that were found, and the root is the
 * layout's own LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SheetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final FrameLayout headerView;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final FrameLayout bottomView;

  /**
   * Takes views that were already looked up and checks none of them; bind is the path that
   * verifies they exist.
   */
  public SheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull FrameLayout headerView, @NonNull View headerSeparator,
      @NonNull LinearLayout itemsContainer, @NonNull View bottomSeparator,
      @NonNull FrameLayout bottomView) {
    this.rootView = rootView;
    this.content = content;
    this.headerView = headerView;
    this.headerSeparator = headerSeparator;
    this.itemsContainer = itemsContainer;
    this.bottomSeparator = bottomSeparator;
    this.bottomView = bottomView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root is inflated without parent layout params, so its layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false gives the root layout params matching
    // the parent's type. It is then added by hand when asked. attachToParent true with a null
    // parent throws on addView.
    View root = inflater.inflate(R.layout.sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block sets id before each lookup, so when a break leaves the block, id still
    // holds the id that failed.
    missingId: {
      id = R.id.content;
      // The search covers the root's descendants, not the root view itself.
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.headerView;
      FrameLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.headerSeparator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.bottomSeparator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.bottomView;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root of another type that still has
      // all six ids.
      return new SheetBinding((LinearLayout) rootView, content, headerView, headerSeparator,
          itemsContainer, bottomSeparator, bottomView);
    }
    // getResourceName gives the package:type/entry form, for example com.app:id/headerView, which
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
