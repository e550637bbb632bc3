/*
 * Holds typed references to the seven required children of the share_sheet layout under a
 * LinearLayout root. inflate creates the layout and passes its root to bind, which looks up the
 * children in a fixed order and either builds the binding or throws for the first one missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShareSheetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout thumbnailSecondaryFrame;

  @NonNull
  public final ImageView thumbnailSecondary;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final TextView textPreparing;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView appShareRecycler;

  /**
   * Parameters are stored as given; thumbnail and thumbnailSecondary share a type, so swapping
   * them in a call would compile and mislabel the two images.
   */
  public ShareSheetBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout thumbnailSecondaryFrame, @NonNull ImageView thumbnailSecondary,
      @NonNull ImageView thumbnail, @NonNull Button buttonClose, @NonNull TextView textPreparing,
      @NonNull ProgressBar progress, @NonNull RecyclerView appShareRecycler) {
    this.rootView = rootView;
    this.thumbnailSecondaryFrame = thumbnailSecondaryFrame;
    this.thumbnailSecondary = thumbnailSecondary;
    this.thumbnail = thumbnail;
    this.buttonClose = buttonClose;
    this.textPreparing = textPreparing;
    this.progress = progress;
    this.appShareRecycler = appShareRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the root takes that parent's layout params;
    // the addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.share_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSheetBinding bind(@NonNull View rootView) {
    // The labelled block holds every lookup; each null breaks out with id still set to that view's
    // id, so only a fully found set reaches the constructor.
    int id;
    missingId: {
      id = R.id.thumbnailSecondaryFrame;
      // findChildViewById returns its declared type unchecked, so a layout whose
      // thumbnailSecondaryFrame is not a FrameLayout fails here with ClassCastException rather
      // than at first use.
      FrameLayout thumbnailSecondaryFrame = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailSecondaryFrame == null) {
        break missingId;
      }

      id = R.id.thumbnailSecondary;
      ImageView thumbnailSecondary = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailSecondary == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.textPreparing;
      TextView textPreparing = ViewBindings.findChildViewById(rootView, id);
      if (textPreparing == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.appShareRecycler;
      RecyclerView appShareRecycler = ViewBindings.findChildViewById(rootView, id);
      if (appShareRecycler == null) {
        break missingId;
      }

      // The root cast requires share_sheet's top element to be a LinearLayout; otherwise this
      // throws ClassCastException.
      return new ShareSheetBinding((LinearLayout) rootView, thumbnailSecondaryFrame,
          thumbnailSecondary, thumbnail, buttonClose, textPreparing, progress, appShareRecycler);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message ends in
    // id/buttonClose when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
