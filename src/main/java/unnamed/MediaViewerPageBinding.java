package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MediaViewerPageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout placeholder;

  @NonNull
  public final View mediaViewerPdfView;

  @NonNull
  public final View touchTarget;

  public MediaViewerPageBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout placeholder, @NonNull View mediaViewerPdfView,
      @NonNull View touchTarget) {
    this.rootView = rootView;
    this.image = image;
    this.placeholder = placeholder;
    this.mediaViewerPdfView = mediaViewerPdfView;
    this.touchTarget = touchTarget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaViewerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaViewerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.media_viewer_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaViewerPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.placeholder;
      LinearLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.mediaViewerPdfView;
      View mediaViewerPdfView = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewerPdfView == null) {
        break missingId;
      }

      id = R.id.touchTarget;
      View touchTarget = ViewBindings.findChildViewById(rootView, id);
      if (touchTarget == null) {
        break missingId;
      }

      return new MediaViewerPageBinding((LinearLayout) rootView, image, placeholder,
          mediaViewerPdfView, touchTarget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
