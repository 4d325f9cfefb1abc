// Stand-in for the core framework: reads and writes domain fields.
package jex.util;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexDataMap;
import jex.data.item.JexDataItem;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;

public class JexDomainUtil {

	public static boolean hasField(JexData data, String name, boolean exact) {
		if(data instanceof JexDataMap || data.get_MethodInfo(name) != null) return true;
		int nIndex = name.indexOf("__");
		if(exact || nIndex == -1) return false;
		JexDataItem item = data.get_MethodInfo(name.substring(0, nIndex));
		return item != null && !StringUtil.isBlank(item.getResourceName());
	}

	public static Object getValue(JexData data, JexDataItem item) {
		return data.get_Value(item.getId());
	}

	public static void setValue(JexData data, String name, Object value) {
		if(hasField(data, name, true)) data.set_Value(name, value);
	}

	public static String toJSONString(JexData data) {
		return data.toJSONString();
	}

	public static void setJSON2JexData(JexData data, String json) {
		setJSON2JexData(data, JSONObject.fromObject(json));
	}

	public static void setJSON2JexData(JexData data, Map<?, ?> map) {
		JexJSONParser.parser(null, data, map);
	}

	public static void setJexData2JSON(JSONObject json, JexData data) {
		JexJSONParser.toJSONObject(null, data, json);
	}

	public static String getErrorCode(JexData data) {
		return (String)data.get_Value("ERROR_CODE");
	}

	public static String getErrorMessage(JexData data) {
		return (String)data.get_Value("ERROR_MESSAGE");
	}

	public static String getErrorCode(JexDataList data) {
		return data.isEmpty() ? null : getErrorCode(data.get(0));
	}

	public static String getErrorMessage(JexDataList data) {
		return data.isEmpty() ? null : getErrorMessage(data.get(0));
	}
}
