/*
 * Stand-in for the Yuntongxun VoIP SDK's ECMessage (com.yuntongxun.ecsdk): an IM message of that SDK. The
 * app only carries it in intents (VoipNotifyReceiver), so it is a Parcelable with nothing of its own; this
 * stand-in sends no IM messages.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECMessage implements Parcelable {

    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel source) {
            return new ECMessage();
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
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
