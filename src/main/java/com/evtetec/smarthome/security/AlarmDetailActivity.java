/*
 * Shows the details of a single alarm passed in through the launching intent, and can offer a
 * navigation-bar button that opens the alarm list. onPrepareData copies the parcelled AlarmMeta
 * and the button flag out of the extras bundle into fields. onPrepareView reads those fields to
 * set the title, the back icon, the optional list button and the five text views, so it depends on
 * onPrepareData having run first.
 */
package com.evtetec.smarthome.security;

import android.annotation.inject.FindView;
import android.assist.DateFormatUtils;
import android.framework.context.SuperActivity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.security.entity.AlarmMeta;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * @ClassName com.evtetec.smarthome.security.AlarmDetailActivity
 * <p>
 * <b>A Class for Handle alarm Detailed data.</b>
 *
 */
public class AlarmDetailActivity extends SuperActivity {
    // ///////////////////////////////////////////////////////////////////////////
    // // Constant
    // ///////////////////////////////////////////////////////////////////////////
    static final public String TAG_ALARM_META = "__alarm_meta";//to receivce alarmmeta
    /**
     * Extra key for a boolean; when it is absent getBoolean yields false and the list button stays
     * hidden. SecurityUtils.notice sets it to true, while startAlarmDetailActivity leaves it out,
     * so details opened from the list show no list button.
     */
    static final public String TAG_IS_SHOW_ALARM_LIST_BUTTON = "__is_show_alarm_list_Button";//to show alarmlist button(is not ,will close the function)
    private static final String TAG = "AlarmDetailActivity";//Tag
    private AlarmMeta mAlarmMeta;//alarmmeta

    // ///////////////////////////////////////////////////////////////////////////
    // // View
    // ///////////////////////////////////////////////////////////////////////////
    private boolean mIsShowAlarmListButton;//to receive mIsShowAlarmList
    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;//NavigationBar

    @FindView(R.id.alarm_time)
    private TextView mAlarmTime;//alarm Timer
    @FindView(R.id.alarm_message)
    private TextView mAlarmMessage;//alarm message
    @FindView(R.id.alarm_device)
    private TextView mAlarmDevice;//alarm device
    @FindView(R.id.alarm_description)
    private TextView mAlarmDescription;//alarm description
    @FindView(R.id.alarm_commercial_tenant)
    private TextView mAlarmCommercialTenant;//alarm commercial Tenant

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_detail);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);

        // getParcelable returns null when the key is missing, in which case onPrepareView skips
        // the text views and they keep their layout defaults.
        mAlarmMeta = extraBundle.getParcelable(TAG_ALARM_META);
        mIsShowAlarmListButton = extraBundle.getBoolean(TAG_IS_SHOW_ALARM_LIST_BUTTON);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        mNavigationBar.setLeftLabel(R.string.title_alarm_detail);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        if (mIsShowAlarmListButton) {
            mNavigationBar.setRightIcon(R.drawable.nav_list_police);
            mNavigationBar.setOnRightClickListener(mRightClickListener);
        }
        if (mAlarmMeta != null) {
            // alarmTime is written with a 24-hour clock, down to the second, year first.
            mAlarmTime.setText(DateFormatUtils.format(mAlarmMeta.alarmTime, "yyyy-MM-dd HH:mm:ss"));
            mAlarmMessage.setText(mAlarmMeta.title);
            mAlarmDescription.setText(mAlarmMeta.description);
            mAlarmDevice.setText(mAlarmMeta.deviceName);
            mAlarmCommercialTenant.setText(mAlarmMeta.commercialTenant);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // // Click Listener
    // ///////////////////////////////////////////////////////////////////////////
    //Click to event
    private final View.OnClickListener mRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Launches a new AlarmListActivity on top of this screen; this listener is only
            // attached when the flag extra was true.
            SecurityUtils.startAlarmListActivity(AlarmDetailActivity.this);
        }
    };
}
