/*
 * Binds the premium dialog layout to nine typed views under a LinearLayout root: close and
 * purchase buttons, title, savings ribbon, price line, expiry text, a trial badge container, trial
 * text and a disclaimer. The inflate overloads build the tree and pass it to bind. bind looks up
 * every view in a fixed order and builds the binding only when all are present. Otherwise it
 * throws for the first one it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogPremiumBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView savingsRibbon;

  @NonNull
  public final TextView priceLine;

  @NonNull
  public final TextView expiresText;

  /**
   * Although trialBadge is a container, bind looks trialText up from the root, not from inside
   * this badge. The binding therefore does not depend on trialText being its child.
   */
  @NonNull
  public final LinearLayout trialBadge;

  @NonNull
  public final TextView trialText;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final TextView disclaimer;

  /**
   * Stores each view unchanged. The presence checks live in bind, not here.
   */
  public DialogPremiumBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
      @NonNull TextView title, @NonNull TextView savingsRibbon, @NonNull TextView priceLine,
      @NonNull TextView expiresText, @NonNull LinearLayout trialBadge, @NonNull TextView trialText,
      @NonNull Button purchaseButton, @NonNull TextView disclaimer) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.title = title;
    this.savingsRibbon = savingsRibbon;
    this.priceLine = priceLine;
    this.expiresText = expiresText;
    this.trialBadge = trialBadge;
    this.trialText = trialText;
    this.purchaseButton = purchaseButton;
    this.disclaimer = disclaimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and addView attaches it only when asked. So a null parent
    // combined with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.dialog_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPremiumBinding bind(@NonNull View rootView) {
    int id;
    // The nine lookups run in declaration order, and each one sets id before searching. For
    // example, if the first five views exist but trialBadge does not, the break leaves id at
    // trialBadge's id. The remaining three views are never searched. The layout's view types must
    // also match the declared ones, or the generic lookup's result fails its cast when assigned.
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.savingsRibbon;
      TextView savingsRibbon = ViewBindings.findChildViewById(rootView, id);
      if (savingsRibbon == null) {
        break missingId;
      }

      id = R.id.priceLine;
      TextView priceLine = ViewBindings.findChildViewById(rootView, id);
      if (priceLine == null) {
        break missingId;
      }

      id = R.id.expiresText;
      TextView expiresText = ViewBindings.findChildViewById(rootView, id);
      if (expiresText == null) {
        break missingId;
      }

      id = R.id.trialBadge;
      LinearLayout trialBadge = ViewBindings.findChildViewById(rootView, id);
      if (trialBadge == null) {
        break missingId;
      }

      id = R.id.trialText;
      TextView trialText = ViewBindings.findChildViewById(rootView, id);
      if (trialText == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      // The root view must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogPremiumBinding((LinearLayout) rootView, closeButton, title, savingsRibbon,
          priceLine, expiresText, trialBadge, trialText, purchaseButton, disclaimer);
    }
    // Converts the failing id into its full resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
