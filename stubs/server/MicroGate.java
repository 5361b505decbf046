package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the "micro" gate device (a barrier-gate controller on the Wi-Fi "JZGM…") on its
 * binary protocol, as android.framework.binary.BinaryUtils frames it: one TCP connection per
 * command; frame LEN(2, big endian) | BODY | XOR of BODY; command body CODE(2) | CONTENT, reply body
 * CODE(2) | STATUS(1, 0 success) | CONTENT (UTF-8). 3301 answers the device's name; 3320 opens for
 * the phone in CONTENT (the number in 10 bytes) when it is on the device's list, else answers 9301
 * (no permission). The device is the entry of gateDevices (stubs/server/data.json) whose type is
 * "micro". Listens on 127.0.0.1 (the app's settings micro_ip/micro_port).
 */
public final class MicroGate {

	private static final String DATA_FILE = "stubs/server/data.json";

	private final ServerSocket mServer;
	private final JSONObject mDevice;

	private MicroGate(int port) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
		JSONObject device = null;
		JSONArray devices = data.optJSONArray("gateDevices");
		for (int i = 0; devices != null && i < devices.length(); i++) {
			if ("micro".equals(devices.getJSONObject(i).optString("type"))) {
				device = devices.getJSONObject(i);
			}
		}
		mDevice = device != null ? device : new JSONObject();
		mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts the device on 127.0.0.1 at port (0: a free port). */
	public static MicroGate start(int port) throws Exception {
		final MicroGate gate = new MicroGate(port);
		Thread thread = new Thread(gate::serve, "MicroGate");
		thread.setDaemon(true);
		thread.start();
		return gate;
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException ignored) {
		}
	}

	private void serve() {
		while (!mServer.isClosed()) {
			try (Socket socket = mServer.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				if (body.length < 2 || in.readUnsignedByte() != xor(body)) {
					System.out.println("[MicroGate] bad frame, length " + body.length);
					continue;
				}
				byte[] reply = answer(body);
				OutputStream out = socket.getOutputStream();
				out.write(new byte[] { (byte) (reply.length >> 8), (byte) reply.length });
				out.write(reply);
				out.write(xor(reply));
				out.flush();
			} catch (IOException e) {
				if (!mServer.isClosed()) {
					System.out.println("[MicroGate] " + e);
				}
			}
		}
	}

	/** The reply body to a command body. */
	private byte[] answer(byte[] body) {
		int code = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
		byte[] content = new byte[body.length - 2];
		System.arraycopy(body, 2, content, 0, content.length);
		String name = mDevice.optString("name");
		if (code == 0x3301) {
			System.out.println("[MicroGate] 3301 name -> " + name);
			return reply(code, 0, name);
		}
		if (code == 0x3320) {
			String phone = content.length > 0 ? new BigInteger(1, content).toString() : "";
			boolean allowed = GateWifiApi.allowed(mDevice, phone);
			System.out.println("[MicroGate] 3320 unlock " + phone + " -> " + (allowed ? "opened" : "9301 no permission"));
			return allowed ? reply(code, 0, "") : reply(0x9301, 1, "");
		}
		System.out.println("[MicroGate] unknown command " + Integer.toHexString(code));
		return reply(code, 1, "");
	}

	private static byte[] reply(int code, int status, String text) {
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		byte[] reply = new byte[content.length + 3];
		reply[0] = (byte) (code >> 8);
		reply[1] = (byte) code;
		reply[2] = (byte) status;
		System.arraycopy(content, 0, reply, 3, content.length);
		return reply;
	}

	private static int xor(byte[] bytes) {
		int chk = 0;
		for (byte b : bytes) {
			chk ^= b;
		}
		return chk & 0xff;
	}
}
