/*
 * Lets the user forward one IM message element to one or more of their joined groups.
 * onPrepareData takes the element from ChatNewActivity.currTransmitElem, the session login and the
 * source group ID, and onPrepareView wires the list and navigation bar, then loads the groups
 * through IMProxy into mGroupList. A tap on a group asks for confirmation in a dialog and sends to
 * that group. The right button first turns on multi-select, and a second press sends to every
 * checked group on a pool thread that waits on a latch. On success either path returns RESULT_OK
 * with isSucc and isIncludeSelf and finishes; on failure a toast is built from the error code.
 */
package com.evtetec.smarthome.im;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.content.Intent;
import android.extend.view.module.ToastConsole;
import android.log.Log;
import android.network.NetState;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.adapter.GroupTransmitAdapter;
import com.evtetec.smarthome.im.entity.GroupEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.SuperForegroundActivity;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.SendMessageWrapperDialog;
import com.smarthome.common.entity.LoginEntity;
import com.smarthome.common.entity.UserHomeEntity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TransmitMessageActivity extends SuperForegroundActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static String TAG = "TransmitMessageActivity";
	@FindView(R.id.lv_groups)
	ListView            lvGroups;

	@FindView(R.id.navigation_bar)
	NavigationBar               mNavigationBar;
	GroupTransmitAdapter mGroupListAdapter;
	/**
	 * Backing list held by the adapter; refreshGroupList refills it in place, so the adapter's
	 * reference stays valid.
	 */
	ArrayList<GroupEntity>              mGroupList = new ArrayList<>();
	LoginEntity                  mLoginEntity;
	/**
	 * False until the first right-button press; the shown code never sets it back to false.
	 */
	boolean isMultiSel = false;
	/**
	 * Element to forward; each send wraps it in a new TIMMessage.
	 */
	TIMElem elem;

	/**
	 * Set to true by a success callback when the target group equals fromeGroupId, and returned to
	 * the caller as isIncludeSelf.
	 */
	boolean isIncludeSelf = false;
	SendMessageWrapperDialog dialog;
	/**
	 * Rebuilt on each load; the multi-send failure path also searches it for the failed group's
	 * name.
	 */
	ArrayList<GroupEntity> groupList;
	String fromeGroupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_im_message_transmit);
	}
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		mGroupListAdapter = new GroupTransmitAdapter(this, mGroupList);
		lvGroups.setAdapter(mGroupListAdapter);
		mNavigationBar.setLeftLabel(R.string.title_select);
		mNavigationBar.setLeftIcon(R.drawable.nav_triangle_l);
		mNavigationBar.setOnLeftClickListener(this);

		mNavigationBar.setRightLabel(R.string.btn_multi_select);
		mNavigationBar.setOnRightClickListener(this);

		lvGroups.setOnItemClickListener(this);
		onLoadGroups();

	}
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		mLoginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
		elem = ChatNewActivity.currTransmitElem;
		// Falls back to "" when the extra is missing, and then no real group ID will match it.
		fromeGroupId = extraBundle.getString("fromGroupId", "");
	}

	/**
	 * Reads mLoginEntity, so it loads nothing unless onPrepareData has already set it.
	 */
	public void onLoadGroups() {
		// When offline the list is left as it was and no request is made.
		if (!NetState.isConnected()) {
			ToastConsole.show(R.string.toast_network_not_avilable);
			return;
		}
		if (mLoginEntity != null) {
			showWaitting();
			UserHomeEntity mUserHomeMeta = Session.currUserHomeEntity;
			groupList = new ArrayList<>();
			// groupList is replaced before the request, so the callbacks always fill a fresh list.
			// The IDs queried are the current home's resident group IDs.
			IMProxy.getInstance().getJoinGroupListFromServer(Arrays.asList(mUserHomeMeta.getResidentGroupIds().toArray(new String[0])), new IMProxy.OnGetJoinGroupListFromServerCallBack() {
					@Override
					public void onFunish(List<TIMGroupDetailInfo> detailInfos) {
						GroupEntity ge = null;
						if (detailInfos != null) {
							// Null entries are skipped; each parsed group is marked as added.
							for (TIMGroupDetailInfo info: detailInfos) {
								if (info != null) {
									ge = parseGroupDetail(info, true);
									if (ge != null) {
										groupList.add(ge);
									}
								}
							}
						}

						hideWaitting();
						refreshGroupList(groupList);
					}

					@Override
					public void onError(int code, String msg) {
						// groupList is still the empty list made before the request, so an error
						// clears the shown list.
						hideWaitting();
						refreshGroupList(groupList);
						ToastConsole.show(R.string.toast_get_group_failed);
					}
				});
		}
	}

	private void refreshGroupList(ArrayList<GroupEntity> tempGroupList) {
		mGroupList.clear();
		mGroupList.addAll(tempGroupList);
		mGroupListAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies ID, name, introduction and avatar URL; returns null only for null input.
	 */
	private GroupEntity parseGroupDetail(TIMGroupDetailInfo groupDetailInfo, boolean isAdded) {
		GroupEntity ge = null;
		if (groupDetailInfo != null) {
			// 解析IMGroup
			ge = new GroupEntity();
			ge.setGroupId(groupDetailInfo.getGroupId());
			ge.setGroupName(groupDetailInfo.getGroupName());
			ge.setGroupIntroc(groupDetailInfo.getGroupIntroduction());
			ge.setGroupAvatarUrl(groupDetailInfo.getFaceUrl());
			ge.setAdded(isAdded);
		}
		return ge;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Closes without setting a result.
			case R.id.btn_left:
				finish();
				break;
			case R.id.layout_right:
				// In multi-select mode this press sends; otherwise it only switches the mode on
				// (the else branch).
				if (isMultiSel) {
					final HashSet<String> checkGroupIds = mGroupListAdapter.getCheckGroupIds();
					if (Assert.isEmpty(checkGroupIds)) {
						ToastConsole.show(R.string.toast_group_transmit_empty);
						return;
					}

					if (!NetState.isConnected())
					{
						ToastConsole.show(R.string.toast_network_not_avilable);
						return;
					}
					showWaitting();
					ThreadPoolManager.getInstance().execute(new Runnable() {
						// Last recorded failure; written only through error().
						volatile String       errorGroupId;
						int    errorCode;
						String errorMsg;

						@Override
						public void run() {
							// One count per checked ID. Each send callback, or an empty ID, counts
							// down once.
							final CountDownLatch  latch            = new CountDownLatch(checkGroupIds.size());
							final HashSet<String> tempSuccGroupIds = new HashSet<>();

							for (final String groupId : checkGroupIds) {
									if (Assert.notEmpty(groupId)) {
										sendMsg(groupId, elem, new OnTransmitListener() {
											@Override
											public void onFinish() {
												if (groupId.equals(fromeGroupId))
												{
													isIncludeSelf = true;
												}
												synchronized (tempSuccGroupIds) {
													tempSuccGroupIds.add(groupId);
												}
												latch.countDown();
											}

											@Override
											public void onError(int errorCode, String errorMsg) {
												error(groupId, errorCode, errorMsg);
												latch.countDown();
											}
										});
									} else {
										// An empty ID counts down at once but is never added to
										// the success set, so it stays in checkGroupIds and makes
										// the batch a failure.
										latch.countDown();
									}
							}
							try {
								// Waits at most 10 seconds and ignores whether the count reached
								// zero. Groups still pending at the timeout never reach the
								// success set and so count as failed.
								latch.await(10, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
							}


							// After removal, only failed, timed-out or empty IDs remain. Example:
							// checked {A, B}, A succeeds and B errors, so {B} is left and the
							// failure toast names B's group.
							synchronized (tempSuccGroupIds) {
								checkGroupIds.removeAll(tempSuccGroupIds);
							}
							if (checkGroupIds.size() > 0) {
                                hideWaitting();
								// Stays "" when no error was recorded, for example when only the
								// timeout was hit, or when the failed ID is not in groupList.
								String errorGroupName = "";
								if (Assert.notEmpty(errorGroupId)) {
									for (GroupEntity desc : groupList) {
										if (errorGroupId.equals(desc.getGroupId())) {
											errorGroupName = desc.getGroupName();
											break;
										}
									}
								}
								// errorCode stays 0 if no error was recorded, so that case takes
								// the default message. ERR_SEND_MSG_FAILED_NETWORK is the code sendMsg reports when
								// offline.
								switch (errorCode)
								{
									case IMConstants.ERR_SEND_MSG_FAILED_NETWORK:
										ToastConsole
												.show(android.framework.E.getString(R.string.toast_group_transmit_failed, errorGroupName)
														+ android.framework.E.getString(R.string.toast_network_not_avilable)
												);
										break;
									case IMConstants.ERR_SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN:
										ToastConsole
												.show(android.framework.E.getString(R.string.toast_group_transmit_failed, errorGroupName)
												+ android.framework.E.getString(R.string.toast_other_has_no_login)
												);
										break;
									case IMConstants.ERR_SEND_MSG_FAILED_FOR_SHUT_UP:
										ToastConsole
												.show(android.framework.E.getString(R.string.toast_group_transmit_failed, errorGroupName)
												+ android.framework.E.getString(R.string.toast_group_shut_up)
											 );
										break;

									case IMConstants.ERR_SEND_MSG_FAILED_FOR_TOO_LOGNG:
										ToastConsole
												.show(android.framework.E.getString(R.string.toast_group_transmit_failed, errorGroupName)
														+ android.framework.E.getString(R.string.toast_message_too_long)
												);
										break;
									default:
										ToastConsole.show(
												android.framework.E.getString(R.string.toast_group_transmit_failed, errorGroupName)
												+ android.framework.E.getString(R.string.toast_send_failed_check_network));
										break;
								}
							} else {
                                hideWaitting();
								// The dialog may exist from an earlier single-group tap.
								if (dialog != null) {
									dialog.dismiss();
								}

								// The caller reads isSucc and isIncludeSelf from this result.
								Intent intent = new Intent();
								intent.putExtra("isSucc",true);
								intent.putExtra("isIncludeSelf",isIncludeSelf);
								setResult(RESULT_OK, intent);
								finish();
							}
						}

						// Synchronized so the three fields change together. With several failures,
						// the last group to report is the one named in the toast.
						synchronized private void error(String errorGroupId, int errorCode, String errorMsg) {
							this.errorGroupId = errorGroupId;
							this.errorCode = errorCode;
							this.errorMsg = errorMsg;
						}
					});

				} else {
					// The first press relabels the button as send and has the adapter redraw with
					// selection shown.
					mNavigationBar.setRightLabel(R.string.btn_send);
					isMultiSel = true;
					mGroupListAdapter.notifyDataSetInvalidated(isMultiSel);
				}
				break;
			default:
				break;
		}



	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside mGroupList.
		if (null != mGroupList && position < mGroupList.size()) {
			final GroupEntity groupEntity = mGroupList.get(position);

			// Taps in multi-select mode do nothing here.
			if (!isMultiSel) {
				String avatarUrl = groupEntity.getGroupAvatarUrl();
				String groupName = groupEntity.getGroupName();
				final String transmitGroupId = groupEntity.getGroupId();
				// Created once and reused for later taps; only its content is reset each time.
				if (dialog == null) {
					dialog = SendMessageWrapperDialog.newDialog(this)
							.setDialogMarginTop((int) android.framework.E.getDimension(R.dimen.dlg_group_margin_top));
				}
				dialog.initViewContent(android.framework.E.getString(R.string.title_confirm_send), avatarUrl, groupName, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMsg(groupEntity.getGroupId(), elem, new OnTransmitListener() {
							@Override
							public void onFinish() {
								if (transmitGroupId.equals(fromeGroupId))
								{
									isIncludeSelf = true;
								}
								Intent intent = new Intent();
								intent.putExtra("isSucc", true);
								intent.putExtra("isIncludeSelf", isIncludeSelf);
								setResult(RESULT_OK, intent);
								if (dialog != null) {
									dialog.dismiss();
								}

								finish();
							}

							@Override
							public void onError(int errorCode, String errorMsg) {
								if (dialog != null) {
									dialog.dismiss();
								}
								// Unlike the multi-send path, these toasts give only the reason,
								// without the group name.
								switch (errorCode)
								{
									case IMConstants.ERR_SEND_MSG_FAILED_NETWORK:
										ToastConsole.show(R.string.toast_network_not_avilable);
										break;
									case IMConstants.ERR_SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN:
										ToastConsole.show(R.string.toast_other_has_no_login);
										break;
									case IMConstants.ERR_SEND_MSG_FAILED_FOR_SHUT_UP:
										ToastConsole.show(R.string.toast_group_shut_up);
										break;
									case IMConstants.ERR_SEND_MSG_FAILED_FOR_TOO_LOGNG:
										ToastConsole.show(R.string.toast_message_too_long);
										break;
									default:
										ToastConsole.show(R.string.toast_send_failed_check_network);
										break;
								}
							}
						});

					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Callback for one send: onFinish on success, onError with the IM error code and description.
	 */
	interface OnTransmitListener {
		public void onFinish();

		public void onError(int errorCode, String errorMsg);
	}

	/**
	 * Each call wraps the element in a new message. When offline it reports ERR_SEND_MSG_FAILED_NETWORK without sending.
	 */
	public void sendMsg(String groupId, TIMElem elem, final OnTransmitListener listener) {

		Log.d(TAG, "ready send msg");
		if (!NetState.isConnected()) {
			// ERR_SEND_MSG_FAILED_NETWORK is the offline code that both error switches map to the network toast.
			listener.onError(IMConstants.ERR_SEND_MSG_FAILED_NETWORK, null);
			return;
		} else {
			// A new message per call, so each group receives its own message built around the same
			// element.
			TIMMessage msg = new TIMMessage();
			msg.addElement(elem);

			Log.d(TAG, "ready send rich msg:");
			sendMsgContent(groupId, msg, listener);
		}
	}


	private void sendMsgContent(final String groupId, final TIMMessage msg, final OnTransmitListener listener) {
		Log.d(TAG, "ready send  msg");
		// This second offline check shows a toast and returns without calling the listener, so a
		// waiting multi-send only ends at its timeout.
		if (!NetState.isConnected()) {
			ToastConsole.show(R.string.toast_network_not_avilable);
			return;
		}
		// Looks up the group conversation by ID; if it is null, no send happens and the listener
		// is not called.
		TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
		if (null != conversation) {
			conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int code, String desc) {
					listener.onError(code, desc);

				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
					Log.e(TAG, "Send text Msg ok");
					listener.onFinish();
				}
			});
		}
	}
}
