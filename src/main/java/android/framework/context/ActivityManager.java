/*
 * Tracks the app's own activities in a static stack, kept apart from the system task list. push,
 * both pops, getStackCount and finish lock on the class, so calls from different threads see a
 * consistent stack. isTopActivity instead asks the system for the top activity of the front task.
 */
package android.framework.context;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.framework.E;
import android.log.Log;

import java.util.List;
import java.util.Stack;

/**
 * 应用自己的 Activity 栈
 */
public final class ActivityManager {
	private static final String TAG = "ActivityManager";

	private static final Stack<Activity> sActivityStack = new Stack<>();

	private ActivityManager() {
	}

	/**
	 * 入栈; 已在栈中的实例移到栈顶
	 */
	public static synchronized void push(Activity activity) {
		if (activity != null) {
			// Stack.remove drops the first equal element; since push always removes before adding,
			// each instance appears at most once.
			sActivityStack.remove(activity);
			sActivityStack.push(activity);
		}
	}

	/**
	 * 移除该实例
	 */
	public static synchronized void pop(Activity activity) {
		if (activity != null) {
			sActivityStack.remove(activity);
		}
	}

	/**
	 * 移除并返回栈顶, 栈空时为 null
	 */
	public static synchronized Activity pop() {
		// Checked first because Stack.pop throws EmptyStackException on an empty stack.
		return sActivityStack.isEmpty() ? null : sActivityStack.pop();
	}

	public static synchronized int getStackCount() {
		return sActivityStack.size();
	}

	/**
	 * 结束栈中所有 Activity 并清空
	 */
	public static synchronized void finish() {
		while (!sActivityStack.isEmpty()) {
			Activity activity = sActivityStack.pop();
			// Instances already finishing are popped without a second finish call.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 该类的 Activity 是否在前台任务的顶部
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Class<? extends Activity> clazz) {
		boolean isTop = false;
		if (clazz != null && E.sAppContext != null) {
			try {
				android.app.ActivityManager am = (android.app.ActivityManager) E.sAppContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the front task is requested; any failure, including a null ActivityManager,
				// is logged and leaves the answer false.
				List<android.app.ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				if (tasks != null && !tasks.isEmpty()) {
					ComponentName top = tasks.get(0).topActivity;
					isTop = top != null && clazz.getName().equals(top.getClassName());
				}
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		return isTop;
	}
}
