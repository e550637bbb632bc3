/*
 * View binding for a layout whose root is a FrameLayout holding two required child views. inflate
 * builds the layout, optionally adds it to the parent, and hands it to bind. bind looks up both
 * children by id and throws a NullPointerException naming the first id that is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final View firstView;

    @NonNull
    public final View secondView;

    public FrameLayoutBinding(@NonNull FrameLayout root, @NonNull View firstView, @NonNull View secondView) {
        this.root        = root;
        this.firstView  = firstView;
        this.secondView = secondView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself rather than the parent; it is
        // attached by hand below. If attachToParent is true, parent must not be null despite the
        // annotation, or addView throws.
        View root = inflater.inflate(LayoutIds.frame_layout_binding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameLayoutBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so the error below names whichever view was
        // missing.
        int id = ViewIds.first_view;
        View firstView = ViewBindings.findChildViewById(rootView, id);
        if (firstView != null) {
            id = ViewIds.second_view;
            View secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView != null) {
                // The root must be a FrameLayout, or this cast throws ClassCastException.
                return new FrameLayoutBinding((FrameLayout) rootView, firstView, secondView);
            }
        }
        // Reached when either lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
