/*
 * Checks how the web execute reads request parameters: parserRequest turns names of the form
 * PREFIX__FIELD into a list of row maps and plain names into single values, and setJexData fills a
 * domain from those values or from a _JSON_ parameter.
 */
package jex.web.sys;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.net.URLEncoder;

import org.junit.Test;

import example.HelloIn;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.util.JexDomainUtil;
import jex.web.Fake;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.execute.JexWebExecuteForWeb;

public class JexWebExecuteTest {

	private JexWebExecute _execute = new JexWebExecuteForWeb();

	private static JexWebRequest request(String... params) {
		return new JexWebRequest(Fake.request(null, params), null);
	}

	/**
	 * Fills a fresh HelloIn through setJexData, with a response that writes into a StringWriter,
	 * and returns it for inspection.
	 */
	private JexData fill(JexWebRequest request) throws Exception {
		HelloIn in = new HelloIn();
		_execute.setJexData(in, request, new JexWebResponse(Fake.response(new StringWriter())));
		return in;
	}

	@Test
	public void recordFieldsGroupIntoRowsAndPlainKeysKeepTheFirstValue() {
		// The expected rows pair values by position: row 0 gets ITEM pen and QTY 2, row 1 only
		// ITEM ink; NAME keeps its first value, Kim.
		JexWebRequest request = request("NAME", "Kim", "NAME", "Lee", "REC__ITEM", "pen", "REC__QTY", "2", "REC__ITEM", "ink", "X", "1");
		java.util.Map<Object, Object> map = _execute.parserRequest(request);
		assertEquals("Kim", map.get("NAME"));
		java.util.List<?> rows = (java.util.List<?>)map.get("REC");
		assertEquals(2, rows.size());
		assertEquals("2", ((java.util.Map<?, ?>)rows.get(0)).get("QTY"));
		assertEquals(java.util.Collections.singletonMap("ITEM", "ink"), rows.get(1));
		assertEquals("1", map.get("X"));
		request.setJexData(new HelloIn());
		// Once a domain is set, the undeclared X no longer reaches the parsed map.
		assertEquals(null, _execute.parserRequest(request).get("X"));
	}

	@Test
	public void requestFillsTheDomainWithRows() throws Exception {
		JexData in = fill(request("NAME", "Kim", "REC__QTY", "2", "REC__QTY", "3"));
		assertEquals("Kim", JexDomainUtil.getValue(in, in.get_MethodInfo("NAME")));
		JexDataList rows = (JexDataList)JexDomainUtil.getValue(in, in.get_MethodInfo("REC"));
		assertEquals("3", JexDomainUtil.getValue(rows.get(1), rows.get(1).get_MethodInfo("QTY")));
	}

	@Test
	public void jsonParameterWinsRawEncodedOrUnderTheDomainId() throws Exception {
		String strJson = "{\"NAME\":\"Json\",\"REC\":[{\"QTY\":\"7\"}]}";
		JexData in = fill(request("NAME", "Plain", "_JSON_", strJson));
		assertEquals("Json", JexDomainUtil.getValue(in, in.get_MethodInfo("NAME")));
		assertEquals(1, ((JexDataList)JexDomainUtil.getValue(in, in.get_MethodInfo("REC"))).size());
		in = fill(request("_JSON_", " " + URLEncoder.encode(strJson, "UTF-8")));
		assertEquals("Json", JexDomainUtil.getValue(in, in.get_MethodInfo("NAME")));
		in = fill(request("_JSON_", "{\"NAME\":\"Outer\",\"hello\":{\"NAME\":\"Inner\"}}"));
		assertEquals("Inner", JexDomainUtil.getValue(in, in.get_MethodInfo("NAME")));
	}
}
