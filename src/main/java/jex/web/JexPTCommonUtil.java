package jex.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import jex.data.JexData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;
import jex.web.exception.JexWebBIZException;
import jex.web.exception.JexWebException;
import jex.web.ext.JexWebResponse;

/**
 * FRAMEWORK PT COMMON UTIL
 * <pre>
 * JexPTCommonUtil.java
 * </pre>
 */
public abstract class JexPTCommonUtil{
	/** SESSION과 REQUEST에서 RESOURCE CLASS를 KEY하기 위한 KEY **/
	private static final String KEY_RESOURCE_CLASS = "__RESOURCE__";
	/** REQUEST에서 JexCommUtil을 KEY하는 키 **/
	private static final String KEY_JEXPTCommonUtil = JexPTCommonUtil.class.getName();
	

	/** PT 서비스 호출시 사용되는  요청  **/
	private HttpServletRequest _request = null;
	/** PT 서비스 호출시 사용되는  응답 **/
	private HttpServletResponse _response = null;
	/** 업무구현 결과에 대한 이진  **/
	private InputStream _resultInput = null;
	
	/** 업무구현 결과에 대한 결과 JEX DATA **/	
	private JexData _resultData = null;
	/** 업무로직의 입력값에 대한 JexData **/	
	private JexData _inputData = null;
	/** 결과에 대한 TYPE **/	
	private String _strResultType = "default";
	/** Page의 URL 설정 **/
	private String _strPagURL="";
	/** LOGGER **/	
	private JexLogger _LOG = null;
	
	/** Exception Throwable **/
	private Throwable _throwable = null;
	/** Execution Time **/
	private long _lTime = System.currentTimeMillis();
	
	/**
	 * Get instance of JexPTCommonUtil.
	 * 
	 * @param request
	 * @param response
	 * @param param input data
	 * @return instance
	 */
	
	public final static JexPTCommonUtil getInstace(HttpServletRequest request,
			HttpServletResponse response, JexData param) {
		// Reuses any instance already stored on the request, so the input data and logger set here
		// replace those from an earlier call on the same request.
		JexPTCommonUtil result = getInstace(request, response);
		result._inputData = param;
		if(param!=null){
			// The logger is named after the concrete JexData class; a null param falls back to
			// this class's logger.
			result._LOG = JexLogFactory.getLogger(param.getClass());
		}else{
			result._LOG = JexLogFactory.getLogger(JexPTCommonUtil.class);
		}
		return result;
	}
	/**
	 * Get instance of JexPTCommonUtil.
	 * 
	 * @param request
	 * @param response
	 * @return instance
	 */
	
	public final static JexPTCommonUtil getInstace(HttpServletRequest request,
			HttpServletResponse response) {
		// Always creates when nothing is stored yet.
		return getInstace(request, response, true);
	}
	
	/**
	 * Get instance of JexPTCommonUtil.
	 * 
	 * @param request
	 * @param response
	 * @param isCreate
	 * @return instance
	 */
	
	public final static JexPTCommonUtil getInstace(HttpServletRequest request,
			HttpServletResponse response, boolean isCreate) {
		JexPTCommonUtil result = null;
		// A stored instance is returned whatever isCreate says. With isCreate false and nothing
		// stored, the result is null. With a null request nothing is stored, so every call creates
		// a fresh instance.
		if(request!=null&&request.getAttribute(KEY_JEXPTCommonUtil)!=null){
			result = (JexPTCommonUtil) request.getAttribute(KEY_JEXPTCommonUtil);
		}else if(isCreate){
			result = JexPTSystem.getClassManager().createPTCommUtil(request, response );
			if(request!=null){
				request.setAttribute(KEY_JEXPTCommonUtil,result);
			}
		}
		return result;
	}
	
	/**
	 * constructor
	 */
	protected JexPTCommonUtil(HttpServletRequest request,
			HttpServletResponse response) {
		this._request = request;
		this._response = response;
	}
	
