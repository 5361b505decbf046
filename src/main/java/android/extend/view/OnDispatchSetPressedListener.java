/*
 * A one-method callback that receives the child view and its pressed state.
 */
package android.extend.view;

import android.view.View;

/**
 * 容器把按下状态分发给子View之后的回调
 */
public interface OnDispatchSetPressedListener {
	void onDispatchSetPressed(View view, boolean pressed);
}
