package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

  @NonNull
  public final FrameLayout clearContainer;

  @NonNull
  public final RecyclerView mediaRecycler;

  @NonNull
  public final RecyclerView albumsRecycler;

  @NonNull
  public final SwitchCompat sharedSwitch;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final View basicBanner;

  @NonNull
  public final View mediaTab;

  public PvAlbumCoverSettingsBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull TabLayout tabLayout, @NonNull FrameLayout clearContainer,
      @NonNull RecyclerView mediaRecycler, @NonNull RecyclerView albumsRecycler,
      @NonNull SwitchCompat sharedSwitch, @NonNull LinearLayout emptyContainer,
      @NonNull View basicBanner, @NonNull View mediaTab) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.tabLayout = tabLayout;
    this.clearContainer = clearContainer;
    this.mediaRecycler = mediaRecycler;
    this.albumsRecycler = albumsRecycler;
    this.sharedSwitch = sharedSwitch;
    this.emptyContainer = emptyContainer;
    this.basicBanner = basicBanner;
    this.mediaTab = mediaTab;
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
    View root = inflater.inflate(R.layout.pv_album_cover_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PvAlbumCoverSettingsBinding bind(@NonNull View rootView) {
    int id;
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
      FrameLayout clearContainer = ViewBindings.findChildViewById(rootView, id);
      if (clearContainer == null) {
        break missingId;
      }

      id = R.id.mediaRecycler;
      RecyclerView mediaRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mediaRecycler == null) {
        break missingId;
      }

      id = R.id.albumsRecycler;
      RecyclerView albumsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (albumsRecycler == null) {
        break missingId;
      }

      id = R.id.sharedSwitch;
      SwitchCompat sharedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sharedSwitch == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.basicBanner;
      View basicBanner = ViewBindings.findChildViewById(rootView, id);
      if (basicBanner == null) {
        break missingId;
      }

      id = R.id.mediaTab;
      View mediaTab = ViewBindings.findChildViewById(rootView, id);
      if (mediaTab == null) {
        break missingId;
      }

      return new PvAlbumCoverSettingsBinding((LinearLayout) rootView, toolbar, tabLayout,
          clearContainer, mediaRecycler, albumsRecycler, sharedSwitch, emptyContainer, basicBanner,
          mediaTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
