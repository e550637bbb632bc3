/*
 * Gives typed access to the views of the plan_item layout, whose root is a FrameLayout around a
 * plan card with its labels, offer badge and price texts. inflate builds the view tree and hands
 * it to bind. bind looks up each child by id in a fixed order and either returns a binding holding
 * all nine or throws, naming the first id it could not find. Every field is final, so one binding
 * keeps pointing at the same views for its whole life.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlanItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout planCard;

  @NonNull
  public final ImageView selectionIndicator;

  @NonNull
  public final TextView periodLabel;

  @NonNull
  public final LinearLayout offerBadge;

  @NonNull
  public final TextView offerBadgeText;

  @NonNull
  public final TextView primaryPrice;

  @NonNull
  public final TextView priceCaption;

  @NonNull
  public final TextView secondaryPrice;

  @NonNull
  public final TextView additionalInfo;

  /**
   * Stores the views as given without checking them; bind is the path that proves each one exists
   * before calling this.
   */
  public PlanItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout planCard,
      @NonNull ImageView selectionIndicator, @NonNull TextView periodLabel,
      @NonNull LinearLayout offerBadge, @NonNull TextView offerBadgeText,
      @NonNull TextView primaryPrice, @NonNull TextView priceCaption,
      @NonNull TextView secondaryPrice, @NonNull TextView additionalInfo) {
    this.rootView = rootView;
    this.planCard = planCard;
    this.selectionIndicator = selectionIndicator;
    this.periodLabel = periodLabel;
    this.offerBadge = offerBadge;
    this.offerBadgeText = offerBadgeText;
    this.primaryPrice = primaryPrice;
    this.priceCaption = priceCaption;
    this.secondaryPrice = secondaryPrice;
    this.additionalInfo = additionalInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent so the root gets layout params for it, but passes false so the
    // inflater does not attach it. Attachment happens next only if asked, and then parent must not
    // be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.plan_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it still holds the id of the view that
    // was missing.
    int id;
    // Any failed lookup breaks out of this block, skips the return and lands on the error path
    // below. The lookups run top to bottom, so with both planCard and offerBadge absent the
    // message names planCard.
    missingId: {
      id = R.id.planCard;
      LinearLayout planCard = ViewBindings.findChildViewById(rootView, id);
      if (planCard == null) {
        break missingId;
      }

      id = R.id.selectionIndicator;
      ImageView selectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectionIndicator == null) {
        break missingId;
      }

      id = R.id.periodLabel;
      TextView periodLabel = ViewBindings.findChildViewById(rootView, id);
      if (periodLabel == null) {
        break missingId;
      }

      id = R.id.offerBadge;
      LinearLayout offerBadge = ViewBindings.findChildViewById(rootView, id);
      if (offerBadge == null) {
        break missingId;
      }

      id = R.id.offerBadgeText;
      TextView offerBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (offerBadgeText == null) {
        break missingId;
      }

      id = R.id.primaryPrice;
      TextView primaryPrice = ViewBindings.findChildViewById(rootView, id);
      if (primaryPrice == null) {
        break missingId;
      }

      id = R.id.priceCaption;
      TextView priceCaption = ViewBindings.findChildViewById(rootView, id);
      if (priceCaption == null) {
        break missingId;
      }

      id = R.id.secondaryPrice;
      TextView secondaryPrice = ViewBindings.findChildViewById(rootView, id);
      if (secondaryPrice == null) {
        break missingId;
      }

      id = R.id.additionalInfo;
      TextView additionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfo == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. The cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new PlanItemBinding((FrameLayout) rootView, planCard, selectionIndicator, periodLabel,
          offerBadge, offerBadgeText, primaryPrice, priceCaption, secondaryPrice, additionalInfo);
    }
    // Turns the numeric id into its resource name, in the form package:id/name, so the exception
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
