/*
 * Backs the chat ListView. Each ChatEntity becomes a left or right row chosen by getIsSelf, or a
 * centred tip for group tips elements. getView shows a time header, the sender and avatar, the
 * send status and the element's content; it also gets a long-press menu type, which it hands to
 * the activity through InfPopCtrlMenu along with the last touch position kept in mTouchPos. Media
 * is cached as files, and each missing file is downloaded at most once at a time, guarded by
 * mDownloading; DownloadCallBack refreshes the list and can run a follow-up that opens or plays
 * the file. Group member profiles load asynchronously from the constructor and trigger a refresh
 * when they arrive.
 */
package com.evtetec.smarthome.im.adapter;

import android.assist.Assert;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.builder.FilePathBuilder;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.ChatNewActivity;
import com.evtetec.smarthome.im.DisplayOrgPicActivity;
import com.evtetec.smarthome.im.IMConstants;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.im.entity.ChatEntity;
import com.evtetec.smarthome.im.entity.TicketEntity;
import com.evtetec.smarthome.im.utils.DateHelper;
import com.evtetec.smarthome.im.utils.EmojiUtil;
import com.evtetec.smarthome.shell.WebViewActivity;
import com.evtetec.smarthome.util.URLProvider;
import com.tencent.TIMCallBack;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsElemGroupInfo;
import com.tencent.TIMGroupTipsGroupInfoType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMVideoElem;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 聊天消息列表: 每行一个消息元素(文字、图片、语音、文件、视频、票券、群提示)。
 * 图片、视频截图下载到 th_img_cache_dir/uuid.jpg 作缩略图, 原图到 org_img_cache_dir/uuid.jpg,
 * 语音到 im_ptt/uuid, 视频到 vedio_dir/uuid.mp4; 长按消息由 ChatNewActivity(InfPopCtrlMenu) 弹出菜单。
 */
public class ChatMsgListAdapter extends BaseAdapter {
	private static final String TAG = "ChatMsgListAdapter";

	/**
	 * These are the values returned by getItemViewType. They must stay within
	 * 0..getViewTypeCount()-1 so the ListView recycles left and right layouts separately.
	 */
	private static final int VIEW_TYPE_OTHER = 0;
	private static final int VIEW_TYPE_SELF = 1;

	/** 缩略图最长边 */
	private static final int THUMB_MAX_SIDE = IMConstants.THUMB_IMG_MAX_HEIGHT;

	/** 正在播放的语音; 离开聊天界面时由 ChatNewActivity 释放 */
	public static MediaPlayer mPlayer;

	private final ChatNewActivity mContext;
	/**
	 * This is the caller's list, read by position; the adapter itself never adds to it or removes
	 * from it.
	 */
	private final List<ChatEntity> mListChatEntity;
	private final String mStrPeerId;
	private final int mChatType;
	private final LayoutInflater mInflater;
	/**
	 * A single loader is shared by all rows for avatar images.
	 */
	private final DrawablePullover mDrawablePullover = new DrawablePullover();

	/** 群成员(用户ID → 成员资料), 用于显示群名片和头像 */
	private final HashMap<String, TIMGroupMemberInfo> mGroupMembers = new HashMap<>();
	/** 正在下载的文件 */
	private final HashSet<String> mDownloading = new HashSet<>();
	/** 最后一次按下的屏幕位置 x, y */
	private final int[] mTouchPos = new int[2];

	public ChatMsgListAdapter(ChatNewActivity ctx, List<ChatEntity> list, String peerId, int chatType) {
		mContext = ctx;
		mListChatEntity = list;
		mStrPeerId = peerId;
		mChatType = chatType;
		mInflater = LayoutInflater.from(ctx);
		// Members arrive later. Until then, showSender and getGroupTipsText fall back to raw user
		// ids and the default avatar.
		loadGroupMembers();
	}

