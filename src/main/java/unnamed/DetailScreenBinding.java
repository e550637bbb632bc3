/*
 * Binds the detail_screen layout to typed, non-null references for each of its required views. The
 * inflate methods build the view tree from LayoutIds.detail_screen and hand the root to bind. bind
 * looks up every child by its ViewIds entry in a fixed order and stops at the first one it cannot
 * find. On success a single immutable object holds all thirty-three child views plus the root, so
 * callers never query the hierarchy themselves.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

public final class DetailScreenBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy; bind fills it by casting the view it was given, so the layout's
   * top-level element must be a CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView labelEightText;

  @NonNull
  public final TextView labelFiveText;

  @NonNull
  public final TextView labelFourText;

  @NonNull
  public final TextView labelOneText;

  @NonNull
  public final TextView labelSevenText;

  @NonNull
  public final TextView labelSixText;

  @NonNull
  public final TextView labelThreeText;

  @NonNull
  public final TextView labelTwoText;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout middleLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final LinearLayout rowFiveLayout;

  @NonNull
  public final LinearLayout rowFourLayout;

  @NonNull
  public final LinearLayout rowOneLayout;

  @NonNull
  public final LinearLayout rowThreeLayout;

  @NonNull
  public final LinearLayout rowTwoLayout;

  @NonNull
  public final TextView rowValueText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final ConstraintLayout statusLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters follow the order in which bind looks the views up, not the order the fields are
   * declared in. A new view must be added at matching positions here and in the call at the end of
   * bind. Swapping two parameters of the same type would still compile but bind the wrong views.
   */
  public DetailScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout topLayout, @NonNull LinearLayout middleLayout,
      @NonNull ConstraintLayout cardLayout, @NonNull ImageView coverImage,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout actionsLayout,
      @NonNull LinearLayout detailsLayout, @NonNull TextView titleText,
      @NonNull ProgressBar loadingBar, @NonNull ConstraintLayout statusLayout,
      @NonNull ImageView statusImage, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull LinearLayout footerLayout,
      @NonNull TextView subtitleText, @NonNull LinearLayout rowOneLayout,
      @NonNull LinearLayout rowTwoLayout, @NonNull LinearLayout rowThreeLayout,
      @NonNull LinearLayout rowFourLayout, @NonNull LinearLayout rowFiveLayout,
      @NonNull TextView rowValueText, @NonNull NestedScrollView scrollView,
      @NonNull TextView labelOneText, @NonNull TextView labelTwoText,
      @NonNull TextView labelThreeText, @NonNull TextView labelFourText,
      @NonNull TextView labelFiveText, @NonNull TextView labelSixText,
      @NonNull TextView labelSevenText, @NonNull TextView labelEightText,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageView closeImage) {
    // Each argument is stored unchanged with no null checks here, so the non-null guarantee rests
    // on bind having checked every lookup.
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.appBarLayout = appBarLayout;
    this.cardLayout = cardLayout;
    this.closeImage = closeImage;
    this.coverImage = coverImage;
    this.detailsLayout = detailsLayout;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.labelEightText = labelEightText;
    this.labelFiveText = labelFiveText;
    this.labelFourText = labelFourText;
    this.labelOneText = labelOneText;
    this.labelSevenText = labelSevenText;
    this.labelSixText = labelSixText;
    this.labelThreeText = labelThreeText;
    this.labelTwoText = labelTwoText;
    this.loadingBar = loadingBar;
    this.middleLayout = middleLayout;
    this.scrollView = scrollView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.rowFiveLayout = rowFiveLayout;
    this.rowFourLayout = rowFourLayout;
    this.rowOneLayout = rowOneLayout;
    this.rowThreeLayout = rowThreeLayout;
    this.rowTwoLayout = rowTwoLayout;
    this.rowValueText = rowValueText;
    this.toolbar = toolbar;
    this.topLayout = topLayout;
    this.statusImage = statusImage;
    this.statusLayout = statusLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Fulfils the ViewBinding contract by returning the stored root, typed as CoordinatorLayout
   * rather than plain View.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * container; use the three-argument form when a parent is available.
   */
  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, even when attachToParent is true. The parent is handed
    // over only so the inflater can build matching layout parameters; attaching is done separately
    // after inflation.
    View root = inflater.inflate(LayoutIds.detail_screen, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly; the one-argument overload never takes this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required view is missing the root may already have
    // been added to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works through a labeled block: before each lookup the view's ID is written to id, and a null
   * result breaks out of the block, leaving id naming the view that was not found. The constructor
   * is reached only when all thirty-three lookups succeed, so the code after the block runs only
   * on failure.
   */
  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go through ViewBindings.findChildViewById, which searches below rootView. The
      // order here fixes which view is reported when several are absent; for example, if both
      // top_layout and close_image were missing, only top_layout would be named.
      id = ViewIds.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = ViewIds.middle_layout;
      LinearLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = ViewIds.card_layout;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = ViewIds.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // The generic lookup's result is cast to AppBarLayout at this assignment, so a view of
      // another class under this ID fails with a ClassCastException rather than the missing-view
      // error.
      id = ViewIds.app_bar;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = ViewIds.actions_layout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = ViewIds.details_layout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = ViewIds.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = ViewIds.status_layout;
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = ViewIds.status_image;
      ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = ViewIds.primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ViewIds.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ViewIds.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The five row containers are checked one after another in numeric order, followed by
      // row_value_text; a missing row stops the search before any later row or label is queried.
      id = ViewIds.row_one_layout;
      LinearLayout rowOneLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowOneLayout == null) {
        break missingId;
      }

      id = ViewIds.row_two_layout;
      LinearLayout rowTwoLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowTwoLayout == null) {
        break missingId;
      }

      id = ViewIds.row_three_layout;
      LinearLayout rowThreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowThreeLayout == null) {
        break missingId;
      }

      id = ViewIds.row_four_layout;
      LinearLayout rowFourLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowFourLayout == null) {
        break missingId;
      }

      id = ViewIds.row_five_layout;
      LinearLayout rowFiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowFiveLayout == null) {
        break missingId;
      }

      id = ViewIds.row_value_text;
      TextView rowValueText = ViewBindings.findChildViewById(rootView, id);
      if (rowValueText == null) {
        break missingId;
      }

      id = ViewIds.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The eight label TextViews are required just like the containers, so a layout variant that
      // drops any one label makes bind throw.
      id = ViewIds.label_one_text;
      TextView labelOneText = ViewBindings.findChildViewById(rootView, id);
      if (labelOneText == null) {
        break missingId;
      }

      id = ViewIds.label_two_text;
      TextView labelTwoText = ViewBindings.findChildViewById(rootView, id);
      if (labelTwoText == null) {
        break missingId;
      }

      id = ViewIds.label_three_text;
      TextView labelThreeText = ViewBindings.findChildViewById(rootView, id);
      if (labelThreeText == null) {
        break missingId;
      }

      id = ViewIds.label_four_text;
      TextView labelFourText = ViewBindings.findChildViewById(rootView, id);
      if (labelFourText == null) {
        break missingId;
      }

      id = ViewIds.label_five_text;
      TextView labelFiveText = ViewBindings.findChildViewById(rootView, id);
      if (labelFiveText == null) {
        break missingId;
      }

      id = ViewIds.label_six_text;
      TextView labelSixText = ViewBindings.findChildViewById(rootView, id);
      if (labelSixText == null) {
        break missingId;
      }

      id = ViewIds.label_seven_text;
      TextView labelSevenText = ViewBindings.findChildViewById(rootView, id);
      if (labelSevenText == null) {
        break missingId;
      }

      id = ViewIds.label_eight_text;
      TextView labelEightText = ViewBindings.findChildViewById(rootView, id);
      if (labelEightText == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // close_image is the last lookup; passing this check is the only way to reach the
      // constructor call.
      id = ViewIds.close_image;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      // The cast comes after every child was found, so a root that is not a CoordinatorLayout
      // yields a ClassCastException instead of the missing-view message. Arguments are listed in
      // constructor order, which differs from field order.
      return new DetailScreenBinding((CoordinatorLayout) rootView, topLayout, middleLayout,
          cardLayout, coverImage, appBarLayout, actionsLayout, detailsLayout, titleText,
          loadingBar, statusLayout, statusImage, primaryButton, secondaryButton, footerLayout,
          subtitleText, rowOneLayout, rowTwoLayout, rowThreeLayout, rowFourLayout, rowFiveLayout,
          rowValueText, scrollView, labelOneText, labelTwoText, labelThreeText, labelFourText,
          labelFiveText, labelSixText, labelSevenText, labelEightText, toolbar, headerLayout,
          closeImage);
    }
    // Reached only through a break; id still holds the ID of the first missing view, and
    // getResourceName turns it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the layout mismatch as a NullPointerException, the one exception type bind raises
    // for any missing required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
