package android.framework.binary;

import android.framework.module.Validator;

import java.nio.charset.Charset;

/**
 * 微门禁设备应答: 应答码, 状态, 内容; flag 表示本地收取的结果
 */
public class ResultProtocol implements Validator {

    /** 收到有效应答 */
    public static final int FLAG_OK = 0;
    /** 连接或读写失败 */
    public static final int FLAG_IO_ERROR = -1;
    /** 应答帧无效(长度或校验错误) */
    public static final int FLAG_FRAME_ERROR = -2;
    /** 命令无效, 未发送 */
    public static final int FLAG_COMMAND_ERROR = -3;

    /** 应答码, 4 位十六进制文本, 如 "9301" (无权限) */
    public String code;

    int mFlag = FLAG_IO_ERROR;

    /** 状态, 0 为成功 */
    int mStatus = -1;

    byte[] mContent;

    ResultProtocol() {
    }

    /** 是否收到有效应答 */
    @Override
    public boolean check() {
        return mFlag == FLAG_OK;
    }

    /** 设备是否执行成功 */
    public boolean success() {
        return check() && mStatus == 0;
    }

    /** 应答内容(UTF-8 文本) */
    public String getContentText() {
        return mContent != null ? new String(mContent, Charset.forName("UTF-8")) : "";
    }

    public int getFlag() {
        return mFlag;
    }
}
