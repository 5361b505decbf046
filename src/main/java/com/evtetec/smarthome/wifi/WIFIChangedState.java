/*
 * Pairs a Wi-Fi network name with its reported connection state.
 */
package com.evtetec.smarthome.wifi;

import android.net.NetworkInfo;

public class WIFIChangedState {
    public String ssid;
    public NetworkInfo.State state;
}
