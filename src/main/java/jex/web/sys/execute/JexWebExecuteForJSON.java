/*
 * Turns a service call into a JSON reply rather than a page. processServiceImpl runs the JSON
 * action and converts the result data into a JSONObject. It adds a COMMON_HEAD header built by
 * makeJSONHeader and passes everything to sendJSONData. processThrowable builds an error header
 * from the unwrapped exception and sends it through the same path with the error flag set. When a
 * callback script is configured, sendJSONData places the escaped JSON inside that script text and
 * sends it as HTML; otherwise it writes plain JSON.
 */
package jex.web.sys.execute;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexBIZException;
import jex.exception.JexSubException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;
import jex.log.JexSystemLoggerManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.exception.IJexWebExceptionInfo;
import jex.web.ext.JexPTTaskUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.JexWebServiceInfo;

public class JexWebExecuteForJSON extends JexWebExecuteForWeb {

	/**
	 * Field names inside the COMMON_HEAD object that makeJSONHeader and toSubError fill in.
	 */
	public static final String KEY_ERROR_CODE    = "CODE";
	public static final String KEY_ERROR_MSG     = "MESSAGE";
	public static final String KEY_ERROR_SUB     = "SUB_ERROR"; 
	public static final String KEY_IS_ERROR      = "ERROR";
	public static final String KEY_USR_DATA      = "DATA";

	/**
	 * Configuration keys read by init; the two %...% tokens are placeholders inside the callback
	 * script that sendJSONData substitutes.
	 */
	public static final String KEY_CALLBACK_SCRIPT       = "callback_script";
	public static final String KEY_MAKE_NULL_FIELD       = "makeNull";
	public static final String KEY_CALLBACK_SCRIPT_KEY_JSON  = "%JSON%";
	public static final String KEY_CALLBACK_SCRIPT_KEY_ERROR = "%ERROR%";
	
	/**
	 * Stays null unless init finds a non-blank callback_script, and null sends replies as plain
	 * JSON.
	 */
	private String _strCallBackScript = null;
	private boolean _bMakeNullField = true;
	

	@Override
	public void init() {
		if( getConfig() != null) {
		    if(!StringUtil.isBlank(getConfig().get(KEY_CALLBACK_SCRIPT))) {
		        _strCallBackScript = getConfig().get(KEY_CALLBACK_SCRIPT).trim();
		    }
			// A missing or unparsable makeNull value keeps the current default of true.
			_bMakeNullField = JexUtil.toBoolean(getConfig().get(KEY_MAKE_NULL_FIELD), _bMakeNullField);
		}
		if(LOG.isDebug()) {
		    LOG.debug(new StringBuilder("CallBackScript :: ").append(_strCallBackScript).toString());
		    LOG.debug(new StringBuilder("MakeNullField :: ").append(_bMakeNullField).toString());
		    LOG.debug(new StringBuilder("JexWebExecuteForJSON :: ").append(getConfig()).toString());
		}
	}
	
	public boolean isMakeNullField() {
		return _bMakeNullField;
	}
	
	@Override
	public void destroy() {
	}
		
	public String getCallBackScript() {
	    return _strCallBackScript;
	}
	
	@Override
	public JexWebResponse createJexWebResponse(HttpServletResponse response) {
		JexWebResponse jexResponse = new JexWebResponse(response);
		// Starts the response in action mode; sendJSONData switches it to view mode only when it
		// wraps the output in a callback script.
		jexResponse.setActionMode();
		return jexResponse;
	}
	
	@Override
	public void processServiceImpl(JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) throws Throwable {
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
		if(LOG.isDebug() && util != null && util.getInputDomain() != null) {
			LOG.debug(new StringBuilder("Input Domain : ").append(util.getInputDomain().toJSONString()).toString());
		}
		
		// The action must run first, because the result data and result stream read below are only
		// available once it has run.
		JexPTTaskUtil.performJsonAction(service, request, response);
		JexData dataResult = processFormat(util.getResultData());
		// A non-null result stream means the action produced its own output, so no JSON envelope
		// is built or sent.
		if(util.getResultStream() == null) {
		    JSONObject json = new JSONObject();
            if(dataResult != null) {
            	// A request header named makeNull overrides the configured setting; any header
            	// value other than the exact string "false" selects toJSONObject.
            	if(request.getHeader("makeNull") == null) {
            		if(! isMakeNullField()) {
            			JexJSONParser.toMap(createFormatter(request, response), dataResult, json);  
            		} else {
            			JexJSONParser.toJSONObject(createFormatter(request, response), dataResult, json);
            		}
            	} else {
            		if("false".equals(request.getHeader("makeNull"))) {
            			JexJSONParser.toMap(createFormatter(request, response), dataResult, json);  
            		} else {
            			JexJSONParser.toJSONObject(createFormatter(request, response), dataResult, json);
            		}
            	}
            }
            // Success header: ERROR is false, and CODE is "MSG" with the push message as MESSAGE
            // when one is pending, or empty strings otherwise.
            if(StringUtil.isBlank(request.getPushMessage())) {
            	json.put("COMMON_HEAD", makeJSONHeader(false, "", "", null, null));
            } else {
            	json.put("COMMON_HEAD", makeJSONHeader(false, "MSG", request.getPushMessage(), null ,null));
            }
            sendJSONData(request, response, json);
		}
	}
	
