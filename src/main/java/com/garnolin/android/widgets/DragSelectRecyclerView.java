/*
 * Turns a RecyclerView into a drag-to-select list by taking over touch dispatch while drag
 * selection is active. setDragSelectActive records which rows are already selected and anchors the
 * range at the given row. Each move event then maps the finger to a row, and updateRange selects
 * the span between the anchor and the finger while restoring rows that fell out of it. Near the
 * top or bottom edge, a self-reposting runnable scrolls the list and reapplies the range.
 * finishDrag clears all drag state and runs the caller's callback once.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A list in which a range of rows is selected by dragging a finger over it. Once drag selection is
 * made active (typically by a long press on a row, which becomes the first selected), the rows
 * between that row and the one under the finger are selected as the finger moves, and rows left
 * out of the range again go back to how they were. Near the top or bottom edge the list scrolls
 * on its own. Lifting the finger ends drag selection. Rows give their adapter position in the tag
 * R.id.drag_adapter_index; the adapter is a DragSelectRecyclerViewAdapter or a
 * DragSelectRecyclerViewPagedAdapter.
 */
public class DragSelectRecyclerView extends RecyclerView {
    /**
     * The interval between auto-scroll steps; together with the step size it sets the scroll
     * speed.
     */
    private static final int AUTO_SCROLL_DELAY_MS = 25;

    private boolean mDragSelectActive;
    /**
     * The anchor row. The range always runs from it to the row under the finger, so it stays
     * selected until the drag ends.
     */
    private int mInitialSelection = NO_POSITION;
    /**
     * Inclusive bounds of the rows this drag has selected so far; NO_POSITION when no drag is
     * running.
     */
    private int mRangeStart = NO_POSITION;
    private int mRangeEnd = NO_POSITION;
    /**
     * Positions that were selected before the drag began, used to restore rows the range leaves.
     */
    private final Set<Integer> mSelectedBeforeDrag = new HashSet<>();
    private Runnable mOnDragFinished;
    /**
     * Whether the single cancel event for this drag has been sent; reset each time a drag starts.
     */
    private boolean mChildrenCancelled;

    private final int mHotspotHeight;
    private final int mAutoScrollStep;
    private int mAutoScrollVelocity;
    /**
     * The last finger position. Auto-scroll reuses it because scrolling moves other rows under a
     * finger that has not moved.
     */
    private float mLastX;
    private float mLastY;

    /**
     * Reposts itself until the drag ends or the velocity drops to 0. Each step scrolls first and
     * then reapplies the range.
     */
    private final Runnable mAutoScroller = new Runnable() {
        @Override
        public void run() {
            if (!mDragSelectActive || mAutoScrollVelocity == 0) {
                return;
            }
            scrollBy(0, mAutoScrollVelocity);
            updateRange(mLastX, mLastY);
            postDelayed(this, AUTO_SCROLL_DELAY_MS);
        }
    };

    public DragSelectRecyclerView(Context context) {
        this(context, null);
    }

