/*
 * Creates every adapter view once, left to right, and shifts them all by a single scroll offset;
 * views are never recycled. A GestureDetector turns horizontal drags into offset changes, each
 * followed by a new layout. Taps become item clicks by hit-testing the children. Any change in the
 * adapter's data removes all children, so the next layout builds them again.
 */
package com.Alrelor.PhotoVideoMovieMaker.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's items side by side in one row that scrolls sideways. A tap on an item is
 * reported to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left end. onLayout clamps it to the range 0 to content width minus
     * view width.
     */
    private int scrollOffset;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is what lets the detector go on to report the
                // scroll and tap events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left makes the
                // offset larger and brings later items into view.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A child's index is its adapter position, because children are added in adapter
                // order and never recycled. Only x is tested, since every child sits in the one
                // row.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter has to be non-null here. The observer is registered before the forced
        // rebuild below.
        adapter.registerDataSetObserver(observer);
        // Calling the observer once removes the old adapter's children, so the new adapter's views
        // are built at the next layout.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // Children are created only when there are none: after setAdapter, or after a data change
        // has cleared them.
        if (getChildCount() == 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // A view with no layout params gets WRAP_CONTENT width and the full row height.
                addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, height), true);
            }
        }
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A positive fixed height is capped at the row height; WRAP_CONTENT or MATCH_PARENT
            // gets the full row height.
            int childHeight = params.height > 0 ? Math.min(params.height, height) : height;
            // A fixed width is measured exactly; otherwise the child chooses its own width, with
            // no limit.
            child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            width += child.getMeasuredWidth();
        }
        // Example: children totalling 900 px in a 400 px view allow offsets 0 to 500. If the
        // content is narrower than the view, the upper bound is negative and the outer max holds
        // the offset at 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, width - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Shorter children are centred vertically: a 40 px child in a 64 px row gets a top of
            // 12.
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
