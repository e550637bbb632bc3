/*
 * Binds the pv_downgrade layout: a LinearLayout root holding a close button, a step label, a page
 * container, three included pages, and an action button with its progress bar. The included pages
 * are exposed as their own binding objects rather than raw views, so bind passes each page root to
 * that page's bind once it is found. Either inflate overload builds the tree and hands it to bind,
 * which throws on the first required view it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityDowngradeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView stepLabel;

  @NonNull
  public final FrameLayout pageContainer;

  /**
   * Binding of the view with ID quotaPage, built by DowngradeQuotaPageBinding.bind from that view.
   */
  @NonNull
  public final DowngradeQuotaPageBinding quotaPage;

  @NonNull
  public final DowngradeStoragePageBinding storagePage;

  @NonNull
  public final DowngradeSyncPageBinding syncPage;

  @NonNull
  public final Button downgradeActionButton;

  @NonNull
  public final ProgressBar downgradeActionProgress;

  public ActivityDowngradeBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
      @NonNull TextView stepLabel, @NonNull FrameLayout pageContainer,
      @NonNull DowngradeQuotaPageBinding quotaPage,
      @NonNull DowngradeStoragePageBinding storagePage, @NonNull DowngradeSyncPageBinding syncPage,
      @NonNull Button downgradeActionButton, @NonNull ProgressBar downgradeActionProgress) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.stepLabel = stepLabel;
    this.pageContainer = pageContainer;
    this.quotaPage = quotaPage;
    this.storagePage = storagePage;
    this.syncPage = syncPage;
    this.downgradeActionButton = downgradeActionButton;
    this.downgradeActionProgress = downgradeActionProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDowngradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDowngradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root itself is returned; the parent only supplies layout
    // params, and the manual attach below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pv_downgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDowngradeBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks to the shared error path, with id still set to the ID that was
    // missing.
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.stepLabel;
      TextView stepLabel = ViewBindings.findChildViewById(rootView, id);
      if (stepLabel == null) {
        break missingId;
      }

      id = R.id.pageContainer;
      FrameLayout pageContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageContainer == null) {
        break missingId;
      }

      id = R.id.quotaPage;
      View quotaPage = ViewBindings.findChildViewById(rootView, id);
      if (quotaPage == null) {
        break missingId;
      }
      // The nested bind runs as soon as the page root is found, so if that page lacks one of its
      // own views, its exception is thrown before storagePage, syncPage or the action views are
      // looked up.
      DowngradeQuotaPageBinding binding_quotaPage = DowngradeQuotaPageBinding.bind(quotaPage);

      id = R.id.storagePage;
      View storagePage = ViewBindings.findChildViewById(rootView, id);
      if (storagePage == null) {
        break missingId;
      }
      DowngradeStoragePageBinding binding_storagePage = DowngradeStoragePageBinding.bind(storagePage);

      id = R.id.syncPage;
      View syncPage = ViewBindings.findChildViewById(rootView, id);
      if (syncPage == null) {
        break missingId;
      }
      DowngradeSyncPageBinding binding_syncPage = DowngradeSyncPageBinding.bind(syncPage);

      id = R.id.downgradeActionButton;
      Button downgradeActionButton = ViewBindings.findChildViewById(rootView, id);
      if (downgradeActionButton == null) {
        break missingId;
      }

      id = R.id.downgradeActionProgress;
      ProgressBar downgradeActionProgress = ViewBindings.findChildViewById(rootView, id);
      if (downgradeActionProgress == null) {
        break missingId;
      }

      // Built only after every lookup and all three nested binds succeed; the root must be a
      // LinearLayout for this cast to hold.
      return new ActivityDowngradeBinding((LinearLayout) rootView, closeButton, stepLabel,
          pageContainer, binding_quotaPage, binding_storagePage, binding_syncPage,
          downgradeActionButton, downgradeActionProgress);
    }
    // Reports the missing ID by resource name; if only downgradeActionButton is absent, the
    // message names that ID after seven successful lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
