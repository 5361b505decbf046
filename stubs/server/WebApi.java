package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The app server's web endpoints: the Discovery tab's mall page and module lists, the Community
 * tab's notices and menu, the web pages themselves (/web/, and the IM tab's help page /im/), the JS
 * bridge's image upload and file download, the WeChat pay order server the app's example address
 * stands for (app_config wxpay_host), and the APK downloads (/download/) the version check names.
 *
 * <p>Seed (stubs/server/data.json): "malls" [{residentId, mall}], "communities" [{residentId, flag,
 * url, notices[{title, detail, icon, url, date, isNew}], menus[{title, icon, count, url}]}],
 * "modules" {mall[], community[]} ({code, name, icon, url}). A home's residentId comes from "homes".
 * Images (/image/): a plain square PNG each. Pages: stubs/server/web/&lt;name&gt; when that file exists, else a plain page titled by its name.
 */
final class WebApi {

	private static final String WEB_DIR = "stubs/server/web/";
	/** Files the pages uploaded (name → bytes); the download path serves them back */
	private final Map<String, byte[]> mUploads = new LinkedHashMap<>();
	private final AppServer mServer;
	private int mUploadCount;

	private WebApi(AppServer server) {
		mServer = server;
	}

	static void install(AppServer server) {
		WebApi api = new WebApi(server);
		// 发现: 商城地址 (common.sp: 用户码登录, org.sp: 手机号登录)
		server.register("common.sp", "getMallUrlByHome", api::mall);
		server.register("org.sp", "getMallUrlByHome", UserApi.loggedIn(server, (request, user) -> api.mall(request)));
		server.register("org.sp", "getDiscoveryInfoList", UserApi.loggedIn(server, api::modules));
		server.register("org.sp", "getPersonalModuleList", UserApi.loggedIn(server, api::modules));
		// 社区: 公告 (或整页网页) 和菜单
		server.register("common.sp", "getCommunityNotifData", api::notices);
		server.register("org.sp", "getCommunityNotifData", UserApi.loggedIn(server, (request, user) -> api.notices(request)));
		server.register("org.sp", "getCommunityMenuData", UserApi.loggedIn(server, api::menus));
		server.registerPath("/web/upload", api::upload);
		server.registerPath("/web/files/", api::file);
		server.registerPath("/web/", api::page);
		// the IM tab's help page
		server.registerPath("/im/", api::page);
		server.registerPath("/download/", api::apk);
		server.registerPath("/image/", api::image);
		server.registerPath("/pub_v2/app/app_pay.php", api::wxpayOrder);
	}

	/** The residentId of a home (a home id of "homes"), or the id itself when it is a resident's */
	private String residentOf(String id) {
		JSONObject home = mServer.find("homes", "home_id", id);
		return home != null ? home.optString("residentId") : id;
	}

	/** The first home's resident of the logged-in user, or null */
	private String residentOfUser(JSONObject user) {
		JSONObject home = UserApi.homes(mServer, user).optJSONObject(0);
		return home != null ? home.optString("residentId") : null;
	}

	/** ?method=getMallUrlByHome&gardenId= : {mall, url}; an empty mall when the resident has none */
	private Object mall(AppServer.Request request) throws Exception {
		String gardenId = request.param("gardenId");
		if (gardenId == null || gardenId.isEmpty()) {
			return AppServer.fail(UserApi.BAD_PARAM, "gardenId missing");
		}
		JSONObject mall = mServer.find("malls", "residentId", residentOf(gardenId));
		String url = mall != null ? mall.optString("mall") : "";
		return AppServer.ok("mall", url, "url", url);
	}

	/** org.sp?method=getDiscoveryInfoList / getPersonalModuleList: {mall[], community[]} */
	private Object modules(AppServer.Request request, JSONObject user) throws Exception {
		JSONObject modules = mServer.data.optJSONObject("modules");
		return AppServer.ok("mall", modules != null ? modules.optJSONArray("mall") : new JSONArray(),
				"community", modules != null ? modules.optJSONArray("community") : new JSONArray());
	}

	/** ?method=getCommunityNotifData&homeID= : {flag, url, datas[]} of the home's resident */
	private Object notices(AppServer.Request request) throws Exception {
		JSONObject community = mServer.find("communities", "residentId", residentOf(request.param("homeID")));
		if (community == null) {
			return AppServer.fail(UserApi.BAD_PARAM, "no such home: " + request.param("homeID"));
		}
		return AppServer.ok("flag", community.optInt("flag"), "url", community.optString("url"),
				"datas", community.optJSONArray("notices") != null ? community.optJSONArray("notices") : new JSONArray());
	}

	/** org.sp?method=getCommunityMenuData : the menu of the caller's resident */
	private Object menus(AppServer.Request request, JSONObject user) throws Exception {
		JSONObject community = mServer.find("communities", "residentId", residentOfUser(user));
		JSONArray menus = community != null ? community.optJSONArray("menus") : null;
		return AppServer.ok("datas", menus != null ? menus : new JSONArray());
	}

	/** /web/&lt;name&gt;, /im/&lt;name&gt; : the page file, or a plain page titled by its name */
	private Object page(AppServer.Request request) throws Exception {
		String name = request.path.substring(request.path.indexOf('/', 1) + 1);
		File file = new File(WEB_DIR + name);
		if (!name.isEmpty() && !name.contains("..") && file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		return ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** POST /web/upload?token= multipart files : stores the file, answers its download address */
	private Object upload(AppServer.Request request) throws Exception {
		byte[] bytes = request.files.get("files");
		if (bytes == null || bytes.length == 0) {
			return AppServer.fail(UserApi.BAD_PARAM, "no file");
		}
		String name = "upload_" + (++mUploadCount) + ".jpg";
		mUploads.put(name, bytes);
		return AppServer.ok("url", "http://127.0.0.1:" + mServer.getPort() + "/web/files/" + name, "size", bytes.length);
	}

	/** GET /web/files/&lt;name&gt; : an uploaded file */
	private Object file(AppServer.Request request) throws Exception {
		byte[] bytes = mUploads.get(request.path.substring("/web/files/".length()));
		return bytes != null ? bytes : AppServer.fail(UserApi.BAD_PARAM, "no such file");
	}

	/** GET /image/&lt;name&gt; : a plain square PNG, its colour from the name (icons, ads, pictures) */
	private Object image(AppServer.Request request) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = request.path.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** GET /download/&lt;name&gt;.apk : the package of the published version (app_version.verCode) */
	private Object apk(AppServer.Request request) throws Exception {
		JSONObject version = mServer.data.optJSONObject("app_version");
		if (version == null || !version.optString("url").endsWith(request.path)) {
			return AppServer.fail(UserApi.BAD_PARAM, "no such package");
		}
		return ("APK " + request.path + " version " + version.optString("verCode")).getBytes(StandardCharsets.UTF_8);
	}

	/** The WeChat pay order server: no merchant account is set up here, so every order is refused */
	private Object wxpayOrder(AppServer.Request request) throws Exception {
		return new JSONObject().put("retcode", -1).put("retmsg", "merchant not set up, plat=" + request.param("plat"));
	}
}
