/*
 * Contract for configured filters: init receives the filter's attributes, doFilter handles a
 * request and may pass it on through the given chain, and destroy releases resources.
 */
package jex.web.filter;

import java.util.Map;

import javax.servlet.ServletContext;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

public interface IJexFilter {

	public void init(Map<String,String> paramsMap);
	public void doFilter(ServletContext context,JexWebRequest request,JexWebResponse response,JexFilterChain chain) throws Throwable;
	public void destroy();
	
}
