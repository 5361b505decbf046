/*
 * Sends an unlock request to a device reached over WiFi, picking one of two paths by mDeciceType:
 * type 1 goes through MicroDevice's binary protocol and type 0 through HTTP requests made with
 * DataPullover. onPrepareData sets the first type from the SSID of the passed "wifi_info". After
 * that, a connectivity broadcast receiver and an event-bus listener both feed
 * updateViewByReGateInfo, which sets the type again and fetches the building name again. onUnClock
 * sends a request only when an account exists and a name fetch has succeeded. The receiver and the
 * listener are registered in onActivityCreated and released in onDestroy.
 */
package com.evtetec.smarthome.wifi;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.extend.view.module.ToastConsole;
import android.framework.binary.BinaryUtils;
import android.framework.binary.ResultProtocol;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.log.Log;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.network.WIFIStateReceiver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.BuildingInfoEntity;
import com.evtetec.smarthome.module.MicroDevice;
import com.evtetec.smarthome.unlock.UnlockUtils;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.view.CardUnclockView;
import com.evtetec.smarthome.view.NavigationFragment;
import com.smarthome.common.entity.LoginEntity;

public class WifiUnlockFragment extends NavigationFragment
        implements CardUnclockView.OnUnlockListener {

    private static final String TAG = "WifiUnlockFragment";

    private View view;

    /**
     * Action code from the extras. Assert.as against 8 decides whether the back icon is shown and
     * whether a left click closes the activity.
     */
    private int mScanAction;

    @FindView(R.id.tv_home_addr)
    private TextView mTVHomeAddress;

    @FindView(R.id.view_unlock)
    private CardUnclockView viewUnlock;

    private DataPullover mDataPullover;

    /**
     * Set to true by a successful name fetch and cleared by a failed one. onUnClock refuses to
     * send a request while it is false.
     */
    private boolean isGetAddr = false;

    //默认为0局域网控制，1：SoftAP控制
    private int mDeciceType = 0;

    public WifiUnlockFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        // Created here, before pullDeviceName or onUnClock use it; both skip the HTTP path while
        // it is null.
        mDataPullover = new DataPullover(getActivity());

        mScanAction = extraBundle.getInt("wifi_setting_action");

        mWIFIInfo = extraBundle.getParcelable("wifi_info");
        // When no WifiInfo is passed, the type keeps its default of 0.
        if (mWIFIInfo != null) {
            String ssid = WifiScaner.getFormatSsid(mWIFIInfo);
            // Example: an SSID beginning "JZGM" gives type 1, and any other SSID, including an
            // empty one, gives 0.
            if (Assert.notEmpty(ssid) && ssid.startsWith("JZGM")) {
                mDeciceType = 1;
            }

            else {
                mDeciceType = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_wifi_unlock, container, false);
        return view;
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        onPrepareNavigationBar();

        // The card view reports the user's unlock action back through onUnClock.
        if (viewUnlock != null)
            viewUnlock.setOnUnlockListener(this);
    }

    @Override
    public void onPrepareNavigationBar() {
        super.onPrepareNavigationBar();
        setLeftLabel(android.framework.E.getString(R.string.app_name));
        // The back icon appears only for action 8. This matches onLeftClicked, which closes the
        // activity only in that case.
        if (Assert.as(mScanAction, 8)) {
            setLeftIcon(R.drawable.icon_top_return_normal);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These registrations pair with the unregister calls in onDestroy. A failed receiver
        // registration is only logged, and the fragment then carries on without broadcast updates.
        EventBusUtils.register(mEBArrivedListener);

        if (getAttachedActivity() != null) {
            try {
                getAttachedActivity().registerReceiver(mWIFIStateReceiver
                        , new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Exception e) {
                Log.i(TAG, e);
            }
        }

        // Fetches the name straight away using the type chosen in onPrepareData, without waiting
        // for a connectivity change.
        pullDeviceName();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLeftClicked(View v) {
        super.onLeftClicked(v);
        if (Assert.as(mScanAction, 8)) {
            finish();
        }
    }

    @Override
    public void onUnClock() {
        // Checks run in order: account, then building name, then the request. Each failed check
        // only shows a toast and sends nothing.
        if (LoginEntity.LoginInfo.hasAccount() == false) {
            ToastConsole.show(R.string.toast_unlock_error_authority);
        } else if (!isGetAddr) {
            ToastConsole.show(R.string.toast_unfound_building);
        } else {
            // Loading starts here, and every callback below removes it before showing its result.
            if (viewUnlock != null)
                viewUnlock.startLoading();

            if (mDeciceType == 1) {
                MicroDevice.pullUnlockResultProtocol(LoginEntity.LoginInfo.getAccount(), new BinaryUtils.OnBinaryPulledListener() {
                    @Override
                    public void onPulled(ResultProtocol resultProtocol) {
                        if (viewUnlock != null)
                            viewUnlock.removeLoading();

                        if (Assert.check(resultProtocol)) {
                            // Converts the reply into the code passed to
                            // UnlockUtils.showUnlockToast: 1 on success, -6 when the code is
                            // "9301", and 0 for any other failure.
                            int success = 0;
                            if (resultProtocol.success()) {
                                success = 1;
                            } else if ("9301".equals(resultProtocol.code)) {
                                success = -6;
                            }

                            UnlockUtils.showUnlockToast(success);
                        } else {
                            ToastConsole.show(R.string.toast_unlock_faile);
                        }
                    }
                });
            } else {
                if (mDataPullover != null)
                    mDataPullover.pullData(-1, URLProvider.getLocWifiOpenDoorUrl("http://192.168.43.1:8008", LoginEntity.LoginInfo.getAccount()), ResultEntity.class, null, new Pullover.OnPullListener<ResultEntity>() {
                        @Override
                        public void onPulled(int position, ResultEntity data, String url) {
                            if (viewUnlock != null)
                                viewUnlock.removeLoading();

                            // Any HTTP success counts as a successful unlock; the returned entity
                            // is not inspected.
                            UnlockUtils.showUnlockToast(1);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (viewUnlock != null)
                                viewUnlock.removeLoading();

                            // errorCode 1 is shown as an authority error. Otherwise a non-empty
                            // server message is preferred over the generic failure toast.
                            if (errorCode == 1) {
                                ToastConsole.show(R.string.toast_unlock_error_authority);
                            } else if (Assert.notEmpty(message)) {
                                ToastConsole.show(message);
                            } else {
                                UnlockUtils.showUnlockToast(0);
                            }
                        }
                    }, false
                    , true);
            }
        }
    }

    private WifiInfo mWIFIInfo;
    /**
     * Receives WIFIChangedState events from the event bus on the main thread, so the views can be
     * updated directly.
     */
    private final OnEBArrivedListener mEBArrivedListener = new OnEBArrivedListener() {
        @EventSubscribe(tmode = ThreadMode.MainThread)
        public void reGetDefGate(WIFIChangedState wifiState) {
            updateViewByReGateInfo(wifiState);
        }
    };

    /**
     * Sets the device type again from a new SSID and fetches the name again. "JZGM" must be tested
     * before "JZG", because every "JZGM" SSID also starts with "JZG"; swapping the two checks
     * would treat such networks as type 0. Any other SSID only resets the left label and keeps the
     * old type and isGetAddr. A null or empty SSID is ignored.
     */
    private void updateViewByReGateInfo(WIFIChangedState wifiState) {
        if (wifiState != null && Assert.notEmpty(wifiState.ssid)) {
            if (WifiScaner.startsWith(wifiState.ssid, "JZGM")) {
                mDeciceType = 1;
                pullDeviceName();
            } else if (WifiScaner.startsWith(wifiState.ssid, "JZG")) {
                mDeciceType = 0;
                pullDeviceName();
            } else {
                setLeftLabel(R.string.app_name);
            }
            Log.i(TAG, "WF: ssid: %s, type: %d", wifiState.ssid, mDeciceType);
        }
    }

    private void pullDeviceName() {
        // Type 1 asks MicroDevice for the name, and type 0 queries the building info over HTTP.
        if (mDeciceType == 1) {
            MicroDevice.pullNameResultProtocol(new BinaryUtils.OnBinaryPulledListener() {
                @Override
                public void onPulled(ResultProtocol resultProtocol) {
                    // Replies that arrive after the fragment is destroyed are dropped.
                    if (isDestroyed() == false) {
                        // A missing or unsuccessful reply clears isGetAddr, so unlocking stays
                        // blocked until a later fetch succeeds.
                        if (Assert.check(resultProtocol) && resultProtocol.success()) {
                            isGetAddr = true;

                            setAddressText(resultProtocol.getContentText());
                        } else {
                            isGetAddr = false;
                            if (mTVHomeAddress != null)
                                mTVHomeAddress.setText(R.string.toast_unknow_name);
                            ToastConsole.show(R.string.toast_unfound_building_addr);
                        }
                    }
                }
            });
        } else {
            if (mDataPullover != null)
                mDataPullover.pullData(URLProvider.getQueryBuildingInfoUrl("http://192.168.43.1:8008"), BuildingInfoEntity.class, null, new Pullover.OnPullListener<BuildingInfoEntity>() {
                    @Override
                    public void onPulled(int dataPullType, BuildingInfoEntity buildingInfo, String url) {
                        // Any delivered reply sets isGetAddr, even one with an empty name, which
                        // setAddressText shows as the unknown-name text.
                        isGetAddr = true;

                        setAddressText(buildingInfo.getBuildingName());
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        isGetAddr = false;
                        // errCode -16 gets the network-exception toast. Otherwise a non-empty
                        // server message is shown, and failing that a generic not-found toast.
                        if (errCode == -16) {
                            ToastConsole.show(R.string.network_exception);
                        } else if (Assert.notEmpty(message)) {
                            ToastConsole.show(message);
                        } else {
                            ToastConsole.show(R.string.toast_unfound_building_addr);
                        }

                        if (mTVHomeAddress != null)
                            mTVHomeAddress.setText(R.string.toast_unknow_name);
                    }
                });
        }
    }

    /**
     * Turns connectivity broadcasts into WIFIChangedState values for updateViewByReGateInfo. Only
     * the CONNECTED state is handled, so a disconnect leaves the type, the flag and the shown name
     * unchanged.
     */
    private final WIFIStateReceiver mWIFIStateReceiver = new WIFIStateReceiver() {
        @Override
        public void onStateChanged(@NonNull Context context
                , @NonNull Intent intent, @NonNull WifiInfo wifiInfo, @NonNull NetworkInfo.State wifiState) {
            if (wifiState == NetworkInfo.State.CONNECTED) {
                WIFIChangedState wifiChanged = new WIFIChangedState();

                wifiChanged.ssid = WifiScaner.formatSSID(wifiInfo.getSSID());
                wifiChanged.state = wifiState;

                updateViewByReGateInfo(wifiChanged);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onActivityCreated. A failed receiver unregister, for
        // example after a failed registration, is only logged.
        EventBusUtils.unregister(mEBArrivedListener);
        if (getAttachedActivity() != null) {
            try {
                getAttachedActivity().unregisterReceiver(mWIFIStateReceiver);
            } catch (Exception e) {
                Log.i(TAG, e);
            }
        }
    }

    @Override
    public void finish() {
        if (getAttachedActivity() != null) {
            getAttachedActivity().finish();
        }
    }

    /**
     * A null or empty address falls back to the unknown-name string.
     */
    private void setAddressText(String addr) {
        if (mTVHomeAddress != null)
            mTVHomeAddress.setText(!Assert.notEmpty(addr) ? android.framework.E.getString(R.string.toast_unknow_name) : addr);
    }
}
