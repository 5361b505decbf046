/*
 * Second step of changing the account phone number, or of binding a phone to a guest account: it
 * shows the number received under "phone_num", reads the typed SMS code and posts it to the
 * server. onPrepareData has to run before any click, because it fills phoneNum, dataPullover and
 * loginEntity, which the submit methods read. A stored session user with login type 0 takes the
 * binding path (submitBingding, then a modal dialog); any other type, or no session user, takes
 * the change path (submitChange). Both success paths end in logout(), which logs out through
 * SSOClient, opens the login screen and finishes the host activity.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.Activity;
import android.assist.Assert;
import android.content.Context;
import android.content.DialogInterface;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.math.Maths;
import android.network.http.HTTPPostParameterBuilder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.SSOClient;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.BranchManagerActivity;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.BingdingPhoneDialog;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

/**
 * Only btn_confirm is wired through the annotation; the title bar's back button reaches onClick
 * through setOnLeftClickListener in onPrepareView.
 */
@SetOnClickListener({ R.id.btn_confirm})
public class ChangePhoneNumCheckFragment extends AttachFragment implements android.view.View.OnClickListener{
	private static final String TAG = "ChangePhoneNumCheckFragment";
	private View view;	
	private String phoneNum;	
	private DataPullover dataPullover;
	// Set by the cast in onAttach, so attaching this fragment to any other activity type throws
	// ClassCastException there; logout() uses it to clear the activity stack.
	private BranchManagerActivity branchManagerActivity;
	// May be null when the session holds no "userInfo"; a null value sends confirm down the change
	// path.
	private LoginEntity loginEntity;
	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.tv_new_phone_num)
	private TextView tvNewPhoneNum;
	@FindView(R.id.et_check_code)
	private EditText etCheckCode;
	@FindView(R.id.btn_confirm)
	private Button btnConfirm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		branchManagerActivity = (BranchManagerActivity) activity;
	}	
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,boolean fromInstanceState) throws Exception
	{
		super.onPrepareData(extraBundle, fromInstanceState);	
		// Filled by ChangePhoneNumFragment when it pushes this screen; it is both the number
		// displayed and the number submitted.
		phoneNum = extraBundle.getString("phone_num");
		dataPullover = new DataPullover(getActivity());
		loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
	}
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		commonTitle.setLeftLabel(R.string.title_change_phone_code_title);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		commonTitle.setOnLeftClickListener(this);
		// The number goes through Maths.hidePhoneNum before display, while the raw value is kept
		// in phoneNum for the requests.
		tvNewPhoneNum.setText(Maths.hidePhoneNum(phoneNum));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_change_phone_num_check,container, false);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_left:
			{
			iFragmentManager().popBackStackImmediate();
			}
			break;
			case R.id.btn_confirm:
			{
				ViewUtils.hideSoftKeyboard(v);
				// An empty code stops here with a toast; no length or format check is made before
				// the request.
				if(Assert.isEmpty(etCheckCode.getText().toString()))
				{
					ToastConsole.show(getString(R.string.toast_input_verify_code));
					return;
				}
				// The binding request uses the account from the saved LoginInfo as userCode, not a
				// field of loginEntity.
				if(loginEntity != null && loginEntity.getLoginType() == 0){//判断当前的用户是不是临时游客
					submitBingding(LoginEntity.LoginInfo.obtainLoginInfo().account,phoneNum,etCheckCode.getText().toString());
				}else{
					submitChange(phoneNum,etCheckCode.getText().toString());
				}
			}
			break;
		}
	}
	public void submitChange(String phoneNum,String checkCode){
		// The number and code go both into the URL built by URLProvider and into the multipart
		// body.
		dataPullover.pullPostData(URLProvider.getChangePhoneUrl(phoneNum,checkCode),	
				HTTPPostParameterBuilder.create().append("new_phone_num", phoneNum).append("checkcode", checkCode,true).toMultipartEntity(),
				ResultEntity.class, new Pullover.OnPullListener<ResultEntity> () {
					@Override
					public void onPulled(int position, ResultEntity data, String url) {
						ToastConsole.show(getString(R.string.toast_change_phone_succ));
						// The toast is shown before logout() finishes the activity.
						logout();
					}
					@Override
					public void onError(int errorCode, String message) {
						// A non-empty server message is shown as is; otherwise a generic failure
						// toast appears, and the user stays on this screen to retry.
						if(Assert.isEmpty(message)) {
							ToastConsole.show(getString(R.string.toast_req_failed));
						} else {
							ToastConsole.show(message);
						}
					}					
				});
	}
	/***************************游客用户绑定手机号码**********************************/
	public void submitBingding(String userCode,String phoneNum,String checkCode){
		dataPullover.pullPostData(URLProvider.getBindUserCodeWithPhoneUrl(userCode,phoneNum,checkCode), 
				HTTPPostParameterBuilder.create()
				.append("userCode", userCode)
				.append("phone", phoneNum)
				.append("smsCode", checkCode,true)
				.toMultipartEntity(),
				ResultEntity.class, 
				new Pullover.OnPullListener <ResultEntity> () {
					@Override
					public void onPulled(int position, ResultEntity data, String url) {
						// Unlike the change path, binding does not log out here; logout waits for
						// the dialog's OK button.
						showBingdingSuccDialog(getAttachedActivity(), android.framework.E.getString(R.string.label_bind_phone_succ), iFragmentManager()); 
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
	private void showBingdingSuccDialog(Context context,String content,final FragmentManager fm){
	
		final BingdingPhoneDialog dialog=new BingdingPhoneDialog(context, R.layout.dlg_bingding_phone_succ, R.style.MyDialogStyle); 
		TextView tvContent = (TextView)dialog.findViewById(R.id.dialog_content);
		Button btnOk=(Button)dialog.findViewById(R.id.btn_ok);
		tvContent.setText(content);		
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				logout();
			}
		});
		// Cancelling is disabled and back and search keys are consumed below, so OK is the only
		// way to close the dialog, and closing it always runs logout().
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_BACK:
					// Returning true marks the key as handled, so the dialog ignores it.
					return true;
				default:
					return false;
				}
			}
		});
		dialog.show();
	}
	private void logout(){
		// Steps run in this order: end the SSO session, start the login screen, clear the
		// activities above it in the host, then finish this activity.
		SSOClient.logout(loginEntity, true);
		Session.showLoginActivity(getActivity());
		// branchManagerActivity is assigned only in onAttach; when it is null, the stack clearing
		// is skipped and the activity is still finished.
		if(branchManagerActivity != null){
			branchManagerActivity.clearActivityTop();
		}
		getActivity().finish();
	}
}
