/*
 * Runs the first step of registration. It validates nickname, phone number and password, asks the
 * user to confirm the number, and requests an SMS code for it. After the server accepts the
 * request, it waits one second and replaces itself with InputCheckCodeFragment. It passes the
 * three values as arguments and adds this screen to the back stack so the next screen can return
 * here. Request errors are shown as toasts and leave the form as it is.
 */
package com.evtetec.smarthome.register;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.app.AlertDialog;
import android.assist.Assert;
import android.assist.Regex;
import android.content.DialogInterface;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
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
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.PwdEditText;

/**
 * The navigation bar's left button is wired in onPrepareView and handled as R.id.btn_left.
 */
@SetOnClickListener(R.id.btn_reg)
public class RegisterFragment extends AttachFragment implements View.OnClickListener {
	@FindView(R.id.common_title)
	NavigationBar commonTitle;
	@FindView(R.id.et_reg_nick_name)
	private EditText etRegNickName;
	@FindView(R.id.et_reg_name)
	private EditText etRegName;
	@FindView(R.id.et_reg_pwd)
	private PwdEditText etRegPwd;
	@FindView(R.id.btn_reg)
	private Button btnReg;
	private DataPullover dataPullover;
	private View view;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return view = inflater.inflate(R.layout.fragment_reg, container, false);
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);

		// Used by the code request and bound to the attached activity.
		dataPullover = new DataPullover(getAttachedActivity());
	}

	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();

		commonTitle.setLeftLabel(R.string.title_register);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		commonTitle.setOnLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			// Fields are read once per click and made final so the dialog and request callbacks
			// can capture them.
			final String regNameStr = etRegName.getText().toString();
			final String regPwdStr = etRegPwd.getText().toString();
			final String regNickName = etRegNickName.getText().toString();

			// Checks run in form order (nickname, phone, password), and the first failure shows
			// its toast and stops; e.g. a valid nickname with an empty phone gives
			// toast_empty_name and no dialog.
			if (Assert.isEmpty(regNickName)) {
				ToastConsole.show(getString(R.string.toast_empty_nick_name));
				return;
			} else if (Regex.hasSpecialCharStr(regNickName)) {
				// 含有特殊字符串的判断
				ToastConsole.show(R.string.toast_input_right_nick_name);
				return;
			}

			if (Assert.isEmpty(regNameStr)) {
				ToastConsole.show(getString(R.string.toast_empty_name));
				return;
			} else if (!Regex.isMobile(regNameStr)) {
				ToastConsole.show(R.string.toast_input_right_vistor_phone_number);
				return;
			}

			// The password is only checked for emptiness; no length or pattern rule is applied
			// here.
			if (Assert.isEmpty(regPwdStr)) {
				ToastConsole.show(getString(R.string.toast_empty_pwd));
				return;
			}

			ViewUtils.hideSoftKeyboard(v);

			// 显示对话框
			showConfirmDialog(regNickName, regNameStr, regPwdStr);
			break;

		case R.id.btn_left:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Nothing is sent until the user confirms the number shown in the message; cancelling leaves
	 * the form unchanged.
	 */
	private void showConfirmDialog(final String regNickName, final String regName, final String regPwd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getAttachedActivity());
		builder.setTitle(R.string.title_confirm_phone).setMessage(android.framework.E.getString(R.string.label_will_send_sms_to_phone, regName))
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 请求验证码
						reqSmsCode(regNickName, regName, regPwd);
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	private void reqSmsCode(final String regNickName, final String regName, final String regPwd) {
		// The "0" second argument matches the resend in InputCheckCodeFragment.
		dataPullover.pullData(-1, URLProvider.getSendCheckCodeUrl(regName, "0"), ResultEntity.class, null, new Pullover.OnPullListener<ResultEntity>() {

			@Override
			public void onPulled(int position, ResultEntity data, String url) {
				ToastConsole.show(getString(R.string.toast_req_verify_code));

				// The one-second delay follows the toast; if the fragment manager is null by then,
				// no navigation happens.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Bundle dataBdl = new Bundle();
						// These keys must match the ones InputCheckCodeFragment reads in
						// onPrepareData.
						dataBdl.putString("regNickName", regNickName);
						dataBdl.putString("regName", regName);
						dataBdl.putString("regPwd", regPwd);

						InputCheckCodeFragment inputCheckCodeFragment = new InputCheckCodeFragment();
						FragmentManager fm = iFragmentManager();
						if (null != fm) {
							FragmentTransaction transaction = fm.beginTransaction();
							inputCheckCodeFragment.setArguments(dataBdl);
							// This back-stack entry lets InputCheckCodeFragment's
							// popBackStackImmediate return to this form; the new fragment is
							// tagged with RegisterFragment's class name.
							transaction.addToBackStack(RegisterFragment.class.getName());
							Plugin.setFragmentTransactionAnimations(transaction);
							transaction.replace(R.id.fl_container, inputCheckCodeFragment, RegisterFragment.class.getName());
							// commitAllowingStateLoss avoids the exception a plain commit throws
							// once the activity state is saved, at the cost that the change can be
							// lost if the activity is restored.
							transaction.commitAllowingStateLoss();
						}
					}
				}, 1000);
			}

			@Override
			public void onError(int errorCode, String message) {
				// Shows the server message if present, otherwise the generic failure text.
				if (Assert.notEmpty(message)) {
					ToastConsole.show(message);
				} else {
					ToastConsole.show(getString(R.string.toast_req_failed));
				}
			}

		}, true, true);
	}
}
