package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentImportProgressBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressImporting;

  @NonNull
  public final TextView textAlbum;

  @NonNull
  public final TextView textItems;

  @NonNull
  public final Button buttonAddToVault;

  @NonNull
  public final View textImporting;

  @NonNull
  public final TextView textImported;

  @NonNull
  public final View imageImported;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final TextView textDelete;

  @NonNull
  public final ProgressBar progressThumbnail;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final TextView textNotEnoughStorage;

  @NonNull
  public final Button buttonViewStorage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View thumbnailSecondary;

  public FragmentImportProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressImporting, @NonNull TextView textAlbum,
      @NonNull TextView textItems, @NonNull Button buttonAddToVault, @NonNull View textImporting,
      @NonNull TextView textImported, @NonNull View imageImported, @NonNull Button buttonClose,
      @NonNull TextView textDelete, @NonNull ProgressBar progressThumbnail,
      @NonNull LinearLayout loadingContainer, @NonNull TextView textNotEnoughStorage,
      @NonNull Button buttonViewStorage, @NonNull Toolbar toolbar,
      @NonNull View thumbnailSecondary) {
    this.rootView = rootView;
    this.progressImporting = progressImporting;
    this.textAlbum = textAlbum;
    this.textItems = textItems;
    this.buttonAddToVault = buttonAddToVault;
    this.textImporting = textImporting;
    this.textImported = textImported;
    this.imageImported = imageImported;
    this.buttonClose = buttonClose;
    this.textDelete = textDelete;
    this.progressThumbnail = progressThumbnail;
    this.loadingContainer = loadingContainer;
    this.textNotEnoughStorage = textNotEnoughStorage;
    this.buttonViewStorage = buttonViewStorage;
    this.toolbar = toolbar;
    this.thumbnailSecondary = thumbnailSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_import_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progressImporting;
      ProgressBar progressImporting = ViewBindings.findChildViewById(rootView, id);
      if (progressImporting == null) {
        break missingId;
      }

      id = R.id.textAlbum;
      TextView textAlbum = ViewBindings.findChildViewById(rootView, id);
      if (textAlbum == null) {
        break missingId;
      }

      id = R.id.textItems;
      TextView textItems = ViewBindings.findChildViewById(rootView, id);
      if (textItems == null) {
        break missingId;
      }

      id = R.id.buttonAddToVault;
      Button buttonAddToVault = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddToVault == null) {
        break missingId;
      }

      id = R.id.textImporting;
      View textImporting = ViewBindings.findChildViewById(rootView, id);
      if (textImporting == null) {
        break missingId;
      }

      id = R.id.textImported;
      TextView textImported = ViewBindings.findChildViewById(rootView, id);
      if (textImported == null) {
        break missingId;
      }

      id = R.id.imageImported;
      View imageImported = ViewBindings.findChildViewById(rootView, id);
      if (imageImported == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.textDelete;
      TextView textDelete = ViewBindings.findChildViewById(rootView, id);
      if (textDelete == null) {
        break missingId;
      }

      id = R.id.progressThumbnail;
      ProgressBar progressThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (progressThumbnail == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.textNotEnoughStorage;
      TextView textNotEnoughStorage = ViewBindings.findChildViewById(rootView, id);
      if (textNotEnoughStorage == null) {
        break missingId;
      }

      id = R.id.buttonViewStorage;
      Button buttonViewStorage = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewStorage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.thumbnailSecondary;
      View thumbnailSecondary = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailSecondary == null) {
        break missingId;
      }

      return new FragmentImportProgressBinding((LinearLayout) rootView, progressImporting,
          textAlbum, textItems, buttonAddToVault, textImporting, textImported, imageImported,
          buttonClose, textDelete, progressThumbnail, loadingContainer, textNotEnoughStorage,
          buttonViewStorage, toolbar, thumbnailSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
