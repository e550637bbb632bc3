/*
 * Gives typed access to the views of the main layout, whose root is a FrameLayout. The inflate
 * methods build the tree from R.layout.main and pass its root to bind. bind looks up each of the
 * thirteen required child views by id and throws on the first one that is absent, and the
 * constructor only stores what bind found. Callers then reach the views through the public fields
 * and getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class MainBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerAlbums;

  @NonNull
  public final LinearLayout containerEmpty;

  @NonNull
  public final LinearLayout bannerAdContainer;

  @NonNull
  public final LinearLayout bottomBarContainer;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final Button buttonMenu;

  @NonNull
  public final View menuIndicator;

  @NonNull
  public final Button buttonImport;

  @NonNull
  public final Button buttonBrowser;

  @NonNull
  public final Button buttonSync;

  @NonNull
  public final View syncIndicator;

  /**
   * Stores the references as given without checking them; bind is the path that proves each view
   * exists before calling this.
   */
  public MainBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull Toolbar toolbar, @NonNull RecyclerView recyclerAlbums,
      @NonNull LinearLayout containerEmpty, @NonNull LinearLayout bannerAdContainer,
      @NonNull LinearLayout bottomBarContainer, @NonNull LinearLayout bottomBar,
      @NonNull Button buttonMenu, @NonNull View menuIndicator, @NonNull Button buttonImport,
      @NonNull Button buttonBrowser, @NonNull Button buttonSync, @NonNull View syncIndicator) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.recyclerAlbums = recyclerAlbums;
    this.containerEmpty = containerEmpty;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomBarContainer = bottomBarContainer;
    this.bottomBar = bottomBar;
    this.buttonMenu = buttonMenu;
    this.menuIndicator = menuIndicator;
    this.buttonImport = buttonImport;
    this.buttonBrowser = buttonBrowser;
    this.buttonSync = buttonSync;
    this.syncIndicator = syncIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the inflater returns the new root
    // rather than the parent. The parent, if any, still supplies layout params, and attaching is
    // done by addView below.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, since the
      // parent is used without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it still names the view that was not found.
    int id;
    // Lookups run in declaration order, and the first null leaves this block and skips the rest;
    // the binding is returned only when all thirteen succeed.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches only below rootView, so the root view itself is never matched
      // by these ids.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.recyclerAlbums;
      RecyclerView recyclerAlbums = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAlbums == null) {
        break missingId;
      }

      id = R.id.containerEmpty;
      LinearLayout containerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (containerEmpty == null) {
        break missingId;
      }

      id = R.id.bannerAdContainer;
      LinearLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.bottomBarContainer;
      LinearLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.buttonMenu;
      Button buttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (buttonMenu == null) {
        break missingId;
      }

      id = R.id.menuIndicator;
      View menuIndicator = ViewBindings.findChildViewById(rootView, id);
      if (menuIndicator == null) {
        break missingId;
      }

      id = R.id.buttonImport;
      Button buttonImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonImport == null) {
        break missingId;
      }

      id = R.id.buttonBrowser;
      Button buttonBrowser = ViewBindings.findChildViewById(rootView, id);
      if (buttonBrowser == null) {
        break missingId;
      }

      id = R.id.buttonSync;
      Button buttonSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.syncIndicator;
      View syncIndicator = ViewBindings.findChildViewById(rootView, id);
      if (syncIndicator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a FrameLayout, even
      // when that root contains all these ids.
      return new MainBinding((FrameLayout) rootView, appBarLayout, toolbar, recyclerAlbums,
          containerEmpty, bannerAdContainer, bottomBarContainer, bottomBar, buttonMenu,
          menuIndicator, buttonImport, buttonBrowser, buttonSync, syncIndicator);
    }
    // getResourceName turns the failing id into its full resource name, so a missing toolbar gives
    // a message ending in id/toolbar rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
