/*
 * Shows group members as rows of name card and avatar. getView inflates a view and builds its
 * ViewHolder only when no view is offered for reuse. On each bind it asks IMProxy for the member's
 * name card and avatar address from the member and user profiles. loadFace sets a placeholder for
 * an empty address, or else starts an asynchronous download whose result is applied only if the
 * view still waits for that same address.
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
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.im.bean.GroupMemberInfo;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员adapter
 *
 */
public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as is; getCount and getItem read it directly, so it must not be
	 * null.
	 */
	private ArrayList<GroupMemberInfo> listMemeber;
	private LayoutInflater inflater;
	private DrawablePullover drawablePullover;
	List<String> list;

	public GroupMemberAdapter(Context context,
	        ArrayList<GroupMemberInfo> mListMember) {
		listMemeber = mListMember;
		inflater = LayoutInflater.from(context);
		drawablePullover = new DrawablePullover();
	}

	@Override
	public int getCount() {
		return listMemeber.size();
	}

	@Override
	public Object getItem(int position) {
		return listMemeber.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_im_group_member, null);
			holder = new ViewHolder();
			holder.avatar = (RoundedImageView) convertView
			        .findViewById(R.id.iv_avatar);
			holder.memberName = (TextView) convertView
			        .findViewById(R.id.tv_member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are bound by position straight from the list, so the list and this adapter must
		// change together.
		GroupMemberInfo memberInfo = listMemeber.get(position);
		holder.memberName.setText(IMProxy.getGroupMemberNameCard(
		        memberInfo.getMemberProfile(), memberInfo.getUserProfile()));
		loadFace(IMProxy.getGroupMemberAvatar(memberInfo.getMemberProfile(),
		        memberInfo.getUserProfile()), holder.avatar);
		return convertView;
	}

	private void loadFace(final String faceUrl, final ImageView ivHead) {
		// The tag records the address this view now wants; a recycled view gets its new tag before
		// any older download can finish.
		ivHead.setTag(faceUrl);
		if (Assert.isEmpty(faceUrl)) {
			ivHead.setImageResource(R.drawable.icon_user_portrait);
		} else {
			drawablePullover.pullDrawable(null, IMProxy.getInstance().decodeFaceUrl(faceUrl),
			        R.drawable.icon_user_portrait,
			        new Pullover.OnPullListener<Drawable>() {

				        @Override
				        public void onError(int errorCode, String message) {
				        }

				        @Override
				        public void onPulled(int position, Drawable data,
				                String url) {
					        // Example: a view bound to member A and then rebound to member B holds
					        // B's address, so A's late result fails equals and is dropped.
					        if (data != null && faceUrl.equals(ivHead.getTag())) {
						        ivHead.setImageDrawable(data);
					        }
				        }
			        });
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView memberName;
	}

}
