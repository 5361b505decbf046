/*
 * Stand-in for com.mobeta.android.dslv.DragSortListView: a ListView whose rows the user reorders by
 * dragging a row's drag handle and removes by tapping its remove view. The touch work is done by the
 * DragSortController set as float view manager and touch listener; the list hands the results to the
 * DropListener (from, to) and, once the PreRemoveListener allows it, to the RemoveListener. Written from
 * the app's callers (EntranceSettingFragment).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** 拖放完成：from 处的行放到 to 处 */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** 删除 which 处的行 */
    public interface RemoveListener {
        void remove(int which);
    }

    /** 删除前询问，返回 false 时不删 */
    public interface PreRemoveListener {
        boolean preRemove(int which);
    }

    private boolean mDragEnabled = true;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private PreRemoveListener mPreRemoveListener;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 没有浮动行：拖拽由作为触摸监听的 DragSortController 完成 */
    public void setFloatViewManager(DragSortController manager) {
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setPreRemoveListener(PreRemoveListener listener) {
        mPreRemoveListener = listener;
    }

    /** 把 from 处的行移到 to 处（位置按 Adapter 计） */
    void moveItem(int from, int to) {
        if (mDropListener != null && from >= 0 && to >= 0) {
            mDropListener.drop(from, to);
        }
    }

    /** 删除 which 处的行，PreRemoveListener 不允许时不删；删了返回 true */
    boolean removeItem(int which) {
        if (which < 0 || mRemoveListener == null) {
            return false;
        }
        if (mPreRemoveListener != null && !mPreRemoveListener.preRemove(which)) {
            return false;
        }
        mRemoveListener.remove(which);
        return true;
    }
}
