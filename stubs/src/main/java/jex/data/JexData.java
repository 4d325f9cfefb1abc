// Stand-in for the core framework: a domain, its declared fields and their values.
package jex.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jex.data.item.JexDataItem;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;

public abstract class JexData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _strId = null;
	private Class<?> _reverseClass = null;
	private JexDataItem[] _items = null;
	private Map<String, Object> _mapValue = new LinkedHashMap<String, Object>();
	private Map<String, Object> _mapAttribute = new HashMap<String, Object>();

	public JexData(String id) {
		this(id, null);
	}

	protected JexData(String id, Class<?> reverseClass, JexDataItem... items) {
		_strId = id;
		_reverseClass = reverseClass;
		_items = items;
	}

	public String get_Id() {
		return _strId;
	}

	public Class<?> get_ReverseClass() {
		return _reverseClass;
	}

	public JexDataItem[] get_JexDataItems() {
		return _items;
	}

	public JexDataItem get_MethodInfo(String id) {
		for(JexDataItem item : _items) {
			if(item.getId().equals(id)) return item;
		}
		return null;
	}

	public Object get_Value(String id) {
		return _mapValue.get(id);
	}

	public void set_Value(String id, Object value) {
		_mapValue.put(id, value);
	}

	public Object getAttribute(String key) {
		return _mapAttribute.get(key);
	}

	public void setAttribute(String key, Object value) {
		_mapAttribute.put(key, value);
	}

	public String toJSONString() {
		return JexJSONParser.toJSONObject(null, this, new JSONObject()).toJSONString();
	}

	public String toJSONJexString() {
		return toJSONString();
	}

	public String toJSONMaskString() {
		return toJSONString();
	}

	public Map<Object, Object> toMap() {
		return new LinkedHashMap<Object, Object>(_mapValue);
	}
}
