/*
 * Runs the second step of registration. It shows the phone number the code was sent to, lets the
 * user ask for a new code, and submits nickname, phone, password and the typed code to register.
 * The three registration values come from the fragment arguments written by RegisterFragment and
 * are read in onPrepareData; regName holds the phone number. On success the session is saved for
 * that number and the host activity is finished after a short delay, while the back button pops
 * the back stack to the previous screen.
 */
package com.evtetec.smarthome.register;

import android.analytics.AnalyticsUtils;
import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.assist.Assert;
import android.content.DialogInterface;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

/**
 * Only the finish button is bound here; the resend text view and the navigation bar's left button
 * are wired in onPrepareView.
 */
@SetOnClickListener(R.id.btn_finish)
public class InputCheckCodeFragment extends AttachFragment implements View.OnClickListener {

	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.tv_phone)
	private TextView tvPhone;
	@FindView(R.id.et_reg_check_code)
	private EditText etRegCheckCode;
	@FindView(R.id.btn_finish)
	private Button btnFinish;
	@FindView(R.id.tv_send_sms)
	private TextView mTVSnedSms;

	private DataPullover dataPullover;

	private String regNickName;
	private String regName;
	private String regPwd;

	private View view;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs it; used
	 * only for the delayed finish after registration.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return view = inflater.inflate(R.layout.fragment_reg_inp_cc, container, false);
	}
	
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		
		// Bound to getActivity() here and shared by the resend and registration requests.
		dataPullover = new DataPullover(getActivity());
		
		// Missing keys fall back to an empty string, which the finish branch of onClick rejects
		// with toast_data_error.
		regNickName = getArgumentValueForString("regNickName", "");
		regName = getArgumentValueForString("regName", "");
		regPwd = getArgumentValueForString("regPwd", "");
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		
		commonTitle.setLeftLabel(R.string.title_register);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		commonTitle.setOnLeftClickListener(this);
		// regName is the phone number, formatted into the label.
		tvPhone.setText(android.framework.E.getString(R.string.label_sent_sms_to_phone, regName));
		mTVSnedSms.setOnClickListener(this) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_sms :
			showConfirmDialog(regNickName, regName, regPwd);
			break;
		case R.id.btn_left:
			// RegisterFragment added itself to the back stack before showing this screen, so
			// popping returns to the registration form.
			iFragmentManager().popBackStackImmediate();
			break;
		case R.id.btn_finish:
			ViewUtils.hideSoftKeyboard(v);
			// Guards against empty arguments before looking at the typed code.
			if (Assert.isEmpty(regNickName) || Assert.isEmpty(regName) || Assert.isEmpty(regPwd)) {
				ToastConsole.show(getString(R.string.toast_data_error));
				return;
			}
			
			String checkCodeStr = etRegCheckCode.getText().toString();
			
			if(Assert.isEmpty(checkCodeStr)) {
				ToastConsole.show(getString(R.string.toast_input_verify_code));
				return;
			}
			
			subReg();
			break;
		}
	}
	
	/**
	 * Asks the user to confirm the number before resending; the cancel button only closes the
	 * dialog.
	 */
	private void showConfirmDialog(final String regNickName, final String regName, final String regPwd) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAttachedActivity());
        builder.setTitle(R.string.title_confirm_phone)
                .setMessage(android.framework.E.getString(R.string.label_will_send_sms_to_phone, regName))
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// 请求验证码
                    	reqSmsCode(regNickName, regName, regPwd) ;
                    }
                })
        		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }) ;
        builder.show();
    }
	
	private void reqSmsCode(final String regNickName, final String regName, final String regPwd) {
		// Passes "0" as the second URL argument, the same value RegisterFragment sends for the
		// first code.
		dataPullover.pullData(-1, URLProvider.getSendCheckCodeUrl(regName, "0"), ResultEntity.class, null, new Pullover.OnPullListener<ResultEntity>() {

			@Override
			public void onPulled(int position, ResultEntity data, String url) {
				ToastConsole.show(getString(R.string.toast_req_verify_code));
			}

			@Override
			public void onError(int errorCode, String message) {
				if(Assert.notEmpty(message)) {
					ToastConsole.show(message);
				} else {
					ToastConsole.show(getString(R.string.toast_req_failed));
				}
			}
			
		}, true, true);
	}
	
	private void subReg() {
		// Read again from the field rather than passed from onClick; both reads happen in the same
		// click, so the value is the same.
		final String checkCode = etRegCheckCode.getText().toString();
		
		// Session.encryptPassword is called once for the URL and once for the body, so both places
		// carry the encrypted form of regPwd.
		dataPullover.pullPostData(URLProvider.getSubRegisterUrl(regNickName, regName, Session.encryptPassword(regPwd), checkCode),
				HTTPPostParameterBuilder.create().append("phone", regName).append("psw", Session.encryptPassword(regPwd)).append("nickname", regNickName).append("checkcode", checkCode),
				ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {

				@Override
				public void onPulled(int position, ResultEntity data, String url) {
					ToastConsole.show(getString(R.string.toast_reg_success));
					
					AnalyticsUtils.register(regName);
					
					// The 500 ms delay keeps the success toast on screen before the activity
					// closes; the null check covers the fragment being detached during the wait.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							LoginEntity.LoginInfo.saveSessionInfo(regName);
							Activity activity = getActivity();
							if (activity != null) {
								activity.finish();
							}
						}
					}, 500);
				}

				@Override
				public void onError(int errorCode, String message) {
					// Shows the server message when present, otherwise the generic failure text.
					if(Assert.isEmpty(message)) {
						ToastConsole.show(getString(R.string.toast_req_failed));
					} else {
						ToastConsole.show(message);
					}
				}
		});
	}
}
