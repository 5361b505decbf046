package server;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Timer;
import java.util.TimerTask;
import javax.imageio.ImageIO;

/**
 * Stand-in for a door station (the building's entrance unit that calls a resident). It places VoIP calls
 * to a resident's VoIP account through the VoIP SDK stand-in's calling side (ECDevice.callIn, with the
 * extras "tel=<photo session id>" and "nickname=<home id>" the app reads) and tells the app about each
 * call on the push broker, on the home's call topic project/<homeId>/call: call online (111) before
 * ringing, building answer (114) once the app answers, hang-up (112) when it hangs up, auto hang-up (113)
 * when nobody answers in time. It listens on its own topic project/<deviceVoip> for the app's hang-up
 * (112) and line query (-201, answered with -202 on the reply topic), and opens the door on DTMF '#'.
 * Its calls (and their snapshots) are kept in the app server's state, data "calls", where VoipApi reads
 * them; the station itself is an entry of data "doorStations" (deviceVoip, gateId, gateName, homeId).
 */
public final class DoorStation {

	private static final String TAG = "[DoorStation] ";
	/** How long the station keeps trying to reach an account that is not online yet, in ms. */
	private static final long CALL_ONLINE_WAIT = 15000;

	private final String mDeviceVoip;
	private final AppServer mServer;
	private final MqttClient mClient;
	private final long mAutoHangupMs;
	private final Timer mTimer = new Timer("door-station", true);

	private DoorStation(AppServer server, String deviceVoip, int mePort, long autoHangupMs) throws MqttException {
		mServer = server;
		mDeviceVoip = deviceVoip;
		mAutoHangupMs = autoHangupMs;
		mClient = new MqttClient("tcp://127.0.0.1:" + mePort, "door-" + deviceVoip + "-" + System.nanoTime(), new MemoryPersistence());
	}

	/**
	 * Connects the station data.doorStations[deviceVoip] of server to the push broker on 127.0.0.1:mePort.
	 * @param autoHangupMs a ringing call nobody answers is hung up (113) after this time
	 */
	public static DoorStation start(AppServer server, String deviceVoip, int mePort, long autoHangupMs) throws Exception {
		if (server.find("doorStations", "deviceVoip", deviceVoip) == null) {
			throw new IllegalArgumentException("no door station " + deviceVoip + " in the server data");
		}
		DoorStation station = new DoorStation(server, deviceVoip, mePort, autoHangupMs);
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		station.mClient.connect(options);
		station.mClient.subscribe("project/" + deviceVoip, 1, station.mOwnTopicListener);
		return station;
	}

	public void stop() {
		mTimer.cancel();
		try {
			if (mClient.isConnected()) {
				mClient.disconnect();
			}
			mClient.close();
		} catch (MqttException e) {
			System.out.println(TAG + e);
		}
	}

