/*
 * Typed holder for the views of the secondary settings layout. inflate builds the hierarchy and
 * hands its root to bind, bind looks up each required child by ID in a fixed order, and the
 * constructor only stores the results. bind stops at the first child it cannot find and throws a
 * NullPointerException naming that view's resource, so after bind succeeds no field is null. The
 * root passed to bind must be a CoordinatorLayout, since it is cast without a check.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class SettingsBinding2 implements ViewBinding {
    /**
     * The view handed to bind rather than a looked-up child; it is the object getRoot returns.
     */
    @NonNull
    public final CoordinatorLayout root;

    /**
     * First child bind requires; if it is missing, no other lookup runs and the error names the
     * app bar ID.
     */
    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final ImageView icon;

    /**
     * Plain View dividers; bind checks the header divider before the footer divider.
     */
    @NonNull
    public final View headerDivider;

    @NonNull
    public final View footerDivider;

    @NonNull
    public final NestedScrollView scrollView;

    /**
     * First of three switches; bind checks them as one, two, three, after the scroll view and
     * before any label.
     */
    @NonNull
    public final SwitchCompat toggleOne;

    @NonNull
    public final SwitchCompat toggleTwo;

    @NonNull
    public final SwitchCompat toggleThree;

    /**
     * Labels one to eleven are checked in numeric order after the switches, so a missing labelOne
     * is reported even when later labels are missing too.
     */
    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TextView labelFour;

    @NonNull
    public final TextView labelFive;

    @NonNull
    public final TextView labelSix;

    @NonNull
    public final TextView labelSeven;

    @NonNull
    public final TextView labelEight;

    @NonNull
    public final TextView labelNine;

    @NonNull
    public final TextView labelTen;

    @NonNull
    public final TextView labelEleven;

    /**
     * Checked last, so it is named in the error only when every other view was found.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Stores references without lookups or null checks; callers other than bind are responsible
     * for passing real views.
     */
    public SettingsBinding2(
            @NonNull CoordinatorLayout root,
            @NonNull AppBarLayout appBar,
            @NonNull Button actionButton,
            @NonNull ImageView icon,
            @NonNull View headerDivider,
            @NonNull View footerDivider,
            @NonNull NestedScrollView scrollView,
            @NonNull SwitchCompat toggleOne,
            @NonNull SwitchCompat toggleTwo,
            @NonNull SwitchCompat toggleThree,
            @NonNull TextView labelOne,
            @NonNull TextView labelTwo,
            @NonNull TextView labelThree,
            @NonNull TextView labelFour,
            @NonNull TextView labelFive,
            @NonNull TextView labelSix,
            @NonNull TextView labelSeven,
            @NonNull TextView labelEight,
            @NonNull TextView labelNine,
            @NonNull TextView labelTen,
            @NonNull TextView labelEleven,
            @NonNull Toolbar toolbar
    ) {
        this.root = root;
        this.appBar = appBar;
        this.actionButton = actionButton;
        this.icon = icon;
        this.headerDivider = headerDivider;
        this.footerDivider = footerDivider;
        this.scrollView = scrollView;
        this.toggleOne = toggleOne;
        this.toggleTwo = toggleTwo;
        this.toggleThree = toggleThree;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.labelEleven = labelEleven;
        this.toolbar = toolbar;
    }

    /**
     * Returns the view handed to bind, which for the inflate factories is the inflated layout
     * root, not the parent.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * Inflates detached with no parent, so layout_ attributes on the layout's root element are
     * ignored and the caller must attach the view.
     */
    @NonNull
    public static SettingsBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static SettingsBinding2 inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates with attachToRoot false even when attaching, so the returned view is the layout
        // root; parent is still passed so its layout params apply to that root.
        View root = inflater.inflate(LayoutIds.secondarySettings, parent, false);
        if (attachToParent) {
            // Added after inflation as the last child of parent, so the binding still wraps the
            // layout root.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Maps rootView's descendants to fields. id is set before each lookup so that, when one fails,
     * it still holds the missing view's ID for the error.
     */
    @NonNull
    public static SettingsBinding2 bind(@NonNull View rootView) {
        int id;
        {
            id = ViewIds.appBar;
            // findChildViewById searches below rootView, not rootView itself, and returns null
            // rather than throwing when nothing matches.
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = ViewIds.actionButton;
                Button actionButton = ViewBindings.findChildViewById(rootView, id);
                if (actionButton != null) {
                    id = ViewIds.icon;
                    ImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = ViewIds.headerDivider;
                        View headerDivider = ViewBindings.findChildViewById(rootView, id);
                        if (headerDivider != null) {
                            id = ViewIds.footerDivider;
                            View footerDivider = ViewBindings.findChildViewById(rootView, id);
                            if (footerDivider != null) {
                                id = ViewIds.scrollView;
                                NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                if (scrollView != null) {
                                    id = ViewIds.toggleOne;
                                    SwitchCompat toggleOne = ViewBindings.findChildViewById(rootView, id);
                                    if (toggleOne != null) {
                                        id = ViewIds.toggleTwo;
                                        SwitchCompat toggleTwo = ViewBindings.findChildViewById(rootView, id);
                                        if (toggleTwo != null) {
                                            id = ViewIds.toggleThree;
                                            SwitchCompat toggleThree = ViewBindings.findChildViewById(rootView, id);
                                            if (toggleThree != null) {
                                                id = ViewIds.labelOne;
                                                TextView labelOne = ViewBindings.findChildViewById(rootView, id);
                                                if (labelOne != null) {
                                                    id = ViewIds.labelTwo;
                                                    TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                                                    if (labelTwo != null) {
                                                        id = ViewIds.labelThree;
                                                        TextView labelThree = ViewBindings.findChildViewById(rootView, id);
                                                        if (labelThree != null) {
                                                            id = ViewIds.labelFour;
                                                            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
                                                            if (labelFour != null) {
                                                                id = ViewIds.labelFive;
                                                                TextView labelFive = ViewBindings.findChildViewById(rootView, id);
                                                                if (labelFive != null) {
                                                                    id = ViewIds.labelSix;
                                                                    TextView labelSix = ViewBindings.findChildViewById(rootView, id);
                                                                    if (labelSix != null) {
                                                                        id = ViewIds.labelSeven;
                                                                        TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
                                                                        if (labelSeven != null) {
                                                                            id = ViewIds.labelEight;
                                                                            TextView labelEight = ViewBindings.findChildViewById(rootView, id);
                                                                            if (labelEight != null) {
                                                                                id = ViewIds.labelNine;
                                                                                TextView labelNine = ViewBindings.findChildViewById(rootView, id);
                                                                                if (labelNine != null) {
                                                                                    id = ViewIds.labelTen;
                                                                                    TextView labelTen = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (labelTen != null) {
                                                                                        id = ViewIds.labelEleven;
                                                                                        TextView labelEleven = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (labelEleven != null) {
                                                                                            id = ViewIds.toolbar;
                                                                                            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (toolbar != null) {
                                                                                                // The cast throws ClassCastException if rootView is
                                                                                                // not a CoordinatorLayout, even when every child was
                                                                                                // found.
                                                                                                return new SettingsBinding2(
                                                                                                        (CoordinatorLayout) rootView, appBar,
                                                                                                        actionButton, icon, headerDivider,
                                                                                                        footerDivider, scrollView,
                                                                                                        toggleOne, toggleTwo, toggleThree,
                                                                                                        labelOne, labelTwo, labelThree,
                                                                                                        labelFour, labelFive, labelSix,
                                                                                                        labelSeven, labelEight, labelNine,
                                                                                                        labelTen, labelEleven, toolbar
                                                                                                );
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
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. For example, if labelFive is missing, id holds
        // ViewIds.labelFive, every later lookup is skipped and the message ends with that ID's
        // resource name; getResourceName itself throws Resources.NotFoundException for an ID the
        // resources do not know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
