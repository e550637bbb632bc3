/*
 * Holds the views of the activity_blocking_migration layout: title and blocked-message texts, a
 * migration progress area, two connection containers and three buttons. An instance comes from
 * inflating that layout through inflate, or from passing an existing root to bind. bind checks the
 * nine children in declaration order and throws a NullPointerException naming the first absent id.
 * Callers can therefore rely on every field of an instance from bind being non-null.
 */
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityBlockingMigrationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textAppBlockedMessage;

  @NonNull
  public final LinearLayout migratingContainer;

  @NonNull
  public final ProgressBar progressMigration;

  @NonNull
  public final LinearLayout mobileConnectionWarningContainer;

  @NonNull
  public final LinearLayout noConnectionContainer;

  @NonNull
  public final Button buttonMigrationComplete;

  @NonNull
  public final Button buttonContactSupport;

  @NonNull
  public final Button buttonDebugMenu;

  /**
   * The constructor performs no lookups or checks and stores its arguments as they are, so
   * building one directly skips the missing-view error that bind raises.
   */
  public ActivityBlockingMigrationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textTitle, @NonNull TextView textAppBlockedMessage,
      @NonNull LinearLayout migratingContainer, @NonNull ProgressBar progressMigration,
      @NonNull LinearLayout mobileConnectionWarningContainer,
      @NonNull LinearLayout noConnectionContainer, @NonNull Button buttonMigrationComplete,
      @NonNull Button buttonContactSupport, @NonNull Button buttonDebugMenu) {
    this.rootView = rootView;
    this.textTitle = textTitle;
    this.textAppBlockedMessage = textAppBlockedMessage;
    this.migratingContainer = migratingContainer;
    this.progressMigration = progressMigration;
    this.mobileConnectionWarningContainer = mobileConnectionWarningContainer;
    this.noConnectionContainer = noConnectionContainer;
    this.buttonMigrationComplete = buttonMigrationComplete;
    this.buttonContactSupport = buttonContactSupport;
    this.buttonDebugMenu = buttonDebugMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlockingMigrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is not yet part
    // of any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlockingMigrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; passing the parent still lets the inflater derive layout
    // params for the root, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_blocking_migration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlockingMigrationBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; on a break it identifies the missing view for the
    // message built after the block.
    int id;
    missingId: {
      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textAppBlockedMessage;
      TextView textAppBlockedMessage = ViewBindings.findChildViewById(rootView, id);
      if (textAppBlockedMessage == null) {
        break missingId;
      }

      id = R.id.migratingContainer;
      LinearLayout migratingContainer = ViewBindings.findChildViewById(rootView, id);
      if (migratingContainer == null) {
        break missingId;
      }

      id = R.id.progressMigration;
      ProgressBar progressMigration = ViewBindings.findChildViewById(rootView, id);
      if (progressMigration == null) {
        break missingId;
      }

      id = R.id.mobileConnectionWarningContainer;
      // The lookups do not depend on each other, but their order decides which id is reported when
      // several are absent: with both noConnectionContainer and buttonDebugMenu missing, the break
      // happens at noConnectionContainer.
      LinearLayout mobileConnectionWarningContainer = ViewBindings.findChildViewById(rootView, id);
      if (mobileConnectionWarningContainer == null) {
        break missingId;
      }

      id = R.id.noConnectionContainer;
      LinearLayout noConnectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionContainer == null) {
        break missingId;
      }

      id = R.id.buttonMigrationComplete;
      Button buttonMigrationComplete = ViewBindings.findChildViewById(rootView, id);
      if (buttonMigrationComplete == null) {
        break missingId;
      }

      id = R.id.buttonContactSupport;
      Button buttonContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (buttonContactSupport == null) {
        break missingId;
      }

      id = R.id.buttonDebugMenu;
      Button buttonDebugMenu = ViewBindings.findChildViewById(rootView, id);
      if (buttonDebugMenu == null) {
        break missingId;
      }

      // Reachable only once all nine children were found; the LinearLayout cast of the root
      // happens here.
      return new ActivityBlockingMigrationBinding((LinearLayout) rootView, textTitle,
          textAppBlockedMessage, migratingContainer, progressMigration,
          mobileConnectionWarningContainer, noConnectionContainer, buttonMigrationComplete,
          buttonContactSupport, buttonDebugMenu);
    }
    // Converts the int id to its resource name so the thrown message reads as a view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
