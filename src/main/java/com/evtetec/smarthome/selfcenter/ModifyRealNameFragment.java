/*
 * Edits the user's real name. The field is prefilled from the "name" argument, and on confirm the
 * text is sent as a modify-user-property request with code "1". On success the name is stored in
 * the session's "userInfo" LoginEntity, a toast is shown and the back stack is popped 800 ms
 * later. No trimming or validation is applied and no event is posted, so the input goes out
 * exactly as typed.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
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

@SetOnClickListener(value = {R.id.btn_confirm})
public class ModifyRealNameFragment extends HideSoftKeyboardFragment implements View.OnClickListener {

    @FindView(R.id.common_title)
    private NavigationBar commonTitle;
    @FindView(R.id.et_name)
    private EditText etName;
    @FindView(R.id.btn_confirm)
    private Button btnConfirm;

    private LoginEntity loginEntity;
    private DataPullover dataPullover;
    private View view;
    // Constructed with the fragment, so it posts to the Looper of the thread that created the
    // fragment; it is used only to delay leaving the screen.
    private Handler handler = new Handler();

    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_modify_real_name, container, false);
        return view;
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        dataPullover = new DataPullover(getActivity());
        // Requires the fragment to have been started with arguments; a missing "name" key just
        // yields null.
        name = getArguments().getString("name");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // Prefills only when a name was passed, so an empty or absent value leaves the field as
        // the layout defines it.
        if (Assert.notEmpty(name)) {
            etName.setText(name);
        }
        commonTitle.setLeftLabel(R.string.title_modify_real_name_title);
        commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
        commonTitle.setOnLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //隐藏键盘
                ViewUtils.hideSoftKeyboard(v);
                // Sent as typed, untrimmed, so an empty field is also submitted.
                name = etName.getText().toString();
                dataPullover.pullData(URLProvider.getModifyUserProp("1", name), ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
                    @Override
                    public void onPulled(int position, ResultEntity data, String url) {
                        // Without a session entity the server is updated but the local copy is
                        // not; the toast and the delayed pop still happen.
                        if (loginEntity != null) {
                            loginEntity.setRealName(name);
                            Session.setAppSessionByKey("userInfo", loginEntity);
                        }
                        ToastConsole.show(getString(R.string.toast_modify_succ));
                        // The 800 ms delay keeps the screen up while the success toast appears;
                        // the fm null check covers iFragmentManager returning null by the time the
                        // delay fires.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentManager fm = iFragmentManager();
                                if (fm != null) {
                                    fm.popBackStackImmediate();
                                }
                            }
                        }, 800L);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Falls back to the generic failure text when the server gives no message.
                        if (Assert.isEmpty(message)) {
                            ToastConsole.show(getString(R.string.toast_req_failed));
                        } else {
                            ToastConsole.show(message);
                        }
                    }
                });
                break;
            case R.id.btn_left:
                popBackStackImmediate();
                break;
            default:
                break;
        }
    }
}
