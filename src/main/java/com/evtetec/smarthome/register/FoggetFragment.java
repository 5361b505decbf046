/*
 * Runs the first step of a password reset. The user enters a phone number, asks the server to text
 * a verification code to it, then submits the number and the code for checking. onClick reads both
 * fields on each click and branches on the clicked view, and both requests go through one
 * DataPullover. Once the server accepts the code, this fragment is replaced in the same container
 * by ResetPwdFragment, which receives the number under the key "phoneNum".
 */
package com.evtetec.smarthome.register;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.Regex;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * Binds the two buttons to onClick; the navigation bar's left button is wired in onPrepareView and
 * reaches the same handler as R.id.btn_left.
 */
@SetOnClickListener({ R.id.btn_next, R.id.btn_get_code })
public class FoggetFragment extends AttachFragment implements View.OnClickListener {
	
	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.et_phone_number)
	private EditText etPhoneNumber;
	@FindView(R.id.et_verify_code)
	private EditText etVerifyCode;
	@FindView(R.id.btn_next)
	private Button btnNext;
	@FindView(R.id.btn_get_code)
	private Button btnGetCode;

	private DataPullover dataPullover;
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Made here so both request branches in onClick share one instance bound to the host
		// activity.
		dataPullover = new DataPullover(getAttachedActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return view = inflater.inflate(R.layout.fragment_fogget, container, false);
	}
	
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		
		commonTitle.setLeftLabel(R.string.title_fogget_pwd_title);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		commonTitle.setOnLeftClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Read before the switch so every branch sees the same text; final because the success
		// callback of the code check captures it.
		final String phoneNumStr = etPhoneNumber.getText().toString();
		String verifyCodeStr = etVerifyCode.getText().toString();
		
		switch(v.getId()) {
		case R.id.btn_left:
			getActivity().finish();
			break;
		case R.id.btn_get_code:
			ViewUtils.hideSoftKeyboard(v);
			
			// Empty input is rejected first, then a number that fails the mobile pattern; each
			// case shows its own toast and sends no request.
			if(Assert.isEmpty(phoneNumStr)) {
				ToastConsole.show(getString(R.string.toast_input_phoneno));
				return;
			}
			
			if(!Regex.isMobile(phoneNumStr)) {
				ToastConsole.show(android.framework.E.getString(R.string.toast_input_right_vistor_phone_number));
				return;
			}

			// Success only confirms that a code was requested; the second argument "1" differs
			// from the "0" the registration screens pass to the same URL builder.
			dataPullover.pullData(-1, URLProvider.getSendCheckCodeUrl(phoneNumStr, "1"), ResultEntity.class, null, new Pullover.OnPullListener<ResultEntity>() {

				@Override
				public void onPulled(int position, ResultEntity data, String url) {
					ToastConsole.show(getString(R.string.toast_req_verify_code));
				}

				// Shows the server's message and falls back to the generic failure text when it is
				// empty.
				@Override
				public void onError(int errorCode, String message) {
					if(Assert.notEmpty(message)) {
						ToastConsole.show(message);
					} else {
						ToastConsole.show(getString(R.string.toast_req_failed));
					}
				}
				
			}, true, true);
			break;
		case R.id.btn_next:
			// This branch checks only that both fields are filled; the mobile-number pattern is
			// applied only in the code-request branch.
			if(Assert.isEmpty(phoneNumStr)) {
				ToastConsole.show(getString(R.string.toast_input_phoneno));
				return;
			}
			
			if(Assert.isEmpty(verifyCodeStr)) {
				ToastConsole.show(getString(R.string.toast_input_verify_code));
				return;
			}
			
			ViewUtils.hideSoftKeyboard(v);
			
			// The number and the code travel both in the URL built by URLProvider and in the POST
			// body.
			dataPullover.pullPostData(URLProvider.getCodeCheckUrl(phoneNumStr, verifyCodeStr),
					HTTPPostParameterBuilder.create().append("check_code", verifyCodeStr, true).append("new_phone_num", phoneNumStr, true),
					ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {

				@Override
				public void onPulled(int position, ResultEntity data, String url) {
					ResetPwdFragment resetPwdFragment = new ResetPwdFragment();
					FragmentManager fm = iFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putString("phoneNum", phoneNumStr);
					resetPwdFragment.setArguments(bundle);
					// Replaces without addToBackStack, so back navigation does not return here;
					// commitAllowingStateLoss lets the change commit even if the activity state
					// was already saved when the asynchronous reply arrives.
					fm.beginTransaction()
					.replace(R.id.fl_container, resetPwdFragment, ResetPwdFragment.class.getName())
					.commitAllowingStateLoss();						
				}

				@Override
				public void onError(int errorCode, String message) {
					if(Assert.notEmpty(message)) {
						ToastConsole.show(message);
					} else {
						ToastConsole.show(getString(R.string.toast_req_failed));
					}
				}
				
			});
			break;
		}
	}
}
