/*
 * Backs a list of group rows, each showing name, introduction, avatar and either an "added" label
 * or a join button. getView reuses rows through a ViewHolder kept in the view tag and hands
 * binding to refreshItem, which also starts an asynchronous avatar load. Pressing join starts a
 * chain of TIMGroupManager calls. addGroup applies to join; when a login entity is present,
 * modifyGroupMemberInfoSetNameCard then sets the member's name card and modifyGroupCustomInfo
 * stores the avatar path. After that the row's entity is marked added and the list is redrawn,
 * while a wait indicator on the hosting SuperActivity stays up from the join request to the end of
 * the chain or an error.
 */
package com.evtetec.smarthome.im.adapter;

import android.assist.Assert;
import android.content.Context;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.context.SuperActivity;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.IMConstants;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.im.entity.GroupEntity;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;
import com.smarthome.common.entity.LoginEntity;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 群组列表适配器
 *
 */
public class GroupListAdapter extends BaseAdapter {
	private static final String TAG = "GroupListAdapter";
	private List<GroupEntity> groupLists;
	/**
	 * Host used to show and hide the wait indicator; the constructor casts the given Context, so
	 * it must be a SuperActivity or a ClassCastException is thrown.
	 */
	private SuperActivity activity;
	private DrawablePullover drawablePullover;
	/**
	 * Current user; when null, a successful join skips the name-card and custom-info steps and
	 * finishes at once.
	 */
	private LoginEntity loginEntity;

	public GroupListAdapter(Context context, List<GroupEntity> groupLists,
	        LoginEntity loginEntity) {
		this.groupLists = groupLists;
		this.activity = (SuperActivity) context;
		this.drawablePullover = new DrawablePullover();
		this.loginEntity = loginEntity;
	}

	@Override
	public int getCount() {
		// When Assert.notEmpty rejects the list, the adapter reports no rows rather than reading
		// it.
		return Assert.notEmpty(groupLists) ? groupLists.size() : 0;
	}

	@Override
	public GroupEntity getItem(int position) {
		// Returns null in the same case, which refreshItem treats as nothing to bind.
		return Assert.notEmpty(groupLists) ? groupLists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			view = E.inflate(R.layout.item_im_group);
		}
		// A freshly inflated view has no tag, so the holder is built once per view and later binds
		// take it back from the tag.
		if (view.getTag() == null) {
			holder = new ViewHolder();
			holder.groupName = (TextView) view.findViewById(R.id.tv_group_name);
			holder.groupIntroc = (TextView) view
			        .findViewById(R.id.tv_group_introc);
			holder.avatar = (RoundedImageView) view
			        .findViewById(R.id.iv_group_avatar);
			holder.groupAdd = (ImageButton) view.findViewById(R.id.ib_add);
			holder.added = (TextView) view.findViewById(R.id.tv_added);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 找到需要刷新的item
		GroupEntity entity = getItem(position);
		final ViewHolder fHolder = holder;
		// Binding lives in the public refreshItem, so it can also be called directly with a row's
		// holder.
		refreshItem(position, entity, fHolder);
		return view;
	}

	public static class ViewHolder {
		public TextView groupName;
		public TextView groupIntroc;
		public RoundedImageView avatar;
		public ImageButton groupAdd;
		public TextView added;

		@Override
		public String toString() {
			StringBuilder out = new StringBuilder(
			        "ViewHolder: ");
			if (this.groupName != null) {
				out.append(this.groupName.getText().toString());
			}
			return out.toString();
		}
	}

