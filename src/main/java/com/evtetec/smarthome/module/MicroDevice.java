/*
 * Sends binary command protocols to the micro device at the IP and port taken from the app's
 * SmartHomeConfig. Command 3301 is pulled asynchronously to a listener. Command 3320 carries a
 * phone number and can be fetched either synchronously through getUnlockResultProtocol or
 * asynchronously through a listener.
 */
package com.evtetec.smarthome.module;

import android.assist.Assert;
import android.framework.IRuntime;
import android.framework.binary.BinaryUtils;
import android.framework.binary.CommandProtocol;
import android.framework.binary.ResultProtocol;
import android.math.Maths;

public class MicroDevice {

    private final static String CODE_GET_NAME = "3301";

    private final static String CODE_UNLOCK = "3320";

    public static void pullNameResultProtocol(BinaryUtils.OnBinaryPulledListener binaryPulledListener) {
        SmartHomeConfig config = (SmartHomeConfig) IRuntime.obtainAppConfig();
        BinaryUtils.pullData(config.getMicroIP(), config.getMicroPort(),
                new CommandProtocol(CODE_GET_NAME), binaryPulledListener);
    }

    public static ResultProtocol getUnlockResultProtocol(final String phone) {
        SmartHomeConfig config = (SmartHomeConfig) IRuntime.obtainAppConfig();
        // Unlike the pull variants, this one returns the ResultProtocol straight to the caller
        // instead of handing it to a listener.
        return BinaryUtils.getData(config.getMicroIP(), config.getMicroPort(),
                createUnlockCommandProtocol(phone));
    }

    public static void pullUnlockResultProtocol(final String phone, BinaryUtils.OnBinaryPulledListener binaryPulledListener) {
        SmartHomeConfig config = (SmartHomeConfig) IRuntime.obtainAppConfig();
        BinaryUtils.pullData(config.getMicroIP(), config.getMicroPort(),
                createUnlockCommandProtocol(phone), binaryPulledListener);
    }

    private static CommandProtocol createUnlockCommandProtocol(final String phone) {
        return new CommandProtocol(CODE_UNLOCK) {
            @Override
            public String fittedContent() {
                StringBuilder content = new StringBuilder();
                if (Assert.notEmpty(phone)) {
                    // The phone string is converted with radix 10 and 0L as the fallback, then
                    // written as lowercase hex left-padded with zeros to 20 characters; a value of
                    // 255 gives eighteen zeros followed by ff. An empty phone leaves the content
                    // empty.
                    String hexPhone = String.format("%020x", Maths.valueOf(phone, 0L, 10));
                    if (Assert.notEmpty(hexPhone)) {
                        content.append(hexPhone);
                    }
                }
                return content.toString();
            }
        };
    }

}
