/*
 * Gives the video editor screen typed access to its root ConstraintLayout and twelve views beneath
 * it: two guidelines, the toolbar, the crop layout, a controls LinearLayout, the trimmer,
 * brightness and contrast sliders, a divider, a progress bar, and the redo and apply buttons.
 * inflate builds the activity_video_editor layout and hands its root to bind, which callers can
 * also use directly on a root they already have. bind resolves the twelve children in a fixed
 * order and either returns them all together or throws for the first one it cannot find, so every
 * field of an instance it returns refers to a view that was found.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.gallery.editor.PvVideoCroppingLayout;
import com.galtetor.app.rewrite.redesign.gallery.editor.PvVideoTrimmerView;
import com.google.android.material.slider.Slider;

/**
 * Each field refers to a view found by bind; the class itself does not look anything up.
 */
public final class ActivityVideoEditorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final PvVideoCroppingLayout crop;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final PvVideoTrimmerView trimmer;

  @NonNull
  public final Slider brightnessSlider;

  @NonNull
  public final View divider;

  @NonNull
  public final Slider contrastSlider;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button redoButton;

  @NonNull
  public final Button applyButton;

  /**
   * Stores the views exactly as given and checks none of them, so a caller using this constructor
   * directly must supply real views itself.
   */
  public ActivityVideoEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineStart, @NonNull Guideline guidelineEnd, @NonNull Toolbar toolbar,
      @NonNull PvVideoCroppingLayout crop, @NonNull LinearLayout controls,
      @NonNull PvVideoTrimmerView trimmer, @NonNull Slider brightnessSlider, @NonNull View divider,
      @NonNull Slider contrastSlider, @NonNull ProgressBar progress, @NonNull Button redoButton,
      @NonNull Button applyButton) {
    this.rootView = rootView;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.toolbar = toolbar;
    this.crop = crop;
    this.controls = controls;
    this.trimmer = trimmer;
    this.brightnessSlider = brightnessSlider;
    this.divider = divider;
    this.contrastSlider = contrastSlider;
    this.progress = progress;
    this.redoButton = redoButton;
    this.applyButton = applyButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps only the layout parameters the layout file declares and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind expects; attaching happens on the next lines only when asked for.
    View root = inflater.inflate(R.layout.activity_video_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoEditorBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in declaration order and stop at the first miss, so only the earliest absent
    // id is reported: if both trimmer and applyButton were absent, the message would name trimmer.
    missingId: {
      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.crop;
      PvVideoCroppingLayout crop = ViewBindings.findChildViewById(rootView, id);
      if (crop == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.trimmer;
      PvVideoTrimmerView trimmer = ViewBindings.findChildViewById(rootView, id);
      if (trimmer == null) {
        break missingId;
      }

      id = R.id.brightnessSlider;
      Slider brightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSlider == null) {
        break missingId;
      }

      // divider is typed as a plain View, so any kind of view carrying this id is accepted.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.contrastSlider;
      Slider contrastSlider = ViewBindings.findChildViewById(rootView, id);
      if (contrastSlider == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.redoButton;
      Button redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails here with a
      // ClassCastException, even if every child was found.
      return new ActivityVideoEditorBinding((ConstraintLayout) rootView, guidelineStart,
          guidelineEnd, toolbar, crop, controls, trimmer, brightnessSlider, divider, contrastSlider,
          progress, redoButton, applyButton);
    }
    // Turns the numeric id into its package:type/entry name for the message; an id absent from the
    // resources would instead make getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
