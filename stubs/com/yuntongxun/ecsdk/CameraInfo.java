/*
 * Stand-in for the Yuntongxun VoIP SDK's CameraInfo (com.yuntongxun.ecsdk): one camera of the device, by
 * its index and facing (android.hardware.Camera.CameraInfo.CAMERA_FACING_*).
 */
package com.yuntongxun.ecsdk;

public class CameraInfo {
    public final int index;
    public final int facing;

    public CameraInfo(int index, int facing) {
        this.index = index;
        this.facing = facing;
    }
}
