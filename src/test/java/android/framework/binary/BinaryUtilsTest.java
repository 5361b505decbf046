/*
 * Runs BinaryUtils.getData against a loopback socket server that plays a device and checks both
 * the bytes sent and how each reply is judged. As startDevice reads a frame, it is a two-byte
 * unsigned length, then the body, then one XOR check byte. The server answers one connection per
 * reply in order, so the three getData calls get the good, the refused and the corrupt reply in
 * turn. A call made after closing gets an I/O error.
 */
package android.framework.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.framework.context.SuperApplication;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BinaryUtilsTest {

	/** A device on 127.0.0.1 that records each command body and answers with the given frames. */
	private static ServerSocket startDevice(final List<byte[]> bodies, final byte[]... replies) throws Exception {
		// Port 0 lets the system pick a free port, which is read later with getLocalPort; the
		// server accepts only on loopback.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (byte[] reply : replies) {
					// A body is recorded only when its check byte matches, and before the reply is
					// written, so it is in the list once getData returns. Any exception ends the
					// thread, and as a daemon thread it does not keep the JVM alive.
					try (Socket s = server.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] body = new byte[in.readUnsignedShort()];
						in.readFully(body);
						if (in.readUnsignedByte() == BinaryUtils.xor(body)) {
							bodies.add(body);
						}
						OutputStream out = s.getOutputStream();
						out.write(reply);
						out.flush();
					} catch (Exception e) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	public void commandAndReplyRoundTrip() throws Exception {
		byte[] name = "Building 7".getBytes(StandardCharsets.UTF_8);
		byte[] okBody = new byte[3 + name.length];
		okBody[0] = 0x33;
		okBody[1] = 0x20;
		System.arraycopy(name, 0, okBody, 3, name.length);
		byte[] denied = BinaryUtils.toFrame(new byte[] { (byte) 0x93, 0x01, 1 });
		byte[] corrupt = BinaryUtils.toFrame(okBody);
		// Flipping bits of the final check byte makes this frame fail its checksum.
		corrupt[corrupt.length - 1] ^= 0x55;
		// The list is synchronized because the device thread adds to it while the test thread
		// reads it.
		List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());
		ServerSocket server = startDevice(bodies, BinaryUtils.toFrame(okBody), denied, corrupt);
		int port = server.getLocalPort();
		CommandProtocol unlock = new CommandProtocol("3320") {
			@Override
			public String fittedContent() {
				// 1234567890 is 0x499602D2, and %020x pads it to 20 hex digits. These become ten
				// bytes, six zeros and then 49 96 02 d2, after the 33 20 code bytes.
				return String.format("%020x", 1234567890L);
			}
		};
		try {
			ResultProtocol ok = BinaryUtils.getData("127.0.0.1", port, unlock);
			assertArrayEquals(new byte[] { 0x33, 0x20, 0, 0, 0, 0, 0, 0, 0x49, (byte) 0x96, 0x02, (byte) 0xd2 },
					bodies.get(0));
			assertTrue(ok.check());
			assertTrue(ok.success());
			assertEquals("3320", ok.code);
			assertEquals("Building 7", ok.getContentText());

			ResultProtocol no = BinaryUtils.getData("127.0.0.1", port, new CommandProtocol("3301"));
			assertArrayEquals(new byte[] { 0x33, 0x01 }, bodies.get(1));
			assertTrue(no.check());
			assertFalse(no.success());
			// The code is read from the first two body bytes, so 0x93 0x01 becomes 9301.
			assertEquals("9301", no.code);

			ResultProtocol bad = BinaryUtils.getData("127.0.0.1", port, new CommandProtocol("3301"));
			assertFalse(bad.check());
			assertEquals(ResultProtocol.FLAG_FRAME_ERROR, bad.getFlag());
		} finally {
			server.close();
		}
		ResultProtocol offline = BinaryUtils.getData("127.0.0.1", port, new CommandProtocol("3301"));
		assertFalse(offline.success());
		assertEquals(ResultProtocol.FLAG_IO_ERROR, offline.getFlag());
	}
}
