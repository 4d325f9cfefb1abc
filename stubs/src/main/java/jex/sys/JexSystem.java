// Stand-in for the core framework: system properties and the flags of jex.xml.
package jex.sys;

import java.io.File;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.util.StringUtil;

public class JexSystem {

	private static final String KEY_SYSTEM = "system";

	public static String getProperty(String name) {
		String strResult = System.getProperty(name);
		return (strResult == null) ? System.getenv(name) : strResult;
	}

	public static String getJexHome() {
		return getProperty("JEX_HOME");
	}

	public static String getServiceInfoPath() {
		return new File(getJexHome(), JexSystemConfig.get(KEY_SYSTEM, "service_path", "service")).getPath();
	}

	public static boolean isDebugMode() {
		return flag("debug", false);
	}

	public static boolean isCheckRequired() {
		return flag("check_required", true);
	}

	public static boolean isViewBizErrorMsg() {
		return flag("view_biz_error_msg", true);
	}

	public static boolean isServiceIdEqualsIgnoreCase() {
		return flag("service_id_ignore_case", false);
	}

	private static boolean flag(String key, boolean defaultValue) {
		return StringUtil.toBoolean(JexSystemConfig.get(KEY_SYSTEM, key), defaultValue);
	}

	public static JexData createJexData(String className) {
		try {
			return (JexData)JexSystemClassManager.getClass(className).getDeclaredConstructor().newInstance();
		} catch(Exception e) {
			throw new JexRuntimeException(e);
		}
	}
}
