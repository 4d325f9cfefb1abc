/*
 * Wraps a servlet request as a data map whose JSON and map views are built from the request's
 * parameters, not from entries stored in the map itself. Each view is rebuilt from getParameterMap
 * on every call, and a null request or parameter map gives an empty result.
 */
package jex.web.data;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jex.data.JexDataMap;
import jex.json.JSONObject;

public class JexWebData extends JexDataMap<String, String> {

	private static final long serialVersionUID = -7621887013560843044L;
	
	/**
	 * Held only for reading; it may be null, which the JSON and map views treat as having no
	 * parameters.
	 */
	private HttpServletRequest _request;

	/**
	 * 构造函数
	 * @param id
	 * @param request
	 */
	public JexWebData(String id, HttpServletRequest request) {
		super(id);
		_request = request;
	}

	public HttpServletRequest getHttpServletRequest() {
		return _request;
	}

	/* (non-Javadoc)
	 * @see jex.data.JexData#toJSONString()
	 */
	@Override
	public String toJSONString() {
		if (getHttpServletRequest() == null || getHttpServletRequest().getParameterMap() == null) {
			return "{}";
		}
		JSONObject json = new JSONObject();
		// Servlet parameter values are String arrays, so each key maps to an array even when it
		// has a single value.
		json.putAll(getHttpServletRequest().getParameterMap());
		return json.toJSONString();
	}

	/* (non-Javadoc)
	 * @see jex.data.JexData#toJSONJexString()
	 */
	@Override
	public String toJSONJexString() {
		return toJSONString();
	}

	/* (non-Javadoc)
	 * @see jex.data.JexData#toJSONMaskString()
	 */
	@Override
	public String toJSONMaskString() {
		return toJSONString();
	}

	/* (non-Javadoc)
	 * @see jex.data.JexData#toMap()
	 */
	@Override
	public Map<Object, Object> toMap() {
		if (getHttpServletRequest() == null || getHttpServletRequest().getParameterMap() == null) {
			return new JSONObject();
		}
		JSONObject json = new JSONObject();
		json.putAll(getHttpServletRequest().getParameterMap());
		return json;
	}

}
