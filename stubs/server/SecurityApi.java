package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app server's security endpoints, under the security_url setting ({base}/security):
 * camera.sp (list, getPlayurl, share, cancelShared, control) and alarm.sp (list). Cameras and
 * alarms are in the state (data "cameras", "alarms"), each with the home_id of its home; the
 * caller is the logged-in user of the request's uid (UserApi), who sees the cameras and alarms
 * of their homes (the app's areaId is a home's residentId); a
 * camera's share flag (is_shared) and arm state (status: 1 armed, 2 disarmed, 0 unknown) change
 * with the requests.
 */
final class SecurityApi {

	private static final String SP_CAMERA = "camera.sp";
	private static final String SP_ALARM = "alarm.sp";

	/** Result codes of refused requests (never -1: the app exits on it) */
	private static final int NO_CAMERA = 6;
	private static final int BAD_ACTION = 7;

	/** The camera fields the list sends. */
	private static final String[] CAMERA_FIELDS = { "code", "name", "user_name", "bankgroupname", "address", "stream",
			"is_shared", "ipaddress", "port", "duration", "ganame", "monitorType", "status", "alarmperson", "alarmphone" };
	/** The alarm fields the list sends. */
	private static final String[] ALARM_FIELDS = { "code", "alarmname", "alarmdesc", "level", "dev_id", "dev_name",
			"username", "createtime" };

	private SecurityApi() {
	}

	static void install(final AppServer server) {
		server.register(SP_CAMERA, "list", UserApi.loggedIn(server, (request, user) -> {
			Set<String> homeIds = homesOfArea(server, user, request.param("areaId"));
			if (homeIds.isEmpty()) {
				return AppServer.fail(NO_CAMERA, "no camera area of the user: " + request.param("areaId"));
			}
			JSONArray datas = new JSONArray();
			for (JSONObject camera : items(server, "cameras")) {
				if (homeIds.contains(camera.optString("home_id"))) {
					datas.put(copy(camera, CAMERA_FIELDS));
				}
			}
			return AppServer.ok("total", datas.length(), "datas", datas);
		}));
		server.register(SP_CAMERA, "getPlayurl", request -> {
			JSONObject camera = camera(server, request);
			if (camera == null) {
				return AppServer.fail(NO_CAMERA, "no such camera: " + request.param("code"));
			}
			return AppServer.ok("data", new JSONObject().put("url", camera.optString("stream"))
					.put("duration", camera.optInt("duration")));
		});
		server.register(SP_CAMERA, "share", UserApi.loggedIn(server, (request, user) -> share(server, request, user, true)));
		server.register(SP_CAMERA, "cancelShared", UserApi.loggedIn(server, (request, user) -> share(server, request, user, false)));
		server.register(SP_CAMERA, "control", request -> {
			JSONObject camera = camera(server, request);
			String action = request.param("action");
			if (camera == null) {
				return AppServer.fail(NO_CAMERA, "no such camera: " + request.param("code"));
			}
			if (!"1".equals(action) && !"2".equals(action)) {
				return AppServer.fail(BAD_ACTION, "action must be 1 (arm) or 2 (disarm): " + action);
			}
			camera.put("status", Integer.parseInt(action));
			return AppServer.ok();
		});
		server.register(SP_ALARM, "list", UserApi.loggedIn(server, (request, user) -> {
			Set<String> homeIds = homesOfArea(server, user, null);
			List<JSONObject> alarms = new ArrayList<>();
			for (JSONObject alarm : items(server, "alarms")) {
				if (homeIds.contains(alarm.optString("home_id"))) {
					alarms.add(alarm);
				}
			}
			// 最新的在前
			alarms.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
			int pi = Math.max(0, parseInt(request.param("pi"), 0));
			int ps = Math.max(1, parseInt(request.param("ps"), 10));
			JSONArray datas = new JSONArray();
			for (int i = pi * ps; i < alarms.size() && i < (pi + 1) * ps; i++) {
				datas.put(copy(alarms.get(i), ALARM_FIELDS));
			}
			return AppServer.ok("total", alarms.size(), "datas", datas);
		}));
	}

	/** Shares or unshares a camera of the area; refused for a camera of another area. */
	private static JSONObject share(AppServer server, AppServer.Request request, JSONObject user, boolean shared) throws Exception {
		JSONObject camera = server.find("cameras", "code", request.param("code"));
		if (camera == null || !homesOfArea(server, user, request.param("areaId")).contains(camera.optString("home_id"))) {
			return AppServer.fail(NO_CAMERA, "camera not of this area: " + request.param("code"));
		}
		camera.put("is_shared", shared);
		return AppServer.ok();
	}

	/** The camera of the request's code, if it is in one of the caller's homes; else null. */
	private static JSONObject camera(AppServer server, AppServer.Request request) {
		JSONObject user = UserApi.user(server, request);
		JSONObject camera = server.find("cameras", "code", request.param("code"));
		return user != null && camera != null && homesOfArea(server, user, null).contains(camera.optString("home_id")) ? camera : null;
	}

	/** The user's homes in the area (the home's residentId; null: all the user's homes). */
	private static Set<String> homesOfArea(AppServer server, JSONObject user, String areaId) {
		Set<String> homeIds = new HashSet<>();
		JSONArray homes = UserApi.homes(server, user);
		for (int i = 0; i < homes.length(); i++) {
			JSONObject home = homes.optJSONObject(i);
			if (areaId == null || areaId.equals(home.optString("residentId"))) {
				homeIds.add(home.optString("home_id"));
			}
		}
		return homeIds;
	}

	private static List<JSONObject> items(AppServer server, String name) {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = server.data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	private static JSONObject copy(JSONObject from, String[] keys) throws Exception {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}

	private static int parseInt(String text, int def) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return def;
		}
	}
}