	/**
	 * Calls the resident account voipId of home homeId: publishes call online (111) on the home's call topic,
	 * then rings the account, trying again while it is not online yet (the push brings it online).
	 * @return the photo session id of the call, or null when the account never came online
	 */
	public String call(String homeId, String voipId) throws Exception {
		final String sessionId = "ps" + System.currentTimeMillis() + Math.abs(System.nanoTime() % 100000);
		JSONObject station;
		synchronized (mServer) {
			station = copy(mServer.find("doorStations", "deviceVoip", mDeviceVoip));
			JSONObject call = put(new JSONObject(), "sessionId", sessionId, "deviceVoip", mDeviceVoip, "homeId", homeId,
					"gateId", station.optString("gateId"), "voipId", voipId, "state", "calling",
					"photo", Base64.getEncoder().encodeToString(snapshot(sessionId)));
			JSONArray calls = mServer.data.optJSONArray("calls");
			if (calls == null) {
				calls = new JSONArray();
				mServer.data.put("calls", calls);
			}
			calls.put(call);
		}
		publish(callTopic(homeId), message(111, "deviceVoip", mDeviceVoip, "gateName", station.optString("gateName"),
				"gateId", station.optString("gateId"), "sessionId", sessionId, "voipId", voipId, "date", System.currentTimeMillis()));

		String callId = null;
		long deadline = System.currentTimeMillis() + CALL_ONLINE_WAIT;
		while (callId == null && System.currentTimeMillis() < deadline) {
			callId = ECDevice.callIn(mDeviceVoip, voipId, ECVoIPCallManager.CallType.VIDEO,
					new String[]{"tel=" + sessionId, "nickname=" + homeId}, mCallerListener);
			if (callId == null) {
				Thread.sleep(100);
			}
		}
		if (callId == null) {
			update(sessionId, "state", "unreachable");
			System.out.println(TAG + mDeviceVoip + " -> " + voipId + ": not online");
			return null;
		}
		update(sessionId, "callId", callId);
		if (!"calling".equals(get(sessionId).optString("state"))) {
			// rejected or hung up by the app while the call was being placed
			ECDevice.hangUpByCaller(callId);
			return sessionId;
		}
		update(sessionId, "state", "ringing");
		System.out.println(TAG + mDeviceVoip + " -> " + voipId + ": ringing, session " + sessionId + ", call " + callId);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				JSONObject call = get(sessionId);
				if (call != null && "ringing".equals(call.optString("state"))) {
					System.out.println(TAG + "session " + sessionId + " not answered: auto hang-up");
					end(call, "auto_hangup");
					publish(callTopic(call.optString("homeId")), message(113, "sessionId", sessionId,
							"voipId", call.optString("voipId"), "deviceVoip", mDeviceVoip));
					ECDevice.hangUpByCaller(call.optString("callId"));
				}
			}
		}, mAutoHangupMs);
		return sessionId;
	}

	/** The building hangs up the call of sessionId: tells the app (112) and ends the VoIP call. */
	public void hangUp(String sessionId) {
		JSONObject call = get(sessionId);
		if (call != null && end(call, "hangup")) {
			publish(callTopic(call.optString("homeId")), message(112, "deviceVoip", mDeviceVoip, "sessionId", sessionId));
			ECDevice.hangUpByCaller(call.optString("callId"));
		}
	}

	/** The call of sessionId as the server keeps it (state, callId, endReason, ...), or null. */
	public JSONObject get(String sessionId) {
		synchronized (mServer) {
			return copy(mServer.find("calls", "sessionId", sessionId));
		}
	}

	/** How often the door of this station has been opened. */
	public int getOpenCount() {
		synchronized (mServer) {
			return mServer.find("doorStations", "deviceVoip", mDeviceVoip).optInt("opened");
		}
	}

	// ------------------------------------------------------------------ the VoIP side

	private final ECVoIPCallManager.CallerListener mCallerListener = new ECVoIPCallManager.CallerListener() {
		@Override
		public void onAnswered(String callId) {
			JSONObject call = findByCallId(callId);
			if (call != null && "ringing".equals(call.optString("state"))) {
				update(call.optString("sessionId"), "state", "answered");
				publish(callTopic(call.optString("homeId")), message(114, "sessionId", call.optString("sessionId"),
						"voipId", call.optString("voipId"), "deviceVoip", mDeviceVoip));
			}
		}

		@Override
		public void onDtmf(String callId, char dtmf) {
			JSONObject call = findByCallId(callId);
			if (call != null && "answered".equals(call.optString("state")) && dtmf == '#') {
				openDoor();
			}
		}

		@Override
		public void onReleased(String callId, int reason) {
			JSONObject call = findByCallId(callId);
			if (call != null) {
				end(call, reason == 0 ? "released" : "rejected:" + reason);
			}
		}
	};

	// ------------------------------------------------------------------ the push side

	private final IMqttMessageListener mOwnTopicListener = new IMqttMessageListener() {
		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			JSONObject json = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
			int code = json.optInt("code");
			if (code == 112) {
				// the app hung up (or rejected all) the call of this session
				JSONObject call = get(json.optString("sessionId"));
				if (call != null && end(call, "app_hangup")) {
					ECDevice.hangUpByCaller(call.optString("callId"));
				}
			} else if (code == -201) {
				// is the queried account on a live call with this station?
				String sip = json.optString("qsip");
				boolean live = false;
				synchronized (mServer) {
					for (JSONObject call : mServer.findAll("calls", "voipId", sip)) {
						String state = call.optString("state");
						live |= mDeviceVoip.equals(call.optString("deviceVoip")) && ("ringing".equals(state) || "answered".equals(state));
					}
				}
				if (json.optString("reply").length() > 0) {
					publish(json.optString("reply"), message(-202, "result", live));
				}
			}
		}
	};

	// ------------------------------------------------------------------ state

	void openDoor() {
		synchronized (mServer) {
			JSONObject station = mServer.find("doorStations", "deviceVoip", mDeviceVoip);
			put(station, "opened", station.optInt("opened") + 1);
		}
		System.out.println(TAG + mDeviceVoip + ": door opened");
	}

	/** Ends a call still calling, ringing or answered; false when it had ended already. */
	private boolean end(JSONObject call, String reason) {
		synchronized (mServer) {
			JSONObject kept = mServer.find("calls", "sessionId", call.optString("sessionId"));
			String state = kept.optString("state");
			if (!"calling".equals(state) && !"ringing".equals(state) && !"answered".equals(state)) {
				return false;
			}
			put(kept, "state", "ended", "endReason", reason);
		}
		System.out.println(TAG + "session " + call.optString("sessionId") + " ended: " + reason);
		return true;
	}

	private JSONObject findByCallId(String callId) {
		synchronized (mServer) {
			return copy(mServer.find("calls", "callId", callId));
		}
	}

	private static JSONObject copy(JSONObject json) {
		try {
			return json == null ? null : new JSONObject(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** json with the pairs key, value put in */
	private static JSONObject put(JSONObject json, Object... keyValues) {
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void update(String sessionId, String key, String value) {
		synchronized (mServer) {
			put(mServer.find("calls", "sessionId", sessionId), key, value);
		}
	}

	private static String callTopic(String homeId) {
		return "project/" + homeId + "/call";
	}

	private static JSONObject message(int code, Object... keyValues) {
		return put(put(new JSONObject(), "code", code, "t", System.currentTimeMillis()), keyValues);
	}

	private void publish(String topic, JSONObject message) {
		try {
			mClient.publish(topic, message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
			System.out.println(TAG + "push " + topic + " " + message);
		} catch (MqttException e) {
			System.out.println(TAG + "push " + topic + " failed: " + e);
		}
	}

	/** The camera's snapshot at the start of a call: a small PNG whose colour follows the session id. */
	private static byte[] snapshot(String sessionId) throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(sessionId.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
