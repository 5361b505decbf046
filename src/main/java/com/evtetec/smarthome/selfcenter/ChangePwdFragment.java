/*
 * Changes the login password: it checks the old, new and confirm fields on the device, compares
 * the old one with the password saved in LoginInfo, then posts the old and new passwords
 * encrypted. A successful response calls Session.forceLogin so the user logs in again with the new
 * password. dataPullover is created in onCreate, and submitChangePwd depends on it.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.Regex;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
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
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

@SetOnClickListener({ R.id.btn_next})
public class ChangePwdFragment extends HideSoftKeyboardFragment implements View.OnClickListener{
	
	private DataPullover dataPullover;
	Handler handler = new Handler();
	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.old_pwd)
	private EditText oldPwd;
	@FindView(R.id.new_pwd)
	private EditText newPwd;
	@FindView(R.id.confirm_pwd)
	private EditText confirmPwd;
	@FindView(R.id.btn_next)
	private Button btnNext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before onPrepareData, unlike the phone fragments.
		dataPullover = new DataPullover(getAttachedActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_change_pwd, container, false);
	}
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,boolean fromInstanceState) throws Exception{
		super.onPrepareData(extraBundle, fromInstanceState);	
	}
	@Override
	public void onPrepareView() throws Exception{
		super.onPrepareView();
		commonTitle.setLeftLabel(R.string.title_self_info_changepwd_title);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		commonTitle.setOnLeftClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		    case R.id.btn_left:
		      popBackStackImmediate();
		      break;
		    case R.id.btn_next:
		    	String opwd = oldPwd.getText().toString();
		    	String npwd = newPwd.getText().toString();
		    	String cpwd = confirmPwd.getText().toString();
				// Each check shows a toast and returns, so only the first problem is reported.
				if(Assert.isEmpty(opwd)){//原密码不能为空
					ToastConsole.show(getString(R.string.toast_input_old_pwd));
					  return;
				}
				if(Assert.isEmpty(npwd)){//新密码不能为空
					ToastConsole.show(R.string.toast_input_new_pwd);
					return;
				}
				// The new and confirm values must each pass Regex.isPassword before they are
				// compared with each other.
				if(!Regex.isPassword(npwd)){//新密码格式
					ToastConsole.show(R.string.toast_input_illegal_pwd);
					  return;
				}
				if(Assert.isEmpty(cpwd)){//确认新密码不能为空
					ToastConsole.show(getString(R.string.toast_confirm_new_pwd));
					return;
				}
				if(!Regex.isPassword(cpwd)){
					ToastConsole.show(R.string.toast_input_illegal_pwd);
					return;
				}
				/***************************************************与存储在loginInfo中的密码比较*******************************************************/
				LoginEntity.LoginInfo logInfo = LoginEntity.LoginInfo.obtainLoginInfo();
				// With no saved LoginInfo, the old password is not checked locally and the server
				// decides.
				if(logInfo != null){
					if(!opwd.equals(logInfo.password)){
						ToastConsole.show(R.string.toast_old_pwd_error);
						  return;
					}
				}
				// Reusing the old password is rejected only after the new value has passed the
				// format check.
				if(opwd.equals(npwd)){//确保新旧密码不一样
					ToastConsole.show(getString(R.string.toast_in_old_pwd));
					  return;
				}
				// Two differently typed values that each pass the format check still stop here.
				if(!cpwd.equals(npwd)){//确保新密码 确认密码一致
					ToastConsole.show(getString(R.string.toast_insame_pwd));
					  return;
				}
				ViewUtils.hideSoftKeyboard(v);
				// Re-reads the fields instead of using opwd and npwd; the values are the same,
				// because nothing changes them between the reads.
				submitChangePwd(oldPwd.getText().toString(),newPwd.getText().toString());
			  break;
		  }
	}
	private void submitChangePwd(final String oldPwd, final String newPwd){
		// The new password is encrypted once and the result is reused for both the URL and the
		// body; the old password goes raw to the URL builder and encrypted into the body.
		final String encNewPWD = Session.encryptPassword(newPwd);
		dataPullover.pullPostData(URLProvider.getChangePwdUrl(oldPwd, encNewPWD),
								  HTTPPostParameterBuilder.create()
								  .append("old_pwd", Session.encryptPassword(oldPwd), true)
								  .append("new_pwd", encNewPWD, true), 
								  ResultEntity.class, new Pullover.OnPullListener <ResultEntity> () {
									  @Override
									  public void onPulled(int position, ResultEntity data, String url) {
										  ToastConsole.show(getString(R.string.toast_change_pwd_succ));
										  // The saved LoginInfo password is not updated here;
										  // forceLogin follows right after the success toast.
										  Session.forceLogin();
									  }
									  @Override
									  public void onError(int errorCode, String message) {
										  if(Assert.isEmpty(message)) {
											  ToastConsole.show(getString(R.string.toast_req_failed));
										  } else {
											  ToastConsole.show(message);
										  }
									  }			
		});
	}		
}
