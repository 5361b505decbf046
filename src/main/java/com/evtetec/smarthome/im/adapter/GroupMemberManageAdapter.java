/*
 * Lists members for the group-management screen, each row showing the member's name card and
 * avatar. The constructor takes the member list and group id, casts the context to
 * GroupMemberManageActivity and looks up the cached joined-group info through IMProxy. When the
 * cache has it, the user's own info in that group is kept as well. getView reuses rows through a
 * ViewHolder in the view tag, and loadFace fetches each avatar asynchronously, applying it only
 * while the view still waits for that address.
 */
package com.evtetec.smarthome.im.adapter;

import android.assist.Assert;
import android.content.Context;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.GroupMemberManageActivity;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.im.bean.GroupMemberInfo;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;
import com.tencent.TIMGroupBasicSelfInfo;
import com.tencent.TIMGroupCacheInfo;

import java.util.List;

/**
 * 群成员管理adapter
 *
 */
public class GroupMemberManageAdapter extends BaseAdapter {
	private static final String TAG = GroupMemberManageAdapter.class
	        .getSimpleName();
	private List<GroupMemberInfo> listMember;
	/**
	 * Set by a cast in the constructor, so any Context that is not a GroupMemberManageActivity
	 * throws ClassCastException.
	 */
	private GroupMemberManageActivity activity;
	private LayoutInflater inflater;
	private DrawablePullover drawablePullover;
	/**
	 * Result of the cache lookup for mStrGroupID; it may be null, and then mGroupBasicSelfInfo
	 * stays null too.
	 */
	private TIMGroupCacheInfo mGroupCacheInfo;
	private String mStrGroupID;
	private TIMGroupBasicSelfInfo mGroupBasicSelfInfo;

	/**
	 * 构造函数
	 * 
	 * @param list
	 *            缓存群成员列表
	 */
	public GroupMemberManageAdapter(Context context, String groupID,
	        List<GroupMemberInfo> list) {
		// The list passed in is stored, not copied, and getCount reads it directly, so it must not
		// be null.
		listMember = list;
		mStrGroupID = groupID;
		activity = (GroupMemberManageActivity) context;
		inflater = LayoutInflater.from(context);
		drawablePullover = new DrawablePullover();

		// Done once at construction, so later changes to the cache are not picked up by this
		// adapter.
		mGroupCacheInfo = IMProxy.getInstance().getJoinGroupInfo(mStrGroupID);
		if (null != mGroupCacheInfo) {
			mGroupBasicSelfInfo = mGroupCacheInfo.getSelfInfo();
		}
	}

	/**
	 * 取成员数量
	 */
	@Override
	public int getCount() {
		return listMember.size();
	}

	/**
	 * 取指定位置Item
	 */
	@Override
	public Object getItem(int position) {
		return listMember.get(position);
	}

	/**
	 * 取指定位置Item的Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 取指定位置Item对应的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 找到指定item的资源
			convertView = inflater.inflate(R.layout.item_im_member_manage, null);
			holder = new ViewHolder();
			holder.memberName = (TextView) convertView
			        .findViewById(R.id.member_name);
			holder.avatar = (RoundedImageView) convertView
			        .findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and avatar both come from IMProxy, combining the member's group profile with the
		// user's profile.
		GroupMemberInfo memberInfo = listMember.get(position);
		holder.memberName.setText(IMProxy.getGroupMemberNameCard(
		        memberInfo.getMemberProfile(), memberInfo.getUserProfile()));
		loadFace(IMProxy.getGroupMemberAvatar(memberInfo.getMemberProfile(),
		        memberInfo.getUserProfile()), holder.avatar);
		return convertView;
	}

	private void loadFace(String url, final ImageView ivHead) {
		// Captured in a final local so the callback compares against the address it requested, not
		// its own url parameter.
		final String requestUrl = url;
		// Tagging before the empty check means a view switched to a member without an avatar also
		// drops any pending result for its old address.
		ivHead.setTag(requestUrl);
		if (Assert.isEmpty(url)) {
			ivHead.setImageResource(R.drawable.icon_user_portrait);
		} else {
			drawablePullover.pullDrawable(null, IMProxy.getInstance().decodeFaceUrl(url),
			        R.drawable.icon_user_portrait,
			        new Pullover.OnPullListener<Drawable>() {

				        @Override
				        public void onError(int errorCode, String message) {
				        }

				        @Override
				        public void onPulled(int position, Drawable data,
				                String url) {
					        // A late result for an address the view no longer holds is ignored, so
					        // recycled rows keep the right face.
					        if (data != null && requestUrl.equals(ivHead.getTag())) {
						        ivHead.setImageDrawable(data);
					        }
				        }
			        });
		}
	}

	/**
	 * 持有者类
	 */
	private static class ViewHolder {
		RoundedImageView avatar;
		TextView memberName;
	}
}
