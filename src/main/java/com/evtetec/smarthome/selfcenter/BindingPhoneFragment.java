/*
 * Shows the user's bound phone number, masked, and lets the user move on to changing it.
 * onPrepareData looks up the login record in the session and keeps its login name, and
 * onPrepareView writes that name into the text view. onClick either pushes ChangePhoneNumFragment
 * into fl_container with a back-stack entry or pops the back stack for the navigation bar's left
 * control.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.framework.fragment.AttachFragment;
import android.log.Log;
import android.math.Maths;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.plugin.Plugin;
import com.evtetec.smarthome.view.NavigationBar;
import com.smarthome.common.entity.LoginEntity;

/**
 * 功能描述: 绑定手机备用手机
 */
@SetOnClickListener(R.id.btn_change_phone_num)
public class BindingPhoneFragment extends AttachFragment implements View.OnClickListener {
    private static final String  TAG                     = "BindingPhoneFragment";
    @FindView(R.id.common_title)
    private NavigationBar        commonTitle;                                // 顶部导航栏
    @FindView(R.id.tv_binding_phone_num)
    private TextView             tvBindingPhoneNum;          // 绑定手机号码
    private LoginEntity          loginEntity;
    /**
     * Stays null when no login record is in the session; onPrepareView handles that case.
     */
    private String               phoneNumStr;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_binding_phone, container, false);
        return view;
    }


    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Reads the value stored under userInfo as a LoginEntity; its login name is used as the
        // phone number.
        loginEntity = (LoginEntity) Session.getAppSessionByKey("userInfo", LoginEntity.class);
        if (null != loginEntity) {
            phoneNumStr = loginEntity.getLoginName();
        } else {
            // Only logs here; phoneNumStr stays null and the view falls back to the empty label.
            Log.e(TAG, "LE: LoginEntity is null");
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        commonTitle.setLeftLabel(R.string.title_binding_phone_title);// 绑定手机号码
        commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
        commonTitle.setOnLeftClickListener(this);
        // An empty number shows label_nothing; otherwise Maths.hidePhoneNum masks it before
        // display.
        tvBindingPhoneNum.setText(Assert.isEmpty(phoneNumStr) ? getString(R.string.label_nothing) : Maths.hidePhoneNum(phoneNumStr));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_phone_num:
                FragmentManager fragmentManager = iFragmentManager();
                ChangePhoneNumFragment changePhoneNumFragment = new ChangePhoneNumFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Animations are applied before replace so they take effect for this transaction.
                Plugin.setFragmentTransactionAnimations(transaction);
                // fl_container is the same container id that BindingPhoneActivity fills. Adding to
                // the back stack under this class's name lets back navigation restore this screen.
                transaction.replace(R.id.fl_container, changePhoneNumFragment, ChangePhoneNumFragment.class.getName())
                           .addToBackStack(BindingPhoneFragment.class.getName()).commitAllowingStateLoss();
                break;
            case R.id.btn_left:
                // Pops the most recent back-stack entry synchronously; with an empty back stack
                // the call does nothing and returns false.
                iFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
