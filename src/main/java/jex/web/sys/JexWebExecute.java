/*
 * Drives one servlet request from start to finish, while subclasses supply the request and
 * response wrappers, the service body and the error handling. execute wraps the servlet objects,
 * finds the service by request URI and builds a per-request context. It then either hands the call
 * to a plugin, or creates the input data object and runs the filter chain or processService
 * directly. processService fills that data from a _JSON_ parameter or from plain form fields,
 * checks required items and user locks, writes the start log and calls processServiceImpl. Any
 * failure is logged and passed to processThrowable, and an auto-close context is closed
 * afterwards.
 */
package jex.web.sys;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.data.JexRecordDataList;
import jex.data.item.JexDataItem;
import jex.exception.JexRuntimeException;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTSystem;
import jex.web.data.JexWebData;
import jex.web.data.formatter.IJexWebDataFormatter;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * Web Application 요청 처리
 * 
 *
 */
public abstract 
class JexWebExecute {

	public static final String     KEY_JEX_PLUGIN_PATH= "WEB-INF/jex/plugins";
	public static final String     KEY_JEX_EXECUTER   = "__JexWebExecute__";
	public static final String     KEY_INIT_PAGE      = "__INIT_PAGE__";
	public static final String     KEY_REQUEST        = "__ORG_REQUEST__";
	public static final String     KEY_RESPONSE       = "__ORG_RESPONSE__";
	
	/**
	 * Request attributes that replace the wrapped objects handed to processThrowable, but only
	 * when they hold a servlet request or response; see getHttpServletRequest and
	 * getHttpServletResponse.
	 */
	public static final String     KEY_NEW_REQUEST    = "__NEW_REQUEST__";
	public static final String     KEY_NEW_RESPONSE   = "__NEW_RESPONSE__";
	
	/**
	 * Config key whose value names the formatter class; setConfig loads it and createFormatter
	 * instantiates it once per request.
	 */
	public static final String     KEY_JSON_FORMAT    = "formatter";
	
	/**
	 * Transaction branch number that initJexContext sets on each new context. The start-log code
	 * switches the context to 1 and keeps 1 only when the previous value was this one; any other
	 * value is put back afterwards.
	 */
	protected static final int     VALUE_STR_TRC_BR_NO = 2;
	
	protected static final JexLogger LOG             = JexLogFactory.getLogger(JexWebExecute.class);
	
	private Map <String,String> _config = null;
	private String              _strContextRoot = null;
	/**
	 * Formatter class resolved by setConfig; while it is null, createFormatter returns null and
	 * the input parser gets no formatter.
	 */
	private Class<?>           _formatClass = null;
	
	public void setConfig(Map <String,String> config)
	{
		this._config = config;
		
		// A null map or a missing formatter entry leaves the formatter class unset rather than
		// failing.
		if(this._config == null || config.get(KEY_JSON_FORMAT) == null) {
			if(LOG.isDebug())
				LOG.debug("JSON Formatter Null ");
			return;
		}
		
		try
		{
			_formatClass = Class.forName(config.get(KEY_JSON_FORMAT));
			// Creates and discards one instance, so a class that cannot be loaded or instantiated
			// fails here as a JexRuntimeException instead of on the first request.
			_formatClass.newInstance();
			
			if(LOG.isInfo())
				LOG.info("JSON Formatter :: " + _formatClass.getName());
		} 
		catch(Throwable b)
		{
			if(LOG.isError())
				LOG.error(b);
			
			throw new JexRuntimeException(b);
		}
	}
	
	public Map <String,String> getConfig()
	{
		return this._config;
	}
	
