/*
 * Checks how JexWebExecuteManager maps a path's extension to a shared execute object with its
 * settings, how JexFilterManager picks and builds filter chains, and that JexSystemServlet fails
 * to start when an execute class cannot be loaded. Tests needing other settings swap the static
 * configuration by reflection and restore it in finally.
 */
package jex.web.sys.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import jex.sys.JexSystemConfig;
import jex.util.config.JexConfigManager;
import jex.web.Fake;
import jex.web.JexPTSystem;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.filter.IJexFilter;
import jex.web.filter.JexFilterChain;
import jex.web.filter.JexFilterManager;
import jex.web.filter.impl.JexMultipartFilter;
import jex.web.sys.servlet.JexSystemServlet;

public class JexWebExecuteManagerTest {

	/**
	 * A test filter that only records its name init parameter, so that the order of a chain can be
	 * read back.
	 */
	public static class Named implements IJexFilter {
		String _strName = null;
		public void init(Map<String, String> paramsMap) { _strName = paramsMap.get("name"); }
		public void doFilter(ServletContext context, JexWebRequest request, JexWebResponse response, JexFilterChain chain) {}
		public void destroy() {}
	}

	/**
	 * Gets JexPTSystem first, then replaces the static _config field of JexSystemConfig by
	 * reflection and returns the old value so that the caller can put it back.
	 */
	private static Object useConfig(Object config) throws Exception {
		JexPTSystem.getInstance();
		Field field = JexSystemConfig.class.getDeclaredField("_config");
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, config);
		return old;
	}

	/**
	 * Writes the XML to a temporary file, loads it with JexConfigManager and deletes the file once
	 * getConfig returns, whether or not it throws.
	 */
	private static Object config(String xml) throws Exception {
		File file = File.createTempFile("jex", ".xml");
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		try {
			return JexConfigManager.getConfig(file, false);
		} finally {
			file.delete();
		}
	}

	@Test
	public void executeIsChosenByTheTextAfterTheLastDot() {
		JexWebExecuteManager manager = JexWebExecuteManager.createJexWebExecuteManager("/root");
		// Only the text after the last dot counts, so dots in folders or names are ignored; a path
		// with no dot is taken whole, so x.act and act give the same instance, and an unknown or
		// empty extension gives null.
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
		// The plain jct execute has no callback script, writes null fields and has no formatter;
		// cjct carries a callback template; ejct builds a formatter that is reused for the same
		// request.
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
		// Slashes and dots are treated alike: /example/upload/ and example.upload.big both resolve
		// to the upload chain, a multipart filter followed by an empty child that ends the chain.
		JexFilterChain upload = JexFilterManager.getFilterChain("/example/upload/");
		assertTrue(upload.getJexFilter() instanceof JexMultipartFilter);
		assertNull(upload.getChildChain().getJexFilter());
		assertSame(upload, JexFilterManager.getFilterChain("example.upload.big"));
		// Paths with no mapped prefix, including an empty one, get the default chain, which holds
		// no filter.
		assertSame(JexFilterManager.getDefaultFilterChain(), JexFilterManager.getFilterChain("example"));
		assertSame(JexFilterManager.getDefaultFilterChain(), JexFilterManager.getFilterChain(""));
		assertNull(JexFilterManager.getDefaultFilterChain().getJexFilter());
	}

	@Test
	public void anExtendingChainRunsAllFiltersOfTheChainItExtends() throws Exception {
		String strFilter = Named.class.getName();
		Object old = useConfig(config("<jex><pt><filters><a name=\"a\">" + strFilter + "</a><b name=\"b\">" + strFilter + "</b><c name=\"c\">" + strFilter + "</c></filters>"
				+ "<filter-chains><base><filter>a,b</filter></base><ext><extends>base</extends><filter>c</filter></ext></filter-chains></pt></jex>"));
		try {
			// A new JexFilterManager is built through its private constructor so that it reads the
			// swapped configuration, and its _mapChins map is read directly.
			Constructor<JexFilterManager> constructor = JexFilterManager.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			Field chains = JexFilterManager.class.getDeclaredField("_mapChins");
			chains.setAccessible(true);
			JexFilterChain chain = (JexFilterChain)((Map<?, ?>)chains.get(constructor.newInstance())).get("ext");
			List<String> names = new ArrayList<String>();
			// Walks the child chains until one has no filter; the inherited a and b are expected
			// before ext's own c.
			for(; chain != null && chain.getJexFilter() != null; chain = chain.getChildChain()) {
				names.add(((Named)chain.getJexFilter())._strName);
			}
			assertEquals("[a, b, c]", names.toString());
		} finally {
			useConfig(old);
		}
	}

	@Test
	public void aSystemServletWhoseExecutesCannotBeBuiltFailsToStart() throws Exception {
		// A proxy ServletConfig answers /root to every init parameter lookup and null to any other
		// call.
		ServletConfig config = (ServletConfig)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
				(p, method, args) -> "getInitParameter".equals(method.getName()) ? "/root" : null);
		// act names a class that does not exist, so init must end in ServletException; reaching
		// fail() means it did not.
		Object old = useConfig(config("<jex><pt><execute><act>no.such.Execute</act></execute></pt></jex>"));
		try {
			new JexSystemServlet().init(config);
			fail();
		} catch(ServletException e) {
		} finally {
			useConfig(old);
		}
	}
}
