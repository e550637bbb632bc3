/*
 * Gives typed access to the views of the fragment_import_progress layout, either by inflating that
 * layout or by wrapping a tree that is already inflated. Both inflate overloads end in bind. bind
 * looks up each required child by id in a fixed order and stops at the first one it cannot find,
 * throwing with that view's resource name. The constructor only stores what bind found, so every
 * field of a built instance is non-null. getRoot returns the top LinearLayout for the caller to
 * place on screen.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentImportProgressBinding implements ViewBinding {
  /**
   * The layout's top view. bind casts the view it is given to LinearLayout, so a layout whose root
   * has another type fails with ClassCastException instead of the missing-view message.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView thumbnailSecondary;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ProgressBar progressThumbnail;

  @NonNull
  public final TextView textItems;

  @NonNull
  public final TextView textAlbum;

  @NonNull
  public final TextView textImporting;

  @NonNull
  public final ProgressBar progressImporting;

  @NonNull
  public final ImageView imageImported;

  @NonNull
  public final TextView textImported;

  @NonNull
  public final TextView textDelete;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final TextView textNotEnoughStorage;

  @NonNull
  public final Button buttonViewStorage;

  @NonNull
  public final Button buttonAddToVault;

  @NonNull
  public final Button buttonClose;

  public FragmentImportProgressBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ImageView thumbnailSecondary, @NonNull ImageView thumbnail,
      @NonNull ProgressBar progressThumbnail, @NonNull TextView textItems,
      @NonNull TextView textAlbum, @NonNull TextView textImporting,
      @NonNull ProgressBar progressImporting, @NonNull ImageView imageImported,
      @NonNull TextView textImported, @NonNull TextView textDelete,
      @NonNull LinearLayout loadingContainer, @NonNull TextView textNotEnoughStorage,
      @NonNull Button buttonViewStorage, @NonNull Button buttonAddToVault,
      @NonNull Button buttonClose) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.thumbnailSecondary = thumbnailSecondary;
    this.thumbnail = thumbnail;
    this.progressThumbnail = progressThumbnail;
    this.textItems = textItems;
    this.textAlbum = textAlbum;
    this.textImporting = textImporting;
    this.progressImporting = progressImporting;
    this.imageImported = imageImported;
    this.textImported = textImported;
    this.textDelete = textDelete;
    this.loadingContainer = loadingContainer;
    this.textNotEnoughStorage = textNotEnoughStorage;
    this.buttonViewStorage = buttonViewStorage;
    this.buttonAddToVault = buttonAddToVault;
    this.buttonClose = buttonClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout params from, and
    // the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout params from it, while false keeps the root
    // detached; the addView below attaches it only when asked. parent must be non-null whenever
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_import_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportProgressBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and landing on the throw.
    // Lookups run in field order, so if both textAlbum and buttonClose are absent, the error names
    // textAlbum.
    missingId: {
      id = R.id.toolbar;
      // findChildViewById searches only the root's descendants, never the root itself. It returns
      // null when no view has the id, and the assignment throws ClassCastException when the view
      // found has another type.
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

      id = R.id.progressThumbnail;
      ProgressBar progressThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (progressThumbnail == null) {
        break missingId;
      }

      id = R.id.textItems;
      TextView textItems = ViewBindings.findChildViewById(rootView, id);
      if (textItems == null) {
        break missingId;
      }

      id = R.id.textAlbum;
      TextView textAlbum = ViewBindings.findChildViewById(rootView, id);
      if (textAlbum == null) {
        break missingId;
      }

      id = R.id.textImporting;
      TextView textImporting = ViewBindings.findChildViewById(rootView, id);
      if (textImporting == null) {
        break missingId;
      }

      id = R.id.progressImporting;
      ProgressBar progressImporting = ViewBindings.findChildViewById(rootView, id);
      if (progressImporting == null) {
        break missingId;
      }

      id = R.id.imageImported;
      ImageView imageImported = ViewBindings.findChildViewById(rootView, id);
      if (imageImported == null) {
        break missingId;
      }

      id = R.id.textImported;
      TextView textImported = ViewBindings.findChildViewById(rootView, id);
      if (textImported == null) {
        break missingId;
      }

      id = R.id.textDelete;
      TextView textDelete = ViewBindings.findChildViewById(rootView, id);
      if (textDelete == null) {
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

      id = R.id.buttonAddToVault;
      Button buttonAddToVault = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddToVault == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The cast assumes the layout's root is a
      // LinearLayout.
      return new FragmentImportProgressBinding((LinearLayout) rootView, toolbar, thumbnailSecondary,
          thumbnail, progressThumbnail, textItems, textAlbum, textImporting, progressImporting,
          imageImported, textImported, textDelete, loadingContainer, textNotEnoughStorage,
          buttonViewStorage, buttonAddToVault, buttonClose);
    }
    // getResourceName turns the numeric id into its package:id/entry form for the message, and
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller never gets a binding with unset
    // views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
