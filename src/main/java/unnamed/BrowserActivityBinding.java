/*
 * Binds the activity_browser layout: a FrameLayout root whose descendants, found by id, become
 * final fields, among them a top bar with a nested BrowserBinding, the tab content and tab list
 * containers, the bottom toolbar and a fullscreen container. inflate builds the tree and passes it
 * to bind, which looks the views up one by one and throws a NullPointerException naming the first
 * id it cannot find. The actionBar view is bound through BrowserBinding.bind, so any failure of
 * that bind surfaces while this binding is built.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.browser.PvBrowserOmnibar;
import com.galtetor.app.rewrite.redesign.browser.PvBrowserTipView;

/**
 * Holds eighteen fields besides the root, seventeen views and one nested binding, all set once by
 * the constructor.
 */
public final class BrowserActivityBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Not a view but the binding of the included layout with id actionBar; its own root is reached
   * through it.
   */
  @NonNull
  public final BrowserBinding actionBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout tabContentContainer;

  @NonNull
  public final FrameLayout newTabPage;

  @NonNull
  public final PvBrowserTipView tip;

  @NonNull
  public final FrameLayout tabsGridContainer;

  @NonNull
  public final RecyclerView tabsList;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ImageButton buttonForward;

  @NonNull
  public final ImageButton overflow;

  @NonNull
  public final PvBrowserOmnibar omnibar;

  @NonNull
  public final FrameLayout tabsContainer;

  @NonNull
  public final TextView tabCount;

  @NonNull
  public final ImageButton buttonNewTab;

  @NonNull
  public final FrameLayout fullscreenContainer;

  /**
   * Parameters follow the field order, and bind passes them positionally.
   */
  public BrowserActivityBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout topBar,
      @NonNull BrowserBinding actionBar, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout tabContentContainer, @NonNull FrameLayout newTabPage,
      @NonNull PvBrowserTipView tip, @NonNull FrameLayout tabsGridContainer,
      @NonNull RecyclerView tabsList, @NonNull FrameLayout bottomBar,
      @NonNull ConstraintLayout toolbar, @NonNull ImageButton buttonBack,
      @NonNull ImageButton buttonForward, @NonNull ImageButton overflow,
      @NonNull PvBrowserOmnibar omnibar, @NonNull FrameLayout tabsContainer,
      @NonNull TextView tabCount, @NonNull ImageButton buttonNewTab,
      @NonNull FrameLayout fullscreenContainer) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.actionBar = actionBar;
    this.progressBar = progressBar;
    this.tabContentContainer = tabContentContainer;
    this.newTabPage = newTabPage;
    this.tip = tip;
    this.tabsGridContainer = tabsGridContainer;
    this.tabsList = tabsList;
    this.bottomBar = bottomBar;
    this.toolbar = toolbar;
    this.buttonBack = buttonBack;
    this.buttonForward = buttonForward;
    this.overflow = overflow;
    this.omnibar = omnibar;
    this.tabsContainer = tabsContainer;
    this.tabCount = tabCount;
    this.buttonNewTab = buttonNewTab;
    this.fullscreenContainer = fullscreenContainer;
  }

  /**
   * Returns the FrameLayout root stored at construction.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowserActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next lines; the parent, when given, only supplies the root's layout
    // params.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserActivityBinding bind(@NonNull View rootView) {
    // Set before each lookup so the throw below can name the view that was missing.
    int id;
    missingId: {
      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.actionBar;
      // Typed as View: the included layout's root is accepted as found, and BrowserBinding.bind
      // works on it.
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // Bound before the later lookups, so an exception from the included layout is raised ahead
      // of a missing progressBar or any view after it.
      BrowserBinding binding_actionBar = BrowserBinding.bind(actionBar);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabContentContainer;
      FrameLayout tabContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContentContainer == null) {
        break missingId;
      }

      id = R.id.newTabPage;
      FrameLayout newTabPage = ViewBindings.findChildViewById(rootView, id);
      if (newTabPage == null) {
        break missingId;
      }

      id = R.id.tip;
      // findChildViewById returns whatever type is asked for; if the view with id tip were another
      // class, the assignment would throw ClassCastException rather than break.
      PvBrowserTipView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tabsGridContainer;
      FrameLayout tabsGridContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabsGridContainer == null) {
        break missingId;
      }

      // Every lookup starts from the root, so a view's place in the tree does not matter as long
      // as it is below the root.
      id = R.id.tabsList;
      RecyclerView tabsList = ViewBindings.findChildViewById(rootView, id);
      if (tabsList == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonForward;
      ImageButton buttonForward = ViewBindings.findChildViewById(rootView, id);
      if (buttonForward == null) {
        break missingId;
      }

      id = R.id.overflow;
      ImageButton overflow = ViewBindings.findChildViewById(rootView, id);
      if (overflow == null) {
        break missingId;
      }

      id = R.id.omnibar;
      PvBrowserOmnibar omnibar = ViewBindings.findChildViewById(rootView, id);
      if (omnibar == null) {
        break missingId;
      }

      id = R.id.tabsContainer;
      FrameLayout tabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabsContainer == null) {
        break missingId;
      }

      id = R.id.tabCount;
      TextView tabCount = ViewBindings.findChildViewById(rootView, id);
      if (tabCount == null) {
        break missingId;
      }

      id = R.id.buttonNewTab;
      ImageButton buttonNewTab = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewTab == null) {
        break missingId;
      }

      id = R.id.fullscreenContainer;
      FrameLayout fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a FrameLayout.
      return new BrowserActivityBinding((FrameLayout) rootView, topBar, binding_actionBar,
          progressBar, tabContentContainer, newTabPage, tip, tabsGridContainer, tabsList, bottomBar,
          toolbar, buttonBack, buttonForward, overflow, omnibar, tabsContainer, tabCount,
          buttonNewTab, fullscreenContainer);
    }
    // Only reached by a break; with buttonNewTab missing, the message ends in id/buttonNewTab
    // after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
