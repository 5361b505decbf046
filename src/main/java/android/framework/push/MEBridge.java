/*
 * Bridges the app and MEService, which owns the connection, publishes, subscribes and reports
 * arrivals back here. Static state under sLock maps each topic to its subscriptions and lists
 * global event subscribers. Pending request/reply waiters live in a copy-on-write list read
 * without the lock. subscribe records a subscription and asks a running service to subscribe at
 * the topic's highest qos, and onConnected replays every recorded topic. onMessageArrived wakes
 * matching waiters, then on the main thread parses the JSON per subscription and delivers it,
 * forwarding unhandled entities to the subscriber's event bus tag.
 */
package android.framework.push;

import android.assist.Assert;
import android.bus.EventBusUtils;
import android.content.Context;
import android.content.Intent;
import android.framework.entity.EntityUtils;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;
import android.framework.push.entity.ResultMEEntity;
import android.log.Log;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ME 推送通道: 启动 {@link MEService}, 发布消息, 订阅主题, 按 {@link MECode} 把收到的 JSON 消息解析为订阅的消息类,
 * 在主线程交给订阅者; 请求/应答 {@link #waittingForTopicMessage}
 * <p>主题: 用户 client/&lt;userId&gt;, 项目 project/&lt;name&gt;[/&lt;name&gt;...]</p>
 */
public class MEBridge {

	private static final String TAG = "MEBridge";

	private static final String TOPIC_CLIENT = "client";
	private static final String TOPIC_PROJECT = "project";
	private static final String TOPIC_SEPARATOR = "/";

	/**
	 * Guards sSubscriptions, sMEEventSubscribers and every subscriber's mRefCount. The helpers in
	 * the subscription-table section assume it is held.
	 */
	private static final Object sLock = new Object();
	/** 主题 -> 订阅 */
	private static final Map<String, List<Subscription>> sSubscriptions = new LinkedHashMap<String, List<Subscription>>();
	/** 接收所有广播消息的订阅者 */
	private static final List<OnMEArrivedSubscriber> sMEEventSubscribers = new ArrayList<OnMEArrivedSubscriber>();
	/** 等待应答 */
	private static final List<Waitting<?>> sWaittings = new CopyOnWriteArrayList<Waitting<?>>();

	private static MEBridge sAppMEBridge;

	private MEBridge() {
	}

	/****************************************************************************************************
	 * 服务
	 ****************************************************************************************************/
	public static void startMEService(Context context) {
		startMEService(context, null);
	}

	/**
	 * 启动 MEService 并在未连接时连接
	 * @param options null: 上次的连接参数, 或 {@link MEOptions#obtain()}
	 */
	public static void startMEService(Context context, MEOptions options) {
		Intent intent = new Intent(context, MEService.class);
		if (options != null) {
			intent.putExtra(MEService.EXTRA_ME_OPTIONS, options);
		}
		context.startService(intent);
	}

	/**
	 * 应用的 MEBridge. MEService 不被绑定: 连接失败时服务停止, 由守护(ServiceManager.isServiceStarted)重新启动
	 */
	public static synchronized MEBridge createAppMEBridge() {
		// Lazily created once; synchronized so concurrent first calls share one instance.
		if (sAppMEBridge == null) {
			sAppMEBridge = new MEBridge();
		}
		return sAppMEBridge;
	}

	public static boolean isMEClientConnected() {
		// The static is read once into a local so the null check and the call see the same
		// service.
		MEService service = MEService.sMEService;
		return service != null && service.isConnected();
	}

	/****************************************************************************************************
	 * 主题
	 ****************************************************************************************************/
	public static String formatCleintTopicName(String userId) {
		// For userId "42" this yields "client/42".
		return TOPIC_CLIENT + TOPIC_SEPARATOR + userId;
	}

	public static String formatProjectTopicName(String... names) {
		// The names ("a", "b") yield "project/a/b"; no names yield just "project".
		StringBuilder topic = new StringBuilder(TOPIC_PROJECT);
		if (names != null) {
			for (String name : names) {
				topic.append(TOPIC_SEPARATOR).append(name);
			}
		}
		return topic.toString();
	}

	/****************************************************************************************************
	 * 发布 / 订阅
	 ****************************************************************************************************/
	/**
	 * 发布 JSON 消息; 未连接时丢弃
	 */
	public static void publish(String topic, String json, int qos) {
		MEService service = MEService.sMEService;
		// Nothing is queued: without a running service that accepts the publish, the message is
		// lost after the warning.
		if (service == null || !service.publish(topic, json, qos)) {
			Log.w(TAG, "ME: not connected, %s dropped", topic);
		}
	}

	/**
	 * 同 subscribe(topic, qos, true, subscriber, false, types)
	 */
	public static void subscribe(String topic, int qos, OnMEArrivedSubscriber subscriber, Class<? extends MessageMEEntity>... types) {
		subscribe(topic, qos, true, subscriber, false, types);
	}

	/**
	 * 订阅主题; 同一订阅者再次订阅同一主题时替换原订阅. 未连接时在连接后订阅
	 * @param retained 是否接收订阅时服务器送来的保留消息
	 * @param subscriber 收到的消息按其 code 解析为 types 中 MECode 相同的类; 没有时以 ResultMEEntity 交给 onArrived
	 * @param meEvent 解析出的消息是否也发给 {@link #subscribeMEEvent} 的订阅者
	 */
	public static void subscribe(String topic, int qos, boolean retained, OnMEArrivedSubscriber subscriber, boolean meEvent,
			Class<? extends MessageMEEntity>... types) {
		if (Assert.isEmpty(topic) || subscriber == null) {
			return;
		}
		int topicQos;
		synchronized (sLock) {
			List<Subscription> subscriptions = sSubscriptions.get(topic);
			if (subscriptions == null) {
				subscriptions = new ArrayList<Subscription>();
				sSubscriptions.put(topic, subscriptions);
			}
			// Replacing detaches the old entry before attaching the new one, so the subscriber's
			// count ends where it was.
			remove(subscriptions, subscriber);
			subscriptions.add(new Subscription(qos, retained, subscriber, meEvent, types));
			attach(subscriber);
			// The broker subscription uses the highest qos among all subscriptions to the topic:
			// qos 0 and qos 1 subscribers give 1.
			topicQos = getTopicQos(topic);
		}
		MEService service = MEService.sMEService;
		// Without a running service the entry stays in the table and onConnected subscribes it
		// later. The service call is made outside the lock.
		if (service != null) {
			service.subscribe(topic, topicQos);
		}
	}

	/**
	 * 退订主题的所有订阅者
	 */
	public static void unsubscribe(String topic) {
		unsubscribe(topic, null);
	}

	/**
	 * @param subscriber null: 主题的所有订阅者
	 */
	public static void unsubscribe(String topic, OnMEArrivedSubscriber subscriber) {
		if (Assert.isEmpty(topic)) {
			return;
		}
		boolean inUse;
		synchronized (sLock) {
			List<Subscription> subscriptions = sSubscriptions.get(topic);
			if (subscriptions == null) {
				return;
			}
			// A null subscriber removes the whole list, detaching each entry.
			remove(subscriptions, subscriber);
			// Empty lists are removed so that containsKey in isTopicInUse means the topic still
			// has a subscriber.
			if (subscriptions.isEmpty()) {
				sSubscriptions.remove(topic);
			}
			inUse = isTopicInUse(topic);
		}
		MEService service = MEService.sMEService;
		// The broker subscription is kept while a waiter still listens on the topic.
		if (!inUse && service != null) {
			service.unsubscribe(topic);
		}
	}

	/**
	 * 接收订阅时 meEvent 为 true 的主题上的消息
	 */
	public static void subscribeMEEvent(OnMEArrivedSubscriber subscriber) {
		if (subscriber != null) {
			synchronized (sLock) {
				// Repeated calls with the same subscriber add it once and count it once.
				if (!sMEEventSubscribers.contains(subscriber)) {
					sMEEventSubscribers.add(subscriber);
					attach(subscriber);
				}
			}
		}
	}

	public static void unsubscribeMEEvent(OnMEArrivedSubscriber subscriber) {
		synchronized (sLock) {
			// Detaches only on an actual removal, so an unknown subscriber cannot lower a count.
			if (sMEEventSubscribers.remove(subscriber)) {
				detach(subscriber);
			}
		}
	}

	/**
	 * 订阅 replyTopic, 向 pubTopic 发布 payload, 等待 replyTopic 上消息码为 type 的 MECode 的消息
	 * @return 应答; 未连接或超时时 null
	 */
	public static <T extends MessageMEEntity> T waittingForTopicMessage(String pubTopic, String payload, String replyTopic,
			Class<T> type, int timeoutMs) {
		MEService service = MEService.sMEService;
		MECode meCode = type.getAnnotation(MECode.class);
		// A request needs a connected service and a type annotated with MECode, whose code
		// identifies the reply.
		if (service == null || !service.isConnected() || meCode == null) {
			Log.w(TAG, "ME: not connected or %s has no MECode", type.getName());
			return null;
		}
		Waitting<T> waitting = new Waitting<T>(replyTopic, meCode.code(), type);
		// The waiter is registered before subscribing and publishing so an early reply cannot be
		// missed.
		sWaittings.add(waitting);
		try {
			// One deadline covers both the subscribe wait and the reply wait. With timeoutMs 5000
			// and a subscribe taking 1200, the latch waits at most 3800.
			long deadline = System.currentTimeMillis() + timeoutMs;
			int qos;
			synchronized (sLock) {
				// Uses at least qos 1 for the reply topic, or the topic's higher qos if a
				// subscription already uses one.
				qos = Math.max(1, getTopicQos(replyTopic));
			}
			IMqttToken token = service.subscribe(replyTopic, qos);
			if (token == null) {
				return null;
			}
			token.waitForCompletion(timeoutMs);
			// The request is published at qos 1; a failed publish returns null at once.
			if (!service.publish(pubTopic, payload, 1)) {
				return null;
			}
			// Clamped to 0 so a deadline that has already passed returns immediately. On timeout
			// mResult is still null.
			waitting.mLatch.await(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			return waitting.mResult;
		} catch (MqttException e) {
			Log.w(TAG, e);
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
			return null;
		} finally {
			// Runs on every exit. The waiter is removed first, then the reply topic is
			// unsubscribed only if no subscription or other waiter still uses it.
			sWaittings.remove(waitting);
			boolean inUse;
			synchronized (sLock) {
				inUse = isTopicInUse(replyTopic);
			}
			if (!inUse) {
				service.unsubscribe(replyTopic);
			}
		}
	}

	/****************************************************************************************************
	 * MEService
	 ****************************************************************************************************/
	/**
	 * 连接后订阅所有主题
	 */
	static void onConnected(MEService service) {
		// Topics and qos are copied under the lock and subscribed outside it.
		Map<String, Integer> topics = new LinkedHashMap<String, Integer>();
		synchronized (sLock) {
			for (String topic : sSubscriptions.keySet()) {
				topics.put(topic, getTopicQos(topic));
			}
		}
		for (Map.Entry<String, Integer> topic : topics.entrySet()) {
			service.subscribe(topic.getKey(), topic.getValue());
		}
	}

	/**
	 * 收到的消息: 应答交给等待者; 按订阅解析后在主线程交给订阅者
	 */
	static void onMessageArrived(final String topic, String payload, boolean retained) {
		final JSONObject json;
		try {
			json = new JSONObject(payload);
		} catch (JSONException e) {
			// Non-JSON payloads reach neither waiters nor subscribers.
			Log.w(TAG, "ME: %s: not a JSON message: %s", topic, payload);
			return;
		}
		// Parsed once as a ResultMEEntity just to read the code used for matching.
		final ResultMEEntity result = (ResultMEEntity) new ResultMEEntity().parse(json);
		Log.d(TAG, "ME: %s: code %d", topic, result.code);
		// Waiters match on topic and code and are woken here on the calling thread, before and
		// independent of subscriber delivery.
		for (Waitting<?> waitting : sWaittings) {
			if (waitting.mTopic.equals(topic) && waitting.mCode == result.code) {
				waitting.arrived(json);
			}
		}

		final List<Subscription> subscriptions = new ArrayList<Subscription>();
		synchronized (sLock) {
			List<Subscription> topicSubscriptions = sSubscriptions.get(topic);
			if (topicSubscriptions != null) {
				for (Subscription subscription : topicSubscriptions) {
					// A retained message goes only to subscriptions that asked for retained
					// messages; a live message goes to all of them.
					if (!retained || subscription.mRetained) {
						subscriptions.add(subscription);
					}
				}
			}
		}
		if (subscriptions.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				MessageMEEntity meEvent = null;
				for (Subscription subscription : subscriptions) {
					// Each subscription whose types include the code gets its own freshly created
					// entity. Otherwise it gets the shared ResultMEEntity.
					Class<? extends MessageMEEntity> type = subscription.findType(result.code);
					if (type != null) {
						MessageMEEntity entity = EntityUtils.create(type, json);
						deliver(subscription.mSubscriber, entity);
						// Only the first entity from a subscription with meEvent set is forwarded,
						// so each global subscriber gets one copy per message.
						if (subscription.mMEEvent && meEvent == null) {
							meEvent = entity;
						}
					} else {
						deliver(subscription.mSubscriber, result);
					}
				}
				if (meEvent != null) {
					List<OnMEArrivedSubscriber> subscribers;
					synchronized (sLock) {
						// Delivered from a copy so subscribers can subscribe or unsubscribe during
						// delivery.
						subscribers = new ArrayList<OnMEArrivedSubscriber>(sMEEventSubscribers);
					}
					for (OnMEArrivedSubscriber subscriber : subscribers) {
						deliver(subscriber, meEvent);
					}
				}
			}
		});
	}

	private static void deliver(OnMEArrivedSubscriber subscriber, ResultMEEntity entity) {
		// A bus post happens only when onArrived returns false and the entity is a
		// MessageMEEntity. An unmatched plain ResultMEEntity is therefore never posted.
		if (!subscriber.onArrived(entity) && entity instanceof MessageMEEntity) {
			EventBusUtils.post(subscriber.mBusTag, entity);
		}
	}

	/****************************************************************************************************
	 * 订阅表(在 sLock 内调用)
	 ****************************************************************************************************/
	/**
	 * 订阅者首次被订阅时注册到它的事件总线
	 */
	private static void attach(OnMEArrivedSubscriber subscriber) {
		// Counts topic subscriptions and subscribeMEEvent together. Two topics plus the event list
		// give a count of 3, with one bus registration made at the first use and removed in detach
		// when the count returns to 0.
		if (subscriber.mRefCount++ == 0) {
			EventBusUtils.register(subscriber.mBusTag, subscriber);
		}
	}

	private static void detach(OnMEArrivedSubscriber subscriber) {
		if (--subscriber.mRefCount == 0) {
			EventBusUtils.unregister(subscriber.mBusTag, subscriber);
		}
	}

	/**
	 * @param subscriber null: 全部
	 */
	private static void remove(List<Subscription> subscriptions, OnMEArrivedSubscriber subscriber) {
		// Removing through the iterator avoids a concurrent modification while scanning.
		Iterator<Subscription> iterator = subscriptions.iterator();
		while (iterator.hasNext()) {
			Subscription subscription = iterator.next();
			if (subscriber == null || subscription.mSubscriber == subscriber) {
				iterator.remove();
				detach(subscription.mSubscriber);
			}
		}
	}

	private static int getTopicQos(String topic) {
		// Stays 0 when the topic has no subscriptions.
		int qos = 0;
		List<Subscription> subscriptions = sSubscriptions.get(topic);
		if (subscriptions != null) {
			for (Subscription subscription : subscriptions) {
				qos = Math.max(qos, subscription.mQos);
			}
		}
		return qos;
	}

	private static boolean isTopicInUse(String topic) {
		if (sSubscriptions.containsKey(topic)) {
			return true;
		}
		// A topic also counts as in use while any waiter listens on it.
		for (Waitting<?> waitting : sWaittings) {
			if (waitting.mTopic.equals(topic)) {
				return true;
			}
		}
		return false;
	}

	private static final class Subscription {
		final int mQos;
		final boolean mRetained;
		final OnMEArrivedSubscriber mSubscriber;
		final boolean mMEEvent;
		final Class<? extends MessageMEEntity>[] mTypes;

		Subscription(int qos, boolean retained, OnMEArrivedSubscriber subscriber, boolean meEvent, Class<? extends MessageMEEntity>[] types) {
			mQos = qos;
			mRetained = retained;
			mSubscriber = subscriber;
			mMEEvent = meEvent;
			mTypes = types;
		}

		/**
		 * @return MECode 为 code 的订阅类, 没有时 null
		 */
		Class<? extends MessageMEEntity> findType(int code) {
			// The first type whose MECode equals code wins. Null entries and types without MECode
			// are skipped.
			if (mTypes != null) {
				for (Class<? extends MessageMEEntity> type : mTypes) {
					MECode meCode = type != null ? type.getAnnotation(MECode.class) : null;
					if (meCode != null && meCode.code() == code) {
						return type;
					}
				}
			}
			return null;
		}
	}

	private static final class Waitting<T extends MessageMEEntity> {
		final String mTopic;
		final int mCode;
		final Class<T> mType;
		final CountDownLatch mLatch = new CountDownLatch(1);
		/**
		 * Volatile so the waiting thread sees the entity set on the arrival thread.
		 */
		volatile T mResult;

		Waitting(String topic, int code, Class<T> type) {
			mTopic = topic;
			mCode = code;
			mType = type;
		}

		void arrived(JSONObject json) {
			// Only the first matching reply is kept and releases the latch; later ones are
			// ignored.
			if (mResult == null) {
				mResult = EntityUtils.create(mType, json);
				mLatch.countDown();
			}
		}
	}
}
