/*
 * Gives typed, non-null access to the views of the tooltip layout, whose root is a
 * ConstraintLayout. The inflate methods create that layout and hand its root to bind. bind looks
 * up each required child by id and either builds an instance holding all of them or throws, naming
 * the first id it could not find. An instance only stores the references it receives and has no
 * behavior of its own apart from getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtetor.app.rewrite.redesign.tooltip.PvTooltipView;

public final class TooltipLayoutBinding implements ViewBinding {
    /**
     * The image view found under the icon id; like every field here it is final and set once by
     * the constructor, and bind never passes null into it.
     */
    @NonNull
    public final ImageView icon;

    /**
     * The editable field found under the input id, resolved right after table.
     */
    @NonNull
    public final EditText input;

    /**
     * label1 through label20 are twenty text views with their own ids; they are declared in
     * alphabetical order by name, but the constructor and bind take them in numeric order, 1 to
     * 20.
     */
    @NonNull
    public final TextView label1;

    @NonNull
    public final TextView label10;

    @NonNull
    public final TextView label11;

    @NonNull
    public final TextView label12;

    @NonNull
    public final TextView label13;

    @NonNull
    public final TextView label14;

    @NonNull
    public final TextView label15;

    @NonNull
    public final TextView label16;

    @NonNull
    public final TextView label17;

    @NonNull
    public final TextView label18;

    @NonNull
    public final TextView label19;

    @NonNull
    public final TextView label2;

    @NonNull
    public final TextView label20;

    @NonNull
    public final TextView label3;

    @NonNull
    public final TextView label4;

    @NonNull
    public final TextView label5;

    @NonNull
    public final TextView label6;

    @NonNull
    public final TextView label7;

    @NonNull
    public final TextView label8;

    @NonNull
    public final TextView label9;

    /**
     * The inflated root itself, cast from View in bind rather than looked up by id; getRoot
     * returns it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The two horizontal scroll views share a type and differ only by name, so swapping them at a
     * call site still compiles.
     */
    @NonNull
    public final HorizontalScrollView scrollViewInner;

    @NonNull
    public final HorizontalScrollView scrollViewOuter;

    /**
     * Found under the tooltip id; it is the last view bind looks up, so a layout missing only this
     * view fails after every other lookup has succeeded.
     */
    @NonNull
    public final PvTooltipView tooltip;

    /**
     * A text view separate from the twenty labels, looked up between icon and scrollViewInner.
     */
    @NonNull
    public final TextView caption;

    /**
     * Found under the table id; it is the first view bind resolves after the labels.
     */
    @NonNull
    public final TableLayout table;

    public TooltipLayoutBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView label1,
            @NonNull TextView label2, @NonNull TextView label3,
            @NonNull TextView label4, @NonNull TextView label5,
            @NonNull TextView label6, @NonNull TextView label7,
            @NonNull TextView label8, @NonNull TextView label9,
            @NonNull TextView label10, @NonNull TextView label11,
            @NonNull TextView label12, @NonNull TextView label13,
            @NonNull TextView label14, @NonNull TextView label15,
            @NonNull TextView label16, @NonNull TextView label17,
            @NonNull TextView label18, @NonNull TextView label19,
            @NonNull TextView label20, @NonNull TableLayout table,
            @NonNull EditText input, @NonNull HorizontalScrollView scrollViewOuter,
            @NonNull ImageView icon, @NonNull TextView caption,
            @NonNull HorizontalScrollView scrollViewInner, @NonNull PvTooltipView tooltip) {
        this.rootLayout = rootLayout;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
        this.label9 = label9;
        this.label10 = label10;
        this.label11 = label11;
        this.label12 = label12;
        this.label13 = label13;
        this.label14 = label14;
        this.label15 = label15;
        this.label16 = label16;
        this.label17 = label17;
        this.label18 = label18;
        this.label19 = label19;
        this.label20 = label20;
        this.table = table;
        this.input = input;
        this.scrollViewOuter = scrollViewOuter;
        this.icon = icon;
        this.caption = caption;
        this.scrollViewInner = scrollViewInner;
        this.tooltip = tooltip;
    }

    /**
     * Resolves each required view under rootView in a fixed order, with one nested null check per
     * view, so the first missing view ends the search. The local id is reassigned before every
     * lookup, so when a check fails it still holds the id that came back null, and the error after
     * the nesting reports that id. When every lookup succeeds, rootView is cast to
     * ConstraintLayout; a root of any other type throws ClassCastException.
     */
    @NonNull
    public static TooltipLayoutBinding bind(@NonNull View rootView) {
        // id must be set before each lookup, not after it, or a failure would report the view
        // checked before the missing one.
        int id = ViewIds.label1;
        // findChildViewById is generic, so assigning its result to TextView inserts a cast; a view
        // with this id but an incompatible type throws ClassCastException here rather than
        // yielding null.
        TextView label1 = ViewBindings.findChildViewById(rootView, id);
        if (label1 != null) {
            id = ViewIds.label2;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 != null) {
                id = ViewIds.label3;
                TextView label3 = ViewBindings.findChildViewById(rootView, id);
                if (label3 != null) {
                    id = ViewIds.label4;
                    TextView label4 = ViewBindings.findChildViewById(rootView, id);
                    if (label4 != null) {
                        id = ViewIds.label5;
                        TextView label5 = ViewBindings.findChildViewById(rootView, id);
                        if (label5 != null) {
                            id = ViewIds.label6;
                            TextView label6 = ViewBindings.findChildViewById(rootView, id);
                            if (label6 != null) {
                                id = ViewIds.label7;
                                TextView label7 = ViewBindings.findChildViewById(rootView, id);
                                // Example: if label1 through label6 are found but label7 is not,
                                // control leaves the nesting with id equal to ViewIds.label7 and
                                // no binding is built.
                                if (label7 != null) {
                                    id = ViewIds.label8;
                                    TextView label8 = ViewBindings.findChildViewById(rootView, id);
                                    if (label8 != null) {
                                        id = ViewIds.label9;
                                        TextView label9 = ViewBindings.findChildViewById(rootView, id);
                                        if (label9 != null) {
                                            id = ViewIds.label10;
                                            TextView label10 = ViewBindings.findChildViewById(rootView, id);
                                            if (label10 != null) {
                                                id = ViewIds.label11;
                                                TextView label11 = ViewBindings.findChildViewById(rootView, id);
                                                if (label11 != null) {
                                                    id = ViewIds.label12;
                                                    TextView label12 = ViewBindings.findChildViewById(rootView, id);
                                                    if (label12 != null) {
                                                        id = ViewIds.label13;
                                                        TextView label13 = ViewBindings.findChildViewById(rootView, id);
                                                        if (label13 != null) {
                                                            id = ViewIds.label14;
                                                            TextView label14 = ViewBindings.findChildViewById(rootView, id);
                                                            if (label14 != null) {
                                                                id = ViewIds.label15;
                                                                TextView label15 = ViewBindings.findChildViewById(rootView, id);
                                                                if (label15 != null) {
                                                                    id = ViewIds.label16;
                                                                    TextView label16 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (label16 != null) {
                                                                        id = ViewIds.label17;
                                                                        TextView label17 = ViewBindings.findChildViewById(rootView, id);
                                                                        if (label17 != null) {
                                                                            id = ViewIds.label18;
                                                                            TextView label18 = ViewBindings.findChildViewById(rootView, id);
                                                                            if (label18 != null) {
                                                                                id = ViewIds.label19;
                                                                                TextView label19 = ViewBindings.findChildViewById(rootView, id);
                                                                                if (label19 != null) {
                                                                                    id = ViewIds.label20;
                                                                                    TextView label20 = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (label20 != null) {
                                                                                        // After the twenty labels, table, input,
                                                                                        // scrollViewOuter, icon, caption, scrollViewInner
                                                                                        // and tooltip follow, each with the same
                                                                                        // find-then-check step.
                                                                                        id = ViewIds.table;
                                                                                        TableLayout table = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (table != null) {
                                                                                            id = ViewIds.input;
                                                                                            EditText input = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (input != null) {
                                                                                                id = ViewIds.scrollViewOuter;
                                                                                                HorizontalScrollView scrollViewOuter = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (scrollViewOuter != null) {
                                                                                                // The indentation stops growing here, but each if
                                                                                                // still nests inside the one before it; the run of
                                                                                                // closing braces below closes all of them.
                                                                                                id = ViewIds.icon;
                                                                                                ImageView icon = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (icon != null) {
                                                                                                id = ViewIds.caption;
                                                                                                TextView caption = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (caption != null) {
                                                                                                id = ViewIds.scrollViewInner;
                                                                                                HorizontalScrollView scrollViewInner = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (scrollViewInner != null) {
                                                                                                id = ViewIds.tooltip;
                                                                                                PvTooltipView tooltip = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tooltip != null) {
                                                                                                // Reached only when every lookup above returned
                                                                                                // non-null; the arguments follow the constructor's
                                                                                                // parameter order exactly.
                                                                                                return new TooltipLayoutBinding(
                                                                                                    (ConstraintLayout) rootView, label1, label2, label3,
                                                                                                    label4, label5, label6, label7, label8, label9, label10,
                                                                                                    label11, label12, label13, label14,
                                                                                                    label15, label16, label17, label18,
                                                                                                    label19, label20, table, input, scrollViewOuter,
                                                                                                    icon, caption, scrollViewInner, tooltip);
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
        // Runs only after some check failed. getResourceName turns the id into its full resource
        // name for the message, and throws Resources.NotFoundException instead if the id is not a
        // known resource.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing required view is reported as a NullPointerException with that name appended;
        // no partial binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent and no attachment, so the layout attributes on the root are not
     * turned into layout params and the caller must add the root to a hierarchy itself.
     */
    @NonNull
    public static TooltipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, because addView is then called on it
     * directly.
     */
    @NonNull
    public static TooltipLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here: with true, inflate would return parent instead of the
        // inflated view, and bind needs the layout's own root. Passing parent still lets the
        // inflater build layout params from the root's attributes.
        View root = inflater.inflate(LayoutIds.tooltipLayout, parent, false);
        // Attaching by hand after inflation keeps the returned root and the attached view the same
        // object.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attachment, so if a view is missing the root has already been added to
        // parent when the NullPointerException is thrown.
        return bind(root);
    }

    /**
     * Returns the same root that bind cast and stored; nothing is looked up here.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
