/*
 * Holds the views of the screen that pages through items before import: a ViewPager2 for paging, a
 * top bar with a back button, and a bottom bar with rotate and delete buttons. inflate builds the
 * import_viewer layout and passes its root to bind. bind fills every field or throws, so no field
 * is ever null on a built instance.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

public final class ImportViewerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final LinearLayout viewerTopBar;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout viewerBottomBar;

  @NonNull
  public final Button buttonRotate;

  @NonNull
  public final Button deleteButton;

  public ImportViewerBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 viewPager,
      @NonNull LinearLayout viewerTopBar, @NonNull Button backButton,
      @NonNull LinearLayout viewerBottomBar, @NonNull Button buttonRotate,
      @NonNull Button deleteButton) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.viewerTopBar = viewerTopBar;
    this.backButton = backButton;
    this.viewerBottomBar = viewerBottomBar;
    this.buttonRotate = buttonRotate;
    this.deleteButton = deleteButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent provide layout params without attaching. Attaching
    // happens only through addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.import_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportViewerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so if it returns null, the exception after the labeled
    // block reports that view. For example, a missing back button stops before viewerBottomBar is
    // searched.
    int id;
    missingId: {
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewerTopBar;
      LinearLayout viewerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (viewerTopBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.viewerBottomBar;
      LinearLayout viewerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottomBar == null) {
        break missingId;
      }

      id = R.id.buttonRotate;
      Button buttonRotate = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotate == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // All six children were found; the root must be a FrameLayout for this cast to succeed.
      return new ImportViewerBinding((FrameLayout) rootView, viewPager, viewerTopBar, backButton,
          viewerBottomBar, buttonRotate, deleteButton);
    }
    // The id left from the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
