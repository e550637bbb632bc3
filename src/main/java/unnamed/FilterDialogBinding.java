/*
 * Binds the filter_dialog layout: a LinearLayout root holding a resultCount text, a
 * filterCategoryList RecyclerView, and reset and apply buttons. inflate builds the dialog content,
 * and bind fills the four fields by id in that order, throwing NullPointerException with the first
 * missing id's resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FilterDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView resultCount;

  @NonNull
  public final RecyclerView filterCategoryList;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button applyButton;

  public FilterDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView resultCount,
      @NonNull RecyclerView filterCategoryList, @NonNull Button resetButton,
      @NonNull Button applyButton) {
    this.rootView = rootView;
    this.resultCount = resultCount;
    this.filterCategoryList = filterCategoryList;
    this.resetButton = resetButton;
    this.applyButton = applyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater applies none of the root's layout_ attributes from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it; addView does the attaching, so bind
    // receives the dialog root, not the parent.
    View root = inflater.inflate(R.layout.filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null breaks out. If resetButton is missing,
    // applyButton is never searched and the message names R.id.resetButton.
    missingId: {
      id = R.id.resultCount;
      TextView resultCount = ViewBindings.findChildViewById(rootView, id);
      if (resultCount == null) {
        break missingId;
      }

      id = R.id.filterCategoryList;
      RecyclerView filterCategoryList = ViewBindings.findChildViewById(rootView, id);
      if (filterCategoryList == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      return new FilterDialogBinding((LinearLayout) rootView, resultCount, filterCategoryList,
          resetButton, applyButton);
    }
    // getResourceName gives the full package:type/entry name and throws
    // Resources.NotFoundException if the id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
