/*
 * Starts a one-connection HTTP server on a loopback thread, posts "hello" to it through
 * SocketUtils with params from createHttpParams, and checks both sides. The server thread records
 * the request line and body in a shared AtomicReference and answers with the body gzip-compressed.
 * The test then checks that getString returns the inflated text, and that the server saw the
 * request. A last call to a port with no listener must give null.
 */
package android.network.tcpudp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.framework.context.SuperApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SocketUtils sends a request to a local socket and reads its gzip reply.
 */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class SocketUtilsTest {

	@Test
	public void sendsRequestAndReadsGzipReply() throws Exception {
		final AtomicReference<String> received = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, read back through getLocalPort; the backlog of
		// 1 suffices for the single request.
		try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread thread = new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String requestLine = in.readLine();
					int length = 0;
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						if (line.toLowerCase().startsWith("content-length:")) {
							// "content-length:" is 15 characters, so substring(15) leaves only the
							// number, e.g. " 5" becomes 5 after trim.
							length = Integer.parseInt(line.substring(15).trim());
						}
					}
					char[] body = new char[length];
					int read = 0;
					while (read < length) {
						read += in.read(body, read, length - read);
					}
					// Joins request line and body so one assertion checks both, e.g. "POST
					// /x.sp?method=echo HTTP/1.1 hello".
					received.set(requestLine + " " + new String(body));

					ByteArrayOutputStream gzip = new ByteArrayOutputStream();
					try (GZIPOutputStream zip = new GZIPOutputStream(gzip)) {
						zip.write(("echo:" + new String(body)).getBytes(StandardCharsets.UTF_8));
					}
					OutputStream out = socket.getOutputStream();
					// Content-Length counts the compressed bytes, and the gzip encoding header is
					// what makes the client inflate them back to "echo:hello".
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Encoding: gzip\r\n"
							+ "Content-Length: " + gzip.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					gzip.writeTo(out);
					out.flush();
				} catch (Exception e) {
					received.set(e.toString());
				}
			});
			thread.start();

			HttpPost post = new HttpPost("http://127.0.0.1:" + server.getLocalPort() + "/x.sp?method=echo");
			post.setParams(SocketUtils.createHttpParams(-1, 5000));
			post.setEntity(new StringEntity("hello", "utf-8"));
			assertEquals("echo:hello", SocketUtils.getString(post));
			// Joining first ensures the server thread has finished setting the reference before it
			// is read.
			thread.join(5000);
			assertEquals("POST /x.sp?method=echo HTTP/1.1 hello", received.get());
		}
		assertNull("a closed port gives no reply", SocketUtils.getString(new HttpPost("http://127.0.0.1:1/x.sp")));
	}
}
