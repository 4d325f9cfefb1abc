package jex.web.sys.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import jex.web.Fake;
import jex.web.filter.JexFilterChain;
import jex.web.filter.JexFilterManager;
import jex.web.filter.impl.JexMultipartFilter;

public class JexWebExecuteManagerTest {

	@Test
	public void executeIsChosenByTheTextAfterTheLastDot() {
		JexWebExecuteManager manager = JexWebExecuteManager.createJexWebExecuteManager("/root");
		assertEquals(JexWebExecuteForWeb.class, manager.getJexWebExecute("/a.b/hello.act").getClass());
		assertEquals(JexWebExecuteForJSON.class, manager.getJexWebExecute("hello.x.jct").getClass());
		assertSame(manager.getJexWebExecute("x.act"), manager.getJexWebExecute("act"));
		assertNull(manager.getJexWebExecute("hello.zzz"));
		assertNull(manager.getJexWebExecute(""));
	}

	@Test
	public void executeSettingsReachEachExecute() {
		JexWebExecuteManager manager = JexWebExecuteManager.createJexWebExecuteManager("/root");
		JexWebExecuteForJSON json = (JexWebExecuteForJSON)manager.getJexWebExecute("x.jct");
		assertNull(json.getCallBackScript());
		assertTrue(json.isMakeNullField());
		assertNull(json.createFormatter(Fake.request(null), null));
		assertTrue(((JexWebExecuteForJSON)manager.getJexWebExecute("x.cjct")).getCallBackScript().contains("(\"%JSON%\", %ERROR%)"));
		JexWebExecuteForJSON formatted = (JexWebExecuteForJSON)manager.getJexWebExecute("x.ejct");
		HttpServletRequest request = Fake.request(null);
		assertNotNull(formatted.createFormatter(request, null));
		assertSame(formatted.createFormatter(request, null), formatted.createFormatter(request, null));
	}

	@Test
	public void filterChainIsTheLongestMappedPrefixElseTheDefault() {
		JexFilterChain upload = JexFilterManager.getFilterChain("/example/upload/");
		assertTrue(upload.getJexFilter() instanceof JexMultipartFilter);
		assertNull(upload.getChildChain().getJexFilter());
		assertSame(upload, JexFilterManager.getFilterChain("example.upload.big"));
		assertSame(JexFilterManager.getDefaultFilterChain(), JexFilterManager.getFilterChain("example"));
		assertSame(JexFilterManager.getDefaultFilterChain(), JexFilterManager.getFilterChain(""));
		assertNull(JexFilterManager.getDefaultFilterChain().getJexFilter());
	}
}
