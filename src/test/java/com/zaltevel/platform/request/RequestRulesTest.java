/*
 * Runs DataRequest against a local HttpServer and waits for the HttpResultListener callback. The
 * htp.server property points the request at this server, which answers every path with the body
 * the test chose last. The tests check how the reply envelope maps into HttpEntity, that a reply
 * without the envelope or not in JSON is a parse error, and that a failed connection reaches
 * onError.
 */
package com.zaltevel.platform.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HttpEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The request layer's rules: the envelope JsonRequest reads, parse errors and failed connections. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
	private HttpServer server;
	private String body;
	private HttpEntity entity;
	private HTPError error;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the property below reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body field is read when the request arrives, so each call returns the text
			// request() stored just before it.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		System.setProperty("htp.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property keeps the redirect from reaching other test classes in the same
		// JVM.
		System.clearProperty("htp.server");
	}

	private void request(String answer) throws Exception {
		body = answer;
		// Both results are reset so a callback left over from the previous request cannot end the
		// wait.
		entity = null;
		error = null;
		new DataRequest().request("https://m.platform.example/any", null, new HttpResultListener() {
			@Override
			public void onSuccess(HttpEntity httpEntity) {
				entity = httpEntity;
			}

			@Override
			public void onError(HTPError e) {
				error = e;
			}
		});
		// Polls for up to 5 seconds, idling the main looper on each turn so callbacks posted there
		// run. If neither callback arrives, both stay null and the asserts fail.
		long deadline = System.currentTimeMillis() + 5000;
		while (entity == null && error == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void envelopeRules() throws Exception {
		// errno 0 means success. errno becomes the string code, errmsg the message, and data the
		// parsed object.
		request("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"uid\":\"7\"}}");
		assertTrue(entity.success);
		assertEquals("0", entity.code);
		assertEquals("ok", entity.message);
		assertEquals("7", entity.data.getString("uid"));

		// A nonzero errno still arrives through onSuccess, with success false. The message is
		// taken from "error" when errmsg is absent, and missing data gives null.
		request("{\"errno\":12,\"error\":\"refused\"}");
		assertFalse(entity.success);
		assertEquals("12", entity.code);
		assertEquals("refused", entity.message);
		assertNull(entity.data);
		assertNull(error);
	}

	@Test
	public void bodyWithoutEnvelopeIsParseError() throws Exception {
		// Both JSON without errno and text that is not JSON give the request parse error's code.
		request("{\"result\":1}");
		assertEquals(HTPError.getRequestParseError().code, error.code);

		request("not json");
		assertEquals(HTPError.getRequestParseError().code, error.code);
	}

	@Test
	public void failedConnectionReachesOnError() throws Exception {
		// Stopping the server before the request makes the connection fail, which must end in
		// onError, not onSuccess.
		server.stop(0);
		request("{}");
		assertNotNull(error);
		assertNull(entity);
	}
}