	/**
	 * Hook that lets subclasses reshape the result before conversion; here it returns the data
	 * unchanged, which may be null.
	 */
	protected JexData processFormat(JexData data) {
        return data;
    }
	
	@Override
	public void processThrowable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws ServletException, IOException {
	    JSONObject json = new JSONObject();
		// Reports the underlying cause rather than any wrapper exception.
		Throwable org     = JexErrorManager.getOriginalException(t);
		String strErrCode = "";
		String strErrorMessage = "";
		Object objUser    = null;
		if(org instanceof IJexExceptionInfo) {
			IJexExceptionInfo info = (IJexExceptionInfo)org;
			strErrCode  = info.getCode();
			strErrorMessage = info.getMessage();
		} else {
			// Exceptions without their own error info get a fixed generic code and their plain
			// message.
			strErrCode  = "JEXS0000000";
			strErrorMessage = org.getMessage();
		}
		// Only web exceptions carry process data, which goes into the header as DATA.
		if(org instanceof IJexWebExceptionInfo) {
			objUser = ((IJexWebExceptionInfo)org).getProcessData();
		}
		
		json.put("COMMON_HEAD", makeJSONHeader(true, strErrCode, strErrorMessage, objUser, org));
		
		// TRACE is added only so the service-end log records the stack trace, then removed before
		// sending so the client never receives it.
		if(JexSystemLoggerManager.isEnable()) {
			JSONObject jsonHeader = json.getJSONObject("COMMON_HEAD");
			jsonHeader.put("TRACE", StringUtil.toString(org));
			JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
			JexSystemLoggerManager.makeServiceEndLog("WSVC", JexPTContext.getJexContext().getJexServiceInfo(), strErrCode, json.toJSONString(), util.getProcessTime());
			jsonHeader.remove("TRACE");
		}
		
		// Passing true makes %ERROR% become "true" in callback mode.
		sendJSONData(request, response, json, true);
	}
	
	/**
	 * The convenience overloads default the error flag to false and pass a null request, which
	 * only limits the debug logging below.
	 */
	protected void sendJSONData(HttpServletRequest request, HttpServletResponse response, JSONObject json) throws IOException { sendJSONData(request, response, json, false); }
	protected void sendJSONData(HttpServletResponse response, JSONObject json) throws IOException { sendJSONData(null, response, json, false); }
    protected void sendJSONData(HttpServletResponse response, JSONObject json, boolean error) throws IOException { sendJSONData(null, response, json, error); }
	
	protected void sendJSONData(HttpServletRequest request, HttpServletResponse response, JSONObject json, boolean error) throws IOException {
	    // Callback mode: the JSON text is escaped and embedded into the configured script, then
	    // sent as HTML.
	    if(getCallBackScript() != null) {		    
		    if(response instanceof JexWebResponse) {
		        ((JexWebResponse)response).setViewMode();
		    }
		    response.setContentType(new StringBuilder("text/html; charset=").append(response.getCharacterEncoding()).toString());
		    String strData = getCallBackScript();
		    // The whole JSON document is escaped as a string literal, so a script such as
		    // parent.done("%JSON%", %ERROR%) receives the text and a boolean.
		    strData = StringUtil.replace(strData, KEY_CALLBACK_SCRIPT_KEY_JSON, changeJSONFormatString(json.toString()), true);
		    strData = StringUtil.replace(strData, KEY_CALLBACK_SCRIPT_KEY_ERROR, String.valueOf(error), true);
		    if(LOG.isDebug()) {
		        LOG.debug(new StringBuilder("CallBackScript Result :: ").append(strData).toString());
		    }
		    // println appends a line separator after the script text.
		    response.getWriter().println(strData);
		} else {
			if(response instanceof JexWebResponse) {
			    if(LOG.isDebug()) {
			        LOG.debug(new StringBuilder("JexWebResponse Result :: ").append(json).toString());
			    }
				JexWebResponse jexResponse = (JexWebResponse)response;
				// JexWebResponse does its own JSON writing.
				jexResponse.sendJSONResult(json);
			} else {
		        if(LOG.isDebug()) {
		            LOG.debug(new StringBuilder("Response : ").append(response).toString());
		            if(request != null) {
		                LOG.debug(new StringBuilder("Request: ").append(request).toString());
		                Enumeration attributeNames = request.getAttributeNames();
		                Object objKey = null;
		                while(attributeNames != null && attributeNames.hasMoreElements()) {
		                    objKey = attributeNames.nextElement();
		                    if(objKey == null) {
		                        continue;
		                    }
		                    LOG.debug(new StringBuilder("ServletRequest Attribute :: ").append(objKey).append("=").append(request.getAttribute(objKey.toString())).toString());
		                }
		            }
		            LOG.debug(new StringBuilder("ServletResponse Result :: ").append(json).toString());
		        }
				// The content length must be the encoded byte count, not the character count; a
				// multi-byte character makes the two differ.
				byte[] buffResult = json.toString().getBytes(response.getCharacterEncoding());
				response.setContentType(new StringBuilder("text/json; charset=").append(response.getCharacterEncoding()).toString());
				response.setContentLength(buffResult.length);
				response.getOutputStream().write(buffResult);
			}
		}
	}
	
