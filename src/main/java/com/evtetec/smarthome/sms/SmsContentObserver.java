/*
 * Watches the SMS content provider and, on each change, checks whether a sent message to the
 * configured share number containing the share prefix has appeared since the set time stamp. If
 * so, it posts MESSAGE_WHAT_SMS_RECEIVED to the handler. setTimeStamp and setSharePhoneNum should
 * be called before changes arrive, since onChange reads both fields.
 */
package com.evtetec.smarthome.sms;

import android.annotation.SuppressLint;
import android.assist.Assert;
import android.content.Context;
import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.framework.E;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.evtetec.smarthome.R;

public class SmsContentObserver extends ContentObserver {
	private static final String TAG = "SmsContentObserver";
	public static final int MESSAGE_WHAT_SMS_RECEIVED = 1;
	public static final String SMS_URI = "content://sms/";
	public static Uri uri = Uri.parse(SMS_URI);
	private Context context = null;
	private Handler handler;
	private long mTimeStamp;
	private String mSharePhoneNum;

	public SmsContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@SuppressLint("NewApi")
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// 查询发件箱中内容
		String[] projection = { "_id", "address", "person", "body", "date", "type", "status" };
		// Sorting by date descending lets the loop stop at the first row that is too old.
		CursorLoader loader = new CursorLoader(context, uri, projection, null, null, "date desc");
		// loadInBackground is called directly, so the query runs synchronously on the thread
		// delivering onChange.
		Cursor cursor = loader.loadInBackground();
		if (cursor != null) {
			if (cursor != null) {
				boolean isCheckSend = false;
				while (cursor.moveToNext()) {
					Log.d(TAG, "type=" + cursor.getString(cursor.getColumnIndex("type")) + " , " + "status="
							+ cursor.getString(cursor.getColumnIndex("status")));
					// Type 2 is the platform's sent-message type. With mTimeStamp 1000, a sent row
					// dated 1500 is examined, while a row dated 900, or any row not of type 2,
					// ends the scan.
					if (Assert.notEmpty(cursor.getString(cursor.getColumnIndex("date"))) 
							&& (Long.valueOf(cursor.getString(cursor.getColumnIndex("date")))>mTimeStamp
							&& cursor.getInt(cursor.getColumnIndex("type")) == 2)) {
						String smsbody = cursor.getString(cursor.getColumnIndex("body")); // 短信内容
						String phoneNumber = cursor.getString(cursor.getColumnIndex("address"));
						// A match needs a non-empty share number, an exact address match and the
						// prefix anywhere in the body. The first match stops the scan.
						if (Assert.notEmpty(mSharePhoneNum) &&Assert.notEmpty(phoneNumber) 
								&& (phoneNumber.equals(mSharePhoneNum)&& smsbody.indexOf(E.getString(R.string.cont_prefix_share_sms))!=-1)) {
							isCheckSend = true;
							break;
						}
					} else {
						break;
					}
				}
				cursor.close();
				// The cursor is closed first, and at most one message is sent per change.
				if (isCheckSend && handler != null) {
					handler.sendEmptyMessage(MESSAGE_WHAT_SMS_RECEIVED);
				}
			}
		}

	}

	public void setTimeStamp(long _timeStamp) {
		this.mTimeStamp = _timeStamp;
	}

	public void setSharePhoneNum(String _phoneNum) {
		this.mSharePhoneNum = _phoneNum;
	}
}