	protected 
	void printDebug(HttpServletRequest req, HttpServletResponse res)
	{
		// Logs the URI, the method, every header and the first value of each parameter, only when
		// debug logging is on; execute calls it at most once per request.
		if(LOG.isDebug())
		{
			Enumeration<String> enu = req.getHeaderNames();	
				
			LOG.debug( "Request Header ========================================");
			LOG.debug( "Request URL " + req.getRequestURI());
			LOG.debug( "Request Method " + req.getMethod());
			
			Object obj = null;
			
			if(enu != null)
			{
				while(enu.hasMoreElements())
				{
					obj = enu.nextElement();
					if(obj == null)
						continue;
					
					LOG.debug( "Request Header : " + obj + "=" + req.getHeader(obj.toString()) );
				}
			}
			
			LOG.debug( "Request Header End =====================================");
			LOG.debug( "Request Parameter ========================================");

			enu =  req.getParameterNames();
				
			String strKey=null;
			
			while(enu != null && enu.hasMoreElements())
			{
				strKey=enu.nextElement();
				LOG.debug( strKey + " :: " + req.getParameter(strKey));
			}
			
			LOG.debug( "Request Parameter End ====================================");
		}
	}

	/**
	 * 클라이언트의 요청을 처리한다.
	 * 
	 * @param servletContext
	 * @param req
	 * @param res
	 * @throws IOException
	 * @throws ServletException
	 */
	public 
	void execute(ServletContext servletContext, 
			     HttpServletRequest req, 
			     HttpServletResponse res)
		throws IOException, ServletException
	{
		JexPTContext       context = null;
		JexWebRequest			     rawRequest = null;
		JexWebResponse                 rawResponse=null;
		JexWebServiceInfo serviceInfo = null;
		JexData                         jexData = null;
		boolean              bPrintDebug = false;
		try
		{
			try
			{
				// Both encodings are set only when a charset is configured, and a failure of
				// either call is ignored so the request still proceeds.
				if(JexPTSystem.isSetCharSet())
				{
					try
					{
						res.setCharacterEncoding(JexPTSystem.getCharSet());
					}
					catch(Throwable e)
					{}
					
					try
					{
						req.setCharacterEncoding(JexPTSystem.getCharSet());
					}
					catch(Throwable e)
					{}
				}
				
				// The wrappers are created before the service lookup, so the lookup uses the
				// wrapper's URI and the catch block can route errors through them.
				rawRequest = this.createJexWebRequest(servletContext, req);
				rawResponse = this.createJexWebResponse(res);
				
				String               url = rawRequest.getRequestURI();
				serviceInfo = JexPTSystem.getJexServiceInfo(url);
				
				// From here on the context is non-null, which lets the catch block write a start
				// log and the finally clause close it.
				context = this.initJexContext(rawRequest, serviceInfo);
				
				this.printDebug(req, res);
				// Marks the request dump as done so the catch block does not print it a second
				// time.
				bPrintDebug = true;
				
				rawRequest.setViewMode();
				rawResponse.setViewMode();
					
				// Plugin services skip input data creation, the filter chain and the end log
				// written below.
				if(serviceInfo instanceof JexWebPluginInfo)
				{
					JexWebPluginInfo plugInfo = (JexWebPluginInfo)serviceInfo;
					plugInfo.getJexWebPlugin().service(rawRequest, rawResponse);
				}
				else
				{	
					// A configured action domain yields a typed data object; otherwise a
					// JexWebData built from the service id and the request is used. Storing it on
					// the request is how processService finds it later.
					if(serviceInfo.getActionDomain() != null)
						jexData = JexSystem.createJexData(serviceInfo.getActionDomain());
					else
						jexData = new JexWebData(serviceInfo.getId(), rawRequest);
					
					rawRequest.setJexData(jexData);
						
					processFilterChain(rawRequest, rawResponse, serviceInfo);
						
					// The end log is written only for regular services that returned normally,
					// with the result data and the measured process time.
					if(JexSystemLoggerManager.isEnable())
					{
						JexPTCommonUtil util = JexPTCommonUtil.getInstace(rawRequest, rawResponse);
						
						JexSystemLoggerManager.makeServiceEndLog("WSVC", 
								                                 JexPTContext.getJexContext().getJexServiceInfo(),
								                                 util.getResultData(),
								                                 util.getProcessTime());
					}
				}
			}
			catch(Throwable t)
			{
				// Writes the start log only if processService has not already written it, for
				// example when the failure came from the filter chain, input parsing, the required
				// check or a lock check.
				if(JexSystemLoggerManager.isEnable() && 
				   context != null                   &&
				   !context.isCreateStartLog()       )
				{
					int nTrscBrNo = context.getTrscBrNo();
					context.setTrscBrNo(1);
					JexSystemLoggerManager.makeServiceStrLog("WSVC", context.getJexServiceInfo(), jexData);
					
					if( nTrscBrNo != VALUE_STR_TRC_BR_NO )
						context.setTrscBrNo(nTrscBrNo);
				}
				
				// The request is dumped here only when the failure happened before the normal
				// dump.
				if(!bPrintDebug)
					this.printDebug(req, res);

				// At info level every cause in the chain is printed to standard output, separated
				// by a line of '=' characters, and the failing service is logged by id and name.
				if(LOG.isInfo())
				{
					Throwable cause = t;
					
					while(cause != null)
					{
						cause.printStackTrace(System.out);
						System.out.println("=============");
						cause = cause.getCause();
					}
					
					if(serviceInfo != null)
						LOG.error("call service :: " + serviceInfo.getId() + "::" + serviceInfo.getName(), t);
				}
				
				if(LOG.isError())
					LOG.error(t);
				
				// Switches the response back to view mode before the error handler writes to it.
				if(rawResponse != null)
					rawResponse.setViewMode();
				
				// With both wrappers present, the handler receives any replacement request or
				// response stored as attributes; if wrapping itself failed, it gets the raw
				// servlet objects.
				if((rawRequest != null) && (rawResponse != null))
					this.processThrowable(this.getHttpServletRequest(rawRequest), 
					                      this.getHttpServletResponse(rawRequest, rawResponse), 
					                      t);
				else
					this.processThrowable(req, res, t);
			}
		}
		finally
		{
			// Runs even when processThrowable throws; an error from close is swallowed so it
			// cannot hide the outcome of the request.
			if(context != null && context.isAutoClose())
			{
				try
				{
					context.close();
				}
				catch(Throwable te)
				{}
			}
		}
	}
	
