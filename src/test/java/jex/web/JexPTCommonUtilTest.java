/*
 * Unit tests of the PT common util over the fake servlet objects, needing no container. The first
 * test covers storage, result and domain-creation helpers; the second covers output buffering in
 * action mode.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import example.HelloIn;
import example.HelloOut;
import jex.data.JexData;
import jex.util.JexDomainUtil;
import jex.web.exception.JexWebException;
import jex.web.ext.JexWebResponse;

public class JexPTCommonUtilTest {

	/**
	 * Reads a field through its method info, matching how JexDomainUtil.setValue writes it.
	 */
	private static Object value(JexData data, String id) {
		return JexDomainUtil.getValue(data, data.get_MethodInfo(id));
	}

	@Test
	public void actionPageHelpers() throws Exception {
		HttpSession session = Fake.session();
		HttpServletRequest request = Fake.request(session);
		JexWebResponse response = new JexWebResponse(Fake.response(new StringWriter()));
		HelloIn in = new HelloIn();
		JexDomainUtil.setValue(in, "NAME", "Kim");
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response, in);
		// A second lookup for the same request returns the same instance, even without the input
		// data.
		assertSame(util, JexPTCommonUtil.getInstace(request, response));

		util.put("key", "value");
		assertEquals("value", util.get("key"));

		JexData result = util.createResultDomain();
		assertTrue(result instanceof HelloOut);
		// executeBCS on HelloIn gives a HelloOut whose NAME carries the input name.
		JexData bcs = util.executeBCS(in);
		assertTrue(bcs instanceof HelloOut);
		assertEquals("Kim", value(bcs, "NAME"));

		util.setResult(result, "brief");
		InputStream stream = new ByteArrayInputStream(new byte[1]);
		util.setResult(stream, "file");
		// Setting a stream keeps the earlier data result; the result type follows the last call.
		assertSame(result, util.getResultData());
		assertSame(stream, util.getResultStream());
		assertEquals("file", util.getResultType());

		util.setSessionValue(session, "user", in);
		assertSame(in, util.getSessionValue(session, "user"));

		// The extra arguments are field and value pairs, here filling NAME and MSG.
		JexData ido = util.createIDOData(HelloIn.class, "NAME", "Lee", "MSG", "hi");
		assertEquals("Lee", value(ido, "NAME"));
		assertEquals("hi", value(ido, "MSG"));
		assertTrue(util.createIMOData(HelloOut.class) instanceof HelloOut);
		try {
			// Creating JexData itself as a domain fails with JEXS3000002.
			util.createIMOData(JexData.class);
			fail();
		} catch(JexWebException e) {
			assertEquals("JEXS3000002", e.getCode());
		}
	}

	@Test
	public void bufferKeepsOnlyWhatIsWrittenBetweenStartAndEnd() throws Exception {
		HttpServletRequest request = Fake.request(null);
		JexWebResponse response = new JexWebResponse(Fake.response(new StringWriter()));
		response.setActionMode();
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
		// Between startBuffer and endBuffer, writer output goes to the buffer; anything printed
		// after endBuffer is not in the buffer string.
		util.startBuffer(new StringWriter());
		response.getWriter().print("<b>kept</b>");
		util.endBuffer(response.getWriter());
		response.getWriter().print("dropped");
		assertEquals("<b>kept</b>", util.getBufferString(null));
	}
}