	/**
	 * Fills one row's holder from the entity; a null entity leaves the views untouched, including
	 * any content from the row the view last showed.
	 */
	public void refreshItem(final int position, final GroupEntity entity,
	        final ViewHolder fHolder) {
		if (entity != null) {
			fHolder.groupName.setText(Assert.notEmpty(entity.getGroupName()) ? entity
			        .getGroupName() : "");
			fHolder.groupIntroc
			        .setText(Assert.notEmpty(entity.getGroupIntroc()) ? entity
			                .getGroupIntroc() : "");
			// Example: an entity already added shows the label and hides the button; otherwise the
			// button is shown and its click listener, replaced on each bind, joins with this row's
			// position, id and name.
			if (entity.isAdded()) {
				fHolder.added.setVisibility(View.VISIBLE);
				fHolder.groupAdd.setVisibility(View.GONE);
			} else {
				fHolder.added.setVisibility(View.GONE);
				fHolder.groupAdd.setVisibility(View.VISIBLE);
				fHolder.groupAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addGroup(position, entity.getGroupId(),
						        entity.getGroupName());
					}
				});
			}
			// The avatar view is tagged with the entity so the load callback can tell whether the
			// view still belongs to this row after recycling.
			fHolder.avatar.setTag(entity);
			if (Assert.notEmpty(entity.getGroupAvatarUrl())) {
				// The placeholder is set first so a recycled view does not keep the previous row's
				// image while the download runs or after it fails, since onError does nothing.
				fHolder.avatar.setImageResource(R.drawable.icon_group_portrait);
				drawablePullover
				        .pullDrawable(null, IMProxy.getInstance().decodeFaceUrl(entity
				                .getGroupAvatarUrl()),
				                R.drawable.icon_group_portrait,
				                new Pullover.OnPullListener<Drawable>() {
					                @Override
					                public void onError(int errorCode,
					                        String message) {
					                }

					                @Override
					                public void onPulled(int position,
					                        Drawable data, String url) {
						                // The identity check on the tag drops results that arrive
						                // after the view was rebound to another entity.
						                if (data != null && fHolder.avatar.getTag() == entity) {
							                fHolder.avatar.setImageDrawable(data);
						                }
					                }

				                });
			} else {
				fHolder.avatar.setImageResource(R.drawable.icon_group_portrait);
			}
		}
	}

	/**
	 * Starts the join chain for the row at position; the position is carried through the callbacks
	 * and used at the end to mark that row's entity as added.
	 */
	private void addGroup(final int position, final String groupId,
	        final String groupName) {
		if (activity != null) {
			activity.showWaitting();
		}
		// The request message is the label_request_add_group string formatted with the group name.
		TIMGroupManager.getInstance().applyJoinGroup(groupId,
		        E.getString(R.string.label_request_add_group, groupName),
		        new TIMCallBack() {
			        @Override
			        public void onError(int errorCode, String errorMsg) {
				        Log.e(TAG, "apply join group failed , errorCode="
				                + errorCode + " , errorMsg" + errorMsg);
				        if (activity != null) {
					        activity.hideWaitting();
				        }
				        // Codes ERR_ADD_GROUP_UNADDABLE, ERR_ADD_GROUP_ALREADY_MEMBER and
				        // ERR_ADD_GROUP_ALREADY_FULL_MEMBER each get their own message. Any other code
				        // gets the generic failure toast.
				        switch (errorCode) {
					        case IMConstants.ERR_ADD_GROUP_UNADDABLE:
						        ToastConsole.show(R.string.toast_group_unaddable);
						        break;
					        case IMConstants.ERR_ADD_GROUP_ALREADY_MEMBER:
						        ToastConsole
						                .show(R.string.toast_already_group_member);
						        break;
					        case IMConstants.ERR_ADD_GROUP_ALREADY_FULL_MEMBER:
						        ToastConsole
						                .show(R.string.toast_already_group_member_full);
						        break;
					        default:
						        ToastConsole
						                .show(R.string.toast_add_group_error);
						        break;
				        }
			        }

			        @Override
			        public void onSuccess() {
				        Log.e(TAG, "apply join group succ");
				        // With a login entity the wait indicator stays up here, and the toast,
				        // marking and hiding happen at the end of modifyGroupCustomInfo instead.
				        if (loginEntity != null) {
					        modifyGroupMemberInfoSetNameCard(groupId, position);
				        } else {
					        ToastConsole.show(R.string.toast_add_group_succ);
					        getItem(position).setAdded(true);
					        notifyDataSetChanged();
					        if (activity != null) {
						        activity.hideWaitting();
					        }
				        }
			        }
		        });
	}

	private void modifyGroupMemberInfoSetNameCard(final String groupId,
	        final int position) {
		// Sets the user's name card in the group, keyed by login name, to the display name IMProxy
		// builds from user id and nickname. The next step runs whether this call fails or
		// succeeds, so a name-card error does not stop the join from being shown as done.
		TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(
		        groupId, loginEntity.getLoginName(),
		        IMProxy.getInstance().getDisplayUserName(
		                loginEntity.getUserId(), loginEntity.getNickName()),
		        new TIMCallBack() {

			        @Override
			        public void onError(int arg0, String arg1) {
				        modifyGroupCustomInfo(groupId, position);
			        }

			        @Override
			        public void onSuccess() {
				        modifyGroupCustomInfo(groupId, position);
			        }
		        });
	}

	private void modifyGroupCustomInfo(String groupId, final int position) {
		// Stores the header image path under the custom key "avatar" as UTF-8 bytes, or an empty
		// byte array when the path is empty. Both callbacks end the same way, so the join is
		// reported as successful even if this update fails.
		TIMGroupManager.getInstance().modifyGroupMemberInfoSetCustomInfo(
		        groupId, loginEntity.getLoginName(), "avatar",
		        Assert.notEmpty(loginEntity.getHeaderImgPath()) ? loginEntity
		                .getHeaderImgPath().getBytes(Charset.forName("utf-8"))
		                : new byte[0], new TIMCallBack() {

			        @Override
			        public void onError(int i, String s) {
				        ToastConsole.show(R.string.toast_add_group_succ);
				        // Marking the entity and calling notifyDataSetChanged redraws the row with
				        // the added label in place of the join button.
				        getItem(position).setAdded(true);
				        notifyDataSetChanged();
				        if (activity != null) {
					        activity.hideWaitting();
				        }
			        }

			        @Override
			        public void onSuccess() {
				        ToastConsole.show(R.string.toast_add_group_succ);
				        getItem(position).setAdded(true);
				        notifyDataSetChanged();
				        if (activity != null) {
					        activity.hideWaitting();
				        }
			        }
		        });
	}
}