    public DragSelectRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSelectRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 the edge zone is 112 px and each step is 16 px, so auto-scroll moves
        // about 640 px a second at one step per 25 ms. The step is at least 1 px on any screen.
        mHotspotHeight = Math.round(56 * density);
        mAutoScrollStep = Math.max(1, Math.round(8 * density));
    }

    /**
     * Sets a selectable adapter (or none).
     */
    public void setAdapter(@Nullable DragSelectRecyclerViewAdapter<?> adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Starts or stops drag selection.
     *
     * @param active true to start
     * @param initialSelection the adapter position the drag starts from; it is selected at once
     * @param onDragFinished run when the finger lifts and drag selection ends, or null
     * @return whether drag selection is now in the requested state
     */
    public boolean setDragSelectActive(boolean active, int initialSelection, @Nullable Runnable onDragFinished) {
        if (!active) {
            finishDrag();
            return true;
        }
        // A missing adapter or an out-of-range anchor returns false and leaves any running drag
        // untouched.
        if (getAdapter() == null || initialSelection < 0 || initialSelection >= getAdapter().getItemCount()) {
            return false;
        }
        // Starting again while a drag is running takes a new snapshot that includes the current
        // range, and replaces the old callback without running it.
        mSelectedBeforeDrag.clear();
        for (int i = 0; i < getAdapter().getItemCount(); i++) {
            if (isSelected(i)) {
                mSelectedBeforeDrag.add(i);
            }
        }
        select(initialSelection, true);
        mInitialSelection = initialSelection;
        mRangeStart = initialSelection;
        mRangeEnd = initialSelection;
        mOnDragFinished = onDragFinished;
        mChildrenCancelled = false;
        mDragSelectActive = true;
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mDragSelectActive) {
            return super.dispatchTouchEvent(event);
        }
        // The first event after activation is copied as a cancel and passed down once, so the
        // pressed row and the list's own scrolling drop the gesture. After that, no event reaches
        // super until the drag ends.
        if (!mChildrenCancelled) {
            // The row that took the long press, and the list itself, are told the gesture is
            // theirs no longer.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            mChildrenCancelled = true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastX = event.getX();
                mLastY = event.getY();
                updateRange(mLastX, mLastY);
                updateAutoScroll(mLastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                break;
            default:
                break;
        }
        // Every event is consumed while the drag is active; ACTION_DOWN and pointer events are
        // otherwise ignored.
        return true;
    }

    private void updateAutoScroll(float y) {
        int velocity = 0;
        // Coordinates are relative to this view. With height 1000 and a 112 px zone, y below 112
        // scrolls up, y above 888 scrolls down, and anything between stops scrolling.
        if (y < mHotspotHeight) {
            velocity = -mAutoScrollStep;
        } else if (y > getHeight() - mHotspotHeight) {
            velocity = mAutoScrollStep;
        }
        boolean wasScrolling = mAutoScrollVelocity != 0;
        mAutoScrollVelocity = velocity;
        // The runnable is posted only when scrolling starts, so repeated moves inside the zone do
        // not stack copies. A change of direction keeps the running runnable, which reads the new
        // velocity on its next step.
        if (velocity != 0 && !wasScrolling) {
            postDelayed(mAutoScroller, AUTO_SCROLL_DELAY_MS);
        } else if (velocity == 0) {
            removeCallbacks(mAutoScroller);
        }
    }

    private void updateRange(float x, float y) {
        int position = getPositionAt(x, y);
        // A finger over a gap or outside all rows leaves the range as it is.
        if (position == NO_POSITION || mInitialSelection == NO_POSITION) {
            return;
        }
        // Example: anchor 5, range 5 to 9, finger now over row 3. The new range is 3 to 5, rows 6
        // to 9 go back to their snapshot state, and rows 3 to 5 are selected.
        int newStart = Math.min(mInitialSelection, position);
        int newEnd = Math.max(mInitialSelection, position);
        // An unchanged range returns early, so repeated moves over one row rebind nothing.
        if (newStart == mRangeStart && newEnd == mRangeEnd) {
            return;
        }
        // Rows that left the range go back to how they were before the drag.
        for (int i = mRangeStart; i <= mRangeEnd; i++) {
            if (i < newStart || i > newEnd) {
                select(i, mSelectedBeforeDrag.contains(i));
            }
        }
        for (int i = newStart; i <= newEnd; i++) {
            select(i, true);
        }
        mRangeStart = newStart;
        mRangeEnd = newEnd;
    }

    private int getPositionAt(float x, float y) {
        View child = findChildViewUnder(x, y);
        if (child == null) {
            return NO_POSITION;
        }
        Object tag = child.getTag(R.id.drag_adapter_index);
        // A position stored in the row's tag takes precedence. Without one, the list's own adapter
        // position is used, which is NO_POSITION, and so ignored, for a row with no current
        // position.
        if (tag instanceof Integer) {
            return (Integer) tag;
        }
        return getChildAdapterPosition(child);
    }

    private void finishDrag() {
        // The callback is cleared before it runs, so it may start a new drag with its own
        // callback. It runs only when a drag was active, so repeated stops do not repeat it.
        boolean wasActive = mDragSelectActive;
        mDragSelectActive = false;
        mAutoScrollVelocity = 0;
        removeCallbacks(mAutoScroller);
        mInitialSelection = NO_POSITION;
        mRangeStart = NO_POSITION;
        mRangeEnd = NO_POSITION;
        mSelectedBeforeDrag.clear();
        Runnable onDragFinished = mOnDragFinished;
        mOnDragFinished = null;
        if (wasActive && onDragFinished != null) {
            onDragFinished.run();
        }
    }

    /**
     * Any other adapter type reads as unselected.
     */
    private boolean isSelected(int index) {
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof DragSelectRecyclerViewAdapter) {
            return ((DragSelectRecyclerViewAdapter<?>) adapter).isIndexSelected(index);
        } else if (adapter instanceof DragSelectRecyclerViewPagedAdapter) {
            return ((DragSelectRecyclerViewPagedAdapter<?, ?>) adapter).isIndexSelected(index);
        }
        return false;
    }

    private void select(int index, boolean selected) {
        Adapter<?> adapter = getAdapter();
        // Also guards positions taken from row tags, which may lie outside the adapter's item
        // count.
        if (adapter == null || index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        // The paged adapter is told to rebind each changed row at once.
        if (adapter instanceof DragSelectRecyclerViewAdapter) {
            ((DragSelectRecyclerViewAdapter<?>) adapter).setSelected(index, selected);
        } else if (adapter instanceof DragSelectRecyclerViewPagedAdapter) {
            ((DragSelectRecyclerViewPagedAdapter<?, ?>) adapter).setSelected(index, selected, false);
        }
    }
}
