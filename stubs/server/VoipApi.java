package server;

import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONObject;

import java.util.Base64;

/**
 * The app server's door-station call endpoints (bi.sp): the call info of a call (getCallInfoByClient), its
 * snapshot (getPhotograph) and rejecting a home's incoming calls from a gate (rejectIncomingCall); opening
 * the door (openDoorByGate) is GateApi's, which counts a door station's openings. The calls are those the door-station stand-in placed (data
 * "calls"); the stations are data "doorStations" (deviceVoip, gateId, gateName, homeId); the home's name
 * is its home_addr in data "homes".
 */
final class VoipApi {

	private VoipApi() {
	}

	static void install(AppServer server) {
		server.register("bi.sp", "getCallInfoByClient", UserApi.loggedIn(server, (request, user) -> {
			JSONObject call = findCall(server, request.param("photoSessionId"), request.param("deviceVoip"));
			if (call == null || !call.optString("voipId").equals(user.optString("sipNum"))) {
				return AppServer.fail(1, "no such call to you");
			}
			JSONObject station = server.find("doorStations", "deviceVoip", call.optString("deviceVoip"));
			JSONObject home = server.find("homes", "home_id", call.optString("homeId"));
			if (station == null || home == null) {
				return AppServer.fail(2, "the door station or home of the call is gone");
			}
			return AppServer.ok("gid", station.optString("gateId"), "hname", home.optString("home_addr"),
					"gname", station.optString("gateName"));
		}));
		server.register("bi.sp", "getPhotograph", UserApi.loggedIn(server, (request, user) -> {
			JSONObject call = findCall(server, request.param("photoSessionId"), request.param("deviceVoip"));
			if (call == null || !call.optString("voipId").equals(user.optString("sipNum")) || call.optString("photo").isEmpty()) {
				return AppServer.fail(1, "no snapshot for this call");
			}
			return Base64.getDecoder().decode(call.optString("photo"));
		}));
		server.register("bi.sp", "rejectIncomingCall", UserApi.loggedIn(server, (request, user) -> {
			JSONObject station = findStation(server, user, request.param("homeId"), request.param("gateId"));
			if (station == null) {
				return AppServer.fail(2, "the gate is not a door station of your home");
			}
			String homeId = station.optString("homeId");
			// The home's calls from this station still ringing are rejected: their VoIP calls end.
			int rejected = 0;
			for (JSONObject call : server.findAll("calls", "homeId", homeId)) {
				if (station.optString("deviceVoip").equals(call.optString("deviceVoip")) && "ringing".equals(call.optString("state"))) {
					call.put("state", "ended").put("endReason", "rejected");
					ECDevice.hangUpByCaller(call.optString("callId"));
					rejected++;
				}
			}
			return AppServer.ok("rejected", rejected);
		}));
	}

	/** The door station gateId of the user's home homeId, or null. */
	private static JSONObject findStation(AppServer server, JSONObject user, String homeId, String gateId) {
		JSONObject station = server.find("doorStations", "gateId", gateId);
		return station != null && UserApi.home(server, user, homeId) != null && homeId.equals(station.optString("homeId")) ? station : null;
	}

	/** The call of photoSessionId placed by the station deviceVoip, or null. */
	private static JSONObject findCall(AppServer server, String photoSessionId, String deviceVoip) {
		JSONObject call = server.find("calls", "sessionId", photoSessionId);
		return call != null && call.optString("deviceVoip").equals(deviceVoip) ? call : null;
	}
}
