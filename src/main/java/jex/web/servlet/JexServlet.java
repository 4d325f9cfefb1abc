/*
 * Defines the abstract base servlet for JEX requests: its final service method sets the request
 * and response character sets, wraps the servlet objects in JexWebRequest and JexWebResponse and
 * then delegates to the subclass's jexService. The character sets come from init parameters
 * checked in init, with JexPTSystem's character set as the fallback. Subclasses open a per-request
 * JexPTContext through initContext, and service always closes it afterwards through freeContext.
 * The remaining methods hand actions to JexPTTaskUtil and read the result back from the
 * JexPTCommonUtil instance tied to the request and response.
 */
package jex.web.servlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.enums.JexLANG;
import jex.exception.JexRuntimeException;
import jex.json.JSONObject;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTSystem;
import jex.web.ext.JexPTDummyService;
import jex.web.ext.JexPTTaskUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.JexWebServiceInfo;

abstract public class JexServlet extends HttpServlet {
	
	public static final String KEY_REQUEST_CHARSET = "request_charset";
	public static final String KEY_RESPONSE_CHARSET = "response_charset";
	
	private String _strRequestCharset = null;
	private String _strResponseCharset = null;

	private static final long serialVersionUID = -8842304499262297501L;

	public JexServlet() {
		super();
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
        	// Encoding "" with the configured name works as a check: an unsupported charset name
        	// throws, the field falls back to the system charset and init fails with a
        	// ServletException.
        	if ( !StringUtil.isBlank(config.getInitParameter( KEY_REQUEST_CHARSET))) {
        		_strRequestCharset = config.getInitParameter( KEY_REQUEST_CHARSET);
        		"".getBytes( _strRequestCharset);
        	} else 
        		_strRequestCharset = JexPTSystem.getCharSet();
        } catch (Exception e) {
        	_strRequestCharset = JexPTSystem.getCharSet();
        	throw new ServletException(e);
        }
        try {
        	if ( !StringUtil.isBlank(config.getInitParameter( KEY_RESPONSE_CHARSET))) {
        		_strResponseCharset = config.getInitParameter( KEY_RESPONSE_CHARSET);
        		"".getBytes( _strResponseCharset);
        	} else 
        		_strResponseCharset = JexPTSystem.getCharSet();
        } catch (Exception e) {
        	_strResponseCharset = JexPTSystem.getCharSet();
        	throw new ServletException(e);
        }
	}
	
	protected final JexPTContext initContext( String serviceId, JexWebRequest request, JexWebResponse response, JexLANG lang) {
		// With no dummy fallback, a failed service lookup ends in a JexRuntimeException.
		return initContext( serviceId, request, response, lang, false);
	}
	
	/**
	 * Falls back to a dummy service when the service lookup fails and createDummy is set.
	 */
	protected final JexPTContext initContext( String serviceId, JexWebRequest request, JexWebResponse response, JexLANG lang, boolean createDummy) {
		
		// Any context left on the current call is closed first, so each call starts from a fresh
		// one.
		freeContext();
		
		JexWebServiceInfo service = null;
		
		try {
			service = JexPTSystem.getJexServiceInfo( serviceId);
		} catch ( Throwable t) {
			if ( !createDummy)
				throw new JexRuntimeException( t);
			else
				service = new JexPTDummyService( serviceId, "");
		}
		
		JexPTContext context = JexPTContext.getJexContext( service, request);
		
		JexData input = null;
		
		// Input JexData is created and attached to the request only when the service defines an
		// action domain; otherwise the common utility receives null.
		if ( service.getActionDomain() != null) {
			input = JexSystem.createJexData( service.getActionDomain());
			request.setJexData( input);
		}
		
		JexPTCommonUtil.getInstace( request, response, input); 
		
		return context;
	}
	
	protected final void freeContext() {
		// Passes false to the lookup and closes the context only if one is returned.
		JexPTContext context = JexPTContext.getJexContext( false);
		
		if ( context != null)
			context.close();
	}
	
	public String getRequestCharset() {
		return _strRequestCharset;
	}
	
	public String getResponseCharset() {
		return _strResponseCharset;
	}
	
	final public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		JexWebRequest request = null;
		JexWebResponse response = null;

        try {
        	
        	// Failures when setting the encodings are swallowed, so the request still proceeds
        	// with whatever encoding is already in place.
        	try { req.setCharacterEncoding( getRequestCharset());} catch ( Throwable e) {}
        	try { res.setCharacterEncoding( getResponseCharset());} catch ( Throwable e) {}
        	
    		request = createJexWebRequest(req, res);
    		
    		response = createJexWebResponse(req, res);
    		
    		// The marker attribute is set only if absent, so a value placed earlier in the same
    		// request is kept.
    		if ( request.getAttribute( "__KEY_EXECUTE_TAG__") == null)
    			request.setAttribute( "__KEY_EXECUTE_TAG__", "__KEY_EXECUTE_TAG__");
    		
    		jexService( request, response);

        } catch (Throwable t) {
        	// Every failure, including a ServletException, is wrapped in a new ServletException.
        	throw new ServletException( t);
        } finally {
        	// Runs on both success and failure, so the context opened during jexService never
        	// outlives the request.
        	freeContext();
    	}
	}

	/**
	 * Overridable factory; service calls it before createJexWebResponse on every request.
	 */
	public JexWebRequest createJexWebRequest( HttpServletRequest req, HttpServletResponse res) throws IOException {
		return new JexWebRequest( req, getServletContext());
	}
	
	public JexWebResponse createJexWebResponse( HttpServletRequest req, HttpServletResponse res) throws IOException {
		return new JexWebResponse( res);
	}
	
	
	abstract public void jexService( JexWebRequest request, JexWebResponse response) throws IOException, ServletException;

	@Deprecated
	public JexData perfomAction( JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		return performAction( data, request, response);
	}
	
	public JexData performAction( JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		
		// Runs the action first, then returns the result data held by the common utility for this
		// request and response.
		JexPTTaskUtil.perfomAction( data, request, response);
		
		return JexPTCommonUtil.getInstace( request, response).getResultData();
	}

	@Deprecated
	public JexData perfomJsonAction( JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		return performJsonAction(data, request, response);
	}

	public JexData performJsonAction( JexData data, JexWebRequest request, JexWebResponse response) throws Throwable {
		
		JexPTTaskUtil.performJsonAction( data, request, response);
		
		return JexPTCommonUtil.getInstace( request, response).getResultData();
	}

	@Deprecated
	public void performAction( String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		// This deprecated spelling delegates to perfomAction, the reverse of the JexData overloads
		// above.
		perfomAction(id, reqData, request, response);
	}
	
	public void perfomAction( String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		JexPTTaskUtil.perfomAction(id, reqData, request, response);
	}

	@Deprecated
	public JSONObject perfomJsonAction( String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		return performJsonAction(id, reqData, request, response);
	}
	
	public JSONObject performJsonAction( String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable {
		
		JSONObject result = new JSONObject();
		
		// The common utility is fetched before the action runs, and its result data is read
		// afterwards.
		JexPTCommonUtil common = JexPTCommonUtil.getInstace( request, response);
		
		JexPTTaskUtil.performJsonAction( id, reqData, request, response);
		
		JexData dataResult = common.getResultData();
		
		// A null result leaves the JSONObject empty instead of returning null.
		if ( dataResult != null) 
			JexDomainUtil.setJexData2JSON( result, dataResult);
		
		return result;
	}
}
