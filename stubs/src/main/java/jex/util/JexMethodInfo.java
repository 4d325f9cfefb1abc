// Stand-in for the core framework: what a field holds (the row class of a record list).
package jex.util;

public class JexMethodInfo {

	private String _strResourceName = null;

	public JexMethodInfo(String resourceName) {
		_strResourceName = resourceName;
	}

	public String getResourceName() {
		return _strResourceName;
	}
}