	protected 
	HttpServletRequest getHttpServletRequest(HttpServletRequest request)
	{
		if(request.getAttribute(JexWebExecute.KEY_NEW_REQUEST) instanceof HttpServletRequest)
			return (HttpServletRequest)request.getAttribute(JexWebExecute.KEY_NEW_REQUEST);
		else
			return request;
	}
	
	protected 
	HttpServletResponse getHttpServletResponse(HttpServletRequest request, HttpServletResponse response)
	{
		// The replacement response is looked up on the request's attributes, not on the response.
		if(request.getAttribute(JexWebExecute.KEY_NEW_RESPONSE) instanceof HttpServletResponse)
			return (HttpServletResponse)request.getAttribute(JexWebExecute.KEY_NEW_RESPONSE);
		else
			return response;
	}
	
	protected 
	void setJexData(JexData data, JexWebRequest request, JexWebResponse response)
		throws UnsupportedEncodingException
	{
		String strJSON= null;

		// A null data object leaves the request unparsed. A non-blank _JSON_ parameter takes
		// priority; otherwise parserRequest gathers all form fields.
		if(data != null)
		{
			strJSON = request.getParameter("_JSON_");
			Map<?,?> map = null;
				
			if(!StringUtil.isBlank(strJSON))
			{
				strJSON = strJSON.trim();
				
				if(LOG.isDebug())
					LOG.debug("INPUT _JSON_ ::" + strJSON);
				
				// Input that does not start with '{' after trimming is taken as URL-encoded, e.g.
				// %7B%22a%22%3A1%7D becomes {"a":1}; the charset header wins over the request
				// encoding, and the pt charset stands in when the request has none.
				if(strJSON.charAt(0) != '{')
				{
					if(StringUtil.isBlank(request.getHeader("charset")))
						strJSON = URLDecoder.decode(strJSON, StringUtil.isBlank(request.getCharacterEncoding()) ? JexPTSystem.getCharSet() : request.getCharacterEncoding());
					else
						strJSON = URLDecoder.decode(strJSON, request.getHeader("charset"));
					
					if(LOG.isDebug())
						LOG.debug("INPUT DEC _JSON_ ::" + strJSON);
				}
				
				map = JSONObject.fromObject(strJSON);
			}
			else
			{
				map = this.parserRequest(request);
			}
			
			// Both branches end in setData, which passes the map and this request's formatter to
			// JexJSONParser.
			this.setData(request, response, data, map);
		}
	}
	
