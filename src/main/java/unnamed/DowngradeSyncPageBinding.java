/*
 * Inflates the pv_downgrade_sync_page layout and binds its ScrollView root to ten required
 * children: title, subtitle and keep description texts, two Material linear progress indicators,
 * status and size texts, and a warning LinearLayout with its title and message texts. Both inflate
 * overloads end in bind, whose labelled block either returns the filled binding or falls through
 * to the error that names the first missing id. Every field is final and set once in the
 * constructor, so a binding keeps the views it was built with.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class DowngradeSyncPageBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView keepDescription;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final LinearProgressIndicator progressCalculating;

  @NonNull
  public final TextView progressStatus;

  @NonNull
  public final TextView progressSize;

  @NonNull
  public final LinearLayout warning;

  @NonNull
  public final TextView warningTitle;

  @NonNull
  public final TextView warningMessage;

  public DowngradeSyncPageBinding(@NonNull ScrollView rootView, @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull TextView keepDescription,
      @NonNull LinearProgressIndicator progress,
      @NonNull LinearProgressIndicator progressCalculating, @NonNull TextView progressStatus,
      @NonNull TextView progressSize, @NonNull LinearLayout warning, @NonNull TextView warningTitle,
      @NonNull TextView warningMessage) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
    this.keepDescription = keepDescription;
    this.progress = progress;
    this.progressCalculating = progressCalculating;
    this.progressStatus = progressStatus;
    this.progressSize = progressSize;
    this.warning = warning;
    this.warningTitle = warningTitle;
    this.warningMessage = warningMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DowngradeSyncPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DowngradeSyncPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The page is inflated with attachToParent false so the ScrollView itself comes back; it is
    // attached afterwards when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pv_downgrade_sync_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DowngradeSyncPageBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and leaves id at the id just tried; with ten
    // lookups in field order, a layout lacking both progressSize and warningTitle reports
    // progressSize.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.keepDescription;
      TextView keepDescription = ViewBindings.findChildViewById(rootView, id);
      if (keepDescription == null) {
        break missingId;
      }

      id = R.id.progress;
      // The view type comes from the variable through findChildViewById's type parameter, so a
      // view with this id of another class fails with a ClassCastException, not the missing-view
      // error.
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressCalculating;
      // progress and progressCalculating are two separate indicators with their own ids; both must
      // exist for binding to succeed.
      LinearProgressIndicator progressCalculating = ViewBindings.findChildViewById(rootView, id);
      if (progressCalculating == null) {
        break missingId;
      }

      id = R.id.progressStatus;
      TextView progressStatus = ViewBindings.findChildViewById(rootView, id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.progressSize;
      TextView progressSize = ViewBindings.findChildViewById(rootView, id);
      if (progressSize == null) {
        break missingId;
      }

      id = R.id.warning;
      LinearLayout warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      id = R.id.warningTitle;
      TextView warningTitle = ViewBindings.findChildViewById(rootView, id);
      if (warningTitle == null) {
        break missingId;
      }

      id = R.id.warningMessage;
      TextView warningMessage = ViewBindings.findChildViewById(rootView, id);
      if (warningMessage == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast.
      return new DowngradeSyncPageBinding((ScrollView) rootView, title, subtitle, keepDescription,
          progress, progressCalculating, progressStatus, progressSize, warning, warningTitle,
          warningMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
