package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImportViewerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView viewPager;

  @NonNull
  public final View viewerTopBar;

  @NonNull
  public final View viewerBottomBar;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button buttonRotate;

  @NonNull
  public final Button deleteButton;

  public ImportViewerBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView viewPager,
      @NonNull View viewerTopBar, @NonNull View viewerBottomBar, @NonNull Button backButton,
      @NonNull Button buttonRotate, @NonNull Button deleteButton) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.viewerTopBar = viewerTopBar;
    this.viewerBottomBar = viewerBottomBar;
    this.backButton = backButton;
    this.buttonRotate = buttonRotate;
    this.deleteButton = deleteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.import_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.viewPager;
      RecyclerView viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewerTopBar;
      View viewerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (viewerTopBar == null) {
        break missingId;
      }

      id = R.id.viewerBottomBar;
      View viewerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (viewerBottomBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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

      return new ImportViewerBinding((LinearLayout) rootView, viewPager, viewerTopBar,
          viewerBottomBar, backButton, buttonRotate, deleteButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
