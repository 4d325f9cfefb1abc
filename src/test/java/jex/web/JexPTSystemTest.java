/*
 * Tests the PT service registry: listing and looking up service files, reloading one file or
 * redeploying all after a change, switching the directory it reads, and resolving action and view
 * pages. The tests write temporary SVC.*.xml files and delete them afterward.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import jex.exception.JexRuntimeException;
import jex.sys.JexSystem;

public class JexPTSystemTest {

	/**
	 * Writes a one-service file whose act_id shows which version the registry holds.
	 */
	private static void write(File file, String actId) throws Exception {
		Files.write(file.toPath(), ("<service><jex id=\"tmp\" path=\"example\" act_id=\"" + actId + "\"/></service>").getBytes("UTF-8"));
	}

	@Test
	public void registryListsReloadsAndRedeploysServiceFiles() throws Exception {
		File file = new File(JexSystem.getServiceInfoPath(), "SVC.tmp.xml");
		write(file, "a");
		try {
			List<String> keys = JexPTSystem.getJexServiceInfoKeys();
			assertTrue(keys.toString(), keys.contains("HELLO") && keys.contains("UPLOAD") && keys.contains("TMP"));
			// Keys containing _EXT are not listed.
			assertFalse(keys.toString(), keys.toString().contains("_EXT"));
			// A lookup ignores the leading path and the .act or .jct suffix.
			assertEquals("a", JexPTSystem.getJexServiceInfo("/any/tmp.act").getActionId());
			write(file, "b");
			// The cached entry survives a file change until reloadServiceInfo or redepoly reads
			// the file again.
			assertEquals("a", JexPTSystem.getJexServiceInfo("tmp.jct").getActionId());
			JexPTSystem.reloadServiceInfo("tmp");
			assertEquals("b", JexPTSystem.getJexServiceInfo("tmp.jct").getActionId());
			write(file, "c");
			JexPTSystem.getInstance().redepoly();
			assertEquals("c", JexPTSystem.getJexServiceInfo("TMP.act").getActionId());
		} finally {
			file.delete();
		}
	}

	@Test
	public void aPtServicePathIsWhereTheRegistryLooks() throws Exception {
		File dir = Files.createTempDirectory("svc").toFile();
		File file = new File(dir, "SVC.ptonly.xml");
		Files.write(file.toPath(), "<service><jex id=\"ptonly\" path=\"example\"/></service>".getBytes("UTF-8"));
		// Sets the private service path by reflection, then restores an empty path and redeploys
		// so that later tests see the default registry.
		Field path = JexPTSystem.class.getDeclaredField("_strWebServiceInfoPath");
		path.setAccessible(true);
		path.set(JexPTSystem.getInstance(), dir.getPath());
		try {
			assertTrue(JexPTSystem.getJexServiceInfoKeys().contains("ptonly"));
		} finally {
			path.set(JexPTSystem.getInstance(), "");
			JexPTSystem.getInstance().redepoly();
			file.delete();
			dir.delete();
		}
	}

	@Test
	public void idsIgnoreCaseAndUnknownIdsFail() {
		// Differences in case and path still return the same cached info object.
		assertSame(JexPTSystem.getJexServiceInfo("Hello.act"), JexPTSystem.getJexServiceInfo("/x/HELLO.jct"));
		try {
			// An unknown id throws JEXS3000001.
			JexPTSystem.getJexServiceInfo("nosuch.act");
			fail();
		} catch(JexRuntimeException e) {
			assertEquals("JEXS3000001", e.getCode());
		}
	}

	@Test
	public void pagesResolveByPrefixSuffixAndLanguage() {
		assertEquals("/WEB-INF/action/hello.jsp", JexPTSystem.getAction("hello"));
		// The English view comes from its language folder, hello_brief falls back to the shared
		// folder, and an unknown view yields null.
		assertEquals("/WEB-INF/view/en/hello.jsp", JexPTSystem.getUI("hello", jex.enums.JexLANG.EN));
		assertEquals("/WEB-INF/view/hello_brief.jsp", JexPTSystem.getUI("hello_brief", jex.enums.JexLANG.EN));
		assertEquals(null, JexPTSystem.getUI("nosuch", jex.enums.JexLANG.DF));
	}
}
