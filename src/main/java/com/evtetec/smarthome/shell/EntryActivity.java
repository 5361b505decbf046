/*
 * Runs the login screen. onPrepareData reads a saved draft account and a flag asking for a
 * connection error message, and onPrepareView fills the form from stored login info. Then it
 * either shows that error in a dialog or calls handleShowLogin, which starts an automatic login
 * after 800 ms when a session is already logged in. login sends the account and encrypted password
 * through SSOClient. On success it saves the credentials and moves to the main screen through
 * next. On failure it re-enables the login button and shows the action panel again.
 */
package com.evtetec.smarthome.shell;

import android.annotation.SuppressLint;
import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.assist.Assert;
import android.content.Intent;
import android.content.res.Configuration;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.extend.wait.Waitting;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.context.ActivityManager;
import android.framework.context.QuitActivity;
import android.framework.entity.ResultEntity;
import android.framework.module.VersionUtils;
import android.framework.pullover.DataPullover;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.network.NetState;
import android.network.wifi.WifiAdmin;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.smarthome.AlertDialogFragment;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.wifi.WifiScaner;
import com.smarthome.common.Constants;
import com.smarthome.common.entity.LoginEntity;

/**
 * Wires these five views to onClick, which has a case for each id.
 */
@SetOnClickListener({ R.id.btn_login, R.id.tv_register, R.id.tv_fogget_pwd, R.id.edt_account_clear, R.id.btn_urgency_door }) 
@SuppressLint("NewApi") 
public final class EntryActivity extends QuitActivity implements
		View.OnFocusChangeListener, View.OnClickListener {

	private String TAG = "EntryActivity";
	// Bundle key that onSaveInstanceState writes the typed account under and onPrepareData reads
	// back, so a recreated screen keeps what the user entered.
	private final static String TAG_TEMP_ACCOUNT = "TEMP_ACCOUNT";
	@FindView(R.id.panel_logo)
	private LinearLayout mPanelLogo;
	@FindView(R.id.panel_login_action)
	private LinearLayout mPanelLoginAction;

	@FindView(R.id.btn_login)
	private Button mBTNLogin;

	@FindView(R.id.btn_urgency_door)
	private Button mBTNUrgencyDoor;

	@FindView(R.id.tv_register)
	private TextView mTVRegister;
	@FindView(R.id.tv_fogget_pwd)
	private TextView tvFoggetPwd;
	@FindView(R.id.tv_version_name)
	private TextView mTVVersionName;

	@FindView(R.id.edt_pwd)
	private EditText mPwdEditText;
	
	@FindView(R.id.edt_account)
	private EditText etAccount;
	
	@FindView(R.id.edt_account_clear)
	private ImageView edtAccountClear;

	@FindView(R.id.ll_login)
	private LinearLayout mViewLogin;
		
	// Stored account, read in onPrepareView. When no draft exists it fills the account field, and
	// handleShowLogin reuses it for automatic login.
	private String mAccount;
	// Stored password, read alongside mAccount and used the same way.
	private String mPassword;
	// Draft account restored from saved state. When it is not empty it takes priority over
	// mAccount in the account field.
	private String mTempAccount;
	// Taken from the "is_show_login_info" extra. A missing key reads as false, so the normal login
	// flow runs.
	private boolean mIsShowMessage;

	private DataPullover mDataPullover;

	// Animation id from Host.getAnimId. Every place that starts the fade-in checks it against 0
	// and does nothing in that case.
	private int mFadeInAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.act_entry);
		mFadeInAnim = Host.getAnimId("fade_in");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plays the fade-in on every resume, not only the first time the screen is shown.
		if (mViewLogin != null && mFadeInAnim != 0) {
			mViewLogin.startAnimation(AnimationUtils.loadAnimation(this,
					mFadeInAnim));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.act_entry);
		// Passing false takes the branch that only makes the login button visible, with no
		// fade-in.
		handleShowLoginActionPanel(false);

	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,
			boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);

		mTempAccount = extraBundle.getString(TAG_TEMP_ACCOUNT);

		mIsShowMessage = extraBundle.getBoolean("is_show_login_info");

		// Released and set to null in onDestroy.
		mDataPullover = new DataPullover(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();

		if (mTVVersionName != null) {
			mTVVersionName.setText(VersionUtils.getAppVersionName());
		}
		// The clear icon starts hidden; the watcher below shows it only while the account field
		// contains text.
		edtAccountClear.setVisibility(View.GONE);
		mPwdEditText.setOnFocusChangeListener(this);
		etAccount.setOnFocusChangeListener(this);
		etAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null && s.length()>0){
					edtAccountClear.setVisibility(View.VISIBLE);
				}else{
					edtAccountClear.setVisibility(View.GONE);
				}
				
			}
		});
		mAccount = LoginEntity.LoginInfo.obtainLoginInfo().account;
		mPassword = LoginEntity.LoginInfo.obtainLoginInfo().password;
		
		if (mPwdEditText != null) {
			mPwdEditText.setText(mPassword);
			mPwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
							// Accepts two cases: a DONE action with no key event, or an IME_NULL
							// action that carries a key-down event, such as Enter on a hardware
							// keyboard. Both hide the keyboard and click the login button, so
							// onClick's empty-field checks still apply.
							if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) ||(actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
								ViewUtils.hideSoftKeyboard(EntryActivity.this);
								if (mBTNLogin != null) {
									mBTNLogin.performClick();
								}
								return true;
							}
							return false;
						}
					});
		}
		if(etAccount != null){
			// A non-empty draft wins over the stored account, and the cursor is placed at the end
			// of whichever text is set.
			if (Assert.notEmpty(mTempAccount)) {
				etAccount.setText(mTempAccount);
				etAccount.setSelection(mTempAccount.length());
			}else{
				etAccount.setText(mAccount);
				etAccount.setSelection(mAccount.length());
			}
		}

		String tvLabel = getString(R.string.btn_register);
		SpannableString spStr = new SpannableString(tvLabel);
		// Underlines the register label from character index 5 to its end and leaves the first
		// five characters plain. The label must be at least five characters long for this span.
		spStr.setSpan(new UnderlineSpan(), 5, tvLabel.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTVRegister.setText(spStr);
		mTVRegister.setMovementMethod(LinkMovementMethod.getInstance());
		
		// When the flag is set, only the logo shows. The login action panel appears only after the
		// user taps yes in the dialog, and no automatic login is tried.
		if (mIsShowMessage) {
			ViewUtils.gone(mPanelLoginAction);
			ViewUtils.visible(mPanelLogo);
			showLoginInfo(getString(R.string.toast_login_error_by_connect));
		}else {
			handleShowLogin();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the trimmed account, or "" when the field is absent. An empty value fails notEmpty
		// on restore, so the stored account is shown instead.
		outState.putString(TAG_TEMP_ACCOUNT,
				etAccount != null ? etAccount.getText().toString().trim() : "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDataPullover != null) {
			mDataPullover.destory();
			mDataPullover = null;
		}
		
	}

	// When a session is already logged in, the form stays behind the logo, the button is locked as
	// logging in, and login runs 800 ms later with the stored mAccount and mPassword. Otherwise
	// the action panel is shown, and the emergency door button appears only if an account is
	// stored.
	private void handleShowLogin() {
		showLoginView();
		if (Session.isLogined()) {
			ViewUtils.gone(mPanelLoginAction);
			ViewUtils.visible(mPanelLogo);
			mBTNLogin.setText(R.string.btn_login_ing);
			mBTNLogin.setEnabled(false);
			postDelayed(new Runnable() {
				public void run() {
					login(mAccount, mPassword);
				}
			}, 800);
		} else {
			ViewUtils.visible(mPanelLoginAction);
			ViewUtils.gone(mPanelLogo);
			if(LoginEntity.LoginInfo.hasAccount()){
				ViewUtils.visible(mBTNUrgencyDoor);
			}
		}
	}

	// Shows the dialog in panel_shell under a fixed tag. Its yes button shows the action panel
	// again, using the same rules as a failed login.
	private void showLoginInfo(@NonNull String text) {
		AlertDialogFragment.Builder alertBuilder = new AlertDialogFragment.Builder(
				this);
		alertBuilder
				.setTitle(R.string.title_tip)
				.setMessage(text)
				.setPositiveButton(R.string.btn_yes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewUtils.visible(mPanelLoginAction);

						ViewUtils.gone(mPanelLogo);
						if(LoginEntity.LoginInfo.hasAccount()){
							ViewUtils.visible(mBTNUrgencyDoor);
						}
					}
				});
		alertBuilder.show(R.id.panel_shell, "__login_alert_dialog_fragment");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the parent handling, pops the current stack count of entries from ActivityManager
		// and finishes each one not already finishing. For example, with 3 entries the loop runs
		// for i = 3, 2 and 1. It then finishes E.sMainActivity and sets it to null.
		int stackCount = ActivityManager.getStackCount();
		for (int i = stackCount; i > 0; i--) {
			Activity activity = ActivityManager.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}

		if (E.sMainActivity != null && !E.sMainActivity.isFinishing()) {
			E.sMainActivity.finish();
			E.sMainActivity = null;
		}
	}

	private void preShowWaiting() {
		// Cancelling the wait resets the button label and enables the button. This listener does
		// not touch the login request itself.
		showWaitting(new Waitting.OnWaitCancelListener() {
			@Override
			public void onCanceled(Waitting wait) {
				if (mBTNLogin != null) {
					mBTNLogin
							.setText(EntryActivity.this.getString(R.string.btn_login));
					mBTNLogin.setEnabled(true);

				}

			}

		});
	}
	

	// Shows the action panel, and the emergency door button when a session is logged in. With
	// animation requested and a non-zero id, it fades the panel in, and in landscape also the
	// login button. When the animation ends, the panel's animation and listener are cleared.
	// Without animation, it only makes the login button visible.
	private void handleShowLoginActionPanel(boolean needAnimation) {
		ViewUtils.visible(mPanelLoginAction);
		if(Session.isLogined()){
			ViewUtils.visible(mBTNUrgencyDoor);
		}
		if (needAnimation && mPanelLoginAction != null && mFadeInAnim != 0) {
			final Animation fadeInAnim = AnimationUtils.loadAnimation(this,
					mFadeInAnim);
			fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (fadeInAnim != null) {
						fadeInAnim.setAnimationListener(null);
					}
					if (mPanelLoginAction != null) {
						mPanelLoginAction.clearAnimation();
					}
				}
			});
			mPanelLoginAction.startAnimation(fadeInAnim);
			if (IRuntime.isLandscape() && mBTNLogin != null
					&& mFadeInAnim != 0) {
				mBTNLogin.startAnimation(AnimationUtils.loadAnimation(this,
						mFadeInAnim));
			}
		} else {
			ViewUtils.visible(mBTNLogin);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_account_clear:
			etAccount.setText("");
			break;
		case R.id.btn_login:
			String account;
			// The account is trimmed, but the password is used exactly as typed. An empty account
			// is reported first, and the password is checked only after the account passes.
			if (etAccount != null) {
				account = etAccount.getText().toString().trim();
			} else {
				account = "";
			}
			String password;
			if (mPwdEditText != null) {
				password = mPwdEditText.getText().toString();
			} else {
				password = "";
			}

			if (Assert.isEmpty(account)) {
				ToastConsole.show(R.string.toast_input_correct_phone);
				return;
			} else if (Assert.isEmpty(password)) {
				ToastConsole.show(R.string.hint_input_pwd);
				return;
			}
			
			// The waiting indicator is shown before the request so that its cancel listener can
			// restore the button.
			preShowWaiting();
			
			login(account, password);
			
			
			break;
		case R.id.tv_register:
			Intent regInt = new Intent(EntryActivity.this, RegisterActivity.class);
			startActivity(regInt);
			break;
		case R.id.tv_fogget_pwd:
			Intent fgtInt = new Intent(EntryActivity.this,
					FoggetActivity.class);
			startActivity(fgtInt);
			break;
		case R.id.btn_urgency_door:
			// When Wi-Fi is connected and the current network passes WifiScaner.startsWith, the
			// app goes straight to WifiUnlockActivity with that network's info. In every other
			// case it opens WifiScanActivity. Both intents carry the same "wifi_setting_action"
			// extra.
			if (NetState.isWIFIConnected() && NetState.getWIFIState() == NetworkInfo.State.CONNECTED){
				WifiInfo wifiInfo = WifiAdmin.getInstance().getWifiInfo();
				if(wifiInfo != null && WifiScaner.startsWith(wifiInfo)){
					Intent intent = new Intent(EntryActivity.this, WifiUnlockActivity.class);
					intent.putExtra("wifi_info", wifiInfo);
					intent.putExtra("wifi_setting_action", 12);
					startActivity(intent);
				}else{
					Intent intent = new Intent(EntryActivity.this, WifiScanActivity.class);
					intent.putExtra("wifi_setting_action", 12);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(EntryActivity.this, WifiScanActivity.class);
				intent.putExtra("wifi_setting_action", 12);
				startActivity(intent);
			}
			
			break;
		}
		
	}

	// Starts the main screen through an implicit action limited to this app's package, in a new
	// task and tagged as coming from the entry screen. It then finishes this activity so that back
	// does not return to the login screen.
	private void next() {
		Intent intent = new Intent("com.evtetec.smarthome.MAIN");
		intent.setPackage(IRuntime.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("action_from", Constants.flag.from_entry);
		startActivity(intent);
		finish();

	}
	
	// Locks the button before the request. Every callback branch hides the waiting indicator and
	// then either leaves through next or re-enables the button and shows the action panel.
	private void login(final String account, final String password) {
		if(mBTNLogin!=null){
			mBTNLogin.setText(getString(R.string.btn_login_ing));
			mBTNLogin.setEnabled(false);
		}
		SSOClient.ssoLogin(account, Session.encryptPassword(password), new SSOClient.LoginCallback() {
			@Override
			public void onFinish(ResultEntity result) {
				hideWaitting();
				// On success, the typed account and the raw password are saved before the session
				// entity is checked. An entity with loginType 1 and an empty userId is treated as
				// a failed login and the form is shown again. Any other success, including a
				// missing entity, goes to next.
				if(Assert.check(result)){
					Session.isKick = false;
					if (!account.equals(LoginEntity.LoginInfo.obtainLoginInfo().account)) {
					}
				    LoginEntity loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
					LoginEntity.LoginInfo.saveSessionInfo(account, password);
					if(loginEntity!=null && loginEntity.loginType ==1 && Assert.isEmpty(loginEntity.userId)){
						if(mBTNLogin!=null){
							mBTNLogin.setText(getString(R.string.btn_login));
							mBTNLogin.setEnabled(true);
						}
						ToastConsole.show(R.string.toast_login_fail);
						ViewUtils.gone(mPanelLogo);
						ViewUtils.visible(mPanelLoginAction);
						if(LoginEntity.LoginInfo.hasAccount()){
							ViewUtils.visible(mBTNUrgencyDoor);
						}
					}else{
						next();
					}
				}else if(result.result == -16){
					ToastConsole.show(R.string.toast_login_error_by_connect);
					ViewUtils.gone(mPanelLogo);
					ViewUtils.visible(mPanelLoginAction);
					if(LoginEntity.LoginInfo.hasAccount()){
						ViewUtils.visible(mBTNUrgencyDoor);
					}
					if(mBTNLogin!=null){
						mBTNLogin.setText(getString(R.string.btn_login));
						mBTNLogin.setEnabled(true);
					}
				}else{
					if(Assert.notEmpty(result.message)){
						ToastConsole.show(result.message);
					}else{
						ToastConsole.show(R.string.toast_login_fail);
					}
					ViewUtils.gone(mPanelLogo);
					ViewUtils.visible(mPanelLoginAction);
					if(LoginEntity.LoginInfo.hasAccount()){
						ViewUtils.visible(mBTNUrgencyDoor);
					}
					if(mBTNLogin!=null){
						mBTNLogin.setText(getString(R.string.btn_login));
						mBTNLogin.setEnabled(true);
					}
				}
				
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss is handled, and only for the password field, which shows a toast when it
		// is left empty.
		if (hasFocus) {
			return;
		}
		switch (v.getId()) {
		case R.id.edt_pwd:
			if (mPwdEditText != null) {
				String password = mPwdEditText.getText().toString();
				if (!Assert.isEmpty(password)) {
				} else {
					ToastConsole.show(R.string.toast_password_empty);
				}
			}
			break;
		default:
			break;
		}
	}

	protected void hideLoginView() {
		ViewUtils.gone(mViewLogin);
	}

	// Makes the form visible and replays the fade-in when the animation id is not 0.
	protected void showLoginView() {
		ViewUtils.visible(mViewLogin);

		if (mViewLogin != null && mFadeInAnim != 0) {
			mViewLogin.startAnimation(AnimationUtils.loadAnimation(this,
					mFadeInAnim));
		}
	}

}
