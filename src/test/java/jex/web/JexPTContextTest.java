/*
 * Tests that a PT context saves the user, language and login id in the session on close, and that
 * its attributes live on the request.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import jex.enums.JexLANG;

public class JexPTContextTest {

	@Test
	public void userAndLanguageComeBackFromTheSession() {
		HttpSession session = Fake.session();
		JexPTContext context = JexPTContext.getJexContext(null, Fake.request(session));
		context.setUUId("U1");
		context.setUserId("kim");
		context.setLang(JexLANG.EN);
		// Values set here come back only after close, from a new context on the same session.
		context.close();
		JexPTContext next = JexPTContext.getJexContext(null, Fake.request(session));
		assertNotSame(context, next);
		assertEquals("kim", next.getUserId());
		assertEquals(JexLANG.EN, next.getLang());
		assertEquals("U1", next.getLoginUUId());
		// Clearing the user id also clears the login id saved on the next close.
		next.setUserId(null);
		next.close();
		JexPTContext after = JexPTContext.getJexContext(null, Fake.request(session));
		assertNull(after.getUserId());
		assertNull(after.getLoginUUId());
		after.close();
	}

	@Test
	public void attributesReachTheRequestAndBack() {
		HttpServletRequest request = Fake.request(null);
		request.setAttribute("fromRequest", "r");
		JexPTContext context = JexPTContext.getJexContext(null, request);
		context.setAttribute("fromContext", "c");
		assertEquals("c", request.getAttribute("fromContext"));
		assertEquals("r", context.getAttribute("fromRequest"));
		assertEquals("r", context.removeAttribute("fromRequest"));
		assertNull(context.getAttribute("fromRequest"));
		// With no session, the session attribute key set is null.
		assertNull(context.getSessionAttributeKeySet());
		context.close();
		// After close no current context remains, so a lookup with false returns null.
		assertNull(JexPTContext.getJexContext(false));
	}
}
