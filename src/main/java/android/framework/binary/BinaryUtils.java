/*
 * Sends one command to a device over a fresh TCP connection and reads one framed reply. getData
 * turns the CommandProtocol into a body, wraps it with toFrame and writes it. It then reads back
 * the length, body and checksum and fills a ResultProtocol whose flag tells success or the kind of
 * failure. pullData runs getData on the shared thread pool and posts the result to the main
 * looper. The hex helpers convert between codes written as text and raw bytes.
 */
package android.framework.binary;

import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.log.Log;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 微门禁设备的二进制协议(TCP, 每次连接一问一答)
 * <pre>
 * 帧:      LEN(2 字节, 大端, BODY 的字节数) | BODY | CHK(1 字节, BODY 各字节异或)
 * 命令体:  CODE(2 字节) | CONTENT(fittedContent 的十六进制文本转成的字节)
 * 应答体:  CODE(2 字节) | STATUS(1 字节, 0 成功) | CONTENT(UTF-8 文本)
 * CODE 以 4 位十六进制文本表示, 如 "3320" 即 0x33 0x20
 * </pre>
 */
public final class BinaryUtils {

    private static final String TAG = "BinaryUtils";

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** 异步应答监听, 在主线程回调 */
    public interface OnBinaryPulledListener {
        void onPulled(ResultProtocol resultProtocol);
    }

    private BinaryUtils() {
    }

    /** 异步发送命令, 在主线程回调应答 */
    public static void pullData(final String ip, final int port, final CommandProtocol command,
                                final OnBinaryPulledListener listener) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; getData never returns null, so the listener always
                // receives an object to inspect.
                final ResultProtocol result = getData(ip, port, command);
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPulled(result);
                        }
                    });
                }
            }
        });
    }

    /** 同步发送命令并读取应答, 不返回 null; 失败见 {@link ResultProtocol#getFlag()} */
    public static ResultProtocol getData(String ip, int port, CommandProtocol command) {
        ResultProtocol result = new ResultProtocol();
        // toBody returns null for a bad code or content, which is reported as FLAG_COMMAND_ERROR
        // without opening a socket.
        byte[] body = command != null ? command.toBody() : null;
        if (body == null) {
            Log.i(TAG, "NN: invalid command");
            result.mFlag = ResultProtocol.FLAG_COMMAND_ERROR;
            return result;
        }
        // An empty address returns a new ResultProtocol unchanged, whose default flag is
        // FLAG_IO_ERROR.
        if (Assert.isEmpty(ip)) {
            Log.i(TAG, "NN: ip is empty");
            return result;
        }

        Socket socket = new Socket();
        try {
            // Connecting waits at most 5 s and each blocking read afterwards at most 10 s; a
            // timeout arrives as an IOException and gives FLAG_IO_ERROR.
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(toFrame(body));
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The length is read as an unsigned short, so a reply body can hold 0 to 65535 bytes;
            // if the stream ends early, readFully throws EOFException, which also gives
            // FLAG_IO_ERROR.
            byte[] reply = new byte[in.readUnsignedShort()];
            in.readFully(reply);
            int chk = in.readUnsignedByte();
            // Three bytes is the smallest valid body: two for the code and one for the status.
            // E.g. body 93 01 00 with checksum 0x92 gives code "9301", status 0 and empty content.
            if (reply.length < 3 || chk != xor(reply)) {
                Log.w(TAG, "BP: bad reply frame, length: %d", reply.length);
                result.mFlag = ResultProtocol.FLAG_FRAME_ERROR;
            } else {
                result.code = toHex(reply, 0, 2);
                result.mStatus = reply[2] & 0xff;
                result.mContent = new byte[reply.length - 3];
                System.arraycopy(reply, 3, result.mContent, 0, result.mContent.length);
                result.mFlag = ResultProtocol.FLAG_OK;
                Log.d(TAG, "BP: %s -> %s, status: %d", command.code, result.code, result.mStatus);
            }
        } catch (IOException e) {
            Log.w(TAG, e);
            result.mFlag = ResultProtocol.FLAG_IO_ERROR;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                Log.v(TAG, e);
            }
        }
        return result;
    }

    /** 加上长度与校验 */
    static byte[] toFrame(byte[] body) {
        // Example: body 33 20 becomes frame 00 02 33 20 13, with the length in two big-endian
        // bytes and 0x13 = 0x33 ^ 0x20.
        byte[] frame = new byte[body.length + 3];
        frame[0] = (byte) (body.length >> 8);
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 1] = (byte) xor(body);
        return frame;
    }

    static int xor(byte[] body) {
        int chk = 0;
        for (byte b : body) {
            // Negative bytes are sign-extended into the int, but the & 0xff below keeps only the
            // low eight bits, which equal the XOR of the bytes.
            chk ^= b;
        }
        return chk & 0xff;
    }

    /** 十六进制文本转字节, 长度为奇数或含非十六进制字符时为 null */
    static byte[] fromHex(String hex) {
        // An empty string gives an empty array, so a command without content still forms a valid
        // body.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts both letter cases and returns -1 for anything else; e.g.
            // "3320" becomes 0x33 0x20.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    static String toHex(byte[] bytes, int offset, int length) {
        char[] chars = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // Masking makes the byte unsigned so each nibble indexes 0 to 15; output is lower
            // case, e.g. 0x93 0x01 gives "9301".
            int b = bytes[offset + i] & 0xff;
            chars[2 * i] = HEX[b >> 4];
            chars[2 * i + 1] = HEX[b & 0x0f];
        }
        return new String(chars);
    }
}
