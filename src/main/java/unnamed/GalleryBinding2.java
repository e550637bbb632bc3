/*
 * Holds typed references to the thirty-one views of the layout inflated from
 * LayoutIds.galleryViewer, one of them held as a nested binding for an included sub-layout. The
 * inflate methods create the tree and pass its root to bind. bind resolves each child id in the
 * same order as the fields, stops at the first absent one and reports it by resource name. On
 * success the constructor stores every reference in a final field, and getRoot returns the
 * top-level ConstraintLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.galtetor.app.rewrite.redesign.gallery.PvGalleryTransitionView;

/**
 * Implements ViewBinding; all fields are final, and bind is the only place here that checks they
 * are non-null.
 */
public final class GalleryBinding2 implements ViewBinding {
  /**
   * The top-level view handed to bind; the other thirty references are found beneath it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout leftActions;

  @NonNull
  public final LinearLayout rightActions;

  /**
   * Filled from the id galleryTitleText, not titleText, so the field name does not tell which view
   * id it refers to.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout topPanel;

  @NonNull
  public final ConstraintLayout bottomPanel;

  /**
   * Likewise resolved through galleryPrimaryButton rather than an id matching the field name.
   */
  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final Button buttonOne;

  @NonNull
  public final Button buttonTwo;

  @NonNull
  public final Button buttonThree;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final Button buttonFour;

  @NonNull
  public final Button buttonFive;

  @NonNull
  public final ConstraintLayout contentPanel;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ConstraintLayout infoPanel;

  /**
   * Unlike the other fields this holds a binding object built from the included layout's root
   * view, not the view itself.
   */
  @NonNull
  public final IncludedLayoutBinding includedView;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final ImageView detailIcon;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final PvGalleryTransitionView transitionView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final FrameLayout middleFrame;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FrameLayout bottomFrame;

  /**
   * Stores references as passed with no null or type checks; only the bind path ensures they are
   * non-null and come from one tree.
   */
  public GalleryBinding2(@NonNull ConstraintLayout rootView, @NonNull LinearLayout leftActions,
      @NonNull LinearLayout rightActions, @NonNull TextView titleText,
      @NonNull ConstraintLayout topPanel, @NonNull ConstraintLayout bottomPanel,
      @NonNull Button primaryButton, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
      @NonNull Button buttonOne, @NonNull Button buttonTwo, @NonNull Button buttonThree,
      @NonNull ImageView thirdIcon, @NonNull Button buttonFour, @NonNull Button buttonFive,
      @NonNull ConstraintLayout contentPanel, @NonNull ImageView imageView,
      @NonNull TextView captionText, @NonNull ConstraintLayout infoPanel,
      @NonNull IncludedLayoutBinding includedView, @NonNull TextView detailText,
      @NonNull ImageView detailIcon, @NonNull TextView counterText, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar, @NonNull PvGalleryTransitionView transitionView,
      @NonNull ViewPager2 pager, @NonNull FrameLayout topFrame, @NonNull FrameLayout middleFrame,
      @NonNull CoordinatorLayout coordinator, @NonNull FrameLayout bottomFrame) {
    this.rootView = rootView;
    this.leftActions = leftActions;
    this.rightActions = rightActions;
    this.titleText = titleText;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.primaryButton = primaryButton;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.thirdIcon = thirdIcon;
    this.buttonFour = buttonFour;
    this.buttonFive = buttonFive;
    this.contentPanel = contentPanel;
    this.imageView = imageView;
    this.captionText = captionText;
    this.infoPanel = infoPanel;
    this.includedView = includedView;
    this.detailText = detailText;
    this.detailIcon = detailIcon;
    this.counterText = counterText;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.transitionView = transitionView;
    this.pager = pager;
    this.topFrame = topFrame;
    this.middleFrame = middleFrame;
    this.coordinator = coordinator;
    this.bottomFrame = bottomFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root exactly as bind received it, typed as ConstraintLayout.
    return rootView;
  }

