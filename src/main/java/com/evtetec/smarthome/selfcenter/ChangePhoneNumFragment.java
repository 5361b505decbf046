/*
 * First step of changing the account phone number: it checks the new number and current password
 * on the device, asks the user to confirm, verifies the password with the server, requests an SMS
 * code for the number and then opens ChangePhoneNumCheckFragment. Control moves through callbacks
 * in this order: onClick, the confirm dialog, checkPsw, submitGetCheckCode, then a delayed
 * fragment transaction. Each step starts only when the one before succeeds, and a failure ends the
 * chain with a toast. dataPullover and mLoginEntity are set in onPrepareData and are read by every
 * later step.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.AlertDialog;
import android.assist.Assert;
import android.assist.Regex;
import android.content.DialogInterface;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.PwdEditText;
import com.smarthome.common.entity.LoginEntity;

@SetOnClickListener({ R.id.btn_confirm})
public class ChangePhoneNumFragment extends HideSoftKeyboardFragment implements android.view.View.OnClickListener{
	private View view;	
	DataPullover dataPullover;
	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.et_new_phone_num)
	private EditText etNewPhoneNum;
	@FindView(R.id.et_pwd)
	private PwdEditText etPwd;
	@FindView(R.id.btn_confirm)
	private Button btnConfirm;
	// A no-argument Handler binds to the Looper of the thread that constructs the fragment; here
	// it only delays the navigation after the code is sent.
	Handler handler = new Handler();
    // When this is null, the same-number check and the local password check are both skipped, and
    // the server check alone decides.
    private LoginEntity mLoginEntity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_change_phone_num, container,false);
		return view;
	}
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,boolean fromInstanceState) throws Exception{
		super.onPrepareData(extraBundle, fromInstanceState);	
		dataPullover = new DataPullover(getActivity());
		mLoginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo",LoginEntity.class);
	}
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		commonTitle.setLeftLabel(R.string.title_change_phone_num_title);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		commonTitle.setOnLeftClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.btn_left:
			popBackStackImmediate();
			break;
		  case R.id.btn_confirm:
		  {
			  ViewUtils.hideSoftKeyboard(v);
			  final String newPhoneNumStr = etNewPhoneNum.getText().toString();
			  final String psw = etPwd.getText().toString();
			 
			  // The checks run in this order: empty number, mobile format, same as the current
			  // login name, empty password, wrong local password. The first one that fails shows
			  // its toast and returns.
			  if(Assert.isEmpty(newPhoneNumStr)){//判断是否为空
				  ToastConsole.show(getString(R.string.toast_enpty_new_phonenum));
				  return;
			  }
			  if(!Regex.isMobile(newPhoneNumStr)){//判断输入是否不是手机号
				  ToastConsole.show(R.string.toast_input_right_vistor_phone_number);
				  return;
			  }
			  // Entering the number the user already logs in with is rejected before any request
			  // is made.
			  if (mLoginEntity != null && newPhoneNumStr.equals(mLoginEntity.getLoginName())) {
                  ToastConsole.show(R.string.toast_input_no_same_phone);
                  return;
              }
			  if(Assert.isEmpty(psw)){//判断密码不能为空
				  ToastConsole.show(R.string.toast_input_password );
				  return;
			  }
			  // Plain-text comparison with the password saved in LoginInfo; the server check in
			  // checkPsw still runs afterwards.
			  if(mLoginEntity != null && !psw.equals(LoginEntity.LoginInfo.obtainLoginInfo().password)){//判断密码是否一致
				  ToastConsole.show(R.string.toast_error_password);
				  return;
			  }
			  // Nothing is sent until the positive button is pressed; the message shows the exact
			  // number the code will go to.
			  final AlertDialog dlg = new AlertDialog.Builder(getActivity())
					  .setTitle(getString(R.string.label_confirm_phone_num))
					  .setMessage(getString(R.string.label_send_to_phone) +  newPhoneNumStr)
					  .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {						
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								checkPsw(newPhoneNumStr, psw);
							}
						}).setCancelable(true).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();							
							}
						}).create();
			  dlg.show();
		  }
		  break;
		}
	}
	// The raw password goes to the URL builder, and the body carries it encrypted with
	// Session.encryptPassword; success continues to submitGetCheckCode.
	private void checkPsw(final String newPhoneNum, final String psw){//验证密码是否正确
		dataPullover.pullPostData(URLProvider.getCheckPswUrl(psw), 
				HTTPPostParameterBuilder.create()
				.append("psw", Session.encryptPassword(psw), true)
				.toMultipartEntity(),
				ResultEntity.class, 
				new Pullover.OnPullListener<ResultEntity>(){
					@Override
					public void onPulled(int position, ResultEntity data,
							String url) {
						submitGetCheckCode(psw,newPhoneNum);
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
/***********************************修改手机号码**********************************************/
	private void submitGetCheckCode(final String psw,final String newPhoneNum){//获取验证码
		// No body is posted here (null parameters); the number and the literal "3" are passed to
		// URLProvider to build the send-code URL.
		dataPullover.pullData(-1, URLProvider.getSendCheckCodeUrl(newPhoneNum, "3"),
				ResultEntity.class, null, new Pullover.OnPullListener <ResultEntity> () {
					@Override
					public void onPulled(int position, ResultEntity data, String url) {				
						ToastConsole.show(getString(R.string.toast_req_verify_code));
						// The navigation waits 800 ms after the "code sent" toast.
						handler.postDelayed(new Runnable() {						
							@Override
							public void run() {
								FragmentManager fm = iFragmentManager();
								// The fragment may be detached during the delay; a null manager
								// drops the navigation silently.
								if (fm == null) return;
								ChangePhoneNumCheckFragment changePhoneNumCheckFragment = new ChangePhoneNumCheckFragment();
								Bundle bundle = new Bundle();
								bundle.putString("phone_num", newPhoneNum);
								bundle.putString("psw", psw);
								changePhoneNumCheckFragment.setArguments(bundle);
								FragmentTransaction ft = fm.beginTransaction();
								// The check screen replaces the content of fl_container and is
								// added to the back stack under this class's name, so back returns
								// here. commitAllowingStateLoss lets the commit go through even
								// after state is saved, but the transaction may then be lost on
								// restore.
								Plugin.setFragmentTransactionAnimations(ft).replace(R.id.fl_container,
										changePhoneNumCheckFragment, ChangePhoneNumCheckFragment.class.getName()).addToBackStack(
										ChangePhoneNumFragment.class.getName()).commitAllowingStateLoss();
							}
						}, 800L);
					}
					@Override
					public void onError(int errorCode, String message) {
						// The test is inverted compared with the other error handlers, but the
						// effect is the same: server message if present, otherwise a generic
						// failure toast.
						if(Assert.notEmpty(message)){
							ToastConsole.show(message);
						}else{
							ToastConsole.show(getString(R.string.toast_req_failed));
						}	
					}							
			}, false,true);
	}
}
