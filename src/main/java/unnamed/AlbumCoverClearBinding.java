/*
 * Wraps the album_cover_clear layout, whose only bound view is its root LinearLayout. inflate
 * creates the layout and bind wraps any given root without looking up children.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class AlbumCoverClearBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public AlbumCoverClearBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumCoverClearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumCoverClearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.album_cover_clear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumCoverClearBinding bind(@NonNull View rootView) {
    // The only check here is for null, which throws a NullPointerException with the message
    // "rootView" despite the annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any non-null root is accepted as long as it is a LinearLayout; any other type throws
    // ClassCastException.
    return new AlbumCoverClearBinding((LinearLayout) rootView);
  }
}
