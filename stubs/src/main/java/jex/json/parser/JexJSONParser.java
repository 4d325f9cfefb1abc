// Stand-in for the core framework: moves domain values from and to JSON maps.
package jex.json.parser;

import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexRecordDataList;
import jex.data.formatter.IJexDataFormatter;
import jex.data.item.JexDataItem;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.sys.JexSystem;
import jex.util.StringUtil;

public class JexJSONParser {

	public static void parser(IJexDataFormatter formatter, JexData data, Map<?, ?> map) {
		for(JexDataItem item : data.get_JexDataItems()) {
			if(!map.containsKey(item.getId())) continue;
			Object value = map.get(item.getId());
			if(!StringUtil.isBlank(item.getResourceName()) && value instanceof List) {
				JexRecordDataList list = new JexRecordDataList();
				for(Object row : (List<?>)value) {
					JexData rowData = JexSystem.createJexData(item.getResourceName());
					if(row instanceof Map) parser(formatter, rowData, (Map<?, ?>)row);
					list.add(rowData);
				}
				value = list;
			} else {
				if(value instanceof String[]) value = (((String[])value).length > 0) ? ((String[])value)[0] : null;
				if(formatter != null) value = formatter.toJexDataFormat(item, item.getId(), null, value);
			}
			data.set_Value(item.getId(), value);
		}
	}

	public static JSONObject toJSONObject(IJexDataFormatter formatter, JexData data, JSONObject json) {
		return write(formatter, data, json, true);
	}

	public static JSONObject toMap(IJexDataFormatter formatter, JexData data, JSONObject json) {
		return write(formatter, data, json, false);
	}

	@SuppressWarnings("unchecked")
	private static JSONObject write(IJexDataFormatter formatter, JexData data, JSONObject json, boolean withNull) {
		for(JexDataItem item : data.get_JexDataItems()) {
			Object value = data.get_Value(item.getId());
			if(value instanceof List) {
				JSONArray array = new JSONArray();
				for(Object row : (List<?>)value) {
					array.add((row instanceof JexData) ? write(formatter, (JexData)row, new JSONObject(), withNull) : row);
				}
				value = array;
			} else if(formatter != null) {
				value = formatter.toJSONFormat(item, item.getId(), null, value);
			}
			if(value != null || withNull) json.put(item.getId(), value);
		}
		return json;
	}
}
