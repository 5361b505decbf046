package android.framework.push;

import android.bus.OnEBArrivedListener;
import android.framework.push.entity.ResultMEEntity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ME 消息订阅者: 消息在主线程先交给 {@link #onArrived(ResultMEEntity)}, 未处理(返回 false)时再交给参数类型相符的
 * {@link android.bus.annotation.EventSubscribe} 方法
 */
public abstract class OnMEArrivedSubscriber implements OnEBArrivedListener {

	private static final AtomicInteger sCount = new AtomicInteger();

	/** 本订阅者独用的事件总线 */
	final String mBusTag = "__me_arrived_" + sCount.incrementAndGet();

	/** 主题订阅与 ME 事件订阅的个数, 由 MEBridge 在 sLock 内维护 */
	int mRefCount;

	/**
	 * @return true: 已处理, 不再交给 EventSubscribe 方法
	 */
	public boolean onArrived(ResultMEEntity entity) {
		return false;
	}
}
