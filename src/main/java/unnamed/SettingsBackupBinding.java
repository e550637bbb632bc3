/*
 * Holds typed references to the settings_backup layout's views: the screen's app bar, backup,
 * usage, trash and space saver widgets. inflate builds the layout and hands its root to bind; bind
 * looks up twenty-three required children one by one and either passes them all to the constructor
 * or throws, naming the first missing id. The fields are final, so a binding keeps the views it
 * was built with for its whole life.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.util.MultiColorProgressBar;
import com.google.android.material.appbar.AppBarLayout;

public final class SettingsBackupBinding implements ViewBinding {
  /**
   * The layout's top element, typed LinearLayout because bind casts the root to it; getRoot
   * returns this.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final ImageView backupStatusIcon;

  @NonNull
  public final ProgressBar backupProgress;

  @NonNull
  public final TextView textBackupStatus;

  @NonNull
  public final TextView textBackupWarning;

  @NonNull
  public final TextView textBackupInfo;

  @NonNull
  public final SwitchCompat switchSync;

  @NonNull
  public final SwitchCompat switchBackupOption;

  @NonNull
  public final Button buttonBackupInfo;

  @NonNull
  public final TextView textUsagePercent;

  @NonNull
  public final TextView textUsageCount;

  /**
   * The layout must declare MultiColorProgressBar at this id, or bind's assignment throws
   * ClassCastException.
   */
  @NonNull
  public final MultiColorProgressBar usageBar;

  @NonNull
  public final Button buttonIncreaseStorage;

  @NonNull
  public final LinearLayout rowTrash;

  @NonNull
  public final TextView textTrashCount;

  /**
   * Typed as plain View, so any widget at that id satisfies bind.
   */
  @NonNull
  public final View spaceSaverReclaimBackground;

  @NonNull
  public final SwitchCompat switchSpaceSaver;

  @NonNull
  public final TextView textBytesSaved;

  @NonNull
  public final TextView textSpaceSaverSaved;

  @NonNull
  public final Button buttonSpaceSaverInfo;

  @NonNull
  public final LinearLayout spaceSaverPremiumBar;

  /**
   * Stores the twenty-four references in parameter order. Many parameters share a type (eight
   * TextViews, three SwitchCompats, three Buttons), so swapping two in a call still compiles but
   * puts each widget under the other's name; the call in bind is the one that must match.
   */
  public SettingsBackupBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull Toolbar toolbar, @NonNull NestedScrollView scroll,
      @NonNull ImageView backupStatusIcon, @NonNull ProgressBar backupProgress,
      @NonNull TextView textBackupStatus, @NonNull TextView textBackupWarning,
      @NonNull TextView textBackupInfo, @NonNull SwitchCompat switchSync,
      @NonNull SwitchCompat switchBackupOption, @NonNull Button buttonBackupInfo,
      @NonNull TextView textUsagePercent, @NonNull TextView textUsageCount,
      @NonNull MultiColorProgressBar usageBar, @NonNull Button buttonIncreaseStorage,
      @NonNull LinearLayout rowTrash, @NonNull TextView textTrashCount,
      @NonNull View spaceSaverReclaimBackground, @NonNull SwitchCompat switchSpaceSaver,
      @NonNull TextView textBytesSaved, @NonNull TextView textSpaceSaverSaved,
      @NonNull Button buttonSpaceSaverInfo, @NonNull LinearLayout spaceSaverPremiumBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.scroll = scroll;
    this.backupStatusIcon = backupStatusIcon;
    this.backupProgress = backupProgress;
    this.textBackupStatus = textBackupStatus;
    this.textBackupWarning = textBackupWarning;
    this.textBackupInfo = textBackupInfo;
    this.switchSync = switchSync;
    this.switchBackupOption = switchBackupOption;
    this.buttonBackupInfo = buttonBackupInfo;
    this.textUsagePercent = textUsagePercent;
    this.textUsageCount = textUsageCount;
    this.usageBar = usageBar;
    this.buttonIncreaseStorage = buttonIncreaseStorage;
    this.rowTrash = rowTrash;
    this.textTrashCount = textTrashCount;
    this.spaceSaverReclaimBackground = spaceSaverReclaimBackground;
    this.switchSpaceSaver = switchSpaceSaver;
    this.textBytesSaved = textBytesSaved;
    this.textSpaceSaverSaved = textSpaceSaverSaved;
    this.buttonSpaceSaverInfo = buttonSpaceSaverInfo;
    this.spaceSaverPremiumBar = spaceSaverPremiumBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form: with no parent the root gets no parent layout params and stays detached
    // until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the root takes that parent's layout params;
    // attaching is the separate addView below, which needs parent non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.settings_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does the child lookups, so a layout missing any required id throws here, right after
    // inflation.
    return bind(root);
  }

  @NonNull
  public static SettingsBackupBinding bind(@NonNull View rootView) {
    int id;
    // All lookups sit in this labelled block; a null breaks out with id still holding the failed
    // lookup's id, skipping every later lookup and the constructor.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById looks the id up among rootView's descendants, and its result is cast
      // unchecked to the declared type, so a mistyped widget fails with ClassCastException at this
      // assignment, not as a missing id.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported: if both scroll and usageBar are
      // missing, the message names scroll because its lookup comes first.
      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.backupStatusIcon;
      ImageView backupStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (backupStatusIcon == null) {
        break missingId;
      }

      id = R.id.backupProgress;
      ProgressBar backupProgress = ViewBindings.findChildViewById(rootView, id);
      if (backupProgress == null) {
        break missingId;
      }

      id = R.id.textBackupStatus;
      TextView textBackupStatus = ViewBindings.findChildViewById(rootView, id);
      if (textBackupStatus == null) {
        break missingId;
      }

      id = R.id.textBackupWarning;
      TextView textBackupWarning = ViewBindings.findChildViewById(rootView, id);
      if (textBackupWarning == null) {
        break missingId;
      }

      id = R.id.textBackupInfo;
      TextView textBackupInfo = ViewBindings.findChildViewById(rootView, id);
      if (textBackupInfo == null) {
        break missingId;
      }

      id = R.id.switchSync;
      SwitchCompat switchSync = ViewBindings.findChildViewById(rootView, id);
      if (switchSync == null) {
        break missingId;
      }

      id = R.id.switchBackupOption;
      SwitchCompat switchBackupOption = ViewBindings.findChildViewById(rootView, id);
      if (switchBackupOption == null) {
        break missingId;
      }

      id = R.id.buttonBackupInfo;
      Button buttonBackupInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackupInfo == null) {
        break missingId;
      }

      id = R.id.textUsagePercent;
      TextView textUsagePercent = ViewBindings.findChildViewById(rootView, id);
      if (textUsagePercent == null) {
        break missingId;
      }

      id = R.id.textUsageCount;
      TextView textUsageCount = ViewBindings.findChildViewById(rootView, id);
      if (textUsageCount == null) {
        break missingId;
      }

      id = R.id.usageBar;
      // The declared type here is what the cast checks against; changing the widget class in the
      // layout means changing it here and in the field.
      MultiColorProgressBar usageBar = ViewBindings.findChildViewById(rootView, id);
      if (usageBar == null) {
        break missingId;
      }

      id = R.id.buttonIncreaseStorage;
      Button buttonIncreaseStorage = ViewBindings.findChildViewById(rootView, id);
      if (buttonIncreaseStorage == null) {
        break missingId;
      }

      id = R.id.rowTrash;
      LinearLayout rowTrash = ViewBindings.findChildViewById(rootView, id);
      if (rowTrash == null) {
        break missingId;
      }

      id = R.id.textTrashCount;
      TextView textTrashCount = ViewBindings.findChildViewById(rootView, id);
      if (textTrashCount == null) {
        break missingId;
      }

      id = R.id.spaceSaverReclaimBackground;
      // Declared View, so this lookup only checks presence, never type.
      View spaceSaverReclaimBackground = ViewBindings.findChildViewById(rootView, id);
      if (spaceSaverReclaimBackground == null) {
        break missingId;
      }

      id = R.id.switchSpaceSaver;
      SwitchCompat switchSpaceSaver = ViewBindings.findChildViewById(rootView, id);
      if (switchSpaceSaver == null) {
        break missingId;
      }

      id = R.id.textBytesSaved;
      TextView textBytesSaved = ViewBindings.findChildViewById(rootView, id);
      if (textBytesSaved == null) {
        break missingId;
      }

      id = R.id.textSpaceSaverSaved;
      TextView textSpaceSaverSaved = ViewBindings.findChildViewById(rootView, id);
      if (textSpaceSaverSaved == null) {
        break missingId;
      }

      id = R.id.buttonSpaceSaverInfo;
      Button buttonSpaceSaverInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpaceSaverInfo == null) {
        break missingId;
      }

      id = R.id.spaceSaverPremiumBar;
      LinearLayout spaceSaverPremiumBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceSaverPremiumBar == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded; the root cast throws
      // ClassCastException if settings_backup's top element is not a LinearLayout.
      return new SettingsBackupBinding((LinearLayout) rootView, appBarLayout, toolbar, scroll,
          backupStatusIcon, backupProgress, textBackupStatus, textBackupWarning, textBackupInfo,
          switchSync, switchBackupOption, buttonBackupInfo, textUsagePercent, textUsageCount,
          usageBar, buttonIncreaseStorage, rowTrash, textTrashCount, spaceSaverReclaimBackground,
          switchSpaceSaver, textBytesSaved, textSpaceSaverSaved, buttonSpaceSaverInfo,
          spaceSaverPremiumBar);
    }
    // Turns the numeric id into its package:type/name string, e.g. one ending in id/rowTrash when
    // the trash row is missing, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before any binding exists, so a caller never gets a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
