/*
 * Callback deciding whether a single Wi-Fi scan result is kept.
 */
package com.evtetec.smarthome.wifi;

import android.net.wifi.ScanResult;

public interface WIFIScanFilter {
    public boolean accept(ScanResult scanResult);
}