	protected 
	void setData(HttpServletRequest request, HttpServletResponse response, JexData data, Map<?,?> map)
	{
		Object obj = null;				
		Map<?,?>     mapTmp = map;
				
		// When the map holds a map under the data object's id, only that nested map is parsed;
		// e.g. with id SVC1, {"SVC1":{"a":1}} is parsed as {"a":1}, while {"a":1} is parsed as it
		// is.
		obj = mapTmp.get(data.get_Id());

		if(obj instanceof Map)
			mapTmp = (Map<?,?>)obj;

		// The formatter is null when none is configured or when it could not be created.
		JexJSONParser.parser(this.createFormatter(request, response), 
				                        data, 
							            mapTmp);
	}
	
	protected 
	Map <Object,Object> parserRequest(JexWebRequest request)
	{
		// A field name containing "__" is split at its first occurrence into a record name and a
		// field name, and its values fill rows by position; other fields keep only their first
		// value. Example: a__x=1&a__x=2&a__y=9&n=5&n=6 gives {a=[{x=1,y=9},{x=2}], n=5}.
		Map <Object,Object> result   = new HashMap <>();
		Map <String,String> paramMap = null;

		Enumeration   enu = request.getParameterNames();
		List<Map <String,String>> records = null;
		
		String strKey     = null;
		String strRecName =null;
		String[] strValues= null;
		int       nIndex  = 0;
		
		while(enu != null && enu.hasMoreElements())
		{
			strKey    = (String)enu.nextElement();
			strValues = request.getParameterValues(strKey);
			
			// Fields without values are skipped, so they create neither a key nor a record list.
			if(strValues == null || strValues.length < 1)
				continue;
			
			nIndex = strKey.indexOf("__");
			
			if(nIndex != -1)
			{
				strRecName = strKey.substring(0, nIndex);
				strKey     = strKey.substring(nIndex + 2);
				
				// If the record name already holds a plain value, a new list replaces it.
				if(result.get(strRecName) instanceof List)
				{
					records = (List<Map <String,String>>)result.get(strRecName);
				}
				else
				{
					records = new LinkedList <Map <String,String>>();
					result.put(strRecName, records);
				}
				
				for(int i = 0 ; i < strValues.length; i++)
				{
					// Rows created by an earlier field of the same record are reused, so the i-th
					// value of every field lands in the same row; a field with more values appends
					// new rows.
					if(i < records.size())
					{
						paramMap = records.get(i);
					}
					else
					{
						paramMap = new HashMap <String,String>();
						records.add(paramMap);
					}
					
					paramMap.put(strKey, strValues[i]);
				}
			}
			else
			{
				result.put(strKey, strValues[0]);
			}		
		}
		
		return result;
	}
	
	protected 
	void parserJSON(Map<?,?> json, JexData data)
	{
		if(json == null)
			return;

		// Copies each entry onto the matching field of the data object. Null keys and null values
		// are skipped, lists become record lists through the other overload, arrays give their
		// first element, and keys with no matching field are ignored.
		Iterator<?> ite = json.keySet().iterator();
		
		String strKey   = null;
		Object objValue = null;
		
		while(ite.hasNext())
		{
			// Keys are cast to String, so the map must have string keys only.
			strKey = (String)ite.next();
			
			if(strKey == null)
				continue;
			
			objValue = json.get(strKey);
			
			if(objValue == null)
				continue;
			
			if(objValue instanceof List)
			{
				this.parserJSON((List<?>)objValue, strKey, data);
			}
			else
			{
				if(JexUtil.isArray(objValue))
					objValue = ((Object[])objValue)[0];
				
				if(LOG.isDebug())
					LOG.debug("parserJSON :: " + strKey + "::" + objValue);
				
				if(JexDomainUtil.hasField(data, strKey, true))
					JexDomainUtil.setValue(data, strKey, objValue);
			}
		}
	}
	