	/**
	 * ERROR, CODE and MESSAGE are always present, with null code or message written as empty
	 * strings; SUB_ERROR and DEBUG are added only when a throwable is given.
	 */
	protected JSONObject makeJSONHeader(boolean error, String code, String message, Object userData, Throwable t) {
		JSONObject json = new JSONObject();
		json.put(KEY_IS_ERROR, error);
		json.put(KEY_ERROR_CODE, StringUtil.null2void(code));
		json.put(KEY_ERROR_MSG, StringUtil.null2void(message));
		if(t != null) {
			json.put(KEY_ERROR_SUB, toSubError(t));
		}
		if(userData != null) {
			json.put(KEY_USR_DATA, userData);
		}
		// The full exception text goes to the client only when the system runs in debug mode.
		if(JexSystem.isDebugMode() && t != null) {
			json.put("DEBUG", StringUtil.toString(t));
		}
		return json;
	}
	
	/**
	 * Returns an array only for a JexBIZException with at least one sub-exception; every other
	 * case yields null.
	 */
	private JSONArray toSubError(Throwable t) {
		if(! (t instanceof JexBIZException)) {
			return null;
		}
		JexBIZException bizException = (JexBIZException)t;
		final int nSize = bizException.getSubExceptionSize();
		if(nSize < 1) {
			return null;
		}
		
		JSONArray result = new JSONArray();
		JSONObject json  = null;
		JexSubException subError = null;
		for(int i = 0; i < nSize; i++) {
			subError = bizException.getSubException(i);
			// Null sub-exceptions are skipped, so the array can hold fewer entries than nSize.
			if(subError != null) {
				json = new JSONObject();
				json.put(KEY_ERROR_CODE, subError.getCode());
				json.put(KEY_ERROR_MSG, subError.getMessage());
				result.add(json);
			}
		}
		return result;
	}
	
	/**
	 * Escapes text for use inside a double-quoted script string; null input returns an empty
	 * string.
	 */
	public static String changeJSONFormatString(String s) {
	    if(StringUtil.isNull(s)) return "";
        char prev = 0;
        char c = 0;
        int i = 0;
        int nMaxLenght = s.length();
        // The buffer is sized at twice the input length, since most characters gain at most one
        // backslash.
        StringBuilder sb = new StringBuilder(nMaxLenght * 2);
        char[] buffer = s.toCharArray();

        for (; i < nMaxLenght; i++) {
            // prev holds the previous input character, not the escaped output, so "</" is detected
            // even though the '<' is copied unchanged.
            prev = c;
            c = buffer[i];
            
            switch (c) {
            case '"':
            case '\\':
                sb.append('\\').append(c);
                break;
            case '/':
                // escape "</" so the output can be embedded in a script block
                if (prev == '<') {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            default:
            	if (c < ' ') {
                    sb.append('\\');
                    switch (c) {
                    case '\b':
                        sb.append('b');
                        break;

                    case '\t':
                        sb.append('t');
                        break;

                    case '\n':
                        sb.append('n');
                        break;

                    case '\f':
                        sb.append('f');
                        break;

                    case '\r':
                        sb.append('r');
                        break;

                    default:
                    	String tmp = new StringBuilder("000").append(Integer.toHexString(c)).toString();
                        int nTmp = tmp.length();
                        sb.append('u');
                        sb.append(tmp.charAt(nTmp - 4));
                        sb.append(tmp.charAt(nTmp - 3));
                        sb.append(tmp.charAt(nTmp - 2));
                        sb.append(tmp.charAt(nTmp - 1));
                        break;
                    }
                } else {
                    sb.append(c);
                }
            }
        }
        
        return sb.toString();
	}
}
