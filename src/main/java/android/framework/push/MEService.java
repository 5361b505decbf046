/*
 * Android service that keeps one Paho asynchronous MQTT client and reports its connection state
 * through MEState. Each start command calls connect, which returns at once while a connect is
 * pending or the client is connected. Otherwise it closes any old client, picks the options and
 * starts an asynchronous connect. The listener then notifies MEBridge and subscribers, or posts
 * CONNECT_FAILED and stops the service. subscribe, unsubscribe and publish act only while the
 * client is connected.
 */
package android.framework.push;

import android.app.Service;
import android.content.Intent;
import android.log.Log;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * ME 服务: 保持与推送服务器(MQTT broker)的连接. 连接状态以 {@link MEState} 发出, 收到的消息交给 {@link MEBridge}
 * <p>由 {@link MEBridge#startMEService} 启动; 连接失败时服务停止, 由守护重新启动</p>
 */
public class MEService extends Service {

	private static final String TAG = "MEService";

	/** Intent extra: {@link MEOptions} */
	static final String EXTRA_ME_OPTIONS = "me_options";

	/** 运行中的服务 */
	static volatile MEService sMEService;

	private MqttAsyncClient mClient;
	private MEOptions mOptions;
	/**
	 * True from the connect call until the listener reports success or failure; guarded by this
	 * service's monitor so overlapping start commands do not build a second client.
	 */
	private boolean mConnecting;

	@Override
	public void onCreate() {
		super.onCreate();
		sMEService = this;
	}

	/**
	 * 未连接时按 Intent 中的 MEOptions(没有时用上次的, 或应用配置中的)连接
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MEOptions options = intent != null ? (MEOptions) intent.getSerializableExtra(EXTRA_ME_OPTIONS) : null;
		connect(options);
		// A sticky restart after the process is killed delivers a null intent to a new instance,
		// so its options come from MEOptions.obtain().
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance is not
		// forgotten.
		if (sMEService == this) {
			sMEService = null;
		}
		close();
	}

	private synchronized void connect(MEOptions options) {
		if (mConnecting || isConnected()) {
			return;
		}
		close();
		// Order of preference: the intent's options, then the ones this instance used last, then
		// the app configuration.
		mOptions = options != null ? options : mOptions != null ? mOptions : MEOptions.obtain();
		try {
			mClient = new MqttAsyncClient(mOptions.getServerURI(), MqttAsyncClient.generateClientId(), new MemoryPersistence());
			mClient.setCallback(mCallback);
			MqttConnectOptions connectOptions = new MqttConnectOptions();
			connectOptions.setCleanSession(true);
			// Set before the asynchronous connect so a start command arriving meanwhile returns
			// early.
			mConnecting = true;
			mClient.connect(connectOptions, null, mConnectListener);
			Log.d(TAG, "ME: connecting %s", mOptions.getServerURI());
		} catch (MqttException | IllegalArgumentException e) {
			// A synchronous failure while building the client or starting the connect is handled
			// like an asynchronous one.
			onConnectFailed(e);
		}
	}

	private synchronized void onConnectFailed(Throwable e) {
		mConnecting = false;
		Log.e(TAG, "ME: connect " + mOptions.getServerURI() + " failed", e);
		MEState.post(MEState.CONNECT_FAILED);
		// Reconnecting after this needs a new start command.
		stopSelf();
	}

	private synchronized void close() {
		if (mClient != null) {
			try {
				if (mClient.isConnected()) {
					// The first argument is the quiesce time (0 ms) and the second the upper bound
					// on the disconnect itself (1000 ms).
					mClient.disconnectForcibly(0, 1000);
				}
				mClient.close();
			} catch (MqttException e) {
				Log.d(TAG, e);
			}
			// Cleared even when closing threw, so the next connect always builds a fresh client.
			mClient = null;
		}
	}

	boolean isConnected() {
		// The field is read once into a local so a concurrent close cannot null it between the
		// check and the call; subscribe, unsubscribe and publish do the same.
		MqttAsyncClient client = mClient;
		return client != null && client.isConnected();
	}

	/**
	 * @return 订阅的 token, 未连接或失败时 null
	 */
	IMqttToken subscribe(String topic, int qos) {
		MqttAsyncClient client = mClient;
		if (client != null && client.isConnected()) {
			try {
				return client.subscribe(topic, qos);
			} catch (MqttException e) {
				Log.e(TAG, e);
			}
		}
		return null;
	}

	void unsubscribe(String topic) {
		MqttAsyncClient client = mClient;
		if (client != null && client.isConnected()) {
			try {
				client.unsubscribe(topic);
			} catch (MqttException e) {
				Log.e(TAG, e);
			}
		}
	}

	boolean publish(String topic, String payload, int qos) {
		MqttAsyncClient client = mClient;
		if (client != null && client.isConnected()) {
			try {
				// Sent as UTF-8 and not retained. True means the client accepted the message, not
				// that it was delivered.
				client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), qos, false);
				return true;
			} catch (MqttException e) {
				Log.e(TAG, e);
			}
		}
		return false;
	}

	private final IMqttActionListener mConnectListener = new IMqttActionListener() {

		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			// Only the flag is changed under the lock; MEBridge and subscribers are called outside
			// it.
			synchronized (MEService.this) {
				mConnecting = false;
			}
			Log.i(TAG, "ME: connected %s", mOptions.getServerURI());
			MEBridge.onConnected(MEService.this);
			MEState.post(MEState.CONNECTED);
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			onConnectFailed(exception);
		}
	};

	private final MqttCallback mCallback = new MqttCallback() {

		@Override
		public void connectionLost(Throwable cause) {
			Log.w(TAG, "ME: connection lost", cause);
			// The client is kept and mConnecting stays false, so the next start command sees
			// isConnected false and builds a new client.
			MEState.post(MEState.CONNECTION_LOST);
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			MEBridge.onMessageArrived(topic, new String(message.getPayload(), StandardCharsets.UTF_8), message.isRetained());
		}

		// Delivery of published messages is not tracked.
		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	};
}
