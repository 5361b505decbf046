/*
 * Stand-in for the Yuntongxun VoIP SDK's ECMessageNotify (com.yuntongxun.ecsdk.im): a notice about IM
 * messages. The app only carries it in intents (VoipNotifyReceiver), so it is a Parcelable with nothing of
 * its own; this stand-in sends none.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

public class ECMessageNotify implements Parcelable {

    public static final Creator<ECMessageNotify> CREATOR = new Creator<ECMessageNotify>() {
        @Override
        public ECMessageNotify createFromParcel(Parcel source) {
            return new ECMessageNotify();
        }

        @Override
        public ECMessageNotify[] newArray(int size) {
            return new ECMessageNotify[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