	public void resetProcessTime(){
		// _lTime is first set at construction; this restarts the measurement.
		this._lTime = System.currentTimeMillis();
	}
	
	public long getProcessTime(){
		// Elapsed milliseconds, e.g. started at 1000 and now 1250 gives 250.
		return (System.currentTimeMillis() - _lTime);
	}
	
	/**
	 * Get information about the exception.
	 */
	public Throwable getThrowable() {
		return _throwable;
	}

	/**
	 * Set the exception.
	 * 
	 * @param Throwable
	 */
	public void setThrowable(Throwable t) {
		this._throwable = t;
	}
	
	public File getUPLoadFile(HttpServletRequest request,Object file){
		if(file==null||request==null){
			return null;
		}
		// A File is returned as is; any other object is used by its toString() as a key into the
		// "__FILE_LIST__" map. If that attribute is missing or not a Map, the result is null.
		if(file instanceof File){
			return (File)file;
		}else if(request.getAttribute("__FILE_LIST__") instanceof Map){
			Map<String,File> map  = (Map)request.getAttribute("__FILE_LIST__");
			return map.get(file.toString());
		}
		return null;
	}
	
	public String getUPLoadFileName(HttpServletRequest request,Object obj){
		if(obj==null||request==null){
			return null;
		}
		// Same lookup rule as getUPLoadFile, but against the "__FILE_NAME__" map.
		if(obj instanceof File){
			return ((File)obj).getName();
		}else if(request.getAttribute("__FILE_NAME__") instanceof Map){
			Map<String,String> map  = (Map)request.getAttribute("__FILE_NAME__");
			return map.get(obj.toString());
		}
		return null;
	}
	/**
	 * Set the parameter.
	 * 
	 * @param String
	 * @param Object
	 */
	public void put(String key, Object value) {
		// Values go straight into request attributes, so keys share one namespace with every other
		// request attribute, including the one holding this instance.
		this._request.setAttribute(key, value);
	}
	
	/**
	 * Get the parameter.
	 * 
	 * @param String
	 * @return Object
	 */
	public Object get(String key) {
		return this._request.getAttribute(key);
	}

	/**
	 * Start the buffer.
	 */
	public void startBuffer(Writer out) throws IOException {
		_response.getWriter();
		((JexWebResponse)_response).getJexActionWriter().startBuffer();
		// JspWriter.clear drops what the page has buffered so far; it throws IOException if that
		// buffer was already flushed. The cast above needs the response to be a JexWebResponse.
		if(out instanceof JspWriter)
			((JspWriter)out).clear();
	}
	
	/**
	 * End the buffer.
	 */
	public void endBuffer(Writer out) throws IOException {
		// Flushes before ending the buffer so pending writer output is pushed out while buffering
		// is still on.
		out.flush();
		((JexWebResponse)_response).getJexActionWriter().endBuffer();
	}
	
	/**
	 * Get the buffer string.
	 */
	public String getBufferString(Writer out) {
		// out is not used; the text comes from the action writer.
		return ((JexWebResponse)_response).getJexActionWriter().toString();
	}
	/**
	 * Get this method the input parameter domain.
	 * 
	 * @return Input parameter domain
	 */
	public JexData getInputDomain() {
		return this._inputData;
	}

	/**
	 * Set JexData in session.
	 * 
	 * @param session
	 * @param Key
	 * @param obj
	 */
	public void setSessionValue(HttpSession session, String Key, Object obj) {
		// In debug mode a JexData is kept as a JSON string plus its class name under Key +
		// "__RESOURCE__", e.g. "user" and "user__RESOURCE__". getSessionValue rebuilds the object
		// from the two.
		if(JexSystem.isDebugMode()&&obj instanceof JexData){
			JexData input = (JexData)obj;
			session.setAttribute(Key+KEY_RESOURCE_CLASS, input.getClass().getName());
			session.setAttribute(Key,JexDomainUtil.toJSONString(input));
		}else{
			session.setAttribute(Key,obj);
		}
	}
	
