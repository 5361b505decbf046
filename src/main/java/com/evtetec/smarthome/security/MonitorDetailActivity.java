/*
 * Shows a monitor's name, commercial tenant, contacts, contact number and address, taken from a
 * MonitorMeta parcel that SecurityUtils.startMonitorDetailActivity puts in the extras under
 * TAG_MONITOR_META. onPrepareData stores the parcel in a field and onPrepareView copies its values
 * into the navigation bar and text views, so the second hook depends on the first having run.
 */
package com.evtetec.smarthome.security;

import android.annotation.inject.FindView;
import android.framework.context.SuperActivity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.security.entity.MonitorEntity;
import com.evtetec.smarthome.view.NavigationBar;

/**
 * @ClassName com.evtetec.smarthome.security.MonitorDetailActivity
 * <p>
 * <b>A Class for Handle Monitor Detailed.</b>
 *
 */

public class MonitorDetailActivity extends SuperActivity {
    private static final String TAG = "MonitorDetailActivity";//Tag
// ///////////////////////////////////////////////////////////////////////////
// // Constant
// ///////////////////////////////////////////////////////////////////////////
    public static final String TAG_MONITOR_META = "__monitor_meta";//to receive monitormeta
// ///////////////////////////////////////////////////////////////////////////
// // View
// ///////////////////////////////////////////////////////////////////////////
    private MonitorEntity.MonitorMeta mMonitorMeta;//monitor meta

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;//navigation bar show left and right icon

    @FindView(R.id.monitor_name)
    private TextView mMonitorName; // monitor name

    @FindView(R.id.monitor_commercial_tenant)
    private TextView mMonitorCommercialTenant;//monitor commercial Tenant

    @FindView(R.id.monitor_contacts)
    private TextView mMonitorContacts;//monitor contacts

    @FindView(R.id.monitor_contact_number)
    private TextView mMonitorContactNumber;//monitor contact number

    @FindView(R.id.monitor_address)
    private TextView mMonitorContactAddress;//monitor contact address

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_detail);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);

        // getParcelable yields null when the extra is missing; the view step then leaves the text
        // views at their layout defaults instead of failing.
        mMonitorMeta = extraBundle.getParcelable(TAG_MONITOR_META);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // The bar gets the device-detail title and a back icon; unlike the alarm detail screen no
        // right-hand button is ever set.
        mNavigationBar.setLeftLabel(R.string.title_device_detail);
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        // Each text view receives the matching field as is, so a null field shows as empty text.
        if (mMonitorMeta != null) {
            mMonitorName.setText(mMonitorMeta.name);
            mMonitorCommercialTenant.setText(mMonitorMeta.commercialTenant);
            mMonitorContacts.setText(mMonitorMeta.contacts);
            mMonitorContactNumber.setText(mMonitorMeta.contactNumber);
            mMonitorContactAddress.setText(mMonitorMeta.address);
        }
    }

}
