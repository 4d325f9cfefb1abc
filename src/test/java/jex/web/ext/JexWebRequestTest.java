/*
 * Checks how the request wrapper filters parameters against the domain given to setJexData, and
 * how setParameter overrides the request's own values.
 */
package jex.web.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

import example.HelloIn;
import jex.util.JexDomainUtil;
import jex.web.Fake;

public class JexWebRequestTest {

	@Test
	public void inputCheckHidesUndeclaredNames() {
		JexWebRequest request = new JexWebRequest(Fake.request(null, "NAME", "Kim", "X", "1", "REC__QTY", "2"), null);
		request.setJexData(new HelloIn());
		// With a domain set, getParameterValues hides the undeclared X while REC__QTY stays
		// visible; getParameter still shows X until setActionMode.
		assertNull(request.getParameterValues("X"));
		assertArrayEquals(new String[] { "2" }, request.getParameterValues("REC__QTY"));
		assertEquals("1", request.getParameter("X"));
		request.setActionMode();
		assertNull(request.getParameter("X"));
		assertEquals("Kim", request.getParameter("NAME"));
	}

	@Test
	public void setParameterHidesTheRequestValuesAndFillsTheDomain() {
		HelloIn in = new HelloIn();
		JexWebRequest request = new JexWebRequest(Fake.request(null, "NAME", "Kim"), null);
		request.setJexData(in);
		request.setParameter("NAME", "Lee", "Park");
		request.setParameter("MSG");
		assertArrayEquals(new String[] { "Lee", "Park" }, request.getParameterValues("NAME"));
		// getParameter gives the last of the set values, while the domain receives the first, Lee.
		assertEquals("Park", request.getParameter("NAME"));
		assertEquals("Lee", JexDomainUtil.getValue(in, in.get_MethodInfo("NAME")));
		assertNull(request.getParameter("MSG"));
		// The expected names list NAME twice and leave out MSG, which was set with no values.
		assertEquals("[NAME, NAME]", Collections.list(request.getParameterNames()).toString());
	}
}
