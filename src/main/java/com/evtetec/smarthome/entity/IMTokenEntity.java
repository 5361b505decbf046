/*
 * Holds an IM user signature and its expiry; check() also rejects an empty signature.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

public class IMTokenEntity extends PullEntity {
    private static final long serialVersionUID = 1L;
    /**
     * 1000*60*60*10 = 36,000,000, which is ten hours in milliseconds and fits in int range, so the
     * int product widens to long intact.
     */
    public static final long DEFAULT_EXPIRE = 1000 * 60 * 60 * 10;

    @FindJNode
    public String IMUserSig;
    @FindJNode(l = DEFAULT_EXPIRE)
    public long expire = DEFAULT_EXPIRE;

    @Override
    public boolean check() {
        return super.check() && Assert.notEmpty(IMUserSig);
    }
}
