/*
 * Typed handles for the views of the move_to_album layout. inflate creates the layout and passes
 * its root to bind. bind looks up six child views by id and stores them with the root in final
 * fields. Inflating and binding an existing view end in the same lookup, so a layout that lacks
 * any required id fails the same way on both paths.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class MoveToAlbumBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView thumbnailSecondary;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final RecyclerView recycler;

  public MoveToAlbumBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull ImageView thumbnailSecondary, @NonNull ImageView thumbnail,
      @NonNull TextView subtitle, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.thumbnailSecondary = thumbnailSecondary;
    this.thumbnail = thumbnail;
    this.subtitle = subtitle;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoveToAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoveToAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added by hand, so that bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.move_to_album, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoveToAlbumBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of the block leaves it holding the first id
    // that was not found. The lookup order decides only which view the error names.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.thumbnailSecondary;
      ImageView thumbnailSecondary = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailSecondary == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type throws
      // ClassCastException.
      return new MoveToAlbumBinding((LinearLayout) rootView, appBar, toolbar, thumbnailSecondary,
          thumbnail, subtitle, recycler);
    }
    // getResourceName turns the id into its package:id/name form. For example, a missing recycler
    // makes the message end in id/recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
