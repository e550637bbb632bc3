package com.galtetor.app.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A custom linear layout manager to support automatic bottom-pinning as more views are added
 */
public class TranscriptLinearLayoutManager extends LinearLayoutManager {
    public final static int SCROLL_MODE_NONE = 0;
    public final static int SCROLL_MODE_ON_NEW_CONTENT = 1; // On new content set below the visible bounds
    public final static int SCROLL_MODE_ALWAYS = 2; // On any layout pass

    public int pendingScrollMode = SCROLL_MODE_NONE;
    public int lastAnchor = 0;

    public TranscriptLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onItemsChanged(RecyclerView view) {
        super.onItemsChanged(view);

        // Only act when the anchor has changed since the last pass
        int anchorLine = getItemCount();
        // Acts only when getItemCount() differs from the previous pass. In SCROLL_MODE_NONE, lastAnchor is
        // not updated, so a later mode switch compares against an old value.
        if (lastAnchor != anchorLine && pendingScrollMode != SCROLL_MODE_NONE) {
            if (pendingScrollMode == SCROLL_MODE_ON_NEW_CONTENT) {
                // Only respond when we ought to, meaning new content has shown up in an area that is hidden,
                // and that the last anchor is at or above the hidden area.
                int threshold = getHeight() - getPaddingBottom();
                View anchor = getChildAt(getChildCount() - 1);
                // With no view returned, anchorBottom equals threshold and passes its check.
                int anchorBottom = anchor != null ? anchor.getBottom() : threshold;

                // A smaller anchorLine than last time never reaches scrollToPosition in this mode.
                if (anchorLine >= lastAnchor && anchorBottom <= threshold) {
                    scrollToPosition(anchorLine - 1);
                }
            } else if (pendingScrollMode == SCROLL_MODE_ALWAYS) {
                scrollToPosition(anchorLine - 1);
            }

            // Updated even when no scrollToPosition call was made.
            lastAnchor = anchorLine;
        }
    }
}
