// Stand-in for the core framework: a domain that takes any field name.
package jex.data;

import jex.data.item.JexDataItem;
import jex.json.JSONObject;

public class JexDataMap<K, V> extends JexData {

	private static final long serialVersionUID = 1L;

	public JexDataMap(String id) {
		super(id, null, new JexDataItem[0]);
	}

	@Override
	public String toJSONString() {
		JSONObject json = new JSONObject();
		json.putAll(toMap());
		return json.toJSONString();
	}
}
