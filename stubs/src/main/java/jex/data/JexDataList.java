// Stand-in for the core framework: a list of domains with attributes.
package jex.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JexDataList extends ArrayList<JexData> {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> _mapAttribute = new HashMap<String, Object>();

	public Object getAttribute(String key) {
		return _mapAttribute.get(key);
	}

	public void setAttribute(String key, Object value) {
		_mapAttribute.put(key, value);
	}
}
