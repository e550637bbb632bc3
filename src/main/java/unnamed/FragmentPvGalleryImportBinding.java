/*
 * Gives typed access to the views of the fragment_pv_gallery_import layout, built either by
 * inflating that layout or by wrapping an existing view tree. The two inflate overloads reduce to
 * bind. bind resolves the nineteen child ids one after another under a FrameLayout root and passes
 * them to the constructor. If any id is absent, the lookup chain stops at the first gap, and the
 * gap's resource name becomes the text of a NullPointerException. An instance therefore exists
 * only when the whole layout is present, and its fields never change after construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentPvGalleryImportBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout albumSelection;

  @NonNull
  public final TextView albumTitle;

  @NonNull
  public final Button buttonToggleSelectAll;

  @NonNull
  public final RecyclerView importItemsRecycler;

  @NonNull
  public final LinearLayout emptyGalleryContainer;

  @NonNull
  public final LinearLayout emptyPermissionContainer;

  @NonNull
  public final TextView emptyPermissionTitle;

  @NonNull
  public final TextView emptyPermissionText;

  @NonNull
  public final Button manageAccessButton;

  @NonNull
  public final Button permissionSettingsButton;

  @NonNull
  public final RecyclerView albumsRecycler;

  @NonNull
  public final LinearLayout manageSelectedPermissionBanner;

  @NonNull
  public final LinearLayout storageContent;

  @NonNull
  public final LinearLayout insufficientStorageInfoContainer;

  @NonNull
  public final TextView storageText;

  @NonNull
  public final Button storageSettingsButton;

  @NonNull
  public final LinearLayout addToVaultContainer;

  @NonNull
  public final Button buttonImport;

  /**
   * Stores the references exactly as given and runs no lookup or check itself. Code that calls it
   * directly, rather than through bind, must supply the matching views.
   */
  public FragmentPvGalleryImportBinding(@NonNull FrameLayout rootView, @NonNull Toolbar toolbar,
      @NonNull LinearLayout albumSelection, @NonNull TextView albumTitle,
      @NonNull Button buttonToggleSelectAll, @NonNull RecyclerView importItemsRecycler,
      @NonNull LinearLayout emptyGalleryContainer, @NonNull LinearLayout emptyPermissionContainer,
      @NonNull TextView emptyPermissionTitle, @NonNull TextView emptyPermissionText,
      @NonNull Button manageAccessButton, @NonNull Button permissionSettingsButton,
      @NonNull RecyclerView albumsRecycler, @NonNull LinearLayout manageSelectedPermissionBanner,
      @NonNull LinearLayout storageContent, @NonNull LinearLayout insufficientStorageInfoContainer,
      @NonNull TextView storageText, @NonNull Button storageSettingsButton,
      @NonNull LinearLayout addToVaultContainer, @NonNull Button buttonImport) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.albumSelection = albumSelection;
    this.albumTitle = albumTitle;
    this.buttonToggleSelectAll = buttonToggleSelectAll;
    this.importItemsRecycler = importItemsRecycler;
    this.emptyGalleryContainer = emptyGalleryContainer;
    this.emptyPermissionContainer = emptyPermissionContainer;
    this.emptyPermissionTitle = emptyPermissionTitle;
    this.emptyPermissionText = emptyPermissionText;
    this.manageAccessButton = manageAccessButton;
    this.permissionSettingsButton = permissionSettingsButton;
    this.albumsRecycler = albumsRecycler;
    this.manageSelectedPermissionBanner = manageSelectedPermissionBanner;
    this.storageContent = storageContent;
    this.insufficientStorageInfoContainer = insufficientStorageInfoContainer;
    this.storageText = storageText;
    this.storageSettingsButton = storageSettingsButton;
    this.addToVaultContainer = addToVaultContainer;
    this.buttonImport = buttonImport;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPvGalleryImportBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no container-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPvGalleryImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to size the root's layout params, and never attaches it here.
    // The attach happens below and needs a non-null parent when attachToParent is true, since a
    // null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_pv_gallery_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPvGalleryImportBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so when control leaves the block early it still holds the id
    // that failed.
    int id;
    // A break from this labeled block skips the constructor call and goes straight to the throw.
    // This replaces a separate error branch after each lookup.
    missingId: {
      id = R.id.toolbar;
      // Searches only below rootView, not rootView itself, and yields null for an unknown id. The
      // result is cast to the declared type, so a view of another type with the same id throws
      // ClassCastException.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.albumSelection;
      LinearLayout albumSelection = ViewBindings.findChildViewById(rootView, id);
      if (albumSelection == null) {
        break missingId;
      }

      id = R.id.albumTitle;
      TextView albumTitle = ViewBindings.findChildViewById(rootView, id);
      if (albumTitle == null) {
        break missingId;
      }

      id = R.id.buttonToggleSelectAll;
      Button buttonToggleSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleSelectAll == null) {
        break missingId;
      }

      // Only the RecyclerView itself is bound here. Its adapter and layout manager are not set by
      // this class.
      id = R.id.importItemsRecycler;
      RecyclerView importItemsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (importItemsRecycler == null) {
        break missingId;
      }

      id = R.id.emptyGalleryContainer;
      LinearLayout emptyGalleryContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyGalleryContainer == null) {
        break missingId;
      }

      id = R.id.emptyPermissionContainer;
      LinearLayout emptyPermissionContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyPermissionContainer == null) {
        break missingId;
      }

      id = R.id.emptyPermissionTitle;
      TextView emptyPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyPermissionTitle == null) {
        break missingId;
      }

      id = R.id.emptyPermissionText;
      TextView emptyPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (emptyPermissionText == null) {
        break missingId;
      }

      id = R.id.manageAccessButton;
      Button manageAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (manageAccessButton == null) {
        break missingId;
      }

      id = R.id.permissionSettingsButton;
      Button permissionSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionSettingsButton == null) {
        break missingId;
      }

      id = R.id.albumsRecycler;
      RecyclerView albumsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (albumsRecycler == null) {
        break missingId;
      }

      id = R.id.manageSelectedPermissionBanner;
      LinearLayout manageSelectedPermissionBanner = ViewBindings.findChildViewById(rootView, id);
      if (manageSelectedPermissionBanner == null) {
        break missingId;
      }

      id = R.id.storageContent;
      LinearLayout storageContent = ViewBindings.findChildViewById(rootView, id);
      if (storageContent == null) {
        break missingId;
      }

      id = R.id.insufficientStorageInfoContainer;
      LinearLayout insufficientStorageInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (insufficientStorageInfoContainer == null) {
        break missingId;
      }

      id = R.id.storageText;
      TextView storageText = ViewBindings.findChildViewById(rootView, id);
      if (storageText == null) {
        break missingId;
      }

      id = R.id.storageSettingsButton;
      Button storageSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (storageSettingsButton == null) {
        break missingId;
      }

      id = R.id.addToVaultContainer;
      LinearLayout addToVaultContainer = ViewBindings.findChildViewById(rootView, id);
      if (addToVaultContainer == null) {
        break missingId;
      }

      id = R.id.buttonImport;
      Button buttonImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonImport == null) {
        break missingId;
      }

      // Reached only when every lookup has found a view. The constructor receives them in the same
      // order as its parameters.
      return new FragmentPvGalleryImportBinding((FrameLayout) rootView, toolbar, albumSelection,
          albumTitle, buttonToggleSelectAll, importItemsRecycler, emptyGalleryContainer,
          emptyPermissionContainer, emptyPermissionTitle, emptyPermissionText, manageAccessButton,
          permissionSettingsButton, albumsRecycler, manageSelectedPermissionBanner, storageContent,
          insufficientStorageInfoContainer, storageText, storageSettingsButton, addToVaultContainer,
          buttonImport);
    }
    // Converts the failed numeric id into a readable package:id/entry name. If the id has no
    // resource entry, this throws Resources.NotFoundException before the NullPointerException
    // below.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names a single view: the first one missing in lookup order, even if later ones
    // are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
