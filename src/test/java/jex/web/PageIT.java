/*
 * Integration tests of page (.act) answers. They cover action output followed by view output, view
 * choice by result type, the device cookie and the session language, requests without a domain,
 * the system servlet path, the servlet subclass and plain JSP pages.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;

import org.junit.Test;

public class PageIT {

	private Http _http = new Http();

	@Test
	public void pageRequestRunsActionThenViewAndEndsWithTheViewScript() throws Exception {
		HttpResponse<String> response = _http.get("hello.act?NAME=Kim&REC__ITEM=pen&REC__QTY=2&REC__ITEM=ink&REC__QTY=3");
		assertEquals(200, response.statusCode());
		assertTrue(response.body(), response.body().contains("<h1>Hello, Kim</h1>") && response.body().contains("total 5"));
		// The page ends with a script holding the path of the view that was rendered.
		assertTrue(response.body(), response.body().trim().endsWith("var _VIEW_ID = \"/WEB-INF/view/hello.jsp\";\n //-->\n</script>"));
	}

	@Test
	public void viewFollowsResultTypeDeviceAndLanguage() throws Exception {
		assertTrue(_http.get("hello.act?NAME=Kim&TYPE=brief").body().contains("[brief] Hello, Kim"));
		// An unknown result type falls back to the default view.
		assertTrue(_http.get("hello.act?NAME=Kim&TYPE=unknown").body().contains("<h1>Hello, Kim</h1>"));
		Http mobile = new Http();
		mobile.get("webdata.act");
		assertTrue(mobile.get("hello.act?NAME=Kim&TYPE=brief", "Cookie", "_USER_DEVICE_=mobile").body().contains("[mobile] Hello, Kim"));
		// The device cookie was sent once, yet this request without it still renders the mobile
		// view.
		assertTrue(mobile.get("hello.act?NAME=Kim").body().contains("[mobile] Hello, Kim"));
		// Setting the user and language once makes later pages of the same session English, though
		// a brief result type still picks its own view.
		assertTrue(_http.get("lang.act?USER=kim&LANG=EN").body().contains("user kim lang EN"));
		String strEnglish = _http.get("hello.act?NAME=Kim").body();
		assertTrue(strEnglish, strEnglish.contains("[en] Hello, Kim") && strEnglish.contains("user kim"));
		assertTrue(_http.get("hello.act?NAME=Kim&TYPE=brief").body().contains("[brief] Hello, Kim"));
	}

	@Test
	public void serviceWithoutDomainGetsTheRequestAsWebData() throws Exception {
		// Without a domain, the service sees every parameter as a list of values.
		assertTrue(_http.get("webdata.act?a=1&b=2&b=3").body().contains("JexWebData {\"a\":[\"1\"],\"b\":[\"2\",\"3\"]}"));
	}

	@Test
	public void systemServletRunsTheSameServices() throws Exception {
		assertTrue(_http.get("sys/hello.act?NAME=Kim").body().contains("<h1>Hello, Kim</h1>"));
		assertEquals(404, _http.get("sys/hello.zzz").statusCode());
	}

	@Test
	public void servletSubclassAnswersWithItsCharsets() throws Exception {
		HttpResponse<String> response = _http.get("servlet/hello?NAME=" + URLEncoder.encode("홍길동", "UTF-8"));
		// Non-ASCII text in the name checks that the subclass answers in EUC-KR and still returns
		// the characters intact.
		assertTrue(response.headers().firstValue("Content-Type").get().toUpperCase().contains("EUC-KR"));
		assertTrue(response.body(), response.body().contains("\"GREETING\":\"Hello, 홍길동\""));
		assertTrue(_http.get("servlet/hello?NAME=Kim&view=page").body().contains("<h1>Hello, Kim</h1>"));
	}

	@Test
	public void jspPageRunsInAContextNamedAfterThePage() throws Exception {
		assertTrue(_http.get("page/info.jsp").body().contains("service info.jsp"));
	}
}
