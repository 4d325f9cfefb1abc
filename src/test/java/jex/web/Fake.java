/*
 * Builds servlet request, response and session objects as dynamic proxies whose calls are answered
 * by method name. Request and session each keep attributes in their own hash map through a shared
 * attribute handler. The response only hands out a writer over the given StringWriter and its
 * encoding. Unhandled methods return null, which becomes false or 0 where the method returns
 * boolean or int.
 */
package jex.web;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet request, response and session over plain maps, for calls that need no container.
 */
public class Fake {

	public static HttpSession session() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return proxy(HttpSession.class, (name, args) -> attribute(attributes, name, args));
	}

	public static HttpServletRequest request(HttpSession session, String... params) {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		// Parameters come as alternating names and values. A repeated name appends to its value
		// array, so ("b","2","b","3") gives b = [2, 3], and an odd trailing name is dropped.
		for(int i = 0; i + 1 < params.length; i += 2) {
			String[] old = map.getOrDefault(params[i], new String[0]);
			String[] values = java.util.Arrays.copyOf(old, old.length + 1);
			values[old.length] = params[i + 1];
			map.put(params[i], values);
		}
		return request(session, map, new Cookie[0]);
	}

	public static HttpServletRequest request(HttpSession session, Map<String, String[]> params, Cookie[] cookies) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return proxy(HttpServletRequest.class, (name, args) -> {
			switch(name) {
			// getParameter returns only the first value of a name, or null when the name is
			// absent.
			case "getParameter": return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
			case "getParameterValues": return params.get(args[0]);
			case "getParameterNames": return Collections.enumeration(params.keySet());
			case "getParameterMap": return params;
			case "getSession": return session;
			case "getCookies": return cookies;
			case "getRemoteAddr": return "127.0.0.1";
			case "getCharacterEncoding": return "UTF-8";
			default: return attribute(attributes, name, args);
			}
		});
	}

	public static HttpServletResponse response(StringWriter body) {
		PrintWriter writer = new PrintWriter(body);
		return proxy(HttpServletResponse.class, (name, args) -> {
			switch(name) {
			case "getWriter": return writer;
			case "getCharacterEncoding": return "UTF-8";
			default: return null;
			}
		});
	}

	private static Object attribute(Map<String, Object> attributes, String name, Object[] args) {
		switch(name) {
		case "getAttribute": return attributes.get(args[0]);
		case "setAttribute": return attributes.put((String)args[0], args[1]);
		case "removeAttribute": return attributes.remove(args[0]);
		// Names are copied into a list first, so later attribute changes do not affect the
		// enumeration.
		case "getAttributeNames": return Collections.enumeration(new java.util.ArrayList<String>(attributes.keySet()));
		default: return null;
		}
	}

	interface Handler {
		Object invoke(String name, Object[] args) throws Throwable;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		return (T)Proxy.newProxyInstance(Fake.class.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Object result = handler.invoke(method.getName(), args);
			// A null returned for a primitive boolean or int method would fail on unboxing, so
			// false and 0 are returned instead.
			if(result == null && method.getReturnType() == boolean.class) return false;
			if(result == null && method.getReturnType() == int.class) return 0;
			return result;
		});
	}
}
