package server;

import com.tencent.IMLocalServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The app server's user endpoints: the SSO tickets, login, the user's homes, versions, the
 * channel and IM tokens, logout.
 *
 * <p>Who calls: the SSO ticket flow (android.network.http.TokenUtils) gives the app a TGT for
 * username + MD5(password); HTTPUtils then asks a service ticket (ST) for the first request to
 * this host and adds it as query "ticket" (userSsoLogin is that first request); the client login
 * (loginByNewUserCode) checks user + MD5(password) itself. Either login opens a session of the
 * user (state "sessions": user_id → sessionId). After login the app adds the general query meta
 * "uid" (the user_id) to every URL: a request whose uid has no open session is refused with -5
 * (the app's forced login). Endpoints of a logged-in caller are wrapped in {@link #loggedIn}.
 *
 * <p>State kept in server.data beside the seed: "tgts" (tgt → user_id), "sts" (st → user_id,
 * used once), "sessions", "channel_tokens" (token → user_id), "im_sigs" (IM user signature →
 * login_name), "macs" (user_id → {mac, phoneModel}).
 */
final class UserApi {

	/** The path of the SSO ticket endpoint (app_config.properties tgt_url) */
	static final String TICKETS = "/cas/v1/tickets";
	/** Lifetime of a channel token and of an IM user signature, ms */
	static final long CHANNEL_TOKEN_EXPIRE = 2 * 60 * 60 * 1000L;
	static final long IM_SIG_EXPIRE = 24 * 60 * 60 * 1000L;

	/** Result codes of refused requests (never -1: the app exits on it) */
	static final int NO_USER = 1;
	static final int WRONG_PASSWORD = 2;
	static final int BAD_TICKET = 3;
	static final int BAD_PARAM = 4;
	static final int NOT_LOGGED_IN = -5;

	/** The login fields copied from the user's entry (password and homes are never sent) */
	private static final String[] USER_KEYS = { "user_id", "login_name", "phone_num", "sex", "real_name", "nick_name",
			"headerImgPath", "sipNum", "sipPassword", "subAccount", "subToken", "rlAppId", "rlAppToken", "serverAddress",
			"serverPort", "regRlMsg", "regRlCode", "isVoipEnabled" };
	/** The login fields copied from the user's current home */
	private static final String[] HOME_KEYS = { "home_id", "home_addr", "residentId", "resident_name", "role_id",
			"multiGate", "channel", "mType", "serverTelNum" };

	private final AppServer mServer;

	private UserApi(AppServer server) {
		mServer = server;
	}

	static void install(AppServer server) {
		UserApi api = new UserApi(server);
		for (String key : new String[] { "tgts", "sts", "sessions", "channel_tokens", "im_sigs", "macs" }) {
			if (server.data.optJSONObject(key) == null) {
				try {
					server.data.put(key, new JSONObject());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		server.registerPath(TICKETS, api::tickets);
		server.register("login.sp", "userSsoLogin", api::ssoLogin);
		server.register("common.sp", "loginByNewUserCode", api::clientLogin);
		server.register("userOrg.sp", "getUserOrgs", loggedIn(server, api::userOrgs));
		server.register("userOrg.sp", "saveUserMac", loggedIn(server, api::saveUserMac));
		server.register("common.sp", "getLastVersionForSmartHome", api::lastVersion);
		server.register("common.sp", "getThirdPartyChannelData", loggedIn(server, api::channelToken));
		server.register("common.sp", "getIMUserSig", loggedIn(server, api::imUserSig));
		server.register("common.sp", "userLogout", loggedIn(server, api::logout));
		// The IM stand-in accepts the signatures this server issued, for the login_name they were issued to
		IMLocalServer.setUserSigVerifier((identifier, userSig) -> {
			synchronized (server) {
				JSONObject sig = server.data.optJSONObject("im_sigs").optJSONObject(userSig);
				return sig != null && sig.optString("login_name").equals(identifier)
						&& sig.optLong("expires") > System.currentTimeMillis();
			}
		});
	}

	// ------------------------------------------------------------------ for the other areas

	/** The logged-in user who sent the request (query uid with an open session), or null. */
	static JSONObject user(AppServer server, AppServer.Request request) {
		String uid = request.param("uid");
		if (uid == null || !server.data.optJSONObject("sessions").has(uid)) {
			return null;
		}
		return server.find("users", "user_id", uid);
	}

	/** An endpoint of a logged-in user: computes the reply from the request and the caller. */
	interface UserEndpoint {
		Object handle(AppServer.Request request, JSONObject user) throws Exception;
	}

	/** The endpoint for a logged-in caller; a request without one is refused with -5 (the app logs in again). */
	static AppServer.Api loggedIn(AppServer server, UserEndpoint endpoint) {
		return request -> {
			JSONObject user = user(server, request);
			return user == null ? AppServer.fail(NOT_LOGGED_IN, "please log in again") : endpoint.handle(request, user);
		};
	}

	/**
	 * The homes the user belongs to (user.homes lists their home_id), in that order, each with the
	 * user's own role in it (role_id, from the user's member entry).
	 */
	static JSONArray homes(AppServer server, JSONObject user) {
		JSONArray result = new JSONArray();
		JSONArray ids = user.optJSONArray("homes");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject home = server.find("homes", "home_id", ids.optString(i));
			if (home != null) {
				JSONObject member = member(server, user, home.optString("home_id"));
				try {
					result.put(new JSONObject(home.toString()).put("role_id", member != null ? member.optString("roleId") : null));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return result;
	}

	/** The user's member entry in a home, or null. */
	static JSONObject member(AppServer server, JSONObject user, String homeId) {
		for (JSONObject member : server.findAll("members", "home_id", homeId)) {
			if (member.optString("uid").equals(user.optString("user_id"))) {
				return member;
			}
		}
		return null;
	}

	/** The user's home with this id, or null when the home is not one of the user's. */
	static JSONObject home(AppServer server, JSONObject user, String homeId) {
		JSONArray homes = homes(server, user);
		for (int i = 0; homeId != null && i < homes.length(); i++) {
			if (homeId.equals(homes.optJSONObject(i).optString("home_id"))) {
				return homes.optJSONObject(i);
			}
		}
		return null;
	}

	/** Whether md5 (hex) is the MD5 of the user's password (a password set through the app is kept as password_md5). */
	static boolean matches(JSONObject user, String md5) throws Exception {
		return md5 != null && md5.equalsIgnoreCase(user.optString("password_md5", md5(user.optString("password"))));
	}

	// ------------------------------------------------------------------ SSO tickets

	/**
	 * POST /cas/v1/tickets username, password(MD5) → {tgt, sso_id}; POST /cas/v1/tickets/&lt;tgt&gt;
	 * service → {st}; DELETE /cas/v1/tickets/&lt;tgt&gt; ends the TGT.
	 */
	private Object tickets(AppServer.Request request) throws Exception {
		String rest = request.path.substring(TICKETS.length());
		String tgt = rest.startsWith("/") ? rest.substring(1) : rest;
		JSONObject tgts = mServer.data.getJSONObject("tgts");
		if (tgt.isEmpty()) {
			if (!"POST".equals(request.httpMethod)) {
				return AppServer.fail(BAD_PARAM, "POST username and password");
			}
			JSONObject user = mServer.find("users", "login_name", request.param("username"));
			JSONObject refused = checkPassword(user, request.param("password"));
			if (refused != null) {
				return refused;
			}
			String newTgt = "TGT-" + UUID.randomUUID();
			tgts.put(newTgt, user.getString("user_id"));
			return AppServer.ok("tgt", newTgt, "sso_id", user.optString("sso_id"));
		}
		if ("DELETE".equals(request.httpMethod)) {
			return tgts.remove(tgt) != null ? AppServer.ok() : AppServer.fail(BAD_TICKET, "no such ticket");
		}
		if (!tgts.has(tgt)) {
			return AppServer.fail(BAD_TICKET, "ticket granting ticket expired");
		}
		if (request.param("service") == null) {
			return AppServer.fail(BAD_PARAM, "no service");
		}
		String st = "ST-" + UUID.randomUUID();
		mServer.data.getJSONObject("sts").put(st, tgts.getString(tgt));
		return AppServer.ok("st", st);
	}

	/** null when the password (MD5 hex) is the user's, else the refusal */
	private static JSONObject checkPassword(JSONObject user, String md5) throws Exception {
		if (user == null) {
			return AppServer.fail(NO_USER, "the account does not exist");
		}
		return matches(user, md5) ? null : AppServer.fail(WRONG_PASSWORD, "wrong password");
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	// ------------------------------------------------------------------ login

	/** login.sp?method=userSsoLogin&ticket=&lt;st&gt;: the user the service ticket was issued for */
	private Object ssoLogin(AppServer.Request request) throws Exception {
		String st = request.param("ticket");
		Object userId = st != null ? mServer.data.getJSONObject("sts").remove(st) : null;
		if (userId == null) {
			return AppServer.fail(BAD_TICKET, "invalid service ticket");
		}
		return login(mServer.find("users", "user_id", (String) userId));
	}

	/** common.sp?method=loginByNewUserCode, multipart user, pwd(MD5) */
	private Object clientLogin(AppServer.Request request) throws Exception {
		JSONObject user = mServer.find("users", "login_name", request.param("user"));
		JSONObject refused = checkPassword(user, request.param("pwd"));
		return refused != null ? refused : login(user);
	}

	/** Opens a session; the reply is the user with the current home (the first of the user's homes) */
	private JSONObject login(JSONObject user) throws Exception {
		JSONObject reply = AppServer.ok();
		for (String key : USER_KEYS) {
			if (user.has(key)) {
				reply.put(key, user.get(key));
			}
		}
		reply.put("ssoId", user.optString("sso_id"));
		JSONArray homes = homes(mServer, user);
		JSONObject home = homes.optJSONObject(0);
		for (String key : HOME_KEYS) {
			if (home != null && home.has(key)) {
				reply.put(key, home.get(key));
			}
		}
		if (!reply.has("mType")) {
			reply.put("mType", 0);
		}
		if (home != null && home.optInt("channel") != 0) {
			reply.put("token", issueChannelToken(user));
			reply.put("expired", CHANNEL_TOKEN_EXPIRE);
		}
		JSONObject mac = mServer.data.getJSONObject("macs").optJSONObject(user.getString("user_id"));
		reply.put("mac", mac != null ? mac.optString("mac") : "");
		String sessionId = UUID.randomUUID().toString();
		mServer.data.getJSONObject("sessions").put(user.getString("user_id"), sessionId);
		reply.put("sessionId", sessionId);
		return reply;
	}

	/** common.sp?method=userLogout: closes the caller's session */
	private Object logout(AppServer.Request request, JSONObject user) throws Exception {
		mServer.data.getJSONObject("sessions").remove(user.getString("user_id"));
		return AppServer.ok();
	}

	// ------------------------------------------------------------------ user data

	/** userOrg.sp?method=getUserOrgs: {datas: the caller's homes} */
	private Object userOrgs(AppServer.Request request, JSONObject user) throws Exception {
		return AppServer.ok("datas", homes(mServer, user));
	}

	/** userOrg.sp?method=saveUserMac&mac=&phoneModel= : kept for the caller, sent back as "mac" at login */
	private Object saveUserMac(AppServer.Request request, JSONObject user) throws Exception {
		String mac = request.param("mac");
		if (mac == null || mac.isEmpty()) {
			return AppServer.fail(BAD_PARAM, "no mac");
		}
		mServer.data.getJSONObject("macs").put(user.getString("user_id"),
				new JSONObject().put("mac", mac).put("phoneModel", request.param("phoneModel")));
		return AppServer.ok();
	}

	/** common.sp?method=getLastVersionForSmartHome&homeId= : the seed's "app_version" {verCode, url, description} */
	private Object lastVersion(AppServer.Request request) throws Exception {
		JSONObject version = mServer.data.optJSONObject("app_version");
		if (version == null) {
			return AppServer.fail(BAD_PARAM, "no version published");
		}
		return AppServer.ok("verCode", version.optString("verCode"), "url", version.optString("url"),
				"description", version.optString("description"));
	}

	// ------------------------------------------------------------------ tokens

	/**
	 * common.sp?method=getThirdPartyChannelData&channel=&loginName= : a channel token for the
	 * caller, when the channel is the one of a home of the caller.
	 */
	private Object channelToken(AppServer.Request request, JSONObject user) throws Exception {
		if (!user.optString("login_name").equals(request.param("loginName"))) {
			return AppServer.fail(BAD_PARAM, "loginName is not the logged-in user");
		}
		String channel = request.param("channel");
		JSONArray homes = homes(mServer, user);
		for (int i = 0; i < homes.length(); i++) {
			int homeChannel = homes.getJSONObject(i).optInt("channel");
			if (homeChannel != 0 && String.valueOf(homeChannel).equals(channel)) {
				return AppServer.ok("token", issueChannelToken(user), "expire", CHANNEL_TOKEN_EXPIRE);
			}
		}
		return AppServer.fail(BAD_PARAM, "no such channel: " + channel);
	}

	private String issueChannelToken(JSONObject user) throws Exception {
		String token = "CT-" + UUID.randomUUID();
		mServer.data.getJSONObject("channel_tokens").put(token, user.getString("user_id"));
		return token;
	}

	/**
	 * common.sp?method=getIMUserSig&loginName= : a user signature for the IM login of the caller
	 * (identifier: login_name), which the IM stand-in then accepts until it expires.
	 */
	private Object imUserSig(AppServer.Request request, JSONObject user) throws Exception {
		String loginName = user.optString("login_name");
		if (!loginName.equals(request.param("loginName"))) {
			return AppServer.fail(BAD_PARAM, "loginName is not the logged-in user");
		}
		String sig = "SIG-" + UUID.randomUUID();
		mServer.data.getJSONObject("im_sigs").put(sig,
				new JSONObject().put("login_name", loginName).put("expires", System.currentTimeMillis() + IM_SIG_EXPIRE));
		return AppServer.ok("IMUserSig", sig, "expire", IM_SIG_EXPIRE);
	}
}
