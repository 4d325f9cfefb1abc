/*
 * Integration tests of JSON answers from the running application. They cover result fields next to
 * a COMMON_HEAD, input taken from a _JSON_ parameter, push messages, empty fields controlled by a
 * header, masked and encrypted fields under .ejct, and the script-wrapped .cjct form.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import jex.json.JSONObject;

public class JsonIT {

	private Http _http = new Http();

	@Test
	public void jsonRequestAnswersResultAndCommonHead() throws Exception {
		// Row fields use the REC__ prefix, and TOTAL is the sum of the QTY values, here 2.
		JSONObject json = _http.json("hello.jct?NAME=Kim&REC__ITEM=pen&REC__QTY=2");
		assertEquals("Hello, Kim", json.get("GREETING"));
		assertEquals("2", json.get("TOTAL"));
		assertEquals("{\"MESSAGE\":\"\",\"CODE\":\"\",\"ERROR\":false}", json.get("COMMON_HEAD").toString());
	}

	@Test
	public void inputComesFromJsonParameterRawOrEncoded() throws Exception {
		String strJson = "{\"NAME\":\"Lee\",\"REC\":[{\"QTY\":\"4\"},{\"QTY\":\"5\"}]}";
		// When _JSON_ is given, its NAME wins over the plain parameter, and its REC rows total 4 +
		// 5 = 9.
		assertEquals("9", _http.json("hello.jct?NAME=Other&_JSON_=" + URLEncoder.encode(strJson, "UTF-8")).get("TOTAL"));
		// Encoding twice checks that a still-encoded _JSON_ value is also accepted.
		JSONObject json = _http.json("hello.jct?_JSON_=" + URLEncoder.encode(URLEncoder.encode(strJson, "UTF-8"), "UTF-8"));
		assertEquals("Hello, Lee", json.get("GREETING"));
	}

	@Test
	public void pushMessageAndNullFields() throws Exception {
		JSONObject json = _http.json("hello.jct?NAME=Kim&MSG=hi");
		assertEquals("MSG", json.getJSONObject("COMMON_HEAD").get("CODE"));
		assertEquals("echo: hi", json.getJSONObject("COMMON_HEAD").get("MESSAGE"));
		assertTrue(json.containsKey("NOTE"));
		// The makeNull header set to false drops the empty NOTE field, while yes keeps it.
		assertFalse(_http.json("hello.jct?NAME=Kim", "makeNull", "false").containsKey("NOTE"));
		assertTrue(_http.json("hello.jct?NAME=Kim", "makeNull", "yes").containsKey("NOTE"));
	}

	@Test
	public void formatterMasksFieldsAndDecryptsThemInTheSameSession() throws Exception {
		// Under .ejct the greeting is an object with type E and masked text.
		JSONObject greeting = _http.json("hello.ejct?NAME=Kim").getJSONObject("GREETING");
		assertEquals("E", greeting.get("TYP"));
		assertEquals("******", greeting.get("TXT"));
		String strBack = "{\"NAME\":\"x\",\"MSG\":" + greeting + "}";
		// Sending that object back as MSG is decrypted in the same session, but a new client with
		// a new session gets an error.
		assertEquals("echo: Hello, Kim", _http.json("hello.ejct?_JSON_=" + URLEncoder.encode(strBack, "UTF-8")).getJSONObject("COMMON_HEAD").get("MESSAGE"));
		assertEquals(true, new Http().json("hello.ejct?_JSON_=" + URLEncoder.encode(strBack, "UTF-8")).getJSONObject("COMMON_HEAD").get("ERROR"));
	}

	@Test
	public void callbackScriptWrapsTheAnswer() throws Exception {
		String strBody = _http.get("hello.cjct?NAME=Kim").body();
		// The callback wraps the answer as an escaped JSON string followed by an error flag.
		assertTrue(strBody, strBody.startsWith("<html><body><script>parent.jexCallback(\"{\\\"TOTAL\\\":\\\"0\\\""));
		assertTrue(strBody, strBody.contains("\\\"GREETING\\\":\\\"Hello, Kim\\\"") && strBody.contains("\", false);</script>"));
		strBody = _http.get("nosuch.cjct").body();
		assertTrue(strBody, strBody.contains("\\\"CODE\\\":\\\"JEXS3000001\\\"") && strBody.contains("}\", true);</script>"));
		// An unknown suffix is not handled and returns 404.
		assertEquals(404, _http.get("hello.zzz").statusCode());
	}
}
