/*
 * Stand-in for com.mobeta.android.dslv.DragSortController: the touch listener of a DragSortListView. A
 * press on a row's drag handle (id set with setDragHandleId) starts a drag when sorting is on and the
 * list allows dragging; lifting the finger drops the row at the row under it (above the first row gives
 * the first, below the last gives the last). A tap (press and lift) on a row's remove view (id set with
 * setClickRemoveId) removes the row when removing is on. Only the drag start on press (ON_DOWN) and the
 * click remove mode (CLICK_REMOVE) are made. Written from the app's callers (EntranceSettingFragment).
 */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener {
    /** 按下拖拽把手即开始拖拽 */
    private static final int ON_DOWN = 0;
    /** 点击删除视图删除 */
    private static final int CLICK_REMOVE = 0;

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;
    private int mRemoveMode = CLICK_REMOVE;

    /** 拖拽起点行，没有拖拽时为 INVALID_POSITION */
    private int mDragFrom = AdapterView.INVALID_POSITION;
    /** 按下删除视图的行，没有时为 INVALID_POSITION */
    private int mRemoveDown = AdapterView.INVALID_POSITION;

    public DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
        if (!enabled) {
            mDragFrom = AdapterView.INVALID_POSITION;
        }
    }

    /**
     * Only ON_DOWN starts drags in this stub, and any other mode leaves dragging off. The library
     * also starts drags on a move or on a long press.
     */
    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    /**
     * Only CLICK_REMOVE removes rows in this stub, and any other mode leaves removing off. The
     * library can also remove a row that is flung sideways.
     */
    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDragFrom = AdapterView.INVALID_POSITION;
                mRemoveDown = AdapterView.INVALID_POSITION;
                int position = mListView.pointToPosition(x, y);
                if (position == AdapterView.INVALID_POSITION) {
                    return false;
                }
                if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && hits(position, mClickRemoveId, x, y)) {
                    mRemoveDown = position;
                    return true;
                }
                if (mSortEnabled && mListView.isDragEnabled() && mDragInitMode == ON_DOWN
                        && hits(position, mDragHandleId, x, y)) {
                    mDragFrom = position;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                return mDragFrom != AdapterView.INVALID_POSITION || mRemoveDown != AdapterView.INVALID_POSITION;
            case MotionEvent.ACTION_UP: {
                if (mRemoveDown != AdapterView.INVALID_POSITION) {
                    int down = mRemoveDown;
                    mRemoveDown = AdapterView.INVALID_POSITION;
                    if (mListView.pointToPosition(x, y) == down && hits(down, mClickRemoveId, x, y)) {
                        mListView.removeItem(down - mListView.getHeaderViewsCount());
                    }
                    return true;
                }
                if (mDragFrom != AdapterView.INVALID_POSITION) {
                    int from = mDragFrom;
                    mDragFrom = AdapterView.INVALID_POSITION;
                    // The row jumps to its new place only when the finger lifts. No floating copy
                    // follows the finger, and the other rows do not shift while it moves. In the
                    // library, a floating view of the row follows the finger and the other rows
                    // make room as it goes.
                    mListView.moveItem(from - mListView.getHeaderViewsCount(),
                            dropPosition(y) - mListView.getHeaderViewsCount());
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                boolean consumed = mDragFrom != AdapterView.INVALID_POSITION
                        || mRemoveDown != AdapterView.INVALID_POSITION;
                mDragFrom = AdapterView.INVALID_POSITION;
                mRemoveDown = AdapterView.INVALID_POSITION;
                return consumed;
            }
            default:
                return false;
        }
    }

    /** 手指抬起处的行：列表外按首行或末行算 */
    private int dropPosition(int y) {
        int first = mListView.getHeaderViewsCount();
        int last = mListView.getCount() - mListView.getFooterViewsCount() - 1;
        int childCount = mListView.getChildCount();
        if (childCount == 0 || last < first) {
            return first;
        }
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            if (y < child.getBottom()) {
                return clamp(mListView.getFirstVisiblePosition() + i, first, last);
            }
        }
        return last;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** (x, y) 是否落在 position 行里 id 为 viewId 的子视图上 */
    private boolean hits(int position, int viewId, int x, int y) {
        if (viewId == 0) {
            return false;
        }
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View target = row.findViewById(viewId);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        int left = target.getLeft();
        int top = target.getTop();
        ViewParent parent = target.getParent();
        View view = target;
        while (view != row && parent instanceof View) {
            view = (View) parent;
            left += view.getLeft() - view.getScrollX();
            top += view.getTop() - view.getScrollY();
            parent = view.getParent();
        }
        if (view != row) {
            return false;
        }
        return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
    }
}
