package com.evtetec.smarthome.im.adapter;

import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.im.entity.RecentEntity;
import com.evtetec.smarthome.im.utils.DateHelper;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.List;

/**
 * Feeds the recent-chat list from the list given to the constructor. The list is held by
 * reference, so changes to it show only after refresh().
 */
public class RecentListAdapter extends BaseAdapter {
	private static final String TAG = "RecentListAdapter";
	private final List<RecentEntity> listRecentMsg;
	
	//用drawablePullover拉取头像
	private DrawablePullover drawablePullover;

    public RecentListAdapter(Context context, List<RecentEntity> listRecentMessage) {
        this.listRecentMsg = listRecentMessage;
        drawablePullover = new DrawablePullover();
    }

    @Override
    public int getCount() {
		// A null or empty list gives zero rows.
		return Assert.notEmpty(listRecentMsg) ? listRecentMsg.size() : 0;
    }

    @Override
    public RecentEntity getItem(int position) {
		// Returns null for an empty list. refreshItem then leaves the row untouched.
		return Assert.notEmpty(listRecentMsg) ? listRecentMsg.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void refresh() {
    	notifyDataSetChanged(); 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
    	// Rows are recycled. The holder is built once per inflated view and kept in its tag, so
    	// findViewById runs only for new views.
    	if (convertView == null) {
    		convertView = E.inflate(R.layout.item_im_recent_chat);
    		holder = new ViewHolder();
    		holder.userName = (TextView) convertView.findViewById(R.id.tv_recent_title);
    		holder.sendTime = (TextView) convertView.findViewById(R.id.tv_recent_time);
    		holder.hot = (TextView) convertView.findViewById(R.id.tv_hot);
    		holder.message = (TextView) convertView.findViewById(R.id.tv_recent_msg);
    		holder.notify = (ImageView) convertView.findViewById(R.id.iv_notify_panel);
    		holder.unreadNum = (TextView) convertView.findViewById(R.id.tv_unread_num);
    		holder.silent = (ImageView) convertView.findViewById(R.id.iv_silent);
    		holder.avatar = (RoundedImageView) convertView.findViewById(R.id.img_avatar);
    		
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}

    	RecentEntity entity = getItem(position);
    	refreshItem(entity, holder);

        return convertView;
    }
	
	/**
	 * A null entity returns at once and the views keep whatever they showed before.
	 */
	public void refreshItem(RecentEntity entity, final ViewHolder holder) {
		if (entity == null) {
			return ;
		}
		holder.userName.setText(entity.getDisplayName());
		// Without a message, the time is blank and the preview falls back to the default recent
		// text, or empty.
		holder.sendTime.setText(entity.getMessage() == null ? "" : DateHelper.GetStringFormat(entity.getMessage().timestamp()));
		holder.message.setText(entity.getMessage() == null ? (Assert.notEmpty(entity.getDefRecentMsg()) ? entity.getDefRecentMsg() : "") : getMsgContent(entity.getMessage()));
		
		// Muted chats show the silent icon and a dot instead of a number. Unmuted chats hide the
		// dot and show the count.
		if (entity.isSlient()) {
			holder.silent.setVisibility(View.VISIBLE);
			if (entity.getCount() > 0) {
				holder.notify.setVisibility(View.VISIBLE);
			} else {
				holder.notify.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.silent.setVisibility(View.GONE);
			holder.notify.setVisibility(View.INVISIBLE);
			
			if (entity.getCount() > 0) {
				holder.unreadNum.setVisibility(View.VISIBLE);
				//未读提醒
				if (entity.getCount() > 99) {
					holder.unreadNum.setText("99+");
					holder.unreadNum.setTextSize(0, E.getDimension(R.dimen.label_text_size_f0_9));
				} else {
					holder.unreadNum.setText("" + entity.getCount());
					holder.unreadNum.setTextSize(0, E.getDimension(R.dimen.label_text_size_f1_1));
				}
			} else {
				holder.unreadNum.setVisibility(View.GONE);
			}
		}
		
		holder.hot.setVisibility(entity.isHot() ? View.VISIBLE : View.INVISIBLE);
		
		// Only a non-null drawable for the face URL still bound to the row replaces the avatar.
		// On error the image stays as it was.
		final String faceUrl = entity.getFaceUrl();
		holder.avatar.setTag(faceUrl);
		if (Assert.notEmpty(faceUrl)) {
			//拉取
			drawablePullover.pullDrawable(null, IMProxy.decodeFaceUrl(entity.getFaceUrl()), R.drawable.icon_group_portrait, new Pullover.OnPullListener<Drawable>() {
				@Override
				public void onPulled(int reqCode, Drawable data, String drawableId) {
					if (data != null && faceUrl.equals(holder.avatar.getTag())) {
						holder.avatar.setImageDrawable(data);
					}
				}

				@Override
				public void onError(int reqCode, String drawableId) {
				}
			});
		} else {
			// With no face URL, the default group portrait is shown.
			holder.avatar.setImageResource(R.drawable.icon_group_portrait);
		}
	}
	
	public static class ViewHolder {
		public RoundedImageView avatar;
		public TextView userName;
		public TextView sendTime;
		public TextView message;
		public TextView hot;
		public ImageView notify;
		public TextView unreadNum;
		public ImageView silent;
	}

    /**
     * Only the first element is used for the preview. A null element gives an empty string, and
     * unlisted types fall back to the generic new-message label.
     */
    private String getMsgContent(TIMMessage msg) {
    	String msgContent = new String();
    	TIMElem elem = msg.getElement(0);
		if (elem == null) {
		} else if (elem.getType() == TIMElemType.Text) {
			TIMTextElem e = (TIMTextElem) elem;
			Log.d(TAG, "msg: " + e.getText());
			msgContent = e.getText();
		} else if (elem.getType() == TIMElemType.Image) {
			msgContent = E.getString(R.string.label_message_pic);
		} else if (elem.getType() == TIMElemType.File) {
			msgContent = E.getString(R.string.label_message_file);
		} else if (elem.getType() == TIMElemType.Sound) {
			msgContent = E.getString(R.string.label_message_voice);
		} else if (elem.getType() == TIMElemType.GroupTips) {
			msgContent = E.getString(R.string.label_message_group_tips);
		} else if (elem.getType() == TIMElemType.Video) {
			msgContent = E.getString(R.string.label_message_vedio);
		} else if (elem.getType() == TIMElemType.Custom) {
			msgContent = E.getString(R.string.label_message_ticket);
		} else {
			msgContent = E.getString(R.string.label_message_new);
		}
		
    	return msgContent;
    }
}