  /**
   * Inflates with no parent, so the XML root's layout attributes are not turned into layout params
   * and the tree is left unattached.
   */
  @NonNull
  public static GalleryBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds; with attachToParent true the parent must be non-null, because addView is
   * called on it with no check.
   */
  @NonNull
  public static GalleryBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater create layout params suited to
    // parent, with the add itself done explicitly below.
    View root = inflater.inflate(LayoutIds.galleryViewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the add, so if a required view is missing the exception comes after root has
    // already joined parent.
    return bind(root);
  }

  /**
   * Looks up all thirty children below rootView, then casts rootView to ConstraintLayout; a
   * different root type throws ClassCastException only once every child has been found.
   */
  @NonNull
  public static GalleryBinding2 bind(@NonNull View rootView) {
    // Always holds the last id tried, which is what the error path below reports after a break.
    int id;
    // A break from any failed lookup lands after this labeled block; the block ends in a return,
    // so control reaches the error path only through a break.
    missingId: {
      id = ViewIds.leftActions;
      LinearLayout leftActions = ViewBindings.findChildViewById(rootView, id);
      if (leftActions == null) {
        break missingId;
      }

      id = ViewIds.rightActions;
      LinearLayout rightActions = ViewBindings.findChildViewById(rootView, id);
      if (rightActions == null) {
        break missingId;
      }

      id = ViewIds.galleryTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.topPanel;
      ConstraintLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = ViewIds.bottomPanel;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = ViewIds.galleryPrimaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.firstIcon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = ViewIds.secondIcon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = ViewIds.buttonOne;
      Button buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = ViewIds.buttonTwo;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = ViewIds.buttonThree;
      Button buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = ViewIds.thirdIcon;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = ViewIds.buttonFour;
      Button buttonFour = ViewBindings.findChildViewById(rootView, id);
      if (buttonFour == null) {
        break missingId;
      }

      id = ViewIds.buttonFive;
      Button buttonFive = ViewBindings.findChildViewById(rootView, id);
      if (buttonFive == null) {
        break missingId;
      }

      id = ViewIds.contentPanel;
      ConstraintLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = ViewIds.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ViewIds.infoPanel;
      ConstraintLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      // Only the include's root is fetched here, as a plain View; the views inside it are handled
      // by IncludedLayoutBinding.bind on the next step.
      id = ViewIds.includedView;
      View includedView = ViewBindings.findChildViewById(rootView, id);
      if (includedView == null) {
        break missingId;
      }
      // If the nested bind throws, that happens before detailText and the later ids are looked up.
      IncludedLayoutBinding binding_includedView = IncludedLayoutBinding.bind(includedView);

      id = ViewIds.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.detailIcon;
      ImageView detailIcon = ViewBindings.findChildViewById(rootView, id);
      if (detailIcon == null) {
        break missingId;
      }

      id = ViewIds.counterText;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.transitionView;
      PvGalleryTransitionView transitionView = ViewBindings.findChildViewById(rootView, id);
      if (transitionView == null) {
        break missingId;
      }

      id = ViewIds.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = ViewIds.topFrame;
      FrameLayout topFrame = ViewBindings.findChildViewById(rootView, id);
      if (topFrame == null) {
        break missingId;
      }

      id = ViewIds.middleFrame;
      FrameLayout middleFrame = ViewBindings.findChildViewById(rootView, id);
      if (middleFrame == null) {
        break missingId;
      }

      id = ViewIds.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = ViewIds.bottomFrame;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      // The nested binding, not the raw included view, is passed on to match the constructor's
      // IncludedLayoutBinding parameter. Argument order must match the constructor's parameter
      // order: many arguments share a type, so a swap would still compile.
      return new GalleryBinding2((ConstraintLayout) rootView, leftActions, rightActions, titleText,
          topPanel, bottomPanel, primaryButton, firstIcon, secondIcon, buttonOne, buttonTwo,
          buttonThree, thirdIcon, buttonFour, buttonFive, contentPanel, imageView, captionText,
          infoPanel, binding_includedView, detailText, detailIcon, counterText, recyclerView,
          toolbar, transitionView, pager, topFrame, middleFrame, coordinator, bottomFrame);
    }
    // Converts the failed numeric id to its resource name, so the message names the view's id
    // string rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException signals a layout that lacks a required view, with the name
    // from the line above in its message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