	/**
	 * 群聊时取群成员, 取到后刷新显示名称和头像
	 */
	private void loadGroupMembers() {
		// Only group chats with a peer id fetch members, so single chats keep mGroupMembers empty.
		if (mChatType != IMConstants.value.CHATTYPE_GROUP || Assert.isEmpty(mStrPeerId)) {
			return;
		}
		IMProxy.getInstance().getAllGroupMembersInfo(mStrPeerId, new IMProxy.OnGetGroupMembersCallBack() {
			@Override
			public void onFunish(List<TIMGroupMemberInfo> members) {
				if (members != null) {
					for (TIMGroupMemberInfo member : members) {
						// Keyed by user id; a later entry with the same id replaces the earlier
						// one.
						mGroupMembers.put(member.getUser(), member);
					}
					// Refreshes so rows already on screen pick up name cards and avatars.
					notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String msg) {
				// On failure the map stays as it was and rows keep showing raw sender ids.
				Log.e(TAG, "get group members failed:" + code + ":" + msg);
			}
		});
	}

	/**
	 * 自定义消息中的票券; 不是票券(如中心推送的消息)时为 null
	 */
	public TicketEntity getTicketEntity(TIMCustomElem elem) {
		if (elem == null || Assert.isEmpty(elem.getData())) {
			return null;
		}
		try {
			// The custom data is read as UTF-8 JSON. Non-JSON data throws into the catch block and
			// yields null.
			JSONObject json = new JSONObject(new String(elem.getData(), Charset.forName("utf-8")));
			TicketEntity ticket = new TicketEntity();
			ticket.parse(json);
			// A ticket that fails check() is treated like any non-ticket custom message.
			return ticket.check() ? ticket : null;
		} catch (Exception e) {
			Log.d(TAG, "custom elem is not a ticket: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 最后一次按下的屏幕位置, 弹出菜单的位置
	 */
	public int[] getTouchPos() {
		// Returns the live array, so a later touch overwrites values a caller still holds.
		return mTouchPos;
	}

	@Override
	public int getCount() {
		return mListChatEntity.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position >= 0 && position < mListChatEntity.size() ? mListChatEntity.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a message's id changes when messages are inserted before it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mListChatEntity.get(position).getIsSelf() ? VIEW_TYPE_SELF : VIEW_TYPE_OTHER;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatEntity entity = mListChatEntity.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is picked by the same getIsSelf test as getItemViewType, so a recycled
			// convertView always has the matching side.
			convertView = mInflater.inflate(entity.getIsSelf() ? R.layout.item_im_chat_right : R.layout.item_im_chat_left, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 与上一条相隔超过 5 分钟时显示时间
		if (position == 0 || DateHelper.LongInterval(entity.getTime(), mListChatEntity.get(position - 1).getTime())) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateHelper.GetStringFormat(entity.getTime()));
		} else {
			holder.time.setVisibility(View.GONE);
		}

		TIMElem elem = entity.getElem();
		// Group tips hide the message panel and return early, so no sender, status or listeners
		// are set for them. The next message bound to this view turns the panel back on below.
		if (elem != null && elem.getType() == TIMElemType.GroupTips) {
			holder.tips.setVisibility(View.VISIBLE);
			holder.tips.setText(getGroupTipsText((TIMGroupTipsElem) elem));
			holder.msgPanel.setVisibility(View.GONE);
			return convertView;
		}
		holder.tips.setVisibility(View.GONE);
		holder.msgPanel.setVisibility(View.VISIBLE);

		showSender(entity, holder);
		showStatus(entity, holder);
		// Hides every content view so that a recycled row shows only the one that showContent
		// turns on.
		holder.resetContent();
		int menuType = showContent(entity, elem, holder);

		final int showType = menuType;
		// Records the raw screen coordinates on press and returns false, so click and long-click
		// handling still run; the menu is placed from these values.
		holder.content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchPos[0] = (int) event.getRawX();
					mTouchPos[1] = (int) event.getRawY();
				}
				return false;
			}
		});
		// Type 0 means no menu. The listener is cleared so a recycled row doesn't keep another
		// message's long-press action.
		if (showType > 0) {
			holder.content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					((InfPopCtrlMenu) mContext).showMenu(v, position, entity.getStatus(), entity.getIsSelf(), showType);
					return true;
				}
			});
		} else {
			holder.content.setOnLongClickListener(null);
		}
		return convertView;
	}

	private void showSender(ChatEntity entity, ViewHolder holder) {
		// The sender name is used as the user id key; the result is null before members load and
		// in single chats.
		TIMGroupMemberInfo member = mGroupMembers.get(entity.getSenderName());
		if (holder.sender != null) {
			// 群聊中显示别人的群名片
			if (!entity.getIsSelf() && mChatType == IMConstants.value.CHATTYPE_GROUP) {
				holder.sender.setVisibility(View.VISIBLE);
				// Falls back to the raw sender id when the member is not in the map.
				holder.sender.setText(member != null ? IMProxy.getGroupMemberNameCard(member, null) : entity.getSenderName());
			} else {
				holder.sender.setVisibility(View.GONE);
			}
		}
		final ImageView avatar = holder.avatar;
		String faceUrl = IMProxy.getGroupMemberAvatar(member, null);
		// The default is set first so a recycled row never shows the previous message's avatar
		// while the new one loads.
		avatar.setImageResource(R.drawable.icon_user_portrait);
		if (Assert.notEmpty(faceUrl)) {
			final String tag = faceUrl;
			// The URL is kept as the view's tag so the asynchronous result can check that this
			// view still shows the same avatar.
			avatar.setTag(tag);
			mDrawablePullover.pullDrawable(null, IMProxy.decodeFaceUrl(faceUrl), R.drawable.icon_user_portrait, new Pullover.OnPullListener<Drawable>() {
				@Override
				public void onPulled(int position, Drawable data, String url) {
					// 行已复用给别的消息时不再设置
					if (data != null && tag.equals(avatar.getTag())) {
						avatar.setImageDrawable(data);
					}
				}

				@Override
				public void onError(int errorCode, String message) {
				}
			});
		} else {
			// Clearing the tag makes any pending load for an earlier URL fail the tag check and be
			// dropped.
			avatar.setTag(null);
		}
	}

	private void showStatus(ChatEntity entity, ViewHolder holder) {
		TIMMessageStatus status = entity.getStatus();
		// Both indicators are set on every bind because rows are recycled; any status other than
		// these two hides both.
		holder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
		holder.sendFail.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示元素内容, 返回长按菜单类型(ChatNewActivity.MENU_CHAT_*), 没有菜单时为 0
	 */
	private int showContent(final ChatEntity entity, TIMElem elem, ViewHolder holder) {
		// Cleared first so a recycled row keeps no tap action from a different element type.
		holder.content.setOnClickListener(null);
		// A message without an element shows the generic new-message label and has no menu.
		if (elem == null) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(R.string.label_message_new);
			return 0;
		}
		switch (elem.getType()) {
			case Text: {
				holder.text.setVisibility(View.VISIBLE);
				String text = ((TIMTextElem) elem).getText();
				holder.text.setText(EmojiUtil.getInstace().getSpannableString(mContext, text != null ? text : ""));
				return ChatNewActivity.MENU_CHAT_TEXT;
			}
			case Image: {
				final TIMImageElem imageElem = (TIMImageElem) elem;
				holder.image.setVisibility(View.VISIBLE);
				showImageThumb(imageElem, holder.image);
				holder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openOrgImage(imageElem);
					}
				});
				return ChatNewActivity.MENU_CHAT_IMAGE;
			}
			case Sound: {
				final TIMSoundElem soundElem = (TIMSoundElem) elem;
				holder.voice.setVisibility(View.VISIBLE);
				// The sound duration is passed straight into the format string.
				holder.voice.setText(E.getString(R.string.im_chat_voice_duration, soundElem.getDuration()));
				holder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playSound(soundElem);
					}
				});
				return ChatNewActivity.MENU_CHAT_SOUND;
			}
			case File: {
				TIMFileElem fileElem = (TIMFileElem) elem;
				holder.file.setVisibility(View.VISIBLE);
				String fileName = Assert.notEmpty(fileElem.getFileName()) ? fileElem.getFileName() : E.getString(R.string.label_message_file);
				// 已由菜单"保存"下载到 file_dir/uuid
				boolean saved = Assert.notEmpty(fileElem.getUuid())
						&& new File(FilePathBuilder.create().append(IMConstants.file.file_dir).toFilePath() + fileElem.getUuid()).exists();
				// Saved and unsaved files use different labels, and both take the file name and
				// the size from formatSize.
				holder.file.setText(E.getString(saved ? R.string.im_chat_file_saved : R.string.im_chat_file_info,
						fileName, formatSize(fileElem.getFileSize())));
				return ChatNewActivity.MENU_CHAT_FILE;
			}
			case Video: {
				final TIMVideoElem videoElem = (TIMVideoElem) elem;
				holder.image.setVisibility(View.VISIBLE);
				holder.play.setVisibility(View.VISIBLE);
				showVideoSnapshot(videoElem, holder.image);
				holder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(videoElem);
					}
				});
				return ChatNewActivity.MENU_CHAT_VEDIO;
			}
			case Custom: {
				// Custom elements that are not valid tickets show the generic label and have no
				// menu.
				final TicketEntity ticket = getTicketEntity((TIMCustomElem) elem);
				if (ticket == null) {
					holder.text.setVisibility(View.VISIBLE);
					holder.text.setText(R.string.label_message_new);
					return 0;
				}
				holder.ticket.setVisibility(View.VISIBLE);
				holder.ticketTitle.setText(Assert.notEmpty(ticket.title) ? ticket.title : E.getString(R.string.label_message_ticket));
				holder.ticketContent.setText(ticket.content != null ? ticket.content : "");
				holder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebViewActivity.loadUrl(mContext, URLProvider.getTicketDetailsUrl(ticket.couponId));
					}
				});
				return ChatNewActivity.MENU_CHAT_TICKET;
			}
			// Any other element type falls back to the generic label with no menu.
			default:
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(R.string.label_message_new);
				return 0;
		}
	}

	private String getGroupTipsText(TIMGroupTipsElem tipsElem) {
		StringBuilder users = new StringBuilder();
		// Users are joined with ", ", using name cards where the member is known. For example, ids
		// a and b where only a is loaded give "CardA, b".
		if (tipsElem.getUserList() != null) {
			for (String userId : tipsElem.getUserList()) {
				if (users.length() > 0) {
					users.append(", ");
				}
				TIMGroupMemberInfo member = mGroupMembers.get(userId);
				users.append(member != null ? IMProxy.getGroupMemberNameCard(member, null) : userId);
			}
		}
		switch (tipsElem.getTipsType()) {
			case Join:
				return E.getString(R.string.im_chat_tips_join, users.toString());
			case Quit:
				return E.getString(R.string.im_chat_tips_quit, users.toString());
			case Kick:
				return E.getString(R.string.im_chat_tips_kick, users.toString());
			case ModifyGroupInfo:
				// Only the first name or notification change found is reported. A list with
				// neither falls through to the generic modify label.
				if (tipsElem.getGroupInfoList() != null) {
					for (TIMGroupTipsElemGroupInfo info : tipsElem.getGroupInfoList()) {
						if (info.getType() == TIMGroupTipsGroupInfoType.ModifyName) {
							return E.getString(R.string.im_chat_tips_modify_name, info.getContent());
						} else if (info.getType() == TIMGroupTipsGroupInfoType.ModifyNotification) {
							return E.getString(R.string.im_chat_tips_modify_notification);
						}
					}
				}
				return E.getString(R.string.im_chat_tips_modify_info);
			default:
				return E.getString(R.string.label_message_group_tips);
		}
	}

	// ------------------------------------------------------------------ images and video

	private static String getThumbPath(String uuid) {
		// Image thumbnails and video snapshots share this directory, each named uuid.jpg.
		return FilePathBuilder.create().append(IMConstants.file.th_img_cache_dir).append(uuid).toFilePath() + ".jpg";
	}

	private TIMImage findImage(TIMImageElem elem, TIMImageType type) {
		// Returns the first image of the requested type, or null when none matches.
		for (TIMImage image : elem.getImageList()) {
			if (image.getType() == type) {
				return image;
			}
		}
		return null;
	}

	/**
	 * 缩略图: 已发出的图取 Thumb 的缓存文件(没有时下载), 未发出的图用本地文件
	 */
	private void showImageThumb(TIMImageElem elem, ImageView imageView) {
		TIMImage thumb = findImage(elem, TIMImageType.Thumb);
		if (thumb == null) {
			// The local path may be empty, in which case setThumb shows the placeholder.
			setThumb(imageView, elem.getPath());
			return;
		}
		String path = getThumbPath(thumb.getUuid());
		if (new File(path).exists()) {
			setThumb(imageView, path);
		} else {
			// The placeholder shows until the download ends. DownloadCallBack then refreshes the
			// list, and the redrawn row finds the file.
			setThumb(imageView, null);
			download(path, thumb);
		}
	}

	private void showVideoSnapshot(TIMVideoElem elem, ImageView imageView) {
		if (elem.getSnapshotInfo() == null || Assert.isEmpty(elem.getSnapshotInfo().getUuid())) {
			setThumb(imageView, null);
			return;
		}
		final String path = getThumbPath(elem.getSnapshotInfo().getUuid());
		if (new File(path).exists()) {
			setThumb(imageView, path);
		} else {
			setThumb(imageView, null);
			// add returns false while a download for this path is pending, so a row redrawn many
			// times starts only one download.
			if (mDownloading.add(path)) {
				mkParentDirs(path);
				elem.getSnapshotInfo().getImage(path, new DownloadCallBack(path, null));
			}
		}
	}

	private void download(String path, TIMImage image) {
		// Same guard as for snapshots: a path already being fetched is not requested again.
		if (mDownloading.add(path)) {
			mkParentDirs(path);
			image.getImage(path, new DownloadCallBack(path, null));
		}
	}

	private void setThumb(ImageView imageView, String path) {
		// An empty path or an undecodable file gives the placeholder image.
		Bitmap bitmap = Assert.notEmpty(path) ? decodeThumb(path) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.im_chat_image_placeholder);
		}
	}

	/**
	 * 按 2 的幂缩小到最长边不超过 THUMB_MAX_SIDE
	 */
	private static Bitmap decodeThumb(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass leaves non-positive sizes for missing or non-image files.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// The sample size doubles while half the next step still reaches the limit. For example,
		// with a longest side of 1600 and a limit of 200: 800, 400 and 200 all pass, 100 stops, so
		// sampleSize is 8 and the side becomes about 200.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMB_MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 原图: 已发出的图下载 Original(没有时 Large)到 org_img_cache_dir 后打开, 未发出的图打开本地文件
	 */
	private void openOrgImage(TIMImageElem elem) {
		TIMImage org = findImage(elem, TIMImageType.Original);
		if (org == null) {
			org = findImage(elem, TIMImageType.Large);
		}
		if (org == null) {
			// Without an original or large image, only a local path can be opened; with no path
			// either, the tap does nothing.
			if (Assert.notEmpty(elem.getPath())) {
				showOrgPic(elem.getPath());
			}
			return;
		}
		final String path = FilePathBuilder.create().append(IMConstants.file.org_img_cache_dir).append(org.getUuid()).toFilePath() + ".jpg";
		if (new File(path).exists()) {
			showOrgPic(path);
		} else if (mDownloading.add(path)) {
			mkParentDirs(path);
			org.getImage(path, new DownloadCallBack(path, new Runnable() {
				@Override
				public void run() {
					showOrgPic(path);
				}
			}));
		}
	}

	private void showOrgPic(String path) {
		Intent intent = new Intent(mContext, DisplayOrgPicActivity.class);
		intent.putExtra("filePath", path);
		intent.putExtra("fileType", 0);
		mContext.startActivity(intent);
	}

	private void playVideo(TIMVideoElem elem) {
		// Without video info or a uuid, the tap does nothing.
		if (elem.getVideoInfo() == null || Assert.isEmpty(elem.getVideoInfo().getUuid())) {
			return;
		}
		final String path = FilePathBuilder.create().append(IMConstants.file.vedio_dir).append(elem.getVideoInfo().getUuid()).toFilePath() + ".mp4";
		Runnable play = new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastConsole.show(R.string.im_chat_video_cannot_play);
				} catch (RuntimeException e) {
					Log.e(TAG, e);
					ToastConsole.show(R.string.im_chat_video_cannot_play);
				}
			}
		};
		// A cached file plays at once; otherwise play runs after a successful download.
		if (new File(path).exists()) {
			play.run();
		} else if (mDownloading.add(path)) {
			mkParentDirs(path);
			elem.getVideoInfo().getVideo(path, new DownloadCallBack(path, play));
		}
	}

	// ------------------------------------------------------------------ sound

	/**
	 * 语音下载到 im_ptt/uuid 后用 mPlayer 播放; 正在播放的先停止
	 */
	private void playSound(TIMSoundElem elem) {
		if (Assert.isEmpty(elem.getUuid())) {
			return;
		}
		// Sound files are stored under their uuid with no extension added.
		final String path = FilePathBuilder.create().append(IMConstants.file.im_ptt).append(elem.getUuid()).toFilePath();
		Runnable play = new Runnable() {
			@Override
			public void run() {
				startPlayer(path);
			}
		};
		if (new File(path).exists()) {
			play.run();
		} else if (mDownloading.add(path)) {
			mkParentDirs(path);
			elem.getSoundToFile(path, new DownloadCallBack(path, play));
		}
	}

	private static void startPlayer(String path) {
		// Only one clip plays at a time, so any current player is stopped and released first.
		stopPlayer();
		try {
			final MediaPlayer player = new MediaPlayer();
			// Stored before prepare so that stopPlayer in the catch block releases this player if
			// setup fails.
			mPlayer = player;
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A finished player clears mPlayer only if it is still the current one, so a
					// completion that arrives after a newer clip started doesn't stop that clip.
					if (mPlayer == player) {
						stopPlayer();
					}
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "play sound error:" + e.getMessage());
			stopPlayer();
			ToastConsole.show(R.string.im_chat_voice_cannot_play);
		}
	}

	private static void stopPlayer() {
		if (mPlayer != null) {
			try {
				// stop() can throw in some player states, for example after a failed prepare;
				// release() still runs after the catch.
				mPlayer.stop();
			} catch (IllegalStateException e) {
				Log.d(TAG, "stop player:" + e.getMessage());
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	// ------------------------------------------------------------------ helpers

	private static void mkParentDirs(String path) {
		// Creates the cache folder tree so the SDK download can write the file.
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	private static String formatSize(long size) {
		// Examples: 500 gives 500B, 2048 gives 2.0KB, 5242880 gives 5.0MB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.1fKB", size / 1024f);
		}
		return String.format("%.1fMB", size / (1024f * 1024f));
	}

	/**
	 * 下载完成: 刷新列表, 再执行 onDone(可为 null)
	 */
	private class DownloadCallBack implements TIMCallBack {
		private final String mPath;
		private final Runnable mOnDone;

		DownloadCallBack(String path, Runnable onDone) {
			mPath = path;
			mOnDone = onDone;
		}

		@Override
		public void onSuccess() {
			// The path is removed from mDownloading first, so a later tap or redraw can use the
			// file or fetch it again. The refresh lets rows pick up the file, then onDone opens or
			// plays it.
			mDownloading.remove(mPath);
			notifyDataSetChanged();
			if (mOnDone != null) {
				mOnDone.run();
			}
		}

		@Override
		public void onError(int code, String desc) {
			mDownloading.remove(mPath);
			// 下载失败时删除不完整的文件, 下次显示时重新下载
			new File(mPath).delete();
			// No onDone runs on failure, so a tap that started the download gets no result; a
			// later tap retries.
			Log.e(TAG, "download failed:" + code + ":" + desc + ":" + mPath);
		}
	}

	/**
	 * Caches each row's views once, when the row is inflated. sender is the only field that
	 * showSender null-checks.
	 */
	private static class ViewHolder {
		final TextView time;
		final TextView tips;
		final View msgPanel;
		final ImageView avatar;
		final TextView sender;
		final View content;
		final TextView text;
		final ImageView image;
		final ImageView play;
		final TextView voice;
		final TextView file;
		final LinearLayout ticket;
		final TextView ticketTitle;
		final TextView ticketContent;
		final ProgressBar sending;
		final ImageView sendFail;

		ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.tv_chat_time);
			tips = (TextView) view.findViewById(R.id.tv_chat_tips);
			msgPanel = view.findViewById(R.id.ll_chat_msg);
			avatar = (ImageView) view.findViewById(R.id.iv_chat_avatar);
			sender = (TextView) view.findViewById(R.id.tv_chat_sender);
			content = view.findViewById(R.id.fl_chat_content);
			text = (TextView) view.findViewById(R.id.tv_chat_text);
			image = (ImageView) view.findViewById(R.id.iv_chat_image);
			play = (ImageView) view.findViewById(R.id.iv_chat_play);
			voice = (TextView) view.findViewById(R.id.tv_chat_voice);
			file = (TextView) view.findViewById(R.id.tv_chat_file);
			ticket = (LinearLayout) view.findViewById(R.id.ll_chat_ticket);
			ticketTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
			ticketContent = (TextView) view.findViewById(R.id.tv_ticket_content);
			sending = (ProgressBar) view.findViewById(R.id.pb_chat_sending);
			sendFail = (ImageView) view.findViewById(R.id.iv_chat_send_fail);
		}

		/**
		 * Hides every content view; showContent then shows the ones the element needs, such as
		 * image and play for a video.
		 */
		void resetContent() {
			text.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			play.setVisibility(View.GONE);
			voice.setVisibility(View.GONE);
			file.setVisibility(View.GONE);
			ticket.setVisibility(View.GONE);
		}
	}

	/**
	 * 长按消息弹出菜单, 由聊天界面实现
	 */
	public interface InfPopCtrlMenu {
		/**
		 * @param showType ChatNewActivity.MENU_CHAT_TEXT / IMAGE / FILE / VEDIO / SOUND / TICKET
		 */
		void showMenu(View v, int pos, TIMMessageStatus status, boolean isSelf, int showType);
	}
}
