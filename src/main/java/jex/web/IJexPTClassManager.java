package jex.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.sys.IJexBIZClassManager;

/**
 * FRAMEWORK CLASSMANAGER(BIZ+WEB)
 * <pre>
 * IJexPTClassManager.java
 * </pre>
 */
public interface IJexPTClassManager extends IJexBIZClassManager {
	/**
	 * Create the PT common util for the given request and response.
	 */
	public JexPTCommonUtil createPTCommUtil(HttpServletRequest request, HttpServletResponse response);
}