	protected 
	void parserJSON(List<?> list, String id, JexData parent)
	{
		// Nothing is set for an empty list, for a field without method info, or for a field whose
		// info has no resource name.
		if(list == null || list.size() < 1)
			return;
		
		JexMethodInfo info = parent.get_MethodInfo(id);
		
		if(info == null)
			return;
		
		if(StringUtil.isBlank(info.getResourceName()))
			return;
	
		JexData      data = null;
		JexRecordDataList subList = new JexRecordDataList();
		Object objValue = null;
		
		// Each map element becomes a new data object of the field's resource type and is filled
		// recursively. Non-map elements are dropped, so a list of scalars still sets an empty
		// record list.
		for(int i = 0 ; i < list.size(); i++)
		{
			objValue = list.get(i);
			
			if(objValue instanceof Map)
			{
				data = JexSystem.createJexData(info.getResourceName());
				this.parserJSON((Map<?, ?>)objValue, data);
				subList.add(data);
			}
		}
		
		JexDomainUtil.setValue(parent, id, subList);
	}
	
	/**
	 * 서비스를 실행한다.
	 * 
	 * @param serviceInfo
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	protected 
	void processFilterChain(JexWebRequest request, JexWebResponse response, JexWebServiceInfo serviceInfo)
		throws Throwable
	{	
		// Registers this executor and the service on the request before dispatch, so code reached
		// through the filter chain can find them.
		request.setJexWebExecute(this);
		request.setJexPTServiceInfo(serviceInfo);
		
		if(serviceInfo.getJexFilterChain() != null)
			serviceInfo.getJexFilterChain().doFilter(request.getServletContext(), request, response);
		else
			this.processService(serviceInfo, request, response);
	}
	
	/**
	 * 클라이언트 요청을 처리하기 위해 자바 문맥을 초기화 한다.
	 * 
	 * @param rawRequest
	 * @param webServiceInfo
	 * @return
	 */
	protected
	JexPTContext initJexContext(JexWebRequest rawRequest, JexWebServiceInfo webServiceInfo)
	{
		// One generated id serves as both the context id and the business id.
		String          uuid = JexTaskUtil.makeUUID();
		JexPTContext context = JexPTContext.getJexContext(webServiceInfo, rawRequest);
		
		context.setUUId(uuid);
		context.setBIZUUId(uuid);
		context.setTrscBrNo(VALUE_STR_TRC_BR_NO);
		
		// Every non-null request attribute is copied into the context under the same key; a
		// request without attributes returns the context as it is.
		Enumeration enu = rawRequest.getAttributeNames();
		if(enu == null || !enu.hasMoreElements())
			return context;
		
		Object objKey   = null;
		Object objValue = null;
		
		while(enu.hasMoreElements())
		{
			objKey = enu.nextElement();
			
			if(objKey == null)
				continue;
			
			objValue = rawRequest.getAttribute(objKey.toString());
			
			if(objValue == null)
				continue;
			
			context.setAttribute(objKey, objValue);
		}
		
		return context;
	}
	
