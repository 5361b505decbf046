package android.framework.binary;

/**
 * 微门禁设备命令: 命令码加内容
 * <pre>
 * 命令码: 4 位十六进制文本, 如 "3320"
 * 内容: {@link #fittedContent()} 的十六进制文本, 如 "000000000000499602d2"
 * 帧格式见 {@link BinaryUtils}
 * </pre>
 */
public class CommandProtocol {

    /** 命令码 */
    public final String code;

    public CommandProtocol(String code) {
        this.code = code;
    }

    /** 命令内容(十六进制文本), 默认无内容 */
    public String fittedContent() {
        return "";
    }

    /** 帧体: 命令码字节 + 内容字节; 码或内容不是有效的十六进制时为 null */
    byte[] toBody() {
        byte[] codeBytes = BinaryUtils.fromHex(code);
        String content = fittedContent();
        byte[] contentBytes = BinaryUtils.fromHex(content != null ? content : "");
        if (codeBytes == null || codeBytes.length != 2 || contentBytes == null) {
            return null;
        }
        byte[] body = new byte[codeBytes.length + contentBytes.length];
        System.arraycopy(codeBytes, 0, body, 0, codeBytes.length);
        System.arraycopy(contentBytes, 0, body, codeBytes.length, contentBytes.length);
        return body;
    }
}
