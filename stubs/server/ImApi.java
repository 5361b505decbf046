package server;

import com.tencent.IMLocalServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app server's IM endpoints: the banner ads and the community notice of the IM tab (its help page
 * is WebApi's). The residents' IM groups of the seed (imGroups: members, first messages) are created in
 * the IM cloud stand-in (com.tencent.IMLocalServer) when the server starts.
 */
final class ImApi {

	private ImApi() {
	}

	static void install(AppServer server) throws Exception {
		seedGroups(server.data.optJSONArray("imGroups"));
		// 广告: 住宅(orgId)的轮播图
		server.register("common.sp", "getAds", request -> {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : server.findAll("ads", "orgId", request.param("orgId"))) {
				ads.put(new JSONObject().put("img", ad.optString("img")).put("intro", ad.optString("intro"))
						.put("url", ad.optString("url")));
			}
			return AppServer.ok("datas", ads);
		});
		// 社区通知: 小区(orgId)最新的一条
		server.register("common.sp", "getNotice", request -> {
			JSONObject notice = null;
			for (JSONObject item : server.findAll("notices", "orgId", request.param("orgId"))) {
				notice = item;
			}
			if (notice == null) {
				return AppServer.fail(1, "no notice");
			}
			return AppServer.ok("noticeId", notice.optString("noticeId"), "title", notice.optString("title"),
					"content", notice.optString("content"), "creatDate", notice.optString("creatDate"),
					"url", notice.optString("url"));
		});
	}

	/** Creates each seeded group anew in the IM cloud, adds its members and sends its first messages. */
	private static void seedGroups(JSONArray groups) {
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			String id = group.optString("groupId");
			IMLocalServer.deleteGroup(id);
			IMLocalServer.createGroup(id, group.optString("type", "Public"), group.optString("name"),
					group.optString("owner"), group.optInt("maxMembers"));
			IMLocalServer.setGroupInfo(id, null, group.optString("introduction"), group.optString("notification"), null);
			JSONArray members = group.optJSONArray("members");
			for (int m = 0; members != null && m < members.length(); m++) {
				IMLocalServer.addGroupMember(id, members.optString(m));
			}
			JSONArray messages = group.optJSONArray("messages");
			for (int m = 0; messages != null && m < messages.length(); m++) {
				JSONObject message = messages.optJSONObject(m);
				TIMTextElem text = new TIMTextElem();
				text.setText(message.optString("text"));
				TIMMessage msg = new TIMMessage();
				msg.addElement(text);
				IMLocalServer.sendMessage(message.optString("sender"), TIMConversationType.Group, id, msg);
			}
		}
	}
}
