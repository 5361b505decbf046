/*
 * Carries a connection-state code over a private event-bus tag. MEService calls post with one of
 * the constants, and every subscriber registered on that tag receives a new MEState.
 */
package android.framework.push;

import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;

/**
 * ME 连接状态事件, 由 MEService 发给 {@link OnMEStateChangedSubscriber} 的 EventSubscribe(MEState) 方法
 */
public class MEState {

	/**
	 * Shared by register, unregister and post, so these events reach only subscribers registered
	 * here.
	 */
	private static final String TAG_ME_STATE_BUS = "__me_state_bus";

	/** 已连接 */
	public static final int CONNECTED = 0;
	/** 连接失败 */
	public static final int CONNECT_FAILED = -1;
	/** 连接断开 */
	public static final int CONNECTION_LOST = -2;

	/**
	 * Holds the code passed to post: 0 for connected, negative for a failure or a lost connection.
	 */
	public int code;

	MEState(int code) {
		this.code = code;
	}

	public interface OnMEStateChangedSubscriber extends OnEBArrivedListener {
	}

	public static void register(OnMEStateChangedSubscriber subscriber) {
		EventBusUtils.register(TAG_ME_STATE_BUS, subscriber);
	}

	public static void unregister(OnMEStateChangedSubscriber subscriber) {
		EventBusUtils.unregister(TAG_ME_STATE_BUS, subscriber);
	}

	static void post(int code) {
		EventBusUtils.post(TAG_ME_STATE_BUS, new MEState(code));
	}
}
