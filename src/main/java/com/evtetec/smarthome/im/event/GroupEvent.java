/*
 * Sets which group and group-member fields the IM SDK fetches, with custom tags for each. It then
 * listens for group tip events and posts each one to the app's event bus. There is one eagerly
 * created instance, and init registers that instance as the SDK's group listener, so no tips
 * arrive until init runs.
 */
package com.evtetec.smarthome.im.event;

import android.bus.EventBusUtils;
import android.util.Log;

import com.tencent.TIMGroupEventListener;
import com.tencent.TIMGroupSettings;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组消息
 */

public class GroupEvent implements TIMGroupEventListener {

	private GroupEvent() {
	}

	public static GroupEvent getInstance() {
		return instance;
	}

	/**
	 * Created during class initialization, so getInstance never returns null even though this
	 * field is declared below it.
	 */
	private static GroupEvent instance = new GroupEvent();

	public void init() {
		TIMGroupSettings groupSettings = new TIMGroupSettings();
		TIMGroupSettings.Options groupOpt = groupSettings.new Options();
		long groupFlags = 0;
		//设置群资料选项
		groupFlags |= 0xff51L;
		// groupFlags starts at 0, so the OR simply sets the fixed mask, which is passed unchanged
		// to the group-info options.
		groupOpt.setFlags(groupFlags);

		//设置群自定义信息Tag
		List<String> customTag = new ArrayList<>();
		// The custom group tags are requested alongside the flag mask.
		customTag.add("gardenId");
		customTag.add("hot");
		groupOpt.setCustomTags(customTag);
		groupSettings.setGroupInfoOptions(groupOpt);

		//添加群成员资料选项
		TIMGroupSettings.Options groupMemberOpt = groupSettings.new Options();
		long groupMemberFlags = 0;
		//设置群成员资料选项
		groupMemberFlags |= 0x38L;
		// The member options get their own fixed mask, built the same way from 0.
		groupMemberOpt.setFlags(groupMemberFlags);
		List<String> customGroupMemberTag = new ArrayList<>();
		customGroupMemberTag.add("avatar");
		groupMemberOpt.setCustomTags(customGroupMemberTag);
		groupSettings.setMemberInfoOptions(groupMemberOpt);

		// Neither options object takes effect until this call. The listener is registered only
		// after settings and storage are in place.
		TIMManager.getInstance().initGroupSettings(groupSettings);
		TIMManager.getInstance().enableGroupInfoStorage(true);

		TIMManager.getInstance().setGroupEventListener(this);
	}

	private final String TAG = "GroupEvent";

	@Override
	public void onGroupTipsEvent(TIMGroupTipsElem timGroupTipsElem) {
		Log.d(TAG, "receive group tips");
		// Posts the raw SDK element, so bus subscribers must take TIMGroupTipsElem.
		EventBusUtils.post(timGroupTipsElem);
	}
}
