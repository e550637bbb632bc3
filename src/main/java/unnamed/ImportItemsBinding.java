/*
 * Holds direct references to the import list screen's views: app bar, toolbar, item list, loading
 * spinner, empty-state text, and a bottom bar with the import button. inflate builds the
 * import_items layout and passes its root to bind. bind looks up each child by id and fails on the
 * first absent one, so every field is non-null once an instance exists.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class ImportItemsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final TextView importItemsEmptyText;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final Button importButton;

  public ImportItemsBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Toolbar toolbar, @NonNull RecyclerView recycler, @NonNull ProgressBar loader,
      @NonNull TextView importItemsEmptyText, @NonNull LinearLayout bottomBar,
      @NonNull Button importButton) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.recycler = recycler;
    this.loader = loader;
    this.importItemsEmptyText = importItemsEmptyText;
    this.bottomBar = bottomBar;
    this.importButton = importButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so the parent only supplies layout params for
    // the root. The root is attached by the addView below when asked, so passing true for
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.import_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportItemsBinding bind(@NonNull View rootView) {
    // id holds the id looked up last, so when a lookup breaks out of the labeled block, the
    // message below names exactly the view that was not found. Lookups go in field order and stop
    // at the first miss.
    int id;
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

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.importItemsEmptyText;
      TextView importItemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (importItemsEmptyText == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.importButton;
      Button importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root itself must be a FrameLayout, or
      // this cast throws ClassCastException.
      return new ImportItemsBinding((FrameLayout) rootView, appBar, toolbar, recycler, loader,
          importItemsEmptyText, bottomBar, importButton);
    }
    // getResourceName turns the failing id into its full resource name, so the crash names the
    // layout entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
