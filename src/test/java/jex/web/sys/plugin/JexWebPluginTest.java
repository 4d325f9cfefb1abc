/*
 * Checks plugin loading: plugins found under the JEX home at start-up are dropped when the
 * application stops; JexWebPluginLoader reads one zip or jar by its descriptor or by scanning its
 * classes; JexWebPluginManager loads a folder and passes over files that fail.
 */
package jex.web.sys.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jex.JexContextManager;
import jex.sys.JexSystem;
import jex.web.JexPTSystem;

public class JexWebPluginTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Builds a zip from name/content pairs; ISO-8859-1 maps each char to one byte, so class bytes
	 * read into a String that way are written back unchanged. A last name with no content is
	 * dropped.
	 */
	private File zip(String name, String... entries) throws Exception {
		File file = new File(_folder.getRoot(), name);
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for(int i = 0; i + 1 < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes("ISO-8859-1"));
			}
		}
		return file;
	}

	private static String xml(String cls) {
		// A descriptor with one plugin, id p1, named P, of the given class.
		return "<plugins><jex><plugin><p1 class=\"" + cls + "\" name=\"P\"/></plugin></jex></plugins>";
	}

	private static File built(String name) {
		return new File(JexSystem.getJexHome(), "plugins/pt/" + name);
	}

	@Test
	public void pluginsLoadFromTheJexHomeAndAreDestroyedWhenTheApplicationStops() {
		assertNotNull(JexPTSystem.getInstance().getJexPluginInfo("greet"));
		assertEquals("Echo plugin", JexPTSystem.getInstance().getJexPluginInfo("echo").getName());
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(buffer));
		try {
			// System.out is captured because the test plugins report their destruction by
			// printing; the null event is not read by the listener.
			new JexContextManager().contextDestroyed(null);
		} finally {
			System.setOut(old);
		}
		assertTrue(buffer.toString(), buffer.toString().contains("plugin greet destroyed") && buffer.toString().contains("plugin echo destroyed"));
		assertNull(JexPTSystem.getInstance().getJexPluginInfo("greet"));
	}

	@Test
	public void declaredPluginFailsOnAMissingOrWrongClass() throws Exception {
		// A class that cannot be found and one that is not a plugin both make initiation return
		// false; the messages carry the file name and cause, or the plugin id.
		JexWebPluginLoader loader = new JexWebPluginLoader(zip("missing.zip", "META-INF/jex.plugin.xml", xml("example.plugin.Nothing")));
		assertFalse(loader.initiation());
		assertTrue(loader.getErrorMessage(), loader.getErrorMessage().contains("missing.zip") && loader.getErrorMessage().contains("ClassNotFoundException"));
		loader = new JexWebPluginLoader(zip("wrong.zip", "META-INF/jex.plugin.xml", xml("java.lang.Object")));
		assertFalse(loader.initiation());
		assertTrue(loader.getErrorMessage(), loader.getErrorMessage().startsWith("id : p1 "));
		loader = new JexWebPluginLoader(zip("blank.zip", "META-INF/jex.plugin.xml", xml(" ")));
		assertFalse(loader.initiation());
	}

	@Test
	public void annotatedPluginIsFoundAmongTheEntriesAndUnannotatedClassesAreSkipped() throws Exception {
		JexWebPluginLoader loader = new JexWebPluginLoader(built("echo.jar"));
		assertTrue(loader.initiation());
		assertEquals("[echo]", loader.keySet().toString());
		byte[] greet = Files.readAllBytes(new File(JexSystem.getJexHome(), "../plugins/greet/example/plugin/GreetPlugin.class").toPath());
		// The GreetPlugin class copied on its own, with no descriptor, loads without error yet
		// yields no plugin, while bytes that are not a class make initiation fail.
		loader = new JexWebPluginLoader(zip("plain.jar", "README.txt", "x", "example/plugin/GreetPlugin.class", new String(greet, "ISO-8859-1")));
		assertTrue(loader.initiation());
		assertEquals(0, loader.size());
		loader = new JexWebPluginLoader(zip("broken.jar", "a/B.class", "not a class"));
		assertFalse(loader.initiation());
		assertTrue(loader.getErrorMessage().contains("broken.jar"));
	}

	@Test
	public void managerSkipsFilesThatFailAndKeepsTheOthers() throws Exception {
		// The manager is given the temporary root and reads plugins/pt under it: a.zip, a copy of
		// greet, loads, and b.zip, whose class is missing, is left out.
		File folder = _folder.newFolder("plugins", "pt");
		Files.copy(built("greet.zip").toPath(), new File(folder, "a.zip").toPath());
		Files.copy(zip("b.zip", "META-INF/jex.plugin.xml", xml("example.plugin.Nothing")).toPath(), new File(folder, "b.zip").toPath());
		JexWebPluginManager manager = new JexWebPluginManager(_folder.getRoot().getAbsolutePath());
		assertEquals("Greeting plugin", manager.getPluginInfo("greet").getName());
		assertNull(manager.getPluginInfo("p1"));
		manager.destroy();
		assertNull(manager.getPluginInfo("greet"));
	}
}
