/*
 * Binds the media_viewer_page layout: a FrameLayout root holding an image view, a PDF layout, a
 * placeholder and a touch target. inflate builds the view tree and passes it to bind. bind finds
 * each child by id in a fixed order and stops at the first one missing, throwing with that view's
 * resource name. When every lookup succeeds it returns all four children in one binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.core.thirdparty.pdf.RadaeePdfLayout;

public final class MediaViewerPageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RadaeePdfLayout mediaViewerPdfView;

  @NonNull
  public final LinearLayout placeholder;

  @NonNull
  public final View touchTarget;

  public MediaViewerPageBinding(@NonNull FrameLayout rootView, @NonNull ImageView image,
      @NonNull RadaeePdfLayout mediaViewerPdfView, @NonNull LinearLayout placeholder,
      @NonNull View touchTarget) {
    this.rootView = rootView;
    this.image = image;
    this.mediaViewerPdfView = mediaViewerPdfView;
    this.placeholder = placeholder;
    this.touchTarget = touchTarget;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaViewerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaViewerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the root afterwards lets bind run on the root itself;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.media_viewer_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaViewerPageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, PDF view, placeholder, touch target; id is set before each, so after a
    // break it names the view that was not found.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.mediaViewerPdfView;
      RadaeePdfLayout mediaViewerPdfView = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewerPdfView == null) {
        break missingId;
      }

      id = R.id.placeholder;
      LinearLayout placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.touchTarget;
      View touchTarget = ViewBindings.findChildViewById(rootView, id);
      if (touchTarget == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a FrameLayout.
      return new MediaViewerPageBinding((FrameLayout) rootView, image, mediaViewerPdfView,
          placeholder, touchTarget);
    }
    // getResourceName gives the id in package:type/name form, so the message shows which layout
    // entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
