/*
 * Runs MEBridge and MEService against an in-process MQTT broker, MEBroker, on a free local port,
 * with a second Paho client, mOther, playing the far side. setUp starts the broker and lets
 * MEBridge.startMEService post its service intent. It then builds that service with Robolectric,
 * waits for the bridge to report a connection and connects mOther; tearDown undoes these steps in
 * reverse. Message payloads are JSON whose "code" picks a MessageMEEntity subclass by its @MECode.
 * Subscribers are reached through the main looper, so the helpers idle that looper while they
 * poll.
 */
package android.framework.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bus.annotation.EventSubscribe;
import android.content.Intent;
import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;
import android.framework.push.entity.ResultMEEntity;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.MEBroker;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MEBridgeTest {

	@MECode(code = 204)
	public static class NoticeMessage extends MessageMEEntity {
		@FindJNode
		public String title;
	}

	/**
	 * Reply type for the request/reply test: code -202 with a boolean result read from the
	 * "result" key.
	 */
	@MECode(code = -202)
	public static class QueryResult extends MessageMEEntity {
		@FindJNode
		public boolean result;
	}

	private MEBroker mBroker;
	private ServiceController<MEService> mService;
	private MqttClient mOther;

	@Before
	public void setUp() throws Exception {
		int port;
		// Binding port 0 finds a free port; the socket is closed again so the broker can bind that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		mBroker = MEBroker.start(port);
		MEOptions options = new MEOptions();
		options.host = "127.0.0.1";
		options.port = port;
		Application app = RuntimeEnvironment.getApplication();
		MEBridge.startMEService(app, options);
		// Under Robolectric startMEService only records the intent; the test takes it and drives
		// create and startCommand itself.
		Intent intent = shadowOf(app).getNextStartedService();
		mService = Robolectric.buildService(MEService.class, intent).create().startCommand(0, 1);
		// await idles the main looper until the bridge reports a connection, failing after 5 s.
		await(MEBridge::isMEClientConnected);
		mOther = new MqttClient("tcp://127.0.0.1:" + port, "other", new MemoryPersistence());
		mOther.connect();
	}

	@After
	public void tearDown() throws Exception {
		// A client that is already cut off skips the forced disconnect (quiesce 0, timeout 1000
		// ms) and is only closed.
		if (mOther.isConnected()) {
			mOther.disconnectForcibly(0, 1000);
		}
		mOther.close();
		mService.destroy();
		// The lost-connection test stops the broker itself and sets mBroker to null, so it is not
		// stopped twice.
		if (mBroker != null) {
			mBroker.stop();
		}
	}

	@Test
	public void subscriberAndMEEventSubscriberGetTheTypedMessageOfItsCode() throws Exception {
		final List<NoticeMessage> notices = new ArrayList<NoticeMessage>();
		final List<NoticeMessage> events = new ArrayList<NoticeMessage>();
		OnMEArrivedSubscriber eventSubscriber = new OnMEArrivedSubscriber() {
			@EventSubscribe
			public void onNotice(NoticeMessage notice) {
				events.add(notice);
			}
		};
		// Registered for every arriving code-204 message, independent of topic, alongside the
		// topic subscriber below; it is removed again once both have received one.
		MEBridge.subscribeMEEvent(eventSubscriber);
		String topic = MEBridge.formatProjectTopicName("r1");
		// Binds a subscriber to the project topic at QoS 1 with NoticeMessage as the class its
		// code-204 payloads become.
		MEBridge.subscribe(topic, 1, false, new OnMEArrivedSubscriber() {
			@EventSubscribe
			public void onNotice(NoticeMessage notice) {
				notices.add(notice);
			}
		}, true, NoticeMessage.class);
		// "t" is inherited from MessageMEEntity and checked as 5 below, so the base fields are
		// parsed together with the subclass field.
		sendUntil(() -> !notices.isEmpty() && !events.isEmpty(), topic, "{\"code\":204,\"t\":5,\"title\":\"water off\"}");
		MEBridge.unsubscribeMEEvent(eventSubscriber);
		assertEquals("water off", notices.get(0).title);
		assertEquals(5, notices.get(0).t);
		assertEquals("water off", events.get(0).title);
	}

	@Test
	public void messageOfAnUnsubscribedCodeReachesOnlyOnArrived() throws Exception {
		final List<ResultMEEntity> arrived = new ArrayList<ResultMEEntity>();
		final List<NoticeMessage> notices = new ArrayList<NoticeMessage>();
		String topic = MEBridge.formatCleintTopicName("u1");
		// Only NoticeMessage is registered, so a code-201 payload has no typed class; the test
		// expects it only in onArrived and never in onNotice.
		MEBridge.subscribe(topic, 2, new OnMEArrivedSubscriber() {
			@Override
			public boolean onArrived(ResultMEEntity entity) {
				arrived.add(entity);
				return false;
			}

			@EventSubscribe
			public void onNotice(NoticeMessage notice) {
				notices.add(notice);
			}
		}, NoticeMessage.class);
		sendUntil(() -> !arrived.isEmpty(), topic, "{\"code\":201,\"acttion\":1}");
		// An exact class match, not a subclass check, shows that no typed mapping was applied.
		assertEquals(ResultMEEntity.class, arrived.get(0).getClass());
		assertEquals(201, arrived.get(0).code);
		assertTrue(notices.isEmpty());
	}

	@Test
	public void appPublishesToTheTopic() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		String topic = MEBridge.formatProjectTopicName("h1", "call");
		// Collects whatever the app publishes; poll below returns null after 5 s if nothing comes,
		// which makes the JSONObject constructor fail.
		mOther.subscribe(topic, 1, (t, message) -> received.add(new String(message.getPayload(), "UTF-8")));
		NoticeMessage notice = new NoticeMessage();
		notice.code = 204;
		notice.title = "hello";
		MEBridge.publish(topic, notice.toJSONObject().toString(), 1);
		JSONObject json = new JSONObject(received.poll(5, TimeUnit.SECONDS));
		assertEquals(204, json.getInt("code"));
		assertEquals("hello", json.getString("title"));
	}

	@Test
	public void waittingReturnsTheReplyOrNullAfterTheTimeout() throws Exception {
		final String replyTopic = MEBridge.formatCleintTopicName("u2");
		// When the app's request lands on the project topic, mOther answers on the reply topic
		// from a new thread rather than inside Paho's callback.
		mOther.subscribe(MEBridge.formatProjectTopicName("door1"), 1, (t, message) ->
				new Thread(() -> sendFromOther(replyTopic, "{\"code\":-202,\"result\":true}")).start());
		// Publishes the request and blocks up to 5000 ms for a message on replyTopic, parsed as
		// QueryResult.
		QueryResult reply = MEBridge.waittingForTopicMessage(MEBridge.formatProjectTopicName("door1"),
				"{\"code\":-201}", replyTopic, QueryResult.class, 5000);
		assertEquals(-202, reply.code);
		assertTrue(reply.result);

		long start = System.currentTimeMillis();
		// Nothing answers on the "nobody" topic, so the call runs out its 300 ms and returns null;
		// the elapsed-time check shows it really waited.
		assertNull(MEBridge.waittingForTopicMessage(MEBridge.formatProjectTopicName("nobody"),
				"{\"code\":-201}", replyTopic, QueryResult.class, 300));
		assertTrue(System.currentTimeMillis() - start >= 300);
	}

	@Test
	public void stateReportsTheLostConnectionWhenTheBrokerStops() throws Exception {
		final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		MEState.OnMEStateChangedSubscriber subscriber = new MEState.OnMEStateChangedSubscriber() {
			@EventSubscribe
			public void onMEState(MEState state) {
				codes.add(state.code);
			}
		};
		MEState.register(subscriber);
		try {
			mBroker.stop();
			mBroker = null;
			// -2 is the state code the test expects for a lost connection; poll gives null if no
			// state event comes within 5 s.
			assertEquals(Integer.valueOf(-2), codes.poll(5, TimeUnit.SECONDS));
			assertFalse(MEBridge.isMEClientConnected());
		} finally {
			// Unregistered in finally so the subscriber cannot receive events in later tests.
			MEState.unregister(subscriber);
		}
	}

	private void sendFromOther(String topic, String json) {
		try {
			mOther.publish(topic, new MqttMessage(json.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 订阅在服务器上生效前发布的消息不会送达: 重发到收到为止 */
	private void sendUntil(BooleanSupplier arrived, String topic, String json) throws InterruptedException {
		// Messages published before a subscription is active on the broker are lost, so the
		// message is resent up to 20 times. After each send the looper is idled up to 10 times, 20
		// ms apart, which gives about 4 s in all.
		for (int i = 0; i < 20 && !arrived.getAsBoolean(); i++) {
			sendFromOther(topic, json);
			for (int j = 0; j < 10 && !arrived.getAsBoolean(); j++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
		assertTrue("not arrived", arrived.getAsBoolean());
	}

	/** 等待条件成立, 其间执行主线程的消息 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The final assert reports "timed out" if the condition never held within the 5 s.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
