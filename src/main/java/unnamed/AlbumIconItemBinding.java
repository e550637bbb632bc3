/*
 * Gives album icon grid items typed access to their root FrameLayout and its two ImageViews, icon
 * and selection. inflate creates the album_icon_item layout and passes its root to bind. bind
 * finds both images by id, throwing for the first one it cannot find, so a returned binding always
 * holds both views.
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

public final class AlbumIconItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView selection;

  public AlbumIconItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView selection) {
    this.rootView = rootView;
    this.icon = icon;
    this.selection = selection;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching at inflate time keeps the returned root as the layout's own FrameLayout; a
    // list adapter typically passes its parent with attachToParent false.
    View root = inflater.inflate(R.layout.album_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumIconItemBinding bind(@NonNull View rootView) {
    int id;
    // icon is checked before selection, so a layout missing both reports the icon id; the break
    // leaves id pointing at the failed lookup.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.selection;
      ImageView selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type throws ClassCastException even after
      // both images were found.
      return new AlbumIconItemBinding((FrameLayout) rootView, icon, selection);
    }
    // The message gives the resource name, not the number, of the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
