// Stand-in for the core framework: converts field values on their way to and from JSON.
package jex.data.formatter;

import jex.data.item.JexDataItem;

public interface IJexDataFormatter {
	Object toJSONFormat(JexDataItem item, String id, Object defaultValue, Object value);
	Object toJexDataFormat(JexDataItem item, String id, Object defaultValue, Object value);
}
