// Stand-in for the core framework: string helpers.
package jex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

	public static boolean isBlank(Object obj) {
		return obj == null || obj.toString().trim().isEmpty();
	}

	public static boolean isNull(String str) {
		return str == null || str.isEmpty();
	}

	public static String null2void(String str) {
		return (str == null) ? "" : str;
	}

	public static boolean toBoolean(String str, boolean defaultValue) {
		if(isBlank(str)) return defaultValue;
		String strValue = str.trim();
		if(strValue.equalsIgnoreCase("true") || strValue.equalsIgnoreCase("y") || strValue.equalsIgnoreCase("yes")) return true;
		if(strValue.equalsIgnoreCase("false") || strValue.equalsIgnoreCase("n") || strValue.equalsIgnoreCase("no")) return false;
		return defaultValue;
	}

	public static String replace(String src, String from, String to, boolean all) {
		if(src == null || isNull(from)) return src;
		if(all) return src.replace(from, to);
		int nIndex = src.indexOf(from);
		return (nIndex == -1) ? src : src.substring(0, nIndex) + to + src.substring(nIndex + from.length());
	}

	public static String toString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
