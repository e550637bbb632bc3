/*
 * Hosts a full-screen paged photo viewer: it binds the toolbar, pager, bottom action bar, progress
 * bar and bottom container from its layout, and implements the PhotoPageView callbacks that show
 * pages, messages and the zoom text. After the first layout pass it builds three translation
 * animators from the measured bar heights. hideControls plays them forward to slide the bars off
 * screen, showControls reverses them, and controlsVisible records which way they last ran. A
 * custom action view with two buttons and a zoom label is added at the toolbar's end and stays
 * hidden until setCustomActionsVisible shows it.
 */
package com.galtetor.app.base.view;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.galtetor.app.App;
import com.galtetor.app.base.widget.IdenticonView;

import java.util.Locale;

import unnamed.DensityUtils;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.PhotoPageView;
import unnamed.PluralRes;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public abstract class ViewerActivity extends PrivateActivity implements PhotoPageView {
    // Views
    public BottomSheetLayout bottomSheet;
    public CoordinatorLayout coordinator;
    public AppBarLayout appBar;
    public Toolbar toolbar;
    public ViewerPager viewPager;
    public LinearLayout bottomBar;
    public ImageButton shareButton;
    public ImageButton moveButton;
    public ImageButton deleteButton;
    public ImageButton exportButton;
    public ImageButton rotateButton;
    public ProgressBar progressBar;
    public ViewGroup bottomContainer;
    /**
     * Left null here; nothing in this class assigns it.
     */
    public @Nullable ViewerHeader header;

    // Custom Action View
    public View customActionView;
    public ImageButton customFirstButton;
    public ImageButton customSecondButton;
    public TextView zoomLabel;

    // Animations
    public boolean controlsVisible;
    public ObjectAnimator appBarAnimator;
    public ObjectAnimator bottomBarAnimator;
    public ObjectAnimator bottomContainerAnimator;

    /**
     * Milliseconds, used by all three controls animators.
     */
    public final int animationDuration = 500;
    public Snackbar snackbar = null;

    public void onPageSelected(int position) {
        onPageSelected2(position);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_viewer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupToolbar(toolbar);
        // Bar heights are zero until the views are measured, so the animators and the container
        // margin are set up in the first global layout callback. Until then showControls and
        // hideControls do nothing, because the animators are still null.
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = appBar.getViewTreeObserver();
                // Forward play moves the app bar up by the toolbar height, e.g. from 0 to -56 px
                // for a 56 px toolbar, and reverse brings it back to 0.
                appBarAnimator = ObjectAnimator.ofFloat(appBar, "translationY", 0f, -toolbar.getHeight());
                appBarAnimator.setDuration(animationDuration);
                bottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0f, bottomBar.getHeight());
                bottomBarAnimator.setDuration(animationDuration);
                // The container slides by the bottom bar's height as well, so it moves in step
                // with the bar below it.
                bottomContainerAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0f, bottomBar.getHeight());
                bottomContainerAnimator.setDuration(animationDuration);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomContainer.getLayoutParams();
                // Lifting the container by the bar height keeps it just above the bottom bar while
                // the controls are shown.
                params.bottomMargin = bottomBar.getHeight();
                bottomContainer.setLayoutParams(params);

                // Removed after the first pass so later layouts neither replace the animators nor
                // reset the margin.
                obs.removeOnGlobalLayoutListener(this);
            }
        });
        // Custom action view in the toolbar
        customActionView = getLayoutInflater().inflate(LayoutIds.viewer_custom_action, toolbar, false);
        customFirstButton = customActionView.findViewById(ViewIds.custom_first_button);
        customSecondButton = customActionView.findViewById(ViewIds.custom_second_button);
        zoomLabel = customActionView.findViewById(ViewIds.zoom_label);

        toolbar.addView(customActionView);
        // Toolbar.LayoutParams extends ActionBar.LayoutParams, so this cast is valid and exposes
        // the gravity field.
        ActionBar.LayoutParams params = (Toolbar.LayoutParams) customActionView.getLayoutParams();
        params.gravity = Gravity.END;
        customActionView.setLayoutParams(params);
        customActionView.setVisibility(View.GONE);

        // Controls start out visible
        controlsVisible = true;
        bottomContainer.setBackgroundResource(DrawableIds.viewer_bottom_background);
    }

    private void initViews() {
        bottomSheet = findViewById(ViewIds.bottom_sheet);
        coordinator = findViewById(ViewIds.coordinator);
        appBar = findViewById(ViewIds.app_bar);
        toolbar = findViewById(ViewIds.toolbar);
        viewPager = findViewById(ViewIds.viewer_pager);
        bottomBar = findViewById(ViewIds.bottom_bar);
        shareButton = findViewById(ViewIds.first_button);
        moveButton = findViewById(ViewIds.second_button);
        deleteButton = findViewById(ViewIds.third_button);
        exportButton = findViewById(ViewIds.fourth_button);
        rotateButton = findViewById(ViewIds.fifth_button);
        progressBar = findViewById(ViewIds.progress_bar);
        bottomContainer = findViewById(ViewIds.bottom_container);
    }

    @Override
    public void showControls() {
        // Both animators exist only after the first layout pass. Reversing plays them from the
        // off-screen end back to the resting position.
        if (appBarAnimator != null && bottomBarAnimator != null) {
            controlsVisible = true;
            appBarAnimator.reverse();
            bottomBarAnimator.reverse();
            if (bottomContainerAnimator != null) {
                bottomContainerAnimator.reverse();
            }
        }
    }

    @Override
    public void hideControls() {
        // Playing forward from the start slides the bars off screen. The flag is set at once,
        // before the animation ends.
        if (appBarAnimator != null && bottomBarAnimator != null) {
            controlsVisible = false;
            appBarAnimator.start();
            bottomBarAnimator.start();
            if (bottomContainerAnimator != null) {
                bottomContainerAnimator.start();
            }
        }
    }

    @Override
    public void goToPage(int position) {
        showPage(position);
    }

    @Override
    public void showStatusMessage() {
        // Reuses the existing snackbar while it is shown, keeping its earlier text. Otherwise
        // a new one is built whose text depends on whether the session status is active.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.setDuration(Snackbar.LENGTH_LONG);
        } else {
            int resId = App.getAccountStore().getAccountManifests().getManifestV2().getSettingsRecord().isSyncEnabled()
                    ? ResourceIds.viewer_snackbar_enabled : ResourceIds.viewer_snackbar_disabled;
            snackbar = Snackbar.make(coordinator, resId, Snackbar.LENGTH_LONG);
        }
        snackbar.show();
    }

    @Override
    public void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void setZoomLevel(float zoom) {
        // Locale.US keeps a dot as the decimal separator on any device locale; 1.5f becomes
        // "1.500x".
        zoomLabel.setText(String.format(Locale.US, "%.3fx", zoom));
    }

    @Override
    public void showCountMessage(int count, String path) {
        String message = DensityUtils.formatPlural(this, PluralRes.viewer_count_message, count, count, path);
        Snackbar.make(coordinator, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void setProgressVisible(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCustomActionsVisible(boolean show) {
        customActionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the four header views found by id under the given container; it only looks them up and
     * sets no content.
     */
    public static class ViewerHeader {
        public IdenticonView identicon;
        public TextView nameView;
        public TextView subtitleView;
        public TextView detailView;

        public ViewerHeader(ViewGroup container) {
            identicon = container.findViewById(ViewIds.identicon);
            nameView = container.findViewById(ViewIds.name);
            subtitleView = container.findViewById(ViewIds.subtitle);
            detailView = container.findViewById(ViewIds.detail);
        }
    }

    public void showPage(int position) {
        // Positions outside 0..count-1 are ignored; with 5 pages, both -1 and 5 do nothing. The
        // jump is immediate, with no smooth scroll, and onPageSelected is then called directly,
        // which forwards to onPageSelected2.
        if (position >= 0 && position < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position, false);
            onPageSelected(position);
        }
    }
}
