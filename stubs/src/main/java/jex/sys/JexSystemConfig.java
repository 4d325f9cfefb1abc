// Stand-in for the core framework: the settings of <JEX_HOME>/jex.xml.
package jex.sys;

import java.io.File;
import java.util.List;
import java.util.Map;

import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;

public class JexSystemConfig {

	private static JexConfig _config = load();

	private static JexConfig load() {
		File file = new File(String.valueOf(JexSystem.getJexHome()), "jex.xml");
		try {
			return file.exists() ? JexConfigManager.getConfig(file, false) : null;
		} catch(Exception e) {
			throw new IllegalStateException("jex.xml :: " + file.getAbsolutePath(), e);
		}
	}

	public static String get(String path, String key) {
		return (_config == null) ? null : _config.get(path, key);
	}

	public static String get(String path, String key, String defaultValue) {
		String strResult = get(path, key);
		return (strResult == null) ? defaultValue : strResult;
	}

	public static List<String> keys(String path) {
		return (_config == null) ? null : _config.keys(path);
	}

	public static Map<String, String> getAttributes(String path) {
		return (_config == null) ? null : _config.getAttributes(path);
	}
}
