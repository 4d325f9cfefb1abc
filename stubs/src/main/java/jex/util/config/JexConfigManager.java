// Stand-in for the core framework: reads a settings file.
package jex.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;

public class JexConfigManager {

	public static JexConfig getConfig(File file, boolean cache) throws Exception {
		try(InputStream input = new FileInputStream(file)) {
			return new JexXMLConfig(input);
		}
	}
}
