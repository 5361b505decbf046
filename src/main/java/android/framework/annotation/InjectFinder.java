/*
 * Fills annotated fields and click listeners by looking up views through the target. injectView
 * walks from the target's class up to Object and skips platform, support and java classes. For
 * each remaining class it first assigns @FindView fields, then wires the @SetOnClickListener ids.
 * Both steps resolve ids according to the target type, so injection only works once the view
 * hierarchy exists.
 */
package android.framework.annotation;

import android.annotation.inject.FindView;
import android.annotation.inject.Listener;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.app.Dialog;
import android.log.Log;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 注入: 为 @FindView 字段查找 View, 为 @SetOnClickListener 的ID设置点击监听器
 * <p>目标可以是 Activity(内容视图), support Fragment(根视图), Dialog 或 View; 其类和父类都被处理</p>
 */
public final class InjectFinder {
	private static final String TAG = "InjectFinder";

	private InjectFinder() {
	}

	public static void injectView(Object target) {
		if (target == null) {
			return;
		}
		// getDeclaredFields sees only a class's own fields, so the superclass walk is what lets
		// fields declared in a base class be injected.
		for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			String name = clazz.getName();
			// android.framework and android.extend classes are kept despite the android. prefix,
			// since they can carry the annotations.
			if (name.startsWith("android.support.") || name.startsWith("java.")
					|| (name.startsWith("android.") && !name.startsWith("android.framework.")
						&& !name.startsWith("android.extend."))) {
				// 系统和支持库的类没有注解
				continue;
			}
			injectFields(target, clazz);
			injectListeners(target, clazz);
		}
	}

	private static void injectFields(Object target, Class<?> clazz) {
		for (Field field : clazz.getDeclaredFields()) {
			FindView findView = field.getAnnotation(FindView.class);
			if (findView != null) {
				View view = findViewById(target, findView.value());
				// A missing view is logged at debug level and the field keeps its current value.
				if (view == null) {
					Log.d(TAG, "## %s.%s: view not found", clazz.getSimpleName(), field.getName());
				} else if (!field.getType().isInstance(view)) {
					Log.e(TAG, "## %s.%s: %s is not a %s", clazz.getSimpleName(), field.getName(),
							view.getClass().getName(), field.getType().getName());
				} else {
					try {
						field.setAccessible(true);
						field.set(target, view);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}
		}
	}

	private static void injectListeners(Object target, Class<?> clazz) {
		SetOnClickListener setOnClickListener = clazz.getAnnotation(SetOnClickListener.class);
		if (setOnClickListener != null) {
			// The interface the target must implement comes from the @Listener meta-annotation on
			// SetOnClickListener; without it, or if the target does not match, no listener is set.
			Listener listener = SetOnClickListener.class.getAnnotation(Listener.class);
			if (listener == null || !listener.value().isInstance(target)) {
				Log.d(TAG, "## %s is not a click listener", clazz.getSimpleName());
				return;
			}
			for (int id : setOnClickListener.value()) {
				View view = findViewById(target, id);
				// Ids with no matching view are skipped silently.
				if (view != null) {
					view.setOnClickListener((View.OnClickListener) target);
				}
			}
		}
	}

	private static View findViewById(Object target, int id) {
		View view = null;
		if (target instanceof Activity) {
			view = ((Activity) target).findViewById(id);
		} else if (target instanceof Fragment) {
			// A fragment whose view has not been created yet yields null for every id.
			View root = ((Fragment) target).getView();
			view = root != null ? root.findViewById(id) : null;
		} else if (target instanceof Dialog) {
			view = ((Dialog) target).findViewById(id);
		} else if (target instanceof View) {
			view = ((View) target).findViewById(id);
		}
		return view;
	}
}
