/*
 * Binds the settings screen layout to typed fields: inflate creates the view tree and bind looks
 * up each required child by id, failing on the first one absent. The resulting object only holds
 * references and keeps no other state, and getRoot returns the CoordinatorLayout that every lookup
 * searched under. The included layout is wrapped in its own nested binding, so its children are
 * reached through includedLayout rather than as direct fields here.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class SettingsScreenBinding implements ViewBinding {
    /**
     * The layout root passed to bind, cast to CoordinatorLayout; every other field is a descendant
     * of it.
     */
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final LinearLayout actionContainer;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final View primaryDivider;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final View secondaryDivider;

    @NonNull
    public final Guideline startGuideline;

    /**
     * Unlike the other fields this is a nested binding, built by IncludedLayoutBinding.bind from
     * the view found at ViewIds.includedLayout, not that view itself.
     */
    @NonNull
    public final IncludedLayoutBinding includedLayout;

    @NonNull
    public final NestedScrollView scrollContainer;

    @NonNull
    public final Guideline endGuideline;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Assigns the views as given and checks nothing; bind is the route that ensures each argument
     * was found under the root, so a direct caller must supply non-null views itself.
     */
    public SettingsScreenBinding(@NonNull CoordinatorLayout rootView,
                                  @NonNull AppBarLayout appBar, @NonNull LinearLayout actionContainer,
                                  @NonNull Button primaryButton, @NonNull View primaryDivider,
                                  @NonNull Button secondaryButton, @NonNull View secondaryDivider,
                                  @NonNull Guideline startGuideline,
                                  @NonNull IncludedLayoutBinding includedLayout,
                                  @NonNull NestedScrollView scrollContainer,
                                  @NonNull Guideline endGuideline, @NonNull SwitchCompat toggleSwitch,
                                  @NonNull TextView titleText, @NonNull TextView subtitleText,
                                  @NonNull TextView valueText, @NonNull TextView detailText,
                                  @NonNull TextView statusText, @NonNull TextView footerText,
                                  @NonNull TextView hintText, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.actionContainer = actionContainer;
        this.primaryButton = primaryButton;
        this.primaryDivider = primaryDivider;
        this.secondaryButton = secondaryButton;
        this.secondaryDivider = secondaryDivider;
        this.startGuideline = startGuideline;
        this.includedLayout = includedLayout;
        this.scrollContainer = scrollContainer;
        this.endGuideline = endGuideline;
        this.toggleSwitch = toggleSwitch;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.detailText = detailText;
        this.statusText = statusText;
        this.footerText = footerText;
        this.hintText = hintText;
        this.toolbar = toolbar;
    }

    /**
     * Returns the same CoordinatorLayout that bind searched, as the ViewBinding contract requires.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching, leaving the caller to add the root to a
     * hierarchy.
     */
    @NonNull
    public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, because inflate would otherwise
        // return the parent and bind would then search the wrong root; a non-null parent still
        // supplies the layout parameters.
        View root = inflater.inflate(LayoutIds.settingsScreen, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsScreenBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its identifier into id before searching, so whichever one breaks out
        // of this block leaves id naming the missing view for the message below.
        missingId: {
            // Lookups run in field order and stop at the first miss; later views are not searched,
            // so the error reports one missing id at a time.
            id = ViewIds.appBar;
            // findChildViewById returns null when no descendant of rootView carries the id, and
            // that null is the only failure signal checked here.
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = ViewIds.actionContainer;
            LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
            if (actionContainer == null) {
                break missingId;
            }

            id = ViewIds.primaryButton;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ViewIds.primaryDivider;
            View primaryDivider = ViewBindings.findChildViewById(rootView, id);
            if (primaryDivider == null) {
                break missingId;
            }

            id = ViewIds.secondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ViewIds.secondaryDivider;
            View secondaryDivider = ViewBindings.findChildViewById(rootView, id);
            if (secondaryDivider == null) {
                break missingId;
            }

            id = ViewIds.startGuideline;
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline == null) {
                break missingId;
            }

            id = ViewIds.includedLayout;
            // The include is first found as a plain View and checked for null like the others
            // before it is wrapped.
            View includedLayout = ViewBindings.findChildViewById(rootView, id);
            if (includedLayout == null) {
                break missingId;
            }
            // The nested binding is built as soon as its view is found, ahead of the remaining
            // lookups for scrollContainer through toolbar.
            IncludedLayoutBinding binding_includedLayout = IncludedLayoutBinding.bind(includedLayout);

            id = ViewIds.scrollContainer;
            NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = ViewIds.endGuideline;
            Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
            if (endGuideline == null) {
                break missingId;
            }

            id = ViewIds.toggleSwitch;
            SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
            if (toggleSwitch == null) {
                break missingId;
            }

            id = ViewIds.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.valueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ViewIds.detailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ViewIds.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = ViewIds.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = ViewIds.hintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            // toolbar is the last view searched; if only it is absent, every earlier lookup has
            // already succeeded and id holds ViewIds.toolbar when the throw runs.
            id = ViewIds.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only after all nineteen lookups succeed; rootView must be a
            // CoordinatorLayout or this cast throws ClassCastException.
            return new SettingsScreenBinding((CoordinatorLayout) rootView, appBar,
                    actionContainer, primaryButton, primaryDivider, secondaryButton,
                    secondaryDivider, startGuideline, binding_includedLayout, scrollContainer,
                    endGuideline, toggleSwitch, titleText, subtitleText, valueText, detailText,
                    statusText, footerText, hintText, toolbar);
        }
        // getResourceName turns the numeric id into its full package:type/entry resource name for
        // the message; e.g. an absent hintText yields the prefix followed by the name of
        // ViewIds.hintText, and an id with no resource entry makes getResourceName throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
