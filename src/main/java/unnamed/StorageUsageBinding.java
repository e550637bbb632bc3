/*
 * View binding for a storage-usage screen: it inflates a layout, finds sixteen descendant views by
 * ID and keeps them with the root in final fields, so callers need no lookups of their own.
 * inflate always inflates unattached, optionally adds the root to the parent, and then hands the
 * root to bind. bind checks each required view in a fixed order and throws with the resource name
 * of the first ID it cannot find. The root must be a FrameLayout, and it fills both the rootView
 * and the container fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.galtetor.app.rewrite.redesign.settings.storage.PvStorageUsageView;

public final class StorageUsageBinding implements ViewBinding {
    /**
     * Root of the inflated layout and the value getRoot returns; when built by bind it is the same
     * object as container.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView headerText;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final MaterialButton primaryButton;
    @NonNull
    public final LinearLayout actionsLayout;
    @NonNull
    public final MaterialButton secondaryButton;
    /**
     * The app's own storage usage view, found by ID like the standard widgets.
     */
    @NonNull
    public final PvStorageUsageView storageUsage;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final LinearLayout bottomLayout;
    /**
     * bind sets this from the same cast root as rootView, so both fields point at one FrameLayout.
     */
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final Toolbar toolbar;

    public StorageUsageBinding(
            @NonNull FrameLayout rootView,
            @NonNull TextView headerText,
            @NonNull AppBarLayout appBar,
            @NonNull LinearLayout contentLayout,
            @NonNull ImageView iconView,
            @NonNull ProgressBar progressBar,
            @NonNull TextView titleText,
            @NonNull TextView summaryText,
            @NonNull TextView detailText,
            @NonNull MaterialButton primaryButton,
            @NonNull LinearLayout actionsLayout,
            @NonNull MaterialButton secondaryButton,
            @NonNull PvStorageUsageView storageUsage,
            @NonNull LinearLayout footerLayout,
            @NonNull LinearLayout bottomLayout,
            @NonNull FrameLayout container,
            @NonNull NestedScrollView scrollView,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.headerText = headerText;
        this.appBar = appBar;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.detailText = detailText;
        this.primaryButton = primaryButton;
        this.actionsLayout = actionsLayout;
        this.secondaryButton = secondaryButton;
        this.storageUsage = storageUsage;
        this.footerLayout = footerLayout;
        this.bottomLayout = bottomLayout;
        this.container = container;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
    }

    /**
     * Returns the root FrameLayout, the view to place in an activity or fragment.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the caller must add the returned root to a
     * hierarchy itself.
     */
    @NonNull
    public static StorageUsageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, because the root is then added to it directly.
     */
    @NonNull
    public static StorageUsageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the layout's own root instead of the parent, which
        // bind needs in order to search that layout's children; the parent still supplies layout
        // parameters.
        View root = inflater.inflate(LayoutIds.storage_usage, parent, false);
        if (attachToParent) {
            // Adding the view after an unattached inflate gives the same final hierarchy as
            // attaching during inflation, while root stays the layout's top view.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup must succeed before the next one runs, and id is updated before every lookup, so
     * on failure it holds the missing ID. Example: if header_text and app_bar are found but
     * content_layout is absent, checking stops there and the exception names content_layout's
     * resource.
     */
    @NonNull
    public static StorageUsageBinding bind(@NonNull View rootView) {
        int id = ViewIds.header_text;
        // findChildViewById searches the root's descendants, so each view may sit at any depth,
        // not only as a direct child.
        TextView headerText = ViewBindings.findChildViewById(rootView, id);
        if (headerText != null) {
            id = ViewIds.app_bar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = ViewIds.content_layout;
                LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                if (contentLayout != null) {
                    id = ViewIds.icon_view;
                    ImageView iconView = ViewBindings.findChildViewById(rootView, id);
                    if (iconView != null) {
                        id = ViewIds.progress_bar;
                        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                        if (progressBar != null) {
                            id = ViewIds.title_text;
                            TextView titleText = ViewBindings.findChildViewById(rootView, id);
                            if (titleText != null) {
                                id = ViewIds.summary_text;
                                TextView summaryText = ViewBindings.findChildViewById(rootView, id);
                                if (summaryText != null) {
                                    id = ViewIds.detail_text;
                                    TextView detailText = ViewBindings.findChildViewById(rootView, id);
                                    if (detailText != null) {
                                        id = ViewIds.primary_button;
                                        MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
                                        if (primaryButton != null) {
                                            id = ViewIds.actions_layout;
                                            LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (actionsLayout != null) {
                                                id = ViewIds.secondary_button;
                                                MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
                                                if (secondaryButton != null) {
                                                    id = ViewIds.storage_usage;
                                                    PvStorageUsageView storageUsage = ViewBindings.findChildViewById(rootView, id);
                                                    if (storageUsage != null) {
                                                        id = ViewIds.footer_layout;
                                                        LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (footerLayout != null) {
                                                            id = ViewIds.bottom_layout;
                                                            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
                                                            if (bottomLayout != null) {
                                                                // This cast needs no ID lookup; a root that is not a
                                                                // FrameLayout fails here with ClassCastException
                                                                // instead of the missing-view error.
                                                                FrameLayout container = (FrameLayout) rootView;
                                                                id = ViewIds.scroll_view;
                                                                NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                if (scrollView != null) {
                                                                    id = ViewIds.toolbar;
                                                                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                    if (toolbar != null) {
                                                                        // The cast root is passed twice, as rootView and as
                                                                        // container, matching the two fields that share it.
                                                                        return new StorageUsageBinding(
                                                                                container,
                                                                                headerText,
                                                                                appBar,
                                                                                contentLayout,
                                                                                iconView,
                                                                                progressBar,
                                                                                titleText,
                                                                                summaryText,
                                                                                detailText,
                                                                                primaryButton,
                                                                                actionsLayout,
                                                                                secondaryButton,
                                                                                storageUsage,
                                                                                footerLayout,
                                                                                bottomLayout,
                                                                                container,
                                                                                scrollView,
                                                                                toolbar);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the message adds the full resource name of id,
        // in package:type/entry form, so the missing view can be found.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
