/*
 * Runs the last step of the password reset. It takes the phone number passed as argument
 * "phoneNum", checks that the two new-password fields are filled and equal, and posts the
 * encrypted password with the number. On success it saves the session for that number and finishes
 * the host activity after 800 ms; on failure it shows a toast and stays open.
 */
package com.evtetec.smarthome.register;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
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

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.App;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

@SetOnClickListener({ R.id.btn_next })
public class ResetPwdFragment extends AttachFragment implements View.OnClickListener {
	
	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.new_pwd)
	private EditText newPwd;
	@FindView(R.id.confirm_pwd)
	private EditText confirmPwd;
	@FindView(R.id.btn_next)
	private Button btnNext;
	
	private DataPullover dataPullover;
	private App selfApp;
	private String phoneNum;

	private View view;
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The single request helper for submitResetPwd, bound to the attached activity.
		dataPullover = new DataPullover(getAttachedActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return view = inflater.inflate(R.layout.fragment_reset, container, false);
	}
	
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		
		// getArguments() must be non-null, as FoggetFragment ensures; without a "phoneNum" entry,
		// phoneNum stays null.
		phoneNum = getArguments().getString("phoneNum");
		selfApp = (App)getActivity().getApplication();
	}
	
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		
		commonTitle.setLeftLabel(R.string.title_reset_pwd);
	}
	
	@Override
	public void onClick(View v) {
		String newPwdStr = newPwd.getText().toString();
		String confirmPwdStr = confirmPwd.getText().toString();
		
		switch(v.getId()) {
		case R.id.btn_next:
			// Checks go new password, confirmation, then equality; e.g. "abc" and "abd" pass both
			// emptiness checks and stop at toast_insame_pwd.
			if(Assert.isEmpty(newPwdStr)) {
				ToastConsole.show(getString(R.string.toast_input_new_pwd));
				return;
			}
			
			if(Assert.isEmpty(confirmPwdStr)) {
				ToastConsole.show(getString(R.string.toast_confirm_new_pwd));
				return;
			}
			
			if(!newPwdStr.equals(confirmPwdStr)) {
				ToastConsole.show(getString(R.string.toast_insame_pwd));
				return;
			}
			
			ViewUtils.hideSoftKeyboard(v);
			
			// Passes the field text again, which equals newPwdStr from the same click.
			submitResetPwd(newPwd.getText().toString());
			
			break;
		}
	}
	
	private void submitResetPwd(String newPwd) {
		// Encrypted once so the URL and the POST body carry the same value.
		final String encNewPWD = Session.encryptPassword(newPwd);
		
		dataPullover.pullPostData(URLProvider.getResetPwdUrl(phoneNum, encNewPWD),
				HTTPPostParameterBuilder.create().append("phone_num", phoneNum, true).append("new_pwd", encNewPWD, true),
				ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {

			@Override
			public void onPulled(int position, ResultEntity data, String url) {
				ToastConsole.show(getString(R.string.toast_change_pwd_succ));
				
				// The session is saved right away; only the finish waits.
				LoginEntity.LoginInfo.saveSessionInfo(phoneNum);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The fragment may be detached within the 800 ms, so the activity is
						// checked before finishing.
						if(getActivity() != null) {
							getActivity().finish();
						}
					}
				}, 800);
			}

			@Override
			public void onError(int errorCode, String message) {
				// Uses the generic failure text when the server gives no message.
				if(Assert.isEmpty(message)) {
					ToastConsole.show(getString(R.string.toast_req_failed));
				} else {
					ToastConsole.show(message);
				}
			}
		
		});
	}
}
