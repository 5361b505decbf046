/*
 * Base Service that is never bound and routes each start command by its Intent action.
 * onStartCommand calls the handleStartCommand hook, then dispatches to a handler that
 * findCommandAction found by reflecting over a holder's @FindAction fields. Registration and
 * dispatch share one action-to-handler map under a lock. startForeground(id, flag) builds an
 * ongoing notification, lets initNotification fill it, then calls the platform startForeground.
 */
package android.framework.context;

import android.annotation.inject.FindAction;
import android.app.Service;
import android.content.Intent;
import android.log.Log;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Service 基类
 * <ul>
 * <li>onStartCommand 先调用 handleStartCommand, 再把 Intent 交给 action 对应的处理器</li>
 * <li>处理器: findCommandAction 登记的对象中以 @FindAction(action) 注解的 OnCommandActionHandler 字段</li>
 * <li>前台服务: startForeground(id, flag) 的通知由 initNotification 填写</li>
 * </ul>
 */
public abstract class SuperSevice extends Service {
	private final String TAG = getClass().getSimpleName();

	/**
	 * 标记接口: 其 @FindAction 字段为命令处理器
	 */
	public interface OnFindActionListener {
	}

	/**
	 * 命令处理器
	 */
	public interface OnCommandActionHandler {
		void onAction(@NonNull Intent intent);
	}

	/**
	 * Maps an action string to its handler. It is guarded by its own monitor because registration
	 * and dispatch may run on different threads.
	 */
	private final Map<String, OnCommandActionHandler> mCommandActions = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The hook runs before dispatch so a subclass can prepare state the handler relies on. The
		// return value stays the platform default from super.
		handleStartCommand(intent);
		dispatchCommandAction(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 处理启动命令, 在分发给命令处理器之前
	 */
	protected void handleStartCommand(Intent intent) {
	}

	/**
	 * 登记 holder 中以 @FindAction 注解的 OnCommandActionHandler 字段; 同一 action 以后登记的为准
	 */
	public void findCommandAction(OnFindActionListener holder) {
		if (holder == null) {
			return;
		}
		// Only fields declared on the holder's own class are scanned, not inherited ones. Fields
		// whose value is null are skipped, and a reflection failure on one field is logged without
		// stopping the rest.
		for (Field field : holder.getClass().getDeclaredFields()) {
			FindAction findAction = field.getAnnotation(FindAction.class);
			if (findAction != null && OnCommandActionHandler.class.isAssignableFrom(field.getType())) {
				try {
					field.setAccessible(true);
					OnCommandActionHandler handler = (OnCommandActionHandler) field.get(holder);
					if (handler != null) {
						synchronized (mCommandActions) {
							mCommandActions.put(findAction.value(), handler);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}
	}

	private void dispatchCommandAction(Intent intent) {
		// A sticky service can be restarted with a null Intent, so a missing Intent or action
		// dispatches nothing.
		String action = intent != null ? intent.getAction() : null;
		if (action != null) {
			OnCommandActionHandler handler;
			synchronized (mCommandActions) {
				handler = mCommandActions.get(action);
			}
			if (handler != null) {
				// The handler runs outside the lock, and its exceptions are logged so one failing
				// command does not crash the service.
				try {
					handler.onAction(intent);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}
	}

	/**
	 * 填写前台服务的通知; 缺省为应用图标和名称
	 */
	public void initNotification(NotificationCompat.Builder nb) {
		nb.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()));
	}

	/**
	 * 以前台服务运行
	 *
	 * @param id   通知ID, 非0
	 * @param flag true 时先移除之前的前台通知
	 */
	public void startForeground(int id, boolean flag) {
		if (flag) {
			// With flag set, the previous foreground notification is removed before the new one is
			// posted.
			stopForeground(true);
		}
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
		nb.setOngoing(true).setWhen(System.currentTimeMillis());
		initNotification(nb);
		try {
			startForeground(id, nb.build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * 退出前台并移除通知
	 */
	public void stopForeground() {
		stopForeground(true);
	}
}
