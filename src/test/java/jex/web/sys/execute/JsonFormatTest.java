package jex.web.sys.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import jex.json.JSONObject;
import jex.web.Fake;
import test.JexTestFormatter;

public class JsonFormatTest {

	@Test
	public void callbackTextIsEscapedForAScriptBlock() {
		assertEquals("", JexWebExecuteForJSON.changeJSONFormatString(null));
		assertEquals("{\\\"a\\\":\\\"<\\/b>\\\\ /\\\"}", JexWebExecuteForJSON.changeJSONFormatString("{\"a\":\"</b>\\ /\"}"));
		assertEquals("\\n\\t\\r\\b\\f\\u0001\\u001f", JexWebExecuteForJSON.changeJSONFormatString("\n\t\r\b\f\u0001\u001f"));
	}

	private static JexTestFormatter formatter(HttpSession session) {
		JexTestFormatter result = new JexTestFormatter();
		result.initiation(Fake.request(session), null);
		return result;
	}

	@Test
	public void formattedValueComesBackDecryptedInTheSameSessionOnly() {
		HttpSession session = Fake.session();
		JSONObject json = (JSONObject)formatter(session).toJSONFormat(null, "A", null, "secret 한");
		assertEquals("******", json.get("TXT"));
		assertEquals("secret 한", formatter(session).toJexDataFormat(null, "A", null, json));
		assertEquals("secret 한", formatter(session).toJexDataFormat(null, "A", null, json.toJSONString()));
		try {
			formatter(Fake.session()).toJexDataFormat(null, "A", null, json);
			org.junit.Assert.fail();
		} catch(RuntimeException e) {
		}
		assertNull(formatter(session).toJSONFormat(null, "A", null, null));
		Map<String, String> plain = new HashMap<String, String>();
		plain.put("TYP", "P");
		assertSame(plain, formatter(session).toJexDataFormat(null, "A", null, plain));
		assertEquals("plain", formatter(session).toJexDataFormat(null, "A", null, "plain"));
	}
}