	/**
	 * 서비스 실행 후 처리된 결과를 클라이언트 형식에 맞게 반환한다.
	 * 
	 * @param rawRequest
	 * @param rawResponse
	 * @param webServiceInfo
	 * @throws Throwable
	 */
	public final 
	void processService(JexWebServiceInfo webServiceInfo, JexWebRequest rawRequest, JexWebResponse rawResponse)
		throws Throwable
	{
		//requestData
		JexData data = rawRequest.getJexData();
		JexPTCommonUtil util = null;
			
		// The data object stored by execute is filled from the request first, so the required
		// check below sees the parsed values.
		if(data != null)
		{
			this.setJexData(data, rawRequest, rawResponse);
			util = JexPTCommonUtil.getInstace(rawRequest, rawResponse, data);
		}
		else
		{
			util = JexPTCommonUtil.getInstace(rawRequest, rawResponse);
		}
		
		// With required checks enabled, the first required item whose value is null stops the call
		// with JEXU3000006, naming that item.
		if(JexSystem.isCheckRequired() && data != null)
		{
			JexDataItem[] items = data.get_JexDataItems();
			
			if(items != null)
			{
				for(JexDataItem item : items)
				{
					if(!item.isRequired())
						continue;
					
					if(JexDomainUtil.getValue(data, item) == null)
						throw new JexRuntimeException("JEXU3000006", new String[]{item.getId()});
				}
			}
		}
		
		JexPTContext context = JexPTContext.getJexContext();
		
		// If either the container-level or the service-level concurrent user lock check fails, the
		// call stops with JEXS3000009.
		if(!context.hasContainerConCurrentUserLock())
			throw new JexRuntimeException("JEXS3000009", new String[0]);
		
		if(!context.hasServiceConCurrentUserLock())
			throw new JexRuntimeException("JEXS3000009", new String[0]);
		
		if(JexSystemLoggerManager.isEnable())
		{
			// Marking the start log as written keeps execute's catch block from writing it again.
			context.setCreateStartLog(true);
			int nTrscBrNo = context.getTrscBrNo();
			context.setTrscBrNo(1);
			JexSystemLoggerManager.makeServiceStrLog("WSVC", context.getJexServiceInfo(), data);
			
			if( nTrscBrNo != VALUE_STR_TRC_BR_NO )
				context.setTrscBrNo(nTrscBrNo);
		}
		
		//service come
		util.resetProcessTime();
		
		// The process time is reset just before the subclass body runs, so the parsing and checks
		// above are not counted in it.
		this.processServiceImpl(webServiceInfo, rawRequest, rawResponse);
	}
	
	/**
	 * 서비스를 실행한다.
	 * 
	 * @param webServiceInfo
	 * @param rawRequest
	 * @param rawResponse
	 * @throws Throwable
	 */
	public abstract void processServiceImpl(JexWebServiceInfo webServiceInfo, JexWebRequest rawRequest, JexWebResponse rawResponse)
		throws Throwable;
	
	/**
	 * 예외 발생시 처리한다.
	 * 
	 * @param request
	 * @param response
	 * @param throwable
	 * @throws ServletException
	 * @throws IOException
	 */
	public abstract void processThrowable(HttpServletRequest request, HttpServletResponse response, Throwable throwable)
		throws ServletException, IOException;
	
	/**
	 * 클라이언트 요청 처리를 위한 자바 문맥에 적재되는 요청 정보를 생성한다.
	 * 
	 * @param servletContext
	 * @param request
	 * @return
	 */
	public abstract JexWebRequest  createJexWebRequest(ServletContext servletContext, HttpServletRequest  request);
	
	/**
	 * 클라이언트 요청 처리를 위한 자바 문맥에 적재되는 응답 정보를 생성한다.
	 * 
	 * @param response
	 * @return
	 */
	public abstract JexWebResponse createJexWebResponse(HttpServletResponse response);
	
	public abstract void init();
	public abstract void destroy();
	
	public
	String getWebContextRoot()
	{
		return _strContextRoot;
	}
	
	public
	void setWebContextRoot(String root)
	{
		_strContextRoot = root;
	}
	
	public
	IJexWebDataFormatter createFormatter(HttpServletRequest request, HttpServletResponse response)
	{
		// When a formatter class is configured, one formatter is made per request. It is created
		// and initialised on the first call and cached as a request attribute named after the
		// formatter interface, so later calls return the same instance.
		if(_formatClass == null)
			return null;
		
		if(request.getAttribute(IJexWebDataFormatter.class.getName()) != null)
			return (IJexWebDataFormatter)request.getAttribute(IJexWebDataFormatter.class.getName());
	
		try
		{
			IJexWebDataFormatter formatter = (IJexWebDataFormatter)_formatClass.newInstance();
			formatter.initiation(request, response);
			request.setAttribute(IJexWebDataFormatter.class.getName(), formatter);
			return formatter;
		}
		catch(Throwable e)
		{
			// A failure to create or initialise the formatter is logged and yields null instead of
			// failing the request.
			if(LOG.isError())
				LOG.error(e);
			
			return null;
		}
	}
}
