package jex.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.sys.JexDefaultBIZClassManager;

/**
 * FRAMEWORK BIZ· WEB INTEGRATED
 * <pre>
 * JexDefaultPTClassManager.java
 * </pre>
 */
public class JexDefaultPTClassManager extends JexDefaultBIZClassManager implements IJexPTClassManager {
	/**
	 * create the function.
	 * 
	 * @see jex.web.IJexPTClassManager#createPTCommUtil(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public JexPTCommonUtil createPTCommUtil(
			HttpServletRequest request, HttpServletResponse response) {
		// Each call builds a new instance; getInstace stores it as a request attribute, so a
		// non-null request normally reaches here once.
		return new JexDefaultPTCommonUtil(request, response);
	}

}
