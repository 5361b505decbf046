/*
 * Shows the result after a member has been added. It reads homeId, homeAddr and loginName from the
 * arguments and displays the address and a success message containing the login name. "Add other
 * members" pops back to the add form through the back-stack entry named after
 * EntranceAddMembersFragment. The navigation back button and the hardware back key both call
 * finish, which pops through the EntranceSettingFragment entry.
 */
package com.evtetec.smarthome.entrance;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.view.NavigationBar;

@SetOnClickListener(value = R.id.btn_add_other_members)
public class EntranceAddMembersSuccessFragment extends AttachFragment implements View.OnClickListener{

    @FindView(R.id.btn_add_other_members)
    private Button    btnAddOtherMembers;
    @FindView(R.id.tv_home_addr)
    private TextView  tvHomeAddr;
    @FindView(R.id.common_title)
    private NavigationBar mNavigationBar;
    @FindView(R.id.tv_login_name)
    private TextView tvLoginName;

    private String    homeAddr;
    private String    homeId;
    private String    loginName;
    private DataPullover dataPullover;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataPullover = new DataPullover();
    }
    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isDataLossed) throws Exception {
        super.onPrepareData(extraBundle, isDataLossed);
        // Each argument defaults to an empty string, so a missing key shows blank text instead of
        // null.
        homeId = getArgumentValueForString("homeId", "");
        homeAddr = getArgumentValueForString("homeAddr", "");
        loginName =  getArgumentValueForString("loginName", "");
    }
    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        tvHomeAddr.setText(getString(R.string.label_current_addr)+ homeAddr);
        // The login name is formatted into the success string resource as its single argument.
        tvLoginName.setText(android.framework.E.getString(R.string.label_add_member_success, new Object[]{loginName}));

        mNavigationBar.setLeftLabel(R.string.title_label_add_members_succ);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setOnLeftClickListener(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_add_members_success, container, false);
        return view;
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_left:
                finish();
				break;
            case R.id.btn_add_other_members:
                FragmentManager manager = iFragmentManager();
                if (manager != null) {
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named after
                    // EntranceAddMembersFragment, the one that showed this screen, is popped along
                    // with everything above it, which restores the add form.
                    manager.popBackStackImmediate(
                            EntranceAddMembersFragment.class.getName(), 1);
                }
				break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key is consumed after finish, so default handling does not pop a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return false;
    }
    @Override
    public void finish() {
        // Inclusive pop to the entry named after EntranceSettingFragment, removing that entry and
        // everything stacked above it; if no entry has that name, nothing is popped.
        FragmentManager manager = iFragmentManager();
        if (manager != null) {
            manager.popBackStackImmediate(
                    EntranceSettingFragment.class.getName(), 1);
        }
    }
}
