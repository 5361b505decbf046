/*
 * Shows a visitor pass screen with a QR code and validity time for a door-opening share link
 * fetched from the server, plus a phone field the user can type into or fill from a picked
 * contact. onPrepareData reads the logged-in user from Session, and onResume fetches a link when
 * none is held or the held one has expired. handleOpenShare stores the link path and expiry in
 * mShareUrl and mExpireData, then handleRefreshView redraws. Sharing goes by SMS or WeChat, and
 * both first pass checkShareUrl. The session key "wechat_share_res" ties this screen to
 * WXEntryActivity, so a successful WeChat share posts the visitor record on the next resume.
 */
package com.evtetec.smarthome.wxapi;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.AlertDialog;
import android.assist.Assert;
import android.assist.DateFormatUtils;
import android.assist.Regex;
import android.assist.TextLinker;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.log.Log;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtr.zxing.encode.EncodeQrHandler;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.ShareOpenEntity;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.MainManagerActivity;
import com.evtetec.smarthome.util.MessageHelper;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.util.Utils;
import com.evtetec.smarthome.util.WeiXinHelper;
import com.evtetec.smarthome.view.IconButton;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

import java.util.ArrayList;
import java.util.Date;

@SetOnClickListener({ R.id.ll_sel_contact, R.id.btn_share_wechat,
		R.id.btn_share_message })
