/*
 * Gives typed access to the views of the gallery layout. The inflate methods inflate
 * R.layout.gallery and pass the root to bind. bind looks up 42 child views by id, in the same
 * order as the fields, and stops at the first one it cannot find. If all are found, it builds the
 * binding with the root cast to ConstraintLayout. If one is missing, it throws a
 * NullPointerException that names the resource of that id, so callers either get a full binding or
 * an exception.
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
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryTransitionView;

public final class GalleryBinding implements ViewBinding {

    /**
     * The view passed to bind, cast to ConstraintLayout; getRoot returns it, and every other field
     * is found somewhere beneath it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Child with id R.id.app_bar, the first lookup in bind, so a layout lacking it is reported
     * before any other missing view.
     */
    @NonNull
    public final AppBarLayout appBar;

    /**
     * Child with id R.id.title_view, second lookup in bind; set only after app_bar has been found.
     */
    @NonNull
    public final TextView titleView;

    /**
     * Child with id R.id.frame_layout_1, third lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final FrameLayout frameLayout1;

    /**
     * Child with id R.id.frame_layout_2, fourth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final FrameLayout frameLayout2;

    /**
     * Child with id R.id.frame_layout_3, fifth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final FrameLayout frameLayout3;

    /**
     * Child with id R.id.image_view_1, sixth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView1;

    /**
     * Child with id R.id.image_view_2, seventh lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView2;

    /**
     * Child with id R.id.image_view_3, eighth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView3;

    /**
     * Child with id R.id.image_view_4, ninth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView4;

    /**
     * Child with id R.id.linear_layout, tenth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final LinearLayout linearLayout;

    /**
     * Child with id R.id.button, eleventh lookup in bind; the view under that id must be a Button
     * or the typed assignment fails.
     */
    @NonNull
    public final Button button;

    /**
     * Child with id R.id.image_view_5, twelfth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView5;

    /**
     * Child with id R.id.image_view_6, thirteenth lookup in bind; never null in a binding that
     * bind returns.
     */
    @NonNull
    public final ImageView imageView6;

    /**
     * Child with id R.id.frame_layout_4, fourteenth lookup in bind; never null in a binding that
     * bind returns.
     */
    @NonNull
    public final FrameLayout frameLayout4;

    /**
     * Child with id R.id.image_view_7, fifteenth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView7;

    /**
     * Child with id R.id.text_view_2, sixteenth lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final TextView textView2;

    /**
     * Child with id R.id.image_view_8, seventeenth lookup in bind; never null in a binding that
     * bind returns.
     */
    @NonNull
    public final ImageView imageView8;

    /**
     * Child with id R.id.image_view_9, eighteenth lookup in bind; never null in a binding that
     * bind returns.
     */
    @NonNull
    public final ImageView imageView9;

    /**
     * Child with id R.id.image_view_10, nineteenth lookup in bind; never null in a binding that
     * bind returns.
     */
    @NonNull
    public final ImageView imageView10;

    /**
     * Child with id R.id.collapsing_toolbar, twentieth lookup in bind; never null in a binding
     * that bind returns.
     */
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    /**
     * Child with id R.id.coordinator_layout, 21st lookup in bind; distinct from
     * coordinatorLayout2, which is bound from coordinator_layout_2.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    /**
     * Child with id R.id.group, 22nd lookup in bind; a ConstraintLayout Group, found by id like
     * any other child.
     */
    @NonNull
    public final Group group;

    /**
     * Child with id R.id.image_view_11, 23rd lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView11;

    /**
     * Child with id R.id.text_view_3, 24th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final TextView textView3;

    /**
     * Child with id R.id.button_2, 25th lookup in bind; never null in a binding that bind returns.
     */
    @NonNull
    public final Button button2;

    /**
     * Child with id R.id.image_view_12, 26th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView12;

    /**
     * Child with id R.id.guideline_start, 27th lookup in bind; a ConstraintLayout Guideline, so it
     * is looked up like a view.
     */
    @NonNull
    public final Guideline guidelineStart;

    /**
     * Child with id R.id.guideline_end, 28th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final Guideline guidelineEnd;

    /**
     * Child with id R.id.divider_view, 29th lookup in bind; typed only as View, so any view class
     * under that id is accepted.
     */
    @NonNull
    public final View dividerView;

    /**
     * Child with id R.id.recycler_view, 30th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Child with id R.id.text_view_4, 31st lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final TextView textView4;

    /**
     * Child with id R.id.frame_layout_5, 32nd lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final FrameLayout frameLayout5;

    /**
     * Child with id R.id.text_view_5, 33rd lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final TextView textView5;

    /**
     * Child with id R.id.toolbar, 34th lookup in bind; typed as the appcompat Toolbar, so the
     * layout must use that class.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Child with id R.id.gallery_transition_view, 35th lookup in bind; must be a
     * PvGalleryTransitionView for the typed assignment to succeed.
     */
    @NonNull
    public final PvGalleryTransitionView galleryTransitionView;

    /**
     * Child with id R.id.view_pager, 36th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Child with id R.id.frame_layout_6, 37th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final FrameLayout frameLayout6;

    /**
     * Child with id R.id.frame_layout_7, 38th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final FrameLayout frameLayout7;

    /**
     * Child with id R.id.image_view_13, 39th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView13;

    /**
     * Child with id R.id.image_view_14, 40th lookup in bind; never null in a binding that bind
     * returns.
     */
    @NonNull
    public final ImageView imageView14;

    /**
     * Child with id R.id.coordinator_layout_2, 41st lookup in bind; never null in a binding that
     * bind returns.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout2;

    /**
     * Child with id R.id.frame_layout_8, the 42nd and last lookup in bind; it is checked only
     * after all the others are found.
     */
    @NonNull
    public final FrameLayout frameLayout8;

    /**
     * Stores the 43 views as given, without checking them; bind calls it only after every lookup
     * has returned non-null, and the argument order must match the field order used there.
     */
    public GalleryBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull TextView titleView, @NonNull FrameLayout frameLayout1,
            @NonNull FrameLayout frameLayout2, @NonNull FrameLayout frameLayout3,
            @NonNull ImageView imageView1, @NonNull ImageView imageView2,
            @NonNull ImageView imageView3, @NonNull ImageView imageView4,
            @NonNull LinearLayout linearLayout, @NonNull Button button, @NonNull ImageView imageView5,
            @NonNull ImageView imageView6, @NonNull FrameLayout frameLayout4,
            @NonNull ImageView imageView7, @NonNull TextView textView2, @NonNull ImageView imageView8,
            @NonNull ImageView imageView9, @NonNull ImageView imageView10,
            @NonNull CollapsingToolbarLayout collapsingToolbar,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull Group group,
            @NonNull ImageView imageView11, @NonNull TextView textView3, @NonNull Button button2,
            @NonNull ImageView imageView12, @NonNull Guideline guidelineStart,
            @NonNull Guideline guidelineEnd, @NonNull View dividerView,
            @NonNull RecyclerView recyclerView, @NonNull TextView textView4,
            @NonNull FrameLayout frameLayout5, @NonNull TextView textView5, @NonNull Toolbar toolbar,
            @NonNull PvGalleryTransitionView galleryTransitionView, @NonNull ViewPager2 viewPager,
            @NonNull FrameLayout frameLayout6, @NonNull FrameLayout frameLayout7,
            @NonNull ImageView imageView13, @NonNull ImageView imageView14,
            @NonNull CoordinatorLayout coordinatorLayout2, @NonNull FrameLayout frameLayout8) {
        this.rootLayout = rootView;
        this.appBar = appBar;
        this.titleView = titleView;
        this.frameLayout1 = frameLayout1;
        this.frameLayout2 = frameLayout2;
        this.frameLayout3 = frameLayout3;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.linearLayout = linearLayout;
        this.button = button;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.frameLayout4 = frameLayout4;
        this.imageView7 = imageView7;
        this.textView2 = textView2;
        this.imageView8 = imageView8;
        this.imageView9 = imageView9;
        this.imageView10 = imageView10;
        this.collapsingToolbar = collapsingToolbar;
        this.coordinatorLayout = coordinatorLayout;
        this.group = group;
        this.imageView11 = imageView11;
        this.textView3 = textView3;
        this.button2 = button2;
        this.imageView12 = imageView12;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.dividerView = dividerView;
        this.recyclerView = recyclerView;
        this.textView4 = textView4;
        this.frameLayout5 = frameLayout5;
        this.textView5 = textView5;
        this.toolbar = toolbar;
        this.galleryTransitionView = galleryTransitionView;
        this.viewPager = viewPager;
        this.frameLayout6 = frameLayout6;
        this.frameLayout7 = frameLayout7;
        this.imageView13 = imageView13;
        this.imageView14 = imageView14;
        this.coordinatorLayout2 = coordinatorLayout2;
        this.frameLayout8 = frameLayout8;
    }

    /**
     * Returns the root stored at construction, typed as ConstraintLayout because bind casts the
     * inflated root to that class.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
     */
    @NonNull
    public static GalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because parent.addView is then called
     * directly.
     */
    @NonNull
    public static GalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachment off even when attachToParent is set, so that inflate returns
        // the layout root rather than the parent; parent, if given, still supplies the root's
        // layout params.
        View root = inflater.inflate(R.layout.gallery, parent, false);
        // The root is added here, before bind runs, so a binding failure still leaves the view
        // attached to the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind throws NullPointerException if any required child is missing, so this method never
        // returns a partial binding.
        return bind(root);
    }

    /**
     * Resolves each child in a fixed order and returns on the first complete match; otherwise it
     * falls through to the exception at the end.
     */
    @NonNull
    public static GalleryBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when a lookup returns null it still holds that
        // lookup's id for the error message.
        int id = R.id.app_bar;
        // findChildViewById is generic, so a view of another class under this id causes a
        // ClassCastException at this assignment rather than a null result.
        AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
        if (appBar != null) {
            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = R.id.frame_layout_1;
                FrameLayout frameLayout1 = ViewBindings.findChildViewById(rootView, id);
                if (frameLayout1 != null) {
                    id = R.id.frame_layout_2;
                    FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
                    if (frameLayout2 != null) {
                        id = R.id.frame_layout_3;
                        FrameLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
                        if (frameLayout3 != null) {
                            id = R.id.image_view_1;
                            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
                            if (imageView1 != null) {
                                id = R.id.image_view_2;
                                ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
                                if (imageView2 != null) {
                                    id = R.id.image_view_3;
                                    ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
                                    if (imageView3 != null) {
                                        id = R.id.image_view_4;
                                        ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
                                        if (imageView4 != null) {
                                            id = R.id.linear_layout;
                                            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (linearLayout != null) {
                                                id = R.id.button;
                                                Button button = ViewBindings.findChildViewById(rootView, id);
                                                if (button != null) {
                                                    id = R.id.image_view_5;
                                                    ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
                                                    if (imageView5 != null) {
                                                        id = R.id.image_view_6;
                                                        ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
                                                        if (imageView6 != null) {
                                                            id = R.id.frame_layout_4;
                                                            FrameLayout frameLayout4 = ViewBindings.findChildViewById(rootView, id);
                                                            if (frameLayout4 != null) {
                                                                id = R.id.image_view_7;
                                                                ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
                                                                if (imageView7 != null) {
                                                                    id = R.id.text_view_2;
                                                                    TextView textView2 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (textView2 != null) {
                                                                        id = R.id.image_view_8;
                                                                        ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
                                                                        if (imageView8 != null) {
                                                                            id = R.id.image_view_9;
                                                                            ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
                                                                            if (imageView9 != null) {
                                                                                id = R.id.image_view_10;
                                                                                ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
                                                                                if (imageView10 != null) {
                                                                                    id = R.id.collapsing_toolbar;
                                                                                    CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (collapsingToolbar != null) {
                                                                                        id = R.id.coordinator_layout;
                                                                                        CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (coordinatorLayout != null) {
                                                                                            id = R.id.group;
                                                                                            Group group = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (group != null) {
                                                                                                id = R.id.image_view_11;
                                                                                                ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (imageView11 != null) {
                                                                                                // Past this depth the nesting continues with
                                                                                                // unchanged indentation, but the chain goes on in
                                                                                                // the same way: each lookup runs only if the
                                                                                                // previous one was non-null.
                                                                                                id = R.id.text_view_3;
                                                                                                TextView textView3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textView3 != null) {
                                                                                                id = R.id.button_2;
                                                                                                Button button2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (button2 != null) {
                                                                                                id = R.id.image_view_12;
                                                                                                ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (imageView12 != null) {
                                                                                                id = R.id.guideline_start;
                                                                                                Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (guidelineStart != null) {
                                                                                                id = R.id.guideline_end;
                                                                                                Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (guidelineEnd != null) {
                                                                                                id = R.id.divider_view;
                                                                                                View dividerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (dividerView != null) {
                                                                                                id = R.id.recycler_view;
                                                                                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (recyclerView != null) {
                                                                                                id = R.id.text_view_4;
                                                                                                TextView textView4 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textView4 != null) {
                                                                                                id = R.id.frame_layout_5;
                                                                                                FrameLayout frameLayout5 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (frameLayout5 != null) {
                                                                                                id = R.id.text_view_5;
                                                                                                TextView textView5 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textView5 != null) {
                                                                                                id = R.id.toolbar;
                                                                                                Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (toolbar != null) {
                                                                                                id = R.id.gallery_transition_view;
                                                                                                PvGalleryTransitionView galleryTransitionView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (galleryTransitionView != null) {
                                                                                                id = R.id.view_pager;
                                                                                                ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (viewPager != null) {
                                                                                                id = R.id.frame_layout_6;
                                                                                                FrameLayout frameLayout6 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (frameLayout6 != null) {
                                                                                                id = R.id.frame_layout_7;
                                                                                                FrameLayout frameLayout7 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (frameLayout7 != null) {
                                                                                                id = R.id.image_view_13;
                                                                                                ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (imageView13 != null) {
                                                                                                id = R.id.image_view_14;
                                                                                                ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (imageView14 != null) {
                                                                                                id = R.id.coordinator_layout_2;
                                                                                                CoordinatorLayout coordinatorLayout2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (coordinatorLayout2 != null) {
                                                                                                id = R.id.frame_layout_8;
                                                                                                FrameLayout frameLayout8 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (frameLayout8 != null) {
                                                                                                // Reached only when all 42 lookups succeeded; the
                                                                                                // cast throws ClassCastException if the inflated
                                                                                                // root is not a ConstraintLayout.
                                                                                                return new GalleryBinding((ConstraintLayout) rootView, appBar, titleView, frameLayout1, frameLayout2, frameLayout3, imageView1, imageView2, imageView3, imageView4, linearLayout, button, imageView5, imageView6, frameLayout4, imageView7, textView2, imageView8, imageView9, imageView10, collapsingToolbar, coordinatorLayout, group, imageView11, textView3, button2, imageView12, guidelineStart, guidelineEnd, dividerView, recyclerView, textView4, frameLayout5, textView5, toolbar, galleryTransitionView, viewPager, frameLayout6, frameLayout7, imageView13, imageView14, coordinatorLayout2, frameLayout8);
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if app_bar and title_view are found but frame_layout_1 is not, id is
        // R.id.frame_layout_1 here and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Uses NullPointerException for the missing view, so callers catching other exception
        // types will not catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
