/*
 * Lets the user change their nickname. On confirm it trims the typed text and shows a toast
 * instead of sending when the text is empty, when Regex.hasSpecialCharStr matches it, or when it
 * equals the stored nickname. Otherwise it sends a modify-user-property request with code "3". On
 * success it writes the new nickname into the session's "userInfo" LoginEntity, posts that entity
 * on "__me_bus", pops the back stack and toasts. onPrepareData must run before a click, because
 * the click depends on the session entity and the DataPullover created there.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.Regex;
import android.bus.EventBusUtils;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.log.Log;
import android.os.Bundle;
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

/**
 * Only btn_confirm is wired by this annotation; the navigation bar reaches onClick because
 * onPrepareView registers this fragment as its left click listener.
 */
@SetOnClickListener(value = {R.id.btn_confirm})
public class ModifyNickNameFragment extends HideSoftKeyboardFragment implements View.OnClickListener {

    private static final String TAG = "ModifyNickNameFragment";

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @FindView(R.id.et_name)
    private EditText etName;
    @FindView(R.id.btn_confirm)
    private Button btnConfirm;

    private LoginEntity loginEntity;
    private DataPullover dataPullover;
    // Holds the trimmed input of the latest confirm click; the success callback reads this field
    // rather than a local copy.
    private String name;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return view = inflater.inflate(R.layout.fragment_modify_nick_name, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Null when the session holds no "userInfo"; the duplicate check and the success callback
        // both allow for that.
        loginEntity = Session.getAppSessionByKey("userInfo", LoginEntity.class);
        dataPullover = new DataPullover(getActivity());
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        if (mNavigationBar != null) {
            mNavigationBar.setLeftLabel(R.string.title_modify_nick_name_title);
            mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
            mNavigationBar.setOnLeftClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //隐藏键盘
                ViewUtils.hideSoftKeyboard(v);
                // Trimming turns "  Tom " into "Tom" and makes spaces-only input count as empty.
                name = etName.getText().toString().trim();
                if (Assert.isEmpty(name)) {
                    ToastConsole.show(R.string.toast_input_nick_name);
                } else if (Regex.hasSpecialCharStr(name)) {
                    ToastConsole.show(R.string.toast_input_right_nick_name);
                } else if (loginEntity != null && Assert.notEmpty(loginEntity.getNickName()) && loginEntity.getNickName().equals(name)) {
                    ToastConsole.show(R.string.toast_input_unsanme_nickname);
                } else if (dataPullover != null) {
                    dataPullover.pullData(URLProvider.getModifyUserProp("3", name), ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
                        @Override
                        public void onPulled(int position, ResultEntity data, String url) {
                            // Local state changes only after the server accepts; without a session
                            // entity nothing is saved, the screen stays open and only an error is
                            // logged.
                            if (loginEntity != null) {
                                loginEntity.setNickName(name);
                                Session.setAppSessionByKey("userInfo", loginEntity);
                                // Other screens listening on "__me_bus" receive the updated
                                // entity, so they can show the new nickname without reloading.
                                EventBusUtils.post("__me_bus", loginEntity);
                                iFragmentManager().popBackStackImmediate();
                                ToastConsole.show(getString(R.string.toast_modify_succ));
                            } else {
                                Log.e(TAG, "LE: LoginEntity is null");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // Falls back to the generic failure text when the server gives no
                            // message.
                            if (Assert.isEmpty(message)) {
                                ToastConsole.show(getString(R.string.toast_req_failed));
                            } else {
                                ToastConsole.show(message);
                            }
                        }
                    });
                }
                break;
            // Left button of the navigation bar: leaves the screen without sending anything.
            case R.id.btn_left:
                popBackStackImmediate();
                break;
            default:
                break;
        }
    }
}
