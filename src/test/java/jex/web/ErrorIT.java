/*
 * Integration tests against the running example application that check how failures surface.
 * Requests to .act render an error page with status 500. Requests to .jct answer JSON whose
 * COMMON_HEAD carries ERROR, CODE and MESSAGE, plus SUB_ERROR and DATA for business errors. The
 * last test holds one slow request open so that the service's concurrency limit refuses a second
 * one.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import jex.json.JSONObject;

public class ErrorIT {

	private Http _http = new Http();

	/**
	 * Checks for status 500 and for a body containing the code and message in the exact
	 * heading-and-paragraph layout of the default error page.
	 */
	private void assertPage(String path, String code, String message) throws Exception {
		HttpResponse<String> response = _http.get(path);
		assertEquals(path, 500, response.statusCode());
		assertTrue(response.body(), response.body().contains("Error " + code + "</h1>\n<p>" + message + "</p>"));
	}

	/**
	 * Returns COMMON_HEAD after asserting that its ERROR flag is true.
	 */
	private JSONObject head(String path) throws Exception {
		JSONObject head = _http.json(path).getJSONObject("COMMON_HEAD");
		assertEquals(true, head.get("ERROR"));
		return head;
	}

	@Test
	public void errorsShowTheDefaultErrorPage() throws Exception {
		assertPage("hello.act", "JEXU3000006", "Required field missing: NAME");
		assertPage("nosuch.act", "JEXS3000001", "No such service");
		assertPage("closed.act?NAME=x", "JEXS3000006", "Closed for maintenance");
		assertPage("night.act?NAME=x", "JEXS3000000", "The service is outside its hours");
		assertPage("status.act", "JEXS0000000", "The page answered with status 403");
		assertPage("order.act?kind=data", "EXB0000001", "Order rejected");
	}

	@Test
	public void errorsAnswerJsonHeads() throws Exception {
		assertEquals("JEXU3000006", head("hello.jct").get("CODE"));
		assertEquals("JEXS3000001", head("nosuch.jct").get("CODE"));
		// The closed service's JSON message differs from the text on its error page.
		assertEquals("The service is not in use", head("closed.jct?NAME=x").get("MESSAGE"));
		assertEquals("JEXS3000000", head("night.jct?NAME=x").get("CODE"));
		assertEquals("The page answered with status 403", head("status.jct").get("MESSAGE"));
	}

	@Test
	public void businessExceptionPageIsMappedByClass() throws Exception {
		HttpResponse<String> response = _http.get("order.act");
		assertEquals(500, response.statusCode());
		assertTrue(response.body(), response.body().contains("Business error EXB0000001") && response.body().contains("sub EXB0000002 Item out of stock"));
	}

	@Test
	public void businessExceptionAnswersSubErrorsAndProcessData() throws Exception {
		JSONObject head = head("order.jct");
		assertEquals("Order rejected", head.get("MESSAGE"));
		assertEquals("[{\"MESSAGE\":\"Item out of stock\",\"CODE\":\"EXB0000002\"}]", head.get("SUB_ERROR").toString());
		head = head("order.jct?kind=data&order=42");
		assertEquals("EXB0000001", head.get("CODE"));
		assertEquals("{\"ORDER\":\"42\"}", head.get("DATA").toString());
	}

	@Test
	public void concurrentUsersOverTheServiceLimitAreRefused() throws Exception {
		assertEquals(false, _http.json("busy.jct?sleep=0").getJSONObject("COMMON_HEAD").get("ERROR"));
		// The first request asks to sleep 3000 ms and runs on another thread with its own client
		// and session.
		CompletableFuture<HttpResponse<String>> first = CompletableFuture.supplyAsync(() -> {
			try {
				return new Http().get("busy.act?sleep=3000");
			} catch(Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Waiting one second leaves the first request still running when the second one arrives.
		Thread.sleep(1000);
		assertEquals("JEXS3000009", head("busy.jct?sleep=0").get("CODE"));
		assertTrue(first.get().body().contains("done"));
	}
}
