package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.framework.fragment.AttachFragment;
import android.math.Maths;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
 * 修改个人资料: the user's nickname, real name and phone, each opening its own screen in
 * fl_container, and the change of password.
 */
@SetOnClickListener({ R.id.ll_nick_name, R.id.ll_real_name, R.id.ll_phone, R.id.ll_change_pwd })
public class MySelfInfoFragment extends AttachFragment implements View.OnClickListener {

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    @FindView(R.id.tv_nick_name)
    private TextView tvNickName;
    @FindView(R.id.tv_real_name)
    private TextView tvRealName;
    @FindView(R.id.tv_phone)
    private TextView tvPhone;

    private LoginEntity loginEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_myself_info, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar.setLeftLabel(R.string.title_myself_info);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setOnLeftClickListener(this);
        if (loginEntity != null) {
            tvNickName.setText(loginEntity.getNickName());
            tvRealName.setText(loginEntity.getRealName());
            String phone = loginEntity.getLoginName();
            tvPhone.setText(Assert.isEmpty(phone) ? getString(R.string.label_nothing) : Maths.hidePhoneNum(phone));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nick_name:
                showFragment(new ModifyNickNameFragment());
                break;
            case R.id.ll_real_name:
                ModifyRealNameFragment realNameFragment = new ModifyRealNameFragment();
                Bundle args = new Bundle();
                args.putString("name", loginEntity != null ? loginEntity.getRealName() : null);
                realNameFragment.setArguments(args);
                showFragment(realNameFragment);
                break;
            case R.id.ll_phone:
                showFragment(new BindingPhoneFragment());
                break;
            case R.id.ll_change_pwd:
                showFragment(new ChangePwdFragment());
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The screen replaces this one in fl_container; back returns here.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = iFragmentManager().beginTransaction();
        Plugin.setFragmentTransactionAnimations(transaction);
        transaction.replace(R.id.fl_container, fragment, fragment.getClass().getName())
                .addToBackStack(MySelfInfoFragment.class.getName()).commitAllowingStateLoss();
    }
}
