// Stand-in for the core framework: a json-simple array.
package jex.json;

public class JSONArray extends org.json.simple.JSONArray {

	private static final long serialVersionUID = 1L;
}
