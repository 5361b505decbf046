package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The app server's account endpoints: SMS codes, registration, the forgotten password, and the
 * Me tab (nickname / real name / sex, password, phone binding and change, the head image, the
 * default home, feedback). The personal modules list is WebApi's.
 *
 * <p>There is no phone here: sendSMSCode keeps the code it issued per type and phone in the state
 * ("sms_codes": type → {phone: code}) and prints it in the server's log; tests read it with
 * {@link #smsCode}. A code is used once. Passwords arrive as MD5 hex: a password set here is kept
 * as "password_md5" (the plain "password" of the seed is dropped). Types of code: 0 register,
 * 1 forgotten password, 3 change of phone, 4 first binding of a phone.
 *
 * <p>State kept in server.data beside the seed: "sms_codes", "reset_phones" (phone → true after
 * checkSMSCode, until resetPassword), "advices" (the feedback sent). Uploaded head images are kept
 * in memory and served at /head/&lt;name&gt;; the user's "headerImgPath" names the latest.
 */
public final class AccountApi {

	/** Result codes of refused requests (as UserApi's; never -1, -2, -5, -6: the app acts on them) */
	static final int NO_USER = 1;
	static final int WRONG_PASSWORD = 2;
	static final int BAD_PARAM = 4;
	static final int WRONG_CODE = 6;
	static final int PHONE_USED = 7;

	private static final String MOBILE = "^1[3-9]\\d{9}$";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final AppServer mServer;
	/** The uploaded head images (name → bytes) */
	private final Map<String, byte[]> mHeads = new HashMap<>();

	private AccountApi(AppServer server) {
		mServer = server;
		try {
			for (String key : new String[] { "sms_codes", "reset_phones" }) {
				if (server.data.optJSONObject(key) == null) {
					server.data.put(key, new JSONObject());
				}
			}
			if (server.data.optJSONArray("advices") == null) {
				server.data.put("advices", new JSONArray());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void install(AppServer server) {
		AccountApi api = new AccountApi(server);
		server.register("common.sp", "sendSMSCode", api::sendSMSCode);
		server.register("common.sp", "userRegister", api::register);
		server.register("common.sp", "checkSMSCode", api::checkSMSCode);
		server.register("common.sp", "resetPassword", api::resetPassword);
		server.register("common.sp", "bindUserCodeWithPhone", UserApi.loggedIn(server, api::bindPhone));
		server.register("common.sp", "callback", UserApi.loggedIn(server, api::advice));
		server.register("user.sp", "modifyUser", UserApi.loggedIn(server, api::modifyUser));
		server.register("user.sp", "modifyPassword", UserApi.loggedIn(server, api::modifyPassword));
		server.register("user.sp", "checkLoginUserPsw", UserApi.loggedIn(server, api::checkPassword));
		server.register("user.sp", "changePhone", UserApi.loggedIn(server, api::changePhone));
		server.register("userOrg.sp", "changeDefaultOrg", UserApi.loggedIn(server, api::changeDefaultOrg));
		server.register("userOrg.sp", "uploadUserHeader", UserApi.loggedIn(server, api::uploadHead));
		server.registerPath("/head/", api::head);
	}

	/** The SMS code the server last sent to phone for type, or null (what the user reads on the phone). */
	public static String smsCode(AppServer server, String phone, String type) {
		synchronized (server) {
			JSONObject codes = server.data.optJSONObject("sms_codes");
			JSONObject ofType = codes != null ? codes.optJSONObject(type) : null;
			return ofType != null ? ofType.optString(phone, null) : null;
		}
	}

	// ------------------------------------------------------------------ SMS codes, register, reset

	/** common.sp?method=sendSMSCode&phone=&type= */
	private Object sendSMSCode(AppServer.Request request) throws Exception {
		String phone = request.param("phone");
		String type = request.param("type");
		if (phone == null || !phone.matches(MOBILE)) {
			return AppServer.fail(BAD_PARAM, "invalid phone number");
		}
		boolean used = userOfPhone(phone) != null;
		if ("1".equals(type)) {
			if (!used) {
				return AppServer.fail(NO_USER, "the account does not exist");
			}
		} else if ("0".equals(type) || "3".equals(type) || "4".equals(type)) {
			if (used) {
				return AppServer.fail(PHONE_USED, "the phone number is already registered");
			}
		} else {
			return AppServer.fail(BAD_PARAM, "unknown code type: " + type);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject codes = mServer.data.getJSONObject("sms_codes");
		if (codes.optJSONObject(type) == null) {
			codes.put(type, new JSONObject());
		}
		codes.getJSONObject(type).put(phone, code);
		System.out.println("[AccountApi] SMS to " + phone + " (type " + type + "): code " + code);
		return AppServer.ok();
	}

	/** common.sp?method=userRegister, multipart phone, psw(MD5), nickname, checkcode */
	private Object register(AppServer.Request request) throws Exception {
		String phone = request.param("phone");
		String psw = request.param("psw");
		String nickname = request.param("nickname");
		if (isEmpty(phone) || isEmpty(psw) || isEmpty(nickname)) {
			return AppServer.fail(BAD_PARAM, "phone, password and nickname are needed");
		}
		if (!useCode("0", phone, request.param("checkcode"))) {
			return AppServer.fail(WRONG_CODE, "wrong verification code");
		}
		if (userOfPhone(phone) != null) {
			return AppServer.fail(PHONE_USED, "the phone number is already registered");
		}
		JSONArray users = mServer.data.getJSONArray("users");
		String userId = "u" + (users.length() + 1);
		while (mServer.find("users", "user_id", userId) != null) {
			userId = userId + "_";
		}
		users.put(new JSONObject().put("user_id", userId).put("login_name", phone).put("password_md5", psw.toLowerCase())
				.put("phone_num", phone).put("sso_id", "sso_" + userId).put("nick_name", nickname).put("real_name", "")
				.put("sex", "").put("headerImgPath", "").put("isVoipEnabled", false).put("homes", new JSONArray()));
		return AppServer.ok();
	}

	/** common.sp?method=checkSMSCode, multipart check_code, new_phone_num: the forgotten-password code */
	private Object checkSMSCode(AppServer.Request request) throws Exception {
		String phone = request.param("new_phone_num");
		if (userOfPhone(phone) == null) {
			return AppServer.fail(NO_USER, "the account does not exist");
		}
		if (!useCode("1", phone, request.param("check_code"))) {
			return AppServer.fail(WRONG_CODE, "wrong verification code");
		}
		mServer.data.getJSONObject("reset_phones").put(phone, true);
		return AppServer.ok();
	}

	/** common.sp?method=resetPassword, multipart phone_num, new_pwd(MD5): only after checkSMSCode */
	private Object resetPassword(AppServer.Request request) throws Exception {
		String phone = request.param("phone_num");
		String pwd = request.param("new_pwd");
		JSONObject user = userOfPhone(phone);
		if (user == null || mServer.data.getJSONObject("reset_phones").remove(phone) == null) {
			return AppServer.fail(WRONG_CODE, "verify the phone number first");
		}
		return setPassword(user, pwd);
	}

	// ------------------------------------------------------------------ the Me tab

	/** user.sp?method=modifyUser&modify_type=(1 real name, 2 sex, 3 nickname)&modify_val= */
	private Object modifyUser(AppServer.Request request, JSONObject user) throws Exception {
		String value = request.param("modify_val");
		String key = "1".equals(request.param("modify_type")) ? "real_name"
				: "2".equals(request.param("modify_type")) ? "sex"
				: "3".equals(request.param("modify_type")) ? "nick_name" : null;
		if (key == null) {
			return AppServer.fail(BAD_PARAM, "unknown modify_type");
		}
		if (isEmpty(value)) {
			return AppServer.fail(BAD_PARAM, "the value is empty");
		}
		user.put(key, value);
		return AppServer.ok();
	}

	/** user.sp?method=modifyPassword, multipart old_pwd(MD5), new_pwd(MD5) */
	private Object modifyPassword(AppServer.Request request, JSONObject user) throws Exception {
		if (!UserApi.matches(user, request.param("old_pwd"))) {
			return AppServer.fail(WRONG_PASSWORD, "wrong password");
		}
		return setPassword(user, request.param("new_pwd"));
	}

	/** user.sp?method=checkLoginUserPsw, multipart psw(MD5) */
	private Object checkPassword(AppServer.Request request, JSONObject user) throws Exception {
		return UserApi.matches(user, request.param("psw")) ? AppServer.ok() : AppServer.fail(WRONG_PASSWORD, "wrong password");
	}

	/** user.sp?method=changePhone, multipart new_phone_num, checkcode: the caller logs in with the new phone */
	private Object changePhone(AppServer.Request request, JSONObject user) throws Exception {
		String phone = request.param("new_phone_num");
		if (phone != null && phone.equals(user.optString("phone_num"))) {
			return AppServer.fail(PHONE_USED, "this is the current phone number");
		}
		return movePhone(user, phone, "3", request.param("checkcode"));
	}

	/**
	 * common.sp?method=bindUserCodeWithPhone, multipart userCode, phone, smsCode: the caller's
	 * account (a user code without a phone) gets the phone, and logs in with it from then on.
	 */
	private Object bindPhone(AppServer.Request request, JSONObject user) throws Exception {
		String phone = request.param("phone");
		if (!user.optString("login_name").equals(request.param("userCode"))) {
			return AppServer.fail(BAD_PARAM, "userCode is not the logged-in user");
		}
		return movePhone(user, phone, "4", request.param("smsCode"));
	}

	/** The caller logs in with phone from then on, once the SMS code of the type is right and no one has the phone */
	private Object movePhone(JSONObject user, String phone, String type, String code) throws Exception {
		if (!useCode(type, phone, code)) {
			return AppServer.fail(WRONG_CODE, "wrong verification code");
		}
		if (userOfPhone(phone) != null) {
			return AppServer.fail(PHONE_USED, "the phone number is already registered");
		}
		user.put("login_name", phone).put("phone_num", phone);
		return AppServer.ok();
	}

	/**
	 * userOrg.sp?method=changeDefaultOrg&org_id= : the home, one of the caller's, becomes the first
	 * of user.homes (the home the next login starts in); the reply lists its gates ("gates" seed).
	 */
	private Object changeDefaultOrg(AppServer.Request request, JSONObject user) throws Exception {
		String homeId = request.param("org_id");
		JSONArray homes = user.optJSONArray("homes");
		JSONArray reordered = new JSONArray().put(homeId);
		boolean found = false;
		for (int i = 0; homes != null && i < homes.length(); i++) {
			if (homes.optString(i).equals(homeId)) {
				found = true;
			} else {
				reordered.put(homes.optString(i));
			}
		}
		if (!found) {
			return AppServer.fail(BAD_PARAM, "not a home of the user");
		}
		user.put("homes", reordered);
		JSONArray gates = new JSONArray();
		for (JSONObject gate : mServer.findAll("gates", "home_id", homeId)) {
			gates.put(new JSONObject().put("gateId", gate.optString("gateId")).put("gateName", gate.optString("gateName")));
		}
		return AppServer.ok("datas", gates);
	}

	/**
	 * userOrg.sp?method=uploadUserHeader, multipart files (the picture): the caller's head image
	 * becomes the picture, at a new address each time; the reply names it ("header").
	 */
	private Object uploadHead(AppServer.Request request, JSONObject user) throws Exception {
		byte[] picture = request.files.get("files");
		if (picture == null || ImageIO.read(new ByteArrayInputStream(picture)) == null) {
			return AppServer.fail(BAD_PARAM, "the file is not a picture");
		}
		String name = user.getString("user_id") + "_" + (mHeads.size() + 1) + ".jpg";
		mHeads.put(name, picture);
		String url = "http://127.0.0.1:" + mServer.getPort() + "/head/" + name;
		user.put("headerImgPath", url);
		return AppServer.ok("header", url);
	}

	/** GET /head/&lt;name&gt; : an uploaded head image */
	private Object head(AppServer.Request request) throws Exception {
		byte[] picture = mHeads.get(request.path.substring("/head/".length()));
		return picture != null ? picture : AppServer.fail(BAD_PARAM, "no such picture");
	}

	/** common.sp?method=callback&advise= : the caller's feedback is kept in "advices" */
	private Object advice(AppServer.Request request, JSONObject user) throws Exception {
		String advise = request.param("advise");
		if (isEmpty(advise)) {
			return AppServer.fail(BAD_PARAM, "the feedback is empty");
		}
		mServer.data.getJSONArray("advices").put(new JSONObject().put("user_id", user.getString("user_id"))
				.put("advise", advise).put("time", System.currentTimeMillis()));
		return AppServer.ok();
	}

	// ------------------------------------------------------------------ helpers

	/** The user whose login name or phone is phone, or null */
	private JSONObject userOfPhone(String phone) {
		if (isEmpty(phone)) {
			return null;
		}
		JSONObject user = mServer.find("users", "login_name", phone);
		return user != null ? user : mServer.find("users", "phone_num", phone);
	}

	/** true when code is the one issued to phone for type; the code is then used up */
	private boolean useCode(String type, String phone, String code) throws Exception {
		JSONObject ofType = mServer.data.getJSONObject("sms_codes").optJSONObject(type);
		if (ofType == null || isEmpty(phone) || isEmpty(code) || !code.equals(ofType.optString(phone, null))) {
			return false;
		}
		ofType.remove(phone);
		return true;
	}

	/** The new password (MD5 hex) becomes the user's; refused when empty */
	private static JSONObject setPassword(JSONObject user, String md5) throws Exception {
		if (isEmpty(md5)) {
			return AppServer.fail(BAD_PARAM, "no new password");
		}
		user.remove("password");
		user.put("password_md5", md5.toLowerCase());
		return AppServer.ok();
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
