package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImportItemsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button importButton;

  @NonNull
  public final TextView importItemsEmptyText;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final View loader;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View appBar;

  @NonNull
  public final View bottomBar;

  public ImportItemsBinding(@NonNull LinearLayout rootView, @NonNull Button importButton,
      @NonNull TextView importItemsEmptyText, @NonNull RecyclerView recycler, @NonNull View loader,
      @NonNull Toolbar toolbar, @NonNull View appBar, @NonNull View bottomBar) {
    this.rootView = rootView;
    this.importButton = importButton;
    this.importItemsEmptyText = importItemsEmptyText;
    this.recycler = recycler;
    this.loader = loader;
    this.toolbar = toolbar;
    this.appBar = appBar;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.import_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportItemsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.importButton;
      Button importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.importItemsEmptyText;
      TextView importItemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (importItemsEmptyText == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.appBar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      return new ImportItemsBinding((LinearLayout) rootView, importButton, importItemsEmptyText,
          recycler, loader, toolbar, appBar, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
