/*
 * Checks how JexWebServiceInfo picks a view from the result_type section for a result type and the
 * user's device, and where that device is read from.
 */
package jex.web.sys;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import jex.util.config.impl.JexXMLConfig;
import jex.web.Fake;
import jex.web.JexPTCommonUtil;

public class JexWebServiceInfoTest {

	/**
	 * Top-level names are rt_, an optional device, then the type; the tests expect the act block
	 * to supply a type missing at top level (other), and the jct default whenever JSON is asked
	 * for.
	 */
	private static final String XML = "<service><jex id=\"v\" path=\"example\"><result_type>"
			+ "<act><rt_default>act-default</rt_default><rt_other>act-other</rt_other></act>"
			+ "<jct><rt_default>json</rt_default></jct>"
			+ "<rt_default>page</rt_default><rt_brief>brief</rt_brief><rt_mobile_default>mobile</rt_mobile_default><rt_pad_brief>pad-brief</rt_pad_brief>"
			+ "</result_type></jex></service>";

	/**
	 * Builds the service info anew from XML on each call and stores the type through setResult,
	 * with no stream, before asking for the view.
	 */
	private static String view(HttpServletRequest request, String type, boolean json) throws Exception {
		JexWebServiceInfo info = new JexWebServiceInfo(new JexXMLConfig(new ByteArrayInputStream(XML.getBytes("UTF-8"))));
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, null);
		util.setResult((java.io.InputStream)null, type);
		return info.getViewerInfo(util, json);
	}

	private static HttpServletRequest device(String device) {
		HttpServletRequest request = Fake.request(null);
		request.setAttribute(JexWebServiceInfo.KEY_USER_DEVICE, device);
		return request;
	}

	@Test
	public void viewFollowsResultTypeWithDefaults() throws Exception {
		assertEquals("brief", view(Fake.request(null), "brief", false));
		assertEquals("page", view(Fake.request(null), "none", false));
		assertEquals("act-other", view(Fake.request(null), "other", false));
		assertEquals("json", view(device("mobile"), "brief", true));
	}

	@Test
	public void deviceMapFallsBackToItsOwnDefaultThenToTheDefaultDevice() throws Exception {
		// mobile has no rt_mobile_brief, so its own default is used; pad has rt_pad_brief but no
		// pad default, so none falls back to rt_default; an unknown device such as watch is read
		// as the default device.
		assertEquals("mobile", view(device("mobile"), "brief", false));
		assertEquals("pad-brief", view(device("pad"), "brief", false));
		assertEquals("page", view(device("pad"), "none", false));
		assertEquals("brief", view(device("watch"), "brief", false));
	}

	@Test
	public void deviceComesFromSessionOrCookieIntoTheSession() throws Exception {
		HttpSession session = Fake.session();
		// The device cookie is copied into the session, so a later request carrying only the
		// session gets the device from there.
		HttpServletRequest request = Fake.request(session, new java.util.HashMap<String, String[]>(), new Cookie[] { new Cookie(JexWebServiceInfo.KEY_USER_DEVICE, "mobile") });
		assertEquals("mobile", view(request, "brief", false));
		assertEquals("mobile", session.getAttribute(JexWebServiceInfo.KEY_USER_DEVICE));
		session.setAttribute(JexWebServiceInfo.KEY_USER_DEVICE, "pad");
		assertEquals("pad-brief", view(Fake.request(session), "brief", false));
	}
}
