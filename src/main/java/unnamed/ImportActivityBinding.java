package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImportActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button galleryTab;

  @NonNull
  public final Button photoTab;

  @NonNull
  public final Button videoTab;

  public ImportActivityBinding(@NonNull LinearLayout rootView, @NonNull Button galleryTab,
      @NonNull Button photoTab, @NonNull Button videoTab) {
    this.rootView = rootView;
    this.galleryTab = galleryTab;
    this.photoTab = photoTab;
    this.videoTab = videoTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.import_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.galleryTab;
      Button galleryTab = ViewBindings.findChildViewById(rootView, id);
      if (galleryTab == null) {
        break missingId;
      }

      id = R.id.photoTab;
      Button photoTab = ViewBindings.findChildViewById(rootView, id);
      if (photoTab == null) {
        break missingId;
      }

      id = R.id.videoTab;
      Button videoTab = ViewBindings.findChildViewById(rootView, id);
      if (videoTab == null) {
        break missingId;
      }

      return new ImportActivityBinding((LinearLayout) rootView, galleryTab, photoTab, videoTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
