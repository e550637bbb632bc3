/*
 * Binds the pv_album_cover_settings layout, whose LinearLayout root holds a toolbar, tabs, a
 * banner, a media tab with a switch and list, an empty state and an albums list. One child,
 * clearContainer, is wrapped in its own AlbumCoverClearBinding, so this binding nests another.
 * inflate creates the tree and passes it to bind. bind looks up each child by id in a fixed order
 * and either returns a binding holding all of them or throws, naming the first one not found.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

public final class PvAlbumCoverSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Holds a nested binding rather than a view; the included layout's views are reached through it.
   */
  @NonNull
  public final AlbumCoverClearBinding clearContainer;

  @NonNull
  public final LinearLayout basicBanner;

  @NonNull
  public final LinearLayout mediaTab;

  @NonNull
  public final SwitchCompat sharedSwitch;

  @NonNull
  public final RecyclerView mediaRecycler;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final RecyclerView albumsRecycler;

  public PvAlbumCoverSettingsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TabLayout tabLayout, @NonNull AlbumCoverClearBinding clearContainer,
      @NonNull LinearLayout basicBanner, @NonNull LinearLayout mediaTab,
      @NonNull SwitchCompat sharedSwitch, @NonNull RecyclerView mediaRecycler,
      @NonNull LinearLayout emptyContainer, @NonNull RecyclerView albumsRecycler) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tabLayout = tabLayout;
    this.clearContainer = clearContainer;
    this.basicBanner = basicBanner;
    this.mediaTab = mediaTab;
    this.sharedSwitch = sharedSwitch;
    this.mediaRecycler = mediaRecycler;
    this.emptyContainer = emptyContainer;
    this.albumsRecycler = albumsRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PvAlbumCoverSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PvAlbumCoverSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for its layout params without attaching. Attaching happens next only
    // if asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.pv_album_cover_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PvAlbumCoverSettingsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block and skips the return. Since id is set before each
    // lookup, the message below names the first missing view in this order.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.clearContainer;
      // Looked up as a plain View because it goes straight to AlbumCoverClearBinding.bind below.
      View clearContainer = ViewBindings.findChildViewById(rootView, id);
      if (clearContainer == null) {
        break missingId;
      }
      // The nested layout is bound as soon as its root is found, before the lookups that follow it
      // here.
      AlbumCoverClearBinding binding_clearContainer = AlbumCoverClearBinding.bind(clearContainer);

      id = R.id.basicBanner;
      LinearLayout basicBanner = ViewBindings.findChildViewById(rootView, id);
      if (basicBanner == null) {
        break missingId;
      }

      id = R.id.mediaTab;
      LinearLayout mediaTab = ViewBindings.findChildViewById(rootView, id);
      if (mediaTab == null) {
        break missingId;
      }

      id = R.id.sharedSwitch;
      SwitchCompat sharedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sharedSwitch == null) {
        break missingId;
      }

      id = R.id.mediaRecycler;
      RecyclerView mediaRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mediaRecycler == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.albumsRecycler;
      RecyclerView albumsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (albumsRecycler == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new PvAlbumCoverSettingsBinding((LinearLayout) rootView, toolbar, tabLayout,
          binding_clearContainer, basicBanner, mediaTab, sharedSwitch, mediaRecycler,
          emptyContainer, albumsRecycler);
    }
    // getResourceName turns the id into the form package:id/name, so the exception message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
