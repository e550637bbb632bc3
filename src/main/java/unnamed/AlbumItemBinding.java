/*
 * Gives album list rows typed access to their root LinearLayout and eight views beneath it. These
 * are two album cover views, two title texts, the sharing icon, the new-content badge and pointer,
 * and the menu button. inflate creates the album_item layout and passes its root to bind, which
 * callers may also use on a root they already have. bind looks up all eight children in order and
 * throws for the first missing one. A returned instance therefore has every field set, and the
 * album_item layout must contain all eight ids, both the albumCover and albumTitle pair and the
 * albumView and title pair.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.main.PvAlbumCoverView;

public final class AlbumItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * These fields refer to views found by bind, and every one of them is required whichever adapter
   * uses the row.
   */
  @NonNull
  public final PvAlbumCoverView albumCover;

  @NonNull
  public final TextView albumTitle;

  @NonNull
  public final ImageView sharingIcon;

  @NonNull
  public final View sharingNewContentBadge;

  @NonNull
  public final View sharingNewContentPointer;

  /** The album password list's row views (AlbumListAdapter). */
  @NonNull
  public final PvAlbumCoverView albumView;

  @NonNull
  public final TextView title;

  @NonNull
  public final View buttonMenu;

  /**
   * Stores the views as given without checking them; only bind verifies that they came from the
   * row's layout.
   */
  public AlbumItemBinding(@NonNull LinearLayout rootView, @NonNull PvAlbumCoverView albumCover,
      @NonNull TextView albumTitle, @NonNull ImageView sharingIcon,
      @NonNull View sharingNewContentBadge, @NonNull View sharingNewContentPointer,
      @NonNull PvAlbumCoverView albumView, @NonNull TextView title, @NonNull View buttonMenu) {
    this.rootView = rootView;
    this.albumCover = albumCover;
    this.albumTitle = albumTitle;
    this.sharingIcon = sharingIcon;
    this.sharingNewContentBadge = sharingNewContentBadge;
    this.sharingNewContentPointer = sharingNewContentPointer;
    this.albumView = albumView;
    this.title = title;
    this.buttonMenu = buttonMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters but is not attached to; with attachToParent true the
    // root is added afterwards and the parent must not be null.
    View root = inflater.inflate(R.layout.album_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null, and id keeps that view's id for the message. For example, a
    // layout that has albumCover, albumTitle and sharingIcon but no sharingNewContentBadge fails
    // at the fourth step and reports the badge's id.
    missingId: {
      id = R.id.albumCover;
      PvAlbumCoverView albumCover = ViewBindings.findChildViewById(rootView, id);
      if (albumCover == null) {
        break missingId;
      }

      id = R.id.albumTitle;
      TextView albumTitle = ViewBindings.findChildViewById(rootView, id);
      if (albumTitle == null) {
        break missingId;
      }

      id = R.id.sharingIcon;
      ImageView sharingIcon = ViewBindings.findChildViewById(rootView, id);
      if (sharingIcon == null) {
        break missingId;
      }

      // Both sharing markers are typed as plain View, so any view with these ids is accepted.
      id = R.id.sharingNewContentBadge;
      View sharingNewContentBadge = ViewBindings.findChildViewById(rootView, id);
      if (sharingNewContentBadge == null) {
        break missingId;
      }

      id = R.id.sharingNewContentPointer;
      View sharingNewContentPointer = ViewBindings.findChildViewById(rootView, id);
      if (sharingNewContentPointer == null) {
        break missingId;
      }

      id = R.id.albumView;
      PvAlbumCoverView albumView = ViewBindings.findChildViewById(rootView, id);
      if (albumView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.buttonMenu;
      View buttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (buttonMenu == null) {
        break missingId;
      }

      // The row's root must be a LinearLayout; another root type throws ClassCastException here.
      return new AlbumItemBinding((LinearLayout) rootView, albumCover, albumTitle, sharingIcon,
          sharingNewContentBadge, sharingNewContentPointer, albumView, title, buttonMenu);
    }
    // Resolves the failed id to its resource name for the message; an id the resources do not know
    // makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
