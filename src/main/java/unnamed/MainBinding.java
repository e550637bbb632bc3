package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerAlbums;

  @NonNull
  public final Button buttonMenu;

  @NonNull
  public final Button buttonBrowser;

  @NonNull
  public final Button buttonSync;

  @NonNull
  public final Button buttonImport;

  @NonNull
  public final LinearLayout appBarLayout;

  @NonNull
  public final View bottomBar;

  @NonNull
  public final LinearLayout bottomBarContainer;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final View countdown;

  @NonNull
  public final LinearLayout bannerAdContainer;

  @NonNull
  public final View containerEmpty;

  @NonNull
  public final View syncIndicator;

  @NonNull
  public final View menuIndicator;

  public MainBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull RecyclerView recyclerAlbums, @NonNull Button buttonMenu,
      @NonNull Button buttonBrowser, @NonNull Button buttonSync, @NonNull Button buttonImport,
      @NonNull LinearLayout appBarLayout, @NonNull View bottomBar,
      @NonNull LinearLayout bottomBarContainer, @NonNull ImageView icon, @NonNull View countdown,
      @NonNull LinearLayout bannerAdContainer, @NonNull View containerEmpty,
      @NonNull View syncIndicator, @NonNull View menuIndicator) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.recyclerAlbums = recyclerAlbums;
    this.buttonMenu = buttonMenu;
    this.buttonBrowser = buttonBrowser;
    this.buttonSync = buttonSync;
    this.buttonImport = buttonImport;
    this.appBarLayout = appBarLayout;
    this.bottomBar = bottomBar;
    this.bottomBarContainer = bottomBarContainer;
    this.icon = icon;
    this.countdown = countdown;
    this.bannerAdContainer = bannerAdContainer;
    this.containerEmpty = containerEmpty;
    this.syncIndicator = syncIndicator;
    this.menuIndicator = menuIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.buttonMenu;
      Button buttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (buttonMenu == null) {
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

      id = R.id.buttonImport;
      Button buttonImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonImport == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      LinearLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottomBarContainer;
      LinearLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.countdown;
      View countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.bannerAdContainer;
      LinearLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.containerEmpty;
      View containerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (containerEmpty == null) {
        break missingId;
      }

      id = R.id.syncIndicator;
      View syncIndicator = ViewBindings.findChildViewById(rootView, id);
      if (syncIndicator == null) {
        break missingId;
      }

      id = R.id.menuIndicator;
      View menuIndicator = ViewBindings.findChildViewById(rootView, id);
      if (menuIndicator == null) {
        break missingId;
      }

      return new MainBinding((LinearLayout) rootView, toolbar, recyclerAlbums, buttonMenu,
          buttonBrowser, buttonSync, buttonImport, appBarLayout, bottomBar, bottomBarContainer,
          icon, countdown, bannerAdContainer, containerEmpty, syncIndicator, menuIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
