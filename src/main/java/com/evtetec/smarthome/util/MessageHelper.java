package com.evtetec.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 短信: opens the SMS composer with the number and the text filled in.
 */
public class MessageHelper {

    public static void sendSMS(Context context, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }
}
