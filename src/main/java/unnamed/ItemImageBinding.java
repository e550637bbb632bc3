/*
 * Holds typed references to an image item's root layout and its three required child views, found
 * once by bind and exposed as final fields.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemImageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final View SwipeRevealLayout;

    /**
     * The sync state dot of the home screen's sync action view.
     */
    @NonNull
    public final View indicator;

    /**
     * Stores the views as given; bind is the path that checks each one is present under the root.
     */
    public ItemImageBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull ImageView imageView, @NonNull View SwipeRevealLayout, @NonNull View indicator) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.SwipeRevealLayout = SwipeRevealLayout;
        this.indicator = indicator;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImageBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any failed lookup jump straight to the throw below, with id
        // still holding the identifier that was being searched for.
        missingId: {
            id = ViewIds.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ViewIds.swipeRevealLayout;
            View SwipeRevealLayout = ViewBindings.findChildViewById(rootView, id);
            if (SwipeRevealLayout == null) {
                break missingId;
            }

            id = ViewIds.indicator;
            View indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed; the root must be a ConstraintLayout or
            // this cast throws ClassCastException.
            return new ItemImageBinding((ConstraintLayout) rootView, imageView,
                    SwipeRevealLayout, indicator);
        }
        // Only the first missing view is reported; e.g. if imageView is found but
        // SwipeRevealLayout is not, the message names ViewIds.swipeRevealLayout and indicator is
        // never searched.
        throw  new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
