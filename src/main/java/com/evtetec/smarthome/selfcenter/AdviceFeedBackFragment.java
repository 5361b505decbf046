/*
 * Shows a feedback form whose publish button sends the typed text to the server and closes the
 * host activity on success. onCreate creates the DataPullover, onCreateView inflates the layout,
 * and onPrepareView sets up the navigation bar so its left click also reaches onClick. onClick
 * then either validates and submits the advice or finishes the activity.
 */
package com.evtetec.smarthome.selfcenter;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.entity.ResultEntity;
import android.framework.fragment.AttachFragment;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * 功能描述: 意见反馈
 */
@SetOnClickListener(R.id.btn_publish)
public class AdviceFeedBackFragment extends AttachFragment implements View.OnClickListener {
    @FindView(R.id.common_title)
    NavigationBar commonTitle;
    @FindView(R.id.btn_publish)
    Button        btnPublish;        // 发布意见
    @FindView(R.id.input_advice)
    EditText      inputAdvice;
    View view;
    /**
     * Created in onCreate and reused for every publish click.
     */
    DataPullover dataPullover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataPullover = new DataPullover();
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);

    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        commonTitle.setLeftLabel(R.string.title_advice_feedback);// 意见反馈
        commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
        commonTitle.setOnLeftClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_advice_feedback, container, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                String adviceStr = inputAdvice.getText().toString();
                // Empty input shows a prompt and returns before any request is made.
                if (Assert.isEmpty(adviceStr)) {
                    ToastConsole.show(getString(R.string.toast_input_acvice_cont));
                    return;
                }
                // Hides the keyboard once validation passes and before the request is issued.
                ViewUtils.hideSoftKeyboard(v);
                // The advice text goes into the URL built by URLProvider. The response is parsed
                // as a plain ResultEntity whose content is not inspected, so reaching onPulled
                // alone counts as success.
                dataPullover.pullData(URLProvider.getSubmitAdviceUrl(adviceStr), ResultEntity.class, new Pullover.OnPullListener<ResultEntity>() {
                    @Override
                    public void onPulled(int position, ResultEntity data, String url) {
                        ToastConsole.show(getString(R.string.toast_submit_succ));
                        // Success closes the whole host activity, not just this fragment.
                        getActivity().finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Shows the returned message when there is one, otherwise a generic
                        // failure toast. The form stays open, so the user can publish again.
                        if (Assert.isEmpty(message)) {
                            ToastConsole.show(getString(R.string.toast_req_failed));
                        } else {
                            ToastConsole.show(message);
                        }
                    }
                });
                break;
            case R.id.btn_left:
                //左上角点击
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
