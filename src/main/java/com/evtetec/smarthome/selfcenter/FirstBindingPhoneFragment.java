/*
 * Collects a phone number, checks it locally and requests a verification code for it before moving
 * to the code-check step. A bind-button click checks that the field is non-empty, then that it is
 * a mobile number, and passes the text to submitGetCheckCode. That method sends the request
 * through the DataPullover built in onPrepareData. On success a toast is shown, and after a delay
 * ChangePhoneNumCheckFragment replaces this fragment with the number attached. On error a message
 * is shown, and the navigation bar's left button closes the hosting activity.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.Regex;
import android.extend.view.module.ToastConsole;
import android.framework.E;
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

/**
 * The bind button listed here is one of the ids onClick switches on.
 */
@SetOnClickListener({R.id.btn_bingding_phone})
public class FirstBindingPhoneFragment extends AttachFragment implements View.OnClickListener{

	@FindView(R.id.common_title)
	private NavigationBar commonTitle;
	@FindView(R.id.btn_bingding_phone)
	private Button btnBingdingPhone;
	@FindView(R.id.et_phone)
	private EditText etPhone;

	// Stays null until onPrepareData runs, and submitGetCheckCode relies on it.
	private DataPullover dataPullover;
	
	// Bound to the looper of the thread that constructs the fragment; used only for the delayed
	// move.
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_binding_phone_first, container, false);

		return view;
	}
	
	@Override
	public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
		super.onPrepareData(extraBundle, fromInstanceState);
		
		dataPullover = new DataPullover(getActivity());
	}
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		
		commonTitle.setLeftLabel(R.string.title_binding_phone_title);
		commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
		// Left clicks return to onClick under the btn_left case.
		commonTitle.setOnLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bingding_phone:
			// The empty check comes first, so an empty field gets its own prompt rather than the
			// format message.
			if (Assert.isEmpty((etPhone.getText().toString()))) {
                ToastConsole.show(E.getString(R.string.toast_input_phoneno));
                return;
            }
            if (!Regex.isMobile(etPhone.getText().toString())) {
                ToastConsole.show(E.getString(R.string.toast_input_phone_number));
                return;
            }
            submitGetCheckCode(etPhone.getText().toString());
			break;
		case R.id.btn_left:
			getActivity().finish();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * 获取验证码
	 */
	private void submitGetCheckCode(final String phone) {
		// The request is sent with pull id -1, and the phone number and the fixed "4" go into the
		// URL.
		dataPullover.pullData(-1,
				URLProvider.getSendCheckCodeUrl(phone, "4"), ResultEntity.class, null,
				new Pullover.OnPullListener<ResultEntity>() {
					@Override
					public void onPulled(int pullId, ResultEntity result,
							String url) {
							ToastConsole.show(getString(R.string.toast_req_verify_code));

							// The switch runs 800 ms after the toast is shown.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									FragmentManager mFragmentManager = iFragmentManager();
									// If no fragment manager is available when the delayed task
									// runs, nothing happens.
									if (mFragmentManager == null) return;
									ChangePhoneNumCheckFragment frg = new ChangePhoneNumCheckFragment();
									Bundle mBundle = new Bundle();
									// The number is passed under the key "phone_num".
									mBundle.putString("phone_num", phone);
									frg.setArguments(mBundle);
									FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
									Plugin.setFragmentTransactionAnimations(mFragmentTransaction);
									// The back-stack entry lets back navigation return here;
									// commitAllowingStateLoss avoids an exception if state was
									// saved during the delay.
									mFragmentTransaction.replace(R.id.fl_container, frg, ChangePhoneNumCheckFragment.class.getName()).addToBackStack(FirstBindingPhoneFragment.class.getName()).commitAllowingStateLoss();
					            }
							}, 800);
	            }

				@Override
				public void onError(int commandId, String description) {
					// Shows the error description, or a generic failure toast when it is empty.
					if (Assert.notEmpty(description)) {
                        ToastConsole.show(description);
                    } else {
                        ToastConsole.show(getString(R.string.toast_req_failed));
                    }
				}

		}, false, true);

	}
	
}
