package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the gate's local Wi-Fi API (the access-point gate "JZG…", in the field at
 * http://192.168.43.1:8008; the app's setting wifi_ap_host points it here): lock.sp openLock opens
 * the door for a phone on the gate's list, iq.sp queryBuildingInfo names the building. The gate is
 * the entry of data.gateDevices whose type is "ap".
 */
final class GateWifiApi {

	private GateWifiApi() {
	}

	static void install(AppServer server) {
		server.register("lock.sp", "openLock", request -> {
			JSONObject gate = gate(server);
			String phone = request.param("loginSt");
			if (gate == null) {
				return AppServer.fail(-404, "no gate device");
			}
			if (!allowed(gate, phone)) {
				// result 1: the gate refuses a phone it does not know (the app reads 1 as no authority)
				return AppServer.fail(1, "no permission: " + phone);
			}
			System.out.println("[GateWifiApi] " + gate.optString("name") + " opened for " + phone);
			return AppServer.ok();
		});
		server.register("iq.sp", "queryBuildingInfo", request -> {
			JSONObject gate = gate(server);
			if (gate == null) {
				return AppServer.fail(-404, "no gate device");
			}
			return AppServer.ok("buildingName", gate.optString("name"), "isBuildingDeviceConn", true);
		});
	}

	private static JSONObject gate(AppServer server) {
		return server.find("gateDevices", "type", "ap");
	}

	/** Whether phone is on the gate's list of phones allowed. */
	static boolean allowed(JSONObject gate, String phone) {
		JSONArray phones = gate.optJSONArray("phones");
		for (int i = 0; phones != null && phone != null && i < phones.length(); i++) {
			if (phone.equals(phones.optString(i))) {
				return true;
			}
		}
		return false;
	}
}
