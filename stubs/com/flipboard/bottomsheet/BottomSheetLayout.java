// Stand-in for flipboard's BottomSheetLayout (not served): a layout that shows one sheet view at
// its bottom, fully expanded, dismisses it on a tap outside it, and tells listeners of each change.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetLayout extends FrameLayout {
    public enum State {
        HIDDEN, PREPARING, PEEKED, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private final List<OnSheetStateChangeListener> listeners = new ArrayList<>();
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the sheet expanded at once, with no animation or peeked step, unlike the library,
     * which first peeks it.
     */
    public void showWithSheetView(View view) {
        if (sheetView != null) removeView(sheetView);
        sheetView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setState(State.EXPANDED);
    }

    public void dismissSheet() {
        if (sheetView == null) return;
        removeView(sheetView);
        sheetView = null;
        setState(State.HIDDEN);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** Sheets show expanded here, so the peek height goes unused. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        listeners.add(listener);
    }

    private void setState(State state) {
        for (OnSheetStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onSheetStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only touches above the sheet, for tap-to-dismiss; the library's sheet
        // dragging is absent.
        return sheetView != null && event.getY() < sheetView.getTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheetView == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) dismissSheet();
        return true;
    }
}
