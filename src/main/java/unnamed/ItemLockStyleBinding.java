/*
 * Binds the item_lock_style layout: a FrameLayout root with a FrameLayout child, an ImageView, and
 * two children held only as plain View. bind finds the four children in field order and throws on
 * the first missing one. The inflate overloads inflate the layout and delegate to bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLockStyleBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final View selection;

  @NonNull
  public final ImageView iconPremium;

  @NonNull
  public final View clickArea;

  public ItemLockStyleBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout previewContainer,
      @NonNull View selection, @NonNull ImageView iconPremium, @NonNull View clickArea) {
    this.rootView = rootView;
    this.previewContainer = previewContainer;
    this.selection = selection;
    this.iconPremium = iconPremium;
    this.clickArea = clickArea;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLockStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLockStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_lock_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLockStyleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.previewContainer;
      // previewContainer is a FrameLayout found by its own ID, separate from the root FrameLayout.
      // The root does not take part in this lookup.
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.selection;
      // selection is typed as plain View, so a view of any class with this ID satisfies it. For
      // this field and clickArea, only absence can fail, never a type mismatch.
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      id = R.id.iconPremium;
      ImageView iconPremium = ViewBindings.findChildViewById(rootView, id);
      if (iconPremium == null) {
        break missingId;
      }

      id = R.id.clickArea;
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      // The root cast to FrameLayout happens only after all four lookups succeed. A root of the
      // wrong type therefore surfaces as ClassCastException, not as a missing-view error.
      return new ItemLockStyleBinding((FrameLayout) rootView, previewContainer, selection,
          iconPremium, clickArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
