/*
 * Serves as the base class for JSP pages run as JEX servlets. Its final init and destroy call the
 * standard JSP lifecycle hooks and the underscore-prefixed hooks after the parent class's own
 * steps. For each request, jexService builds service info from the page's id and name, opens a
 * fresh JEX context, logs the start, runs the generated _jspService and then logs the end and
 * elapsed time. Every failure is logged and then rethrown as a ServletException or an IOException.
 */
package jex.web.jsp;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

import jex.log.JexSystemLoggerManager;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.ext.JexPTDummyService;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.servlet.JexServlet;
import jex.web.sys.JexWebServiceInfo;

public abstract class JexHttpJspBase extends JexServlet implements HttpJspPage {

	private static final long serialVersionUID = 1054106055439509056L;

	private String _strJexId = null;
	private String _strJexName = null;

	@Override
	final public void init( ServletConfig config) throws ServletException {

		// This is not meant to be overridden; override jspInit instead.
		super.init( config);
		// The hooks run only after JexServlet has resolved the request and response character
		// sets.
		jspInit();
		_jspInit();
	}

	public String getJexId() {
		return _strJexId;
	}

	public String getJexName() {

		return _strJexName;
	}

	public void setJexId( String id) {
		_strJexId = id;
	}

	public void setJexName( String name) {
		_strJexName = name;
	}
	public void setJexInfo( String id, String name) {
		setJexId( id);
		setJexName( name);
	}

	public String getServletInfo() {
		// Produces the runtime class, the id and the name joined by "::".
		return this.getClass() + "::" + getJexId() + "::" + getJexName();
	}

	public void destroy() {
		super.destroy();
		jspDestroy();
		_jspDestroy();
	}

	public abstract void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException;

	public void jspInit() {
	}

	public void _jspInit() {
	}

	public void jspDestroy() {
	}

	protected void _jspDestroy() {
	}

	/* (non-Javadoc)
	 * @see jex.web.servlet.JexServlet#jexService(jex.web.ext.JexWebRequest, jex.web.ext.JexWebResponse)
	 */
	@Override
	public void jexService( JexWebRequest request, JexWebResponse response) throws IOException, ServletException {
		
		JexWebServiceInfo service = null;

		// Elapsed time is measured from here, so the end log also counts the time spent building
		// the service info and the context.
		long lTime = System.currentTimeMillis();
		
		try {
			service = createJexWebServiceInfo( request);
			
			initContext( service, request, response);
			
			if ( JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeServiceStrLog( "WSVC", service, null);
			
			_jspService( request, response);
			
			if ( JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeServiceEndLog( "WSVC", service, null, System.currentTimeMillis() - lTime);
			
		} catch ( Throwable t) {
			
			// service may still be null here if building the service info failed, and the end log
			// then receives null.
			if ( JexSystemLoggerManager.isEnable())
				JexSystemLoggerManager.makeServiceEndLog( "WSVC", service, t, System.currentTimeMillis() - lTime);
			
			// ServletException and IOException pass through unchanged; any other throwable is
			// wrapped in a ServletException.
			if ( t instanceof ServletException)
				throw ( ServletException) t;
			
			if ( t instanceof IOException)
				throw ( IOException) t;
			
			throw new ServletException( t);
		}
	}
	
	protected JexWebServiceInfo createJexWebServiceInfo( JexWebRequest request) {
		
		// Without an id, the last servlet path segment becomes the id, e.g. "/view/list.jsp" gives
		// "list.jsp". It is stored on the instance, so later requests reuse it.
		if ( StringUtil.isBlank( getJexId())) {
			
			String strId = request.getServletPath();
			
			if ( strId != null) {
				
				int nIndex = strId.lastIndexOf( "/");
				
				if ( nIndex != -1) {
					
					strId = strId.substring( nIndex  + 1);
					setJexId( strId);
					// Runs only when an id was derived, so the name is left as it was if the
					// servlet path has no slash.
					setJexName( StringUtil.null2void( getJexName()));
				}
			}
		}
		
		return new JexPTDummyService( getJexId(), getJexName());
	}

	/**
	 * Closes any context left on the current call, then opens one for this service. No JexData
	 * input is passed, unlike JexServlet's overloads, which build one from the action domain.
	 */
	protected final JexPTContext initContext( JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) {
		
		freeContext();
		
		JexPTContext context = JexPTContext.getJexContext( service, request);
		
		JexPTCommonUtil.getInstace( request, response, null); 
		
		return context;
	}

}
