/*
 * Lists groups as forwarding targets, each row with name, avatar and a checkbox shown only in
 * multi-select mode. notifyDataSetInvalidated(boolean) switches that mode and forces a rebind,
 * while getView reuses rows through a ViewHolder and refreshItem binds one row. Checking a box
 * sets the entity's check flag and adds or removes its group id in checkGroupIds. getCheckGroupIds
 * hands that set to callers as the live set.
 */
package com.evtetec.smarthome.im.adapter;

import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.im.entity.GroupEntity;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;

import java.util.HashSet;
import java.util.List;

/**
 * 群组转发适配器
 *
 */
public class GroupTransmitAdapter extends BaseAdapter {
	private static final String TAG = "GroupListAdapter";
	private List<GroupEntity> groupLists;
	private DrawablePullover drawablePullover;
	/**
	 * False until notifyDataSetInvalidated(true) is called.
	 */
	private boolean isMultiSel = false;
	/**
	 * Ids of the groups the user has checked; being a set, checking the same group twice keeps one
	 * entry.
	 */
	HashSet<String> checkGroupIds = new HashSet<String>();

	public GroupTransmitAdapter(Context context, List<GroupEntity> groupLists) {
		this.groupLists = groupLists;
		this.drawablePullover = new DrawablePullover();
	}

	/**
	 * The mode is set before the invalidation so every row rebinds with the new checkbox
	 * visibility.
	 */
	public void notifyDataSetInvalidated(boolean isMultiSel) {
		this.isMultiSel = isMultiSel;
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// When Assert.notEmpty rejects the list, no rows are shown and getItem returns null, which
		// refreshItem skips.
		return Assert.notEmpty(groupLists) ? groupLists.size() : 0;
	}

	@Override
	public GroupEntity getItem(int position) {
		return Assert.notEmpty(groupLists) ? groupLists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = E.inflate(R.layout.item_transmit_message);
			holder = new ViewHolder();
			holder.groupName = (TextView) convertView
			        .findViewById(R.id.tv_group_name);
			holder.avatar = (RoundedImageView) convertView
			        .findViewById(R.id.iv_group_avatar);
			holder.select = (CheckBox) convertView.findViewById(R.id.cb_pic_org);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 找到需要刷新的item
		GroupEntity entity = getItem(position);
		final ViewHolder fHolder = holder;
		refreshItem(position, entity, fHolder);
		return convertView;
	}

	public static class ViewHolder {
		public TextView groupName;
		public RoundedImageView avatar;
		public CheckBox select;
	}

	public void refreshItem(final int position, final GroupEntity entity,
	        final ViewHolder fHolder) {
		if (entity != null) {
			fHolder.groupName.setText(Assert.notEmpty(entity.getGroupName()) ? entity
			        .getGroupName() : "");
			// Hidden checkboxes keep their state and listener, so selections made earlier survive
			// leaving multi-select mode.
			fHolder.select.setVisibility(isMultiSel ? View.VISIBLE
			        : View.GONE);
			// 复用的View上旧的监听器属于其他item，先解除再设置选中状态
			fHolder.select.setOnCheckedChangeListener(null);
			// With no listener attached, restoring the entity's saved state here does not touch
			// checkGroupIds.
			fHolder.select.setChecked(entity.isCheck());
			fHolder.select
			        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				        @Override
				        public void onCheckedChanged(CompoundButton buttonView,
				                boolean isChecked) {
					        entity.setCheck(isChecked);
					        if (isChecked) {
						        // Ids enter the set only through the user toggling a bound
						        // checkbox; setting an entity's check flag elsewhere does not add
						        // its id.
						        checkGroupIds.add(entity.getGroupId());
					        } else {
						        checkGroupIds.remove(entity.getGroupId());
					        }
				        }
			        });
			if (Assert.notEmpty(entity.getGroupAvatarUrl())) {
				final String faceUrl = IMProxy.getInstance().decodeFaceUrl(entity
				        .getGroupAvatarUrl());
				// The tag holds the decoded address so the callback can check that the view still
				// wants it; the else branch clears it to null so a pending load for the previous
				// group is discarded.
				fHolder.avatar.setTag(faceUrl);
				drawablePullover
				        .pullDrawable(null, faceUrl,
				                R.drawable.icon_group_portrait,
				                new Pullover.OnPullListener<Drawable>() {
					                @Override
					                public void onError(int errorCode,
					                        String message) {
					                }

					                @Override
					                public void onPulled(int position,
					                        Drawable data, String url) {
						                // Example: a view reused from group A with address a for
						                // group B with address b gets tag b, so A's result fails
						                // equals and B's image is kept.
						                if (data != null && faceUrl != null
						                        && faceUrl.equals(fHolder.avatar.getTag())) {
							                fHolder.avatar.setImageDrawable(data);
						                }
					                }

				                });
			} else {
				fHolder.avatar.setTag(null);
				fHolder.avatar.setImageResource(R.drawable.icon_group_portrait);
			}
		}
	}

	/**
	 * Returns the adapter's own set, not a copy, so later checks and unchecks show in it and
	 * changes made by the caller affect the adapter.
	 */
	public HashSet<String> getCheckGroupIds() {
		return checkGroupIds;
	}
}
