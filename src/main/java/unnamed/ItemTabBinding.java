/*
 * Binds the item_tab layout: a FrameLayout root with a LinearLayout, a TextView and three
 * ImageViews. bind looks up the five children in field order, breaks out at the first null, and
 * reports that ID in a NullPointerException. Otherwise it builds the binding with every view
 * present. Both inflate overloads inflate the layout and then call bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemTabBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout tabArea;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView tabPreview;

  @NonNull
  public final ImageView tabPreviewIcon;

  public ItemTabBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout tabArea,
      @NonNull ImageView icon, @NonNull TextView title, @NonNull ImageView tabPreview,
      @NonNull ImageView tabPreviewIcon) {
    this.rootView = rootView;
    this.tabArea = tabArea;
    this.icon = icon;
    this.title = title;
    this.tabPreview = tabPreview;
    this.tabPreviewIcon = tabPreviewIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search order decides which ID is reported. If, say, tabArea exists but icon and title
      // do not, the break at icon leaves id as R.id.icon, and title is never searched.
      id = R.id.tabArea;
      LinearLayout tabArea = ViewBindings.findChildViewById(rootView, id);
      if (tabArea == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tabPreview;
      // tabPreview and tabPreviewIcon share the type ImageView. Only their distinct IDs keep them
      // apart, so swapped IDs would bind them the wrong way round without any error.
      ImageView tabPreview = ViewBindings.findChildViewById(rootView, id);
      if (tabPreview == null) {
        break missingId;
      }

      id = R.id.tabPreviewIcon;
      ImageView tabPreviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (tabPreviewIcon == null) {
        break missingId;
      }

      // Constructor arguments follow the field order, and three of them are ImageViews. Reordering
      // them here would compile but would misassign those views.
      return new ItemTabBinding((FrameLayout) rootView, tabArea, icon, title, tabPreview,
          tabPreviewIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