public class VisitorPassActivity extends MainManagerActivity implements
		View.OnClickListener {

	private static final String TAG = "VisitorPassActivity";

	private Context mContext = null;
	// Request code for the contact picker; onActivityResult handles only results carrying this
	// code.
	private static final int REQ_CODE_CONTACT = 1;
	@FindView(R.id.common_title)
	private NavigationBar mNavigationBar;
	@FindView(R.id.iv_qr_code)
	private ImageView mIvQrCode;
	@FindView(R.id.tv_resident_addr)
	private TextView mTvResidentAddr;
	@FindView(R.id.tv_valid_date)
	private TextView mTvValidDate;
	@FindView(R.id.et_vistor_phonenum)
	private EditText mEtVistorPhonenum;
	@FindView(R.id.ll_sel_contact)
	private LinearLayout llSelContact;
	@FindView(R.id.btn_share_wechat)
	private IconButton mBtnShareWechat;
	@FindView(R.id.btn_share_message)
	private IconButton mBtnShareMessage;

	// Home address from the login record; it is shown on screen and put into both share texts, or
	// left out of them when empty.
	private String mHomeAddr;
	private DataPullover mDataPullover;
	// Expiry of the share link in epoch milliseconds, as compared with System.currentTimeMillis();
	// 0 means no link has been fetched yet, which onResume treats like an expired link.
	private long mExpireData;
	// Path of the share link relative to URLProvider.getBaseURL(); wherever it is used, the full
	// URL is the base URL, "/" and this path.
	private String mShareUrl;
	private LoginEntity mLoginEntity;
	// Phone rows of the last picked contact; also the data source of SelMulPhoneAdapter and of the
	// choice dialog's click handler.
	private ArrayList<ContactInfo> mSelContactPhones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_visitor_pass);
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,
			boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		// Resets the WeChat result flag, so a success stored before this screen opened is not
		// acted on at the first resume.
		Session.setAppSessionByKey("wechat_share_res", 0);
		mContext = this;
		mDataPullover = new DataPullover(this);
		mLoginEntity = (LoginEntity) Session.getAppSessionByKey(
				"userInfo", LoginEntity.class);
		// With no login record, mHomeAddr stays null and handleOpenShare never requests a link.
		if (mLoginEntity != null) {
			mHomeAddr = mLoginEntity.homeAddr;
		} else {
			Log.e(TAG, "LE: LoginEntity is null");
		}
		WeiXinHelper.getInstance().createWXAPI(this);
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		mNavigationBar.setLeftLabel(R.string.title_vistor_passt);
		mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
		mNavigationBar.setOnLeftClickListener(this);
		if (Assert.notEmpty(mHomeAddr)) {
			mTvResidentAddr.setText(mHomeAddr);
		} else {
			mTvResidentAddr.setText("");
		}
		// With no link held yet, this shows the placeholder QR image and an empty validity text.
		handleRefreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Refetches when no link has been loaded (0) or the held link has expired. Example: an
		// expiry one second in the past triggers a new request, and the QR code updates when the
		// reply arrives.
		if (mExpireData == 0 || mExpireData < System.currentTimeMillis()) {
			handleOpenShare();
		}
		// WXEntryActivity.onResp stores 2 here. The value is cleared once handled, so the visitor
		// info is posted only once per successful WeChat share.
		Integer res = (Integer) Session.getAppSessionByKey(
				"wechat_share_res", Integer.class);
		if (res != null) {
			if (res == 2) {// success
				Session.setAppSessionByKey("wechat_share_res", 0);
				sendSaveVistorInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_wechat:
			// WeChat sharing needs the WeChat package installed; otherwise only a toast is shown.
			if (Utils.checkInstallApp("com.tencent.mm")) {
				// With no valid link, checkShareUrl has already toasted and started a refetch, so
				// this tap shares nothing and the user must tap again.
				if (!checkShareUrl()) {
					break;
				}
				String webUrl = URLProvider.getBaseURL() + "/" + mShareUrl;
				String webTitle = E.getString(R.string.title_share_open);
				String webDesc = getShareByWechatDesc();
				Log.d(TAG, "wx share details:" + webDesc);
				// Clears the flag before sending, so only the reply to this share can set it to 2.
				Session.setAppSessionByKey("wechat_share_res", 0);
				WeiXinHelper.getInstance().sendWebMessage(webUrl,
						webTitle, webDesc, false);
			} else {
				ToastConsole.show(R.string.toast_not_install_wechat);
			}
			break;
		case R.id.ll_sel_contact:
			// Opens the system contact picker; the result arrives in onActivityResult under
			// REQ_CODE_CONTACT.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// resolveActivity returns null when no app can handle the pick intent, and the user
			// then gets a toast instead of a started activity.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, REQ_CODE_CONTACT);
			} else {
				ToastConsole.show(R.string.toast_not_install_contacts);
			}
			break;
		case R.id.btn_share_message:
			// The phone check runs first, so a bad number triggers no link refetch. The visitor
			// record is posted before the SMS is composed, while the WeChat path posts it only
			// after a success reply.
			if (checkShareByMessage() && checkShareUrl()) {
				sendSaveVistorInfo();
				String sharePhoneNum = mEtVistorPhonenum.getText().toString();
				MessageHelper.sendSMS(this, sharePhoneNum,
						getShareByMessage(mShareUrl));
			}
			break;
		// Closes the screen; this activity is also the navigation bar's left-click listener, set
		// in onPrepareView.
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取共享开门链接
	 */
	private void handleOpenShare() {
		if (mDataPullover != null && mLoginEntity != null) {
			mDataPullover
					.pullData(
							-1,
							URLProvider.getOpenShareUrl(mLoginEntity.homeId,
									mLoginEntity.userId),
							ShareOpenEntity.class, null,
							new Pullover.OnPullListener<ShareOpenEntity>() {

								@Override
								public void onPulled(int pullType,
										ShareOpenEntity data, String url) {
									// A reply that fails Assert.check leaves the previous link and
									// expiry in place.
									if (Assert.check(data)) {
										mShareUrl = data.url;
										mExpireData = data.expire;
									}
									handleRefreshView();
								}

								@Override
								public void onError(int pullType,
										String message) {
									ToastConsole
											.show(R.string.toast_share_msg_error);
									handleRefreshView();
								}
							}, true, true);
		}
	}

	/*
	 * 刷新二维码和有效期
	 */
	private void handleRefreshView() {
		if (mIvQrCode != null) {
			if (Assert.notEmpty(mShareUrl)) {
				Bitmap bitmap = EncodeQrHandler.createQRImage(URLProvider
						.getBaseURL() + "/" + mShareUrl, 340, 340, 0, null);
				Drawable drawable = new BitmapDrawable(E.getResources(), bitmap);
				mIvQrCode.setImageDrawable(drawable);
			} else
				mIvQrCode.setImageResource(R.drawable.qr_sq84);
		}
		if (mTvValidDate != null) {
			// An expiry of 0 or less gives an empty text instead of a date.
			if (mExpireData > 0) {
				Date expireDate = new Date(mExpireData);
				String finalExpireDateStr = TextLinker
						.create(" ")
						.append(E.getString(R.string.label_valid_date),
								DateFormatUtils.format(expireDate,
										"yyyy/MM/dd HH:mm"))
						.toString();
				mTvValidDate.setText(finalExpireDateStr);
			} else {
				mTvValidDate.setText("");
			}
		}
	}

	/*
	 * check share method with message
	 */
	private boolean checkShareByMessage() {
		boolean retVal = false;
		if (mEtVistorPhonenum != null) {
			String sharePhoneNum = mEtVistorPhonenum.getText().toString();
			if (Regex.isMobile(sharePhoneNum)) {
				retVal = true;
			} else {
				if (Assert.isEmpty(sharePhoneNum)) {
					ToastConsole.show(R.string.toast_input_vistor_phone_number);
				} else if (!Regex.isMobile(sharePhoneNum)) {
					ToastConsole
							.show(R.string.toast_input_right_vistor_phone_number);
				}
			}
		}
		return retVal;
	}

	// A link is usable only when it is present and not yet expired. On failure this toasts, starts
	// an asynchronous refetch and returns false at once, so callers never wait for the new link.
	private boolean checkShareUrl() {
		if (Assert.notEmpty(mShareUrl)
				&& mExpireData > System.currentTimeMillis()) {
			return true;
		}
		ToastConsole.show(R.string.toast_share_msg_error);
		handleOpenShare();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_CONTACT:
			// A cancelled pick is ignored, and the phone field keeps its text.
			if (resultCode == RESULT_OK) {
				mSelContactPhones = getContactPhone(data);
				if (Assert.isEmpty(mSelContactPhones)) {
					ToastConsole.show(R.string.toast_contact_info_missing);
				} else {
					// With several numbers the user chooses one in a dialog. That path strips
					// spaces and keeps the last 11 characters, as the single-number path does.
					if (mSelContactPhones.size() > 1) {
						SelMulPhoneAdapter selMulPhoneAdapter = new SelMulPhoneAdapter();
						AlertDialog dlg = new AlertDialog.Builder(
								new ContextThemeWrapper(mContext,
										R.style.dialog)).setTitle(null)
								.setAdapter(selMulPhoneAdapter,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (Assert
														.notEmpty(mSelContactPhones)) {
													// which is the tapped row; it indexes
													// mSelContactPhones in the same order the adapter
													// lists it.
													final ContactInfo ci = mSelContactPhones
															.get(which);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (mEtVistorPhonenum != null) {
																String phoneNum = ci.phoneNum;
																if (Assert
																		.notEmpty(phoneNum)) {
																	phoneNum = phoneNum
																			.replace(
																					" ",
																					"");
																	// Keeps the last 11 characters. Example: a number 14
																	// characters long after removing spaces loses its
																	// first 3 characters.
																	if (phoneNum.length() > 11) {
																		phoneNum = phoneNum
																				.substring(phoneNum.length() - 11);
																	}
																	mEtVistorPhonenum
																			.setText(phoneNum);
																	mEtVistorPhonenum
																			.setSelection(phoneNum
																					.length());
																}
															}
														}
													});

												}
											}
										}).create();
						dlg.show();
					} else {
						ContactInfo ci = mSelContactPhones.get(0);
						if (mEtVistorPhonenum != null) {
							String phoneNum = ci.phoneNum;
							if (Assert.notEmpty(phoneNum)) {
								phoneNum = phoneNum.replace(" ", "");
								// Same trim as in the dialog path: a 13-character number keeps
								// characters 2 to 12.
								if (phoneNum.length() > 11) {
									phoneNum = phoneNum
											.substring(phoneNum.length() - 11,
													phoneNum.length());
								}
								mEtVistorPhonenum.setText(phoneNum);
								// Puts the cursor after the inserted number.
								mEtVistorPhonenum.setSelection(phoneNum
										.length());
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 获取联系人号码
	 */
	private ArrayList<ContactInfo> getContactPhone(Intent data) {
		ArrayList<ContactInfo> contactPhones = new ArrayList<ContactInfo>();
		String[] projections = { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER, };

		Cursor cursor = getContentResolver().query(data.getData(), projections,
				null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			int phoneColumn = cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			int phoneNum = cursor.getInt(phoneColumn);
			// Only a positive HAS_PHONE_NUMBER value leads to the phone query.
			if (phoneNum > 0) {
				// 获得联系人的ID号
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				String contactId = cursor.getString(idColumn);
				// 获得联系人的电话号码列表
				Cursor phone = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=" + contactId, null, null);
				try {
					if (phone != null) {
						if (phone.moveToFirst()) {
							while (!phone.isAfterLast()) {
								int phoneIndex = phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
								int typeIndex = phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
								int contactNameIndex = phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

								int phoneType = phone.getInt(typeIndex);
								String phoneNumber = phone.getString(phoneIndex);
								String contactName = phone
										.getString(contactNameIndex);
								ContactInfo contactInfo = new ContactInfo();
								contactInfo.contactName = contactName;
								contactInfo.phoneNum = phoneNumber;
								contactInfo.phoneType = phoneType;
								contactPhones.add(contactInfo);
								phone.moveToNext();
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				} finally {
					// Both cursors are closed here. When the contact has no phone number, the
					// contact cursor is closed after this block.
					if (phone != null && !phone.isClosed()) {
						phone.close();
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactPhones;
	}

	// Fills cont_share_sms with the sender name (the nickname, or the app name when none is
	// known), the cont_share_addr phrase or an empty string when there is no address, and the full
	// link.
	private String getShareByMessage(String shareUrl) {
		return getString(
				R.string.cont_share_sms,
				mLoginEntity != null && Assert.notEmpty(mLoginEntity.nickName) ? mLoginEntity.nickName
						: getString(R.string.app_name),
				Assert.notEmpty(mHomeAddr) ? E.getString(R.string.cont_share_addr,
						mHomeAddr) : "", URLProvider.getBaseURL() + "/"
						+ shareUrl);
	}

	// Same fields as the SMS text but without the link, which WeChat carries as the web page URL
	// instead.
	private String getShareByWechatDesc() {
		return getString(
				R.string.cont_share_wechat,
				mLoginEntity != null && Assert.notEmpty(mLoginEntity.nickName) ? mLoginEntity.nickName
						: getString(R.string.app_name),
				Assert.notEmpty(mHomeAddr) ? E.getString(R.string.cont_share_addr,
						mHomeAddr) : "");
	}

	/**
	 * 向服务器通告访客信息
	 */
	private void sendSaveVistorInfo() {
		String userId = mLoginEntity.getUserId();
		String residentId = mLoginEntity.getResidentId();
		String homeId = mLoginEntity.getHomeId();
		String vistorPhoneNum = mEtVistorPhonenum.getText().toString();
		mDataPullover.pullPostData(
				URLProvider.getSaveGuestInfoUrl(userId, residentId, homeId,
						vistorPhoneNum), HTTPPostParameterBuilder.create()
						.append("userId", userId, true)
						.append("gardenId", residentId, true)
						.append("homeId", homeId, true)
						.append("gPhone", vistorPhoneNum, true)
						.toMultipartEntity(), ResultEntity.class,
				new Pullover.OnPullListener<ResultEntity>() {
					@Override
					public void onPulled(int pullType, ResultEntity data,
							String url) {
						Log.d(TAG,
								E.getString(R.string.toast_submit_succ));
					}

					@Override
					public void onError(int pullType, String message) {
						Log.d(TAG,
								E.getString(R.string.toast_submit_failed));
					}
				});

	}

	/*
	 * 联系人号码信息
	 */
	private class ContactInfo {
		String contactName;
		String phoneNum;
		int phoneType;
	}

	/*
	 * 号码选择适配器
	 */
	private class SelMulPhoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the dialog then has no rows.
			return Assert.notEmpty(mSelContactPhones) ? mSelContactPhones
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return Assert.notEmpty(mSelContactPhones) ? mSelContactPhones
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = E.inflate(R.layout.list_spinner_phone_item);
			TextView tvSexId = (TextView) convertView.findViewById(R.id.tv_id);
			TextView tvSexName = (TextView) convertView
					.findViewById(R.id.tv_name);
			ContactInfo contactInfo = mSelContactPhones.get(position);
			if (contactInfo != null) {
				tvSexId.setText(contactInfo.phoneNum);
				tvSexName.setText(contactInfo.phoneNum);
			}
			return convertView;
		}
	}
}
