/*
 * View binding for the comments sheet layout. inflate inflates R.layout.sheet_comments and passes
 * the root to bind. bind finds the ten required children, from the top padding to the
 * no-connection container, and stops at the first one missing. The exception it then throws names
 * the missing id. The binding exposes each view as a non-null field, and the root LinearLayout is
 * what getRoot returns. Only bind checks that the views are present; the constructor just stores
 * what it is given.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SheetCommentsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View topPadding;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView commentsRecycler;

  @NonNull
  public final TextView textEmptyState;

  @NonNull
  public final LinearLayout inputContainer;

  @NonNull
  public final EditText commentInput;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final LinearLayout commentsDisabledContainer;

  @NonNull
  public final LinearLayout noConnectionContainer;

  /**
   * Stores the given views without checks, so a binding made here directly can only be as complete
   * as its arguments.
   */
  public SheetCommentsBinding(@NonNull LinearLayout rootView, @NonNull View topPadding,
      @NonNull Button closeButton, @NonNull View divider, @NonNull RecyclerView commentsRecycler,
      @NonNull TextView textEmptyState, @NonNull LinearLayout inputContainer,
      @NonNull EditText commentInput, @NonNull Button sendButton,
      @NonNull LinearLayout commentsDisabledContainer,
      @NonNull LinearLayout noConnectionContainer) {
    this.rootView = rootView;
    this.topPadding = topPadding;
    this.closeButton = closeButton;
    this.divider = divider;
    this.commentsRecycler = commentsRecycler;
    this.textEmptyState = textEmptyState;
    this.inputContainer = inputContainer;
    this.commentInput = commentInput;
    this.sendButton = sendButton;
    this.commentsDisabledContainer = commentsDisabledContainer;
    this.noConnectionContainer = noConnectionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are dropped and its layout params come from
    // wherever it is later added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false for the inflater, and the view is added here instead. A true
    // attachToParent with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.sheet_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetCommentsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. If both closeButton and sendButton are missing, the error names
    // closeButton because it is checked first.
    missingId: {
      id = R.id.topPadding;
      // id is updated before every lookup so the code after the block can report exactly which
      // view was absent.
      View topPadding = ViewBindings.findChildViewById(rootView, id);
      if (topPadding == null) {
        break missingId;
      }

      id = R.id.closeButton;
      // findChildViewById is generic, so the assignment casts. A view with this id that is not a
      // Button throws ClassCastException here, not the NullPointerException below.
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.commentsRecycler;
      // The RecyclerView comes back with neither an adapter nor a layout manager; the code using
      // the binding has to set both.
      RecyclerView commentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (commentsRecycler == null) {
        break missingId;
      }

      id = R.id.textEmptyState;
      TextView textEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyState == null) {
        break missingId;
      }

      id = R.id.inputContainer;
      LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.commentInput;
      // The input and the send button are separate fields, so nothing here links typing to
      // sending.
      EditText commentInput = ViewBindings.findChildViewById(rootView, id);
      if (commentInput == null) {
        break missingId;
      }

      id = R.id.sendButton;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.commentsDisabledContainer;
      LinearLayout commentsDisabledContainer = ViewBindings.findChildViewById(rootView, id);
      if (commentsDisabledContainer == null) {
        break missingId;
      }

      id = R.id.noConnectionContainer;
      LinearLayout noConnectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionContainer == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The root must itself be a LinearLayout or the
      // cast throws.
      return new SheetCommentsBinding((LinearLayout) rootView, topPadding, closeButton, divider,
          commentsRecycler, textEmptyState, inputContainer, commentInput, sendButton,
          commentsDisabledContainer, noConnectionContainer);
    }
    // Reached only by a break, when id holds the first id that was not found; it is turned into
    // its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
