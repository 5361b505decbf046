/*
 * Backs one grid of emoji cells. Each position maps to a name in the supplied list, and getView
 * looks that name up in EmojiUtil's name-to-resource map to pick the image. The delete name always
 * gets the platform delete icon, whatever the map holds. A name with no resource gives a blank
 * cell.
 */
package com.evtetec.smarthome.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtetec.smarthome.im.utils.EmojiUtil;

import java.util.List;

/**
 * One page of the emoji picker: a cell per emoji name, empty cells for padding, and the delete
 * key last.
 */
public class EmojiAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mEmojiNames;

	public EmojiAdapter(Context context, List<String> emojiNames) {
		mContext = context;
		mEmojiNames = emojiNames;
	}

	@Override
	public int getCount() {
		return mEmojiNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmojiNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; any other kind is replaced with
		// a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		String name = mEmojiNames.get(position);
		Integer resId = EmojiUtil.getInstace().mEmojis.get(name);
		if (EmojiUtil.EMOJI_DELETE_NAME.equals(name)) {
			imageView.setImageResource(android.R.drawable.ic_input_delete);
		} else if (resId != null) {
			imageView.setImageResource(resId);
		} else {
			// Clearing the image matters because a recycled cell may still show the emoji it held
			// before.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
