package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The app server's door-entry endpoints: the gates of a home, opening a gate over the internet,
 * the visitor pass (share link, guest record) and the entrance settings of a home (members, call
 * order, answer switch, shared dial number, adding a member).
 *
 * <p>Seed: data.gates {gateId, home_id, gateName, sn, biType, ssid, isDef}; data.members {home_id,
 * uid, name, roleId ("1" owner, "2" member, "7" renter), order, isAnswer}; data.intercoms {home_id,
 * isDaLouYuJi, unique_phone}. State kept beside the seed: "openings" (each gate opened), "shares"
 * (visitor links: token → {home_id, user_id, expire}), "guests" (visitor numbers saved).
 */
final class GateApi {

	/** Result codes of refused requests (1: the app reads it as "no authority") */
	static final int NO_AUTHORITY = 1;
	static final int BAD_PARAM = 4;
	/** How long a visitor link is valid, ms */
	static final long SHARE_EXPIRE = 24 * 60 * 60 * 1000L;
	/** The app's own check of the shared dial number (EntranceSettingFragment) */
	private static final Pattern TEL = Pattern.compile("^0[1-9]\\d{1,2}(-)?\\d{7,8}$|^1[3|5|7|8]\\d{9}$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	private final AppServer mServer;

	private GateApi(AppServer server) throws Exception {
		mServer = server;
		for (String key : new String[] { "gates", "members", "intercoms", "openings", "guests" }) {
			if (server.data.optJSONArray(key) == null) {
				server.data.put(key, new JSONArray());
			}
		}
		if (server.data.optJSONObject("shares") == null) {
			server.data.put("shares", new JSONObject());
		}
	}

	static void install(AppServer server) throws Exception {
		GateApi api = new GateApi(server);
		server.register("common.sp", "getGateListByHome", UserApi.loggedIn(server, api::gateList));
		server.register("bi.sp", "openDoorByGate", UserApi.loggedIn(server, api::openDoor));
		server.register("common.sp", "openShare", UserApi.loggedIn(server, api::openShare));
		server.register("common.sp", "saveGuestInfo", UserApi.loggedIn(server, api::saveGuest));
		server.register("userOrg.sp", "getUserOrgsAndMembers", UserApi.loggedIn(server, api::homesAndMembers));
		server.register("userOrg.sp", "saveHomeAnswer", UserApi.loggedIn(server, api::saveHomeAnswer));
		server.register("userOrg.sp", "saveMembersAnswerOrder", UserApi.loggedIn(server, api::saveAnswerOrder));
		server.register("userOrg.sp", "setUniquePhone", UserApi.loggedIn(server, api::setUniquePhone));
		server.register("userOrg.sp", "addNewMemberToRoom", UserApi.loggedIn(server, api::addMember));
	}

	// ------------------------------------------------------------------ gates

	/** common.sp?method=getGateListByHome&homeId= : {datas: the gates of a home of the caller} */
	private Object gateList(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("homeId");
		if (UserApi.home(mServer, user, homeId) == null) {
			return AppServer.fail(NO_AUTHORITY, "not your home: " + homeId);
		}
		JSONArray datas = new JSONArray();
		for (JSONObject gate : mServer.findAll("gates", "home_id", homeId)) {
			datas.put(new JSONObject().put("gateId", gate.optString("gateId")).put("gateName", gate.optString("gateName"))
					.put("sn", gate.optString("sn")).put("biType", gate.optInt("biType")).put("ssid", gate.optString("ssid"))
					.put("isDef", gate.optBoolean("isDef")));
		}
		return AppServer.ok("datas", datas);
	}

	/**
	 * bi.sp?method=openDoorByGate&homeId=&gateId=&action= : opens the gate when it is a gate of that
	 * home and the home is the caller's; records the opening.
	 */
	private Object openDoor(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("homeId");
		String gateId = request.param("gateId");
		JSONObject gate = mServer.find("gates", "gateId", gateId);
		if (UserApi.home(mServer, user, homeId) == null || gate == null || !homeId.equals(gate.optString("home_id"))) {
			return AppServer.fail(NO_AUTHORITY, "no authority to open " + gateId);
		}
		mServer.data.getJSONArray("openings").put(new JSONObject().put("gateId", gateId).put("home_id", homeId)
				.put("user_id", user.getString("user_id")).put("action", request.param("action"))
				.put("time", System.currentTimeMillis()));
		JSONObject station = mServer.find("doorStations", "gateId", gateId);
		if (station != null) {
			// a door station is a gate too: its count of openings (the VoIP area reads it)
			station.put("opened", station.optInt("opened") + 1);
		}
		System.out.println("[GateApi] " + gate.optString("gateName") + " opened for " + user.optString("login_name"));
		return AppServer.ok();
	}

	// ------------------------------------------------------------------ visitor pass

	/** common.sp?method=openShare&homeId=&userId= : {url (relative to the base), expire (ms)} */
	private Object openShare(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("homeId");
		if (!user.getString("user_id").equals(request.param("userId")) || UserApi.home(mServer, user, homeId) == null) {
			return AppServer.fail(NO_AUTHORITY, "no authority to share " + homeId);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		long expire = System.currentTimeMillis() + SHARE_EXPIRE;
		mServer.data.getJSONObject("shares").put(token,
				new JSONObject().put("home_id", homeId).put("user_id", user.getString("user_id")).put("expire", expire));
		return AppServer.ok("url", "share/" + token, "expire", expire);
	}

	/** common.sp?method=saveGuestInfo, multipart userId, gardenId, homeId, gPhone: records the visitor */
	private Object saveGuest(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("homeId");
		JSONObject home = UserApi.home(mServer, user, homeId);
		if (home == null || !user.getString("user_id").equals(request.param("userId"))) {
			return AppServer.fail(NO_AUTHORITY, "no authority for " + homeId);
		}
		// empty after a WeChat share (no number typed), else the visitor's mobile number
		String phone = request.param("gPhone") == null ? "" : request.param("gPhone");
		if (!phone.isEmpty() && !MOBILE.matcher(phone).matches()) {
			return AppServer.fail(BAD_PARAM, "bad visitor phone");
		}
		mServer.data.getJSONArray("guests").put(new JSONObject().put("home_id", homeId).put("gardenId", request.param("gardenId"))
				.put("user_id", user.getString("user_id")).put("gPhone", phone).put("time", System.currentTimeMillis()));
		return AppServer.ok();
	}

	// ------------------------------------------------------------------ entrance settings

	/** The members of a home, by order. */
	private List<JSONObject> members(String homeId) {
		List<JSONObject> members = mServer.findAll("members", "home_id", homeId);
		members.sort((a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
		return members;
	}

	/** The caller's home when the caller owns it (roleId "1"), else null. */
	private JSONObject ownedHome(JSONObject user, String homeId) {
		JSONObject me = UserApi.home(mServer, user, homeId) != null ? UserApi.member(mServer, user, homeId) : null;
		return me != null && "1".equals(me.optString("roleId")) ? UserApi.home(mServer, user, homeId) : null;
	}

	/** userOrg.sp?method=getUserOrgsAndMembers : {datas: each home of the caller with its members} */
	private Object homesAndMembers(AppServer.Request request, JSONObject user) throws Exception {
		JSONArray datas = new JSONArray();
		JSONArray homes = UserApi.homes(mServer, user);
		for (int i = 0; i < homes.length(); i++) {
			JSONObject home = homes.getJSONObject(i);
			String homeId = home.getString("home_id");
			JSONObject me = UserApi.member(mServer, user, homeId);
			String role = home.optString("role_id");
			JSONArray members = new JSONArray();
			for (JSONObject member : members(homeId)) {
				members.put(new JSONObject(member.toString()).put("home_id", (Object) null));
			}
			JSONObject intercom = mServer.find("intercoms", "home_id", homeId);
			datas.put(new JSONObject().put("home_id", homeId).put("home_addr", home.optString("home_addr"))
					.put("resident_name", home.optString("resident_name")).put("role_id", role)
					.put("is_answer", me != null && me.optBoolean("isAnswer")).put("members", members)
					.put("unique_phone", intercom != null ? intercom.optString("unique_phone") : "")
					.put("channel", home.optInt("channel")).put("isDaLouYuJi", intercom != null && intercom.optBoolean("isDaLouYuJi"))
					.put("editable", "1".equals(role)));
		}
		return AppServer.ok("datas", datas);
	}

	/** userOrg.sp?method=saveHomeAnswer&home_id=&is_answer=true|false : the caller's own answer switch */
	private Object saveHomeAnswer(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("home_id");
		JSONObject me = UserApi.home(mServer, user, homeId) != null ? UserApi.member(mServer, user, homeId) : null;
		String answer = request.param("is_answer");
		if (me == null || !("true".equals(answer) || "false".equals(answer))) {
			return AppServer.fail(BAD_PARAM, "not a member of " + homeId);
		}
		me.put("isAnswer", Boolean.parseBoolean(answer));
		return AppServer.ok();
	}

	/**
	 * userOrg.sp?method=saveMembersAnswerOrder&home_id=&answer_order=uid,uid&del_members=uid,uid :
	 * the owner orders the members' answering and removes members (never the owner).
	 */
	private Object saveAnswerOrder(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("home_id");
		if (ownedHome(user, homeId) == null) {
			return AppServer.fail(NO_AUTHORITY, "only the owner edits the members");
		}
		List<String> deleted = split(request.param("del_members"));
		if (deleted.contains(user.getString("user_id"))) {
			return AppServer.fail(BAD_PARAM, "the owner cannot be removed");
		}
		List<String> order = split(request.param("answer_order"));
		JSONArray all = mServer.data.getJSONArray("members");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject member = all.getJSONObject(i);
			if (member.optString("home_id").equals(homeId)) {
				if (deleted.contains(member.optString("uid"))) {
					all.remove(i);
				} else if (order.contains(member.optString("uid"))) {
					member.put("order", order.indexOf(member.optString("uid")) + 1);
				}
			}
		}
		return AppServer.ok();
	}

	private static List<String> split(String list) {
		List<String> result = new ArrayList<>();
		for (String item : list == null ? new String[0] : list.split("[,;]")) {
			if (!item.trim().isEmpty()) {
				result.add(item.trim());
			}
		}
		return result;
	}

	/** userOrg.sp?method=setUniquePhone, multipart homeID, phone : the owner sets the shared dial number */
	private Object setUniquePhone(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("homeID");
		String phone = request.param("phone") == null ? "" : request.param("phone");
		JSONObject intercom = mServer.find("intercoms", "home_id", homeId);
		if (ownedHome(user, homeId) == null || intercom == null) {
			return AppServer.fail(NO_AUTHORITY, "only the owner of an intercom home sets its number");
		}
		if (!phone.isEmpty() && !TEL.matcher(phone).matches()) {
			return AppServer.fail(BAD_PARAM, "bad number: " + phone);
		}
		intercom.put("unique_phone", phone);
		return AppServer.ok("message", phone.isEmpty() ? "Shared number cleared" : "Shared number set to " + phone);
	}

	/**
	 * userOrg.sp?method=addNewMemberToRoom&homeId=&memberRole=2|7&phone=&idcard=&rfid= : the owner
	 * adds a member or a renter; the reply is the new member {uid, name, order, isAnswer}.
	 */
	private Object addMember(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("homeId");
		String phone = request.param("phone");
		String role = request.param("memberRole");
		if (ownedHome(user, homeId) == null) {
			return AppServer.fail(NO_AUTHORITY, "only the owner adds members");
		}
		if (phone == null || !MOBILE.matcher(phone).matches() || !Arrays.asList("2", "7").contains(role)) {
			return AppServer.fail(BAD_PARAM, "bad phone or role");
		}
		List<JSONObject> members = members(homeId);
		for (JSONObject member : members) {
			if (phone.equals(member.optString("name"))) {
				return AppServer.fail(BAD_PARAM, phone + " is already a member");
			}
		}
		JSONObject known = mServer.find("users", "login_name", phone);
		String uid = known != null ? known.getString("user_id") : "u_" + phone;
		int order = members.isEmpty() ? 1 : members.get(members.size() - 1).optInt("order") + 1;
		JSONObject member = new JSONObject().put("home_id", homeId).put("uid", uid).put("name", phone).put("roleId", role)
				.put("order", order).put("isAnswer", true).put("idcard", request.param("idcard")).put("rfid", request.param("rfid"));
		mServer.data.getJSONArray("members").put(member);
		return AppServer.ok("uid", uid, "name", phone, "order", order, "isAnswer", "true");
	}
}