	/**
	 * Get JexData in session.
	 * 
	 * @param session
	 * @param Key
	 * @return Object
	 */
	public Object getSessionValue(HttpSession session, String Key) {
		// Rebuilding needs both attributes; otherwise the raw stored value is returned, which is
		// the JSON string if debug mode was switched off after storing.
		if (JexSystem.isDebugMode()
				&& session.getAttribute(Key) != null&&session.getAttribute(Key+KEY_RESOURCE_CLASS) != null) {
			JexData output = JexSystem.createJexData(session.getAttribute(Key+KEY_RESOURCE_CLASS).toString());
			String strJSON = session.getAttribute(Key).toString();
			JexDomainUtil.setJSON2JexData(output, strJSON);
			return output;
		} else {
			return session.getAttribute(Key);
		}
	}
	
	/**
	 * Create result domain's instance.
	 * 
	 * @return instance of result domain
	 */
	public JexData createResultDomain() {
		// Requires input data from the getInstace overload that takes param; otherwise _inputData
		// is null and this throws NullPointerException.
		return JexSystem.createJexData(_inputData.get_ReverseClass().getName());
	}
	
	/**
	 * Set this method the result domain.
	 * 
	 * @param resultDO
	 * @param strResultType
	 */
	public void setResult(JexData resultDO, String strResultType) {
		// Neither setResult overload clears the field the other one sets, so a stream and a domain
		// can both be present.
		this._resultData = resultDO;
		this._strResultType = strResultType;
	}
	
	/**
	 * Set this method the result inputstream.
	 * 
	 * @param input
	 * @param strResultType
	 */
	public void setResult(InputStream input, String strResultType) {
		this._resultInput = input;
		this._strResultType = strResultType;
	}

	/**
	 * Return the business result domain.
	 * 
	 * @return 결과 데이터
	 */
	public JexData getResultData() {
		return this._resultData;
	}

	/**
	 * Return the business result inputstream.
	 */
	public InputStream getResultStream() {
		return this._resultInput;
	}
	
	/**
	 * Return the result type.
	 * 
	 * @return 결과 타입
	 */
	public String getResultType() {
		return this._strResultType;
	}
	
	/**
	 * Return the logger.
	 * 
	 * @return - Logger for an instance of this CommonUtil.
	 */
	public JexLogger getLogger() {
		return this._LOG;
	}
	
	/**
	 * Return the HttpServletRequest.
	 * 
	 * @return - Request for an instance of this CommonUtil.
	 */
	public HttpServletRequest getHttpServletRequest(){
		return this._request;
	}

	/**
	 * Return the HttpServletResponse.
	 * 
	 * @return - Response for an instance of this CommonUtil.
	 */
	public HttpServletResponse getHttpServletResponse(){
		return this._response;
	}
	/**
	 * Create JexData instance.
	 * 
	 * @param domainClass - JexData를 상속받은 Class
	 * @return domain - Returned JexData instance
	 */
	public JexData createJexData(Class<?> domainClass){
		return JexSystem.createJexData(domainClass.getName());
	}
	
	/**
	 * Execute BCS. The input domain is BCS's input value.
	 * 
	 * @param sendDO
	 * @return 수신 데이터
	 */
	public JexData executeBCS(JexData sendDO) {
		return JexTaskUtil.performBCS(sendDO);
	}
	
	public String getPathURL(){
		return this._strPagURL;
	}

	public void setPathURL(String pathURL){
		this._strPagURL = pathURL;
	}
	
	public abstract JexData createIDOData(Class<?> domainClass) throws JexWebException, JexWebBIZException;
	public abstract JexData createIDOData(Class<?> domainClass, Object ...keyValue) throws JexWebException, JexWebBIZException;
	
	public abstract JexData createIMOData(Class<?> domainClass) throws JexWebException, JexWebBIZException;
	public abstract JexData createIMOData(Class<?> domainClass, Object ...keyValue) throws JexWebException, JexWebBIZException;
}
