// Stand-in for the core framework: a json-simple object that also reads text and writes Java arrays.
package jex.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

import jex.exception.JexRuntimeException;

public class JSONObject extends org.json.simple.JSONObject {

	private static final long serialVersionUID = 1L;

	private static final ContainerFactory FACTORY = new ContainerFactory() {
		public Map createObjectContainer() {
			return new JSONObject();
		}

		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	public static JSONObject fromObject(String json) {
		try {
			return (JSONObject)new JSONParser().parse(json, FACTORY);
		} catch(Exception e) {
			throw new JexRuntimeException(e);
		}
	}

	public JSONObject getJSONObject(Object key) {
		return (JSONObject)get(key);
	}

	@Override
	public String toJSONString() {
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		for(Object key : keySet()) {
			Object value = get(key);
			if(value != null && value.getClass().isArray()) {
				JSONArray array = new JSONArray();
				for(int i = 0; i < Array.getLength(value); i++) array.add(Array.get(value, i));
				value = array;
			}
			map.put(key, value);
		}
		return org.json.simple.JSONObject.toJSONString(map);
	}

	@Override
	public void writeJSONString(Writer out) throws IOException {
		out.write(toJSONString());
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
