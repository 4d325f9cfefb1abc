package jex.web;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexLANG;
import jex.enums.JexTransactionType;
import jex.resource.JexResourceManager;
import jex.sys.info.service.JexServiceInfo;
import jex.web.ext.JexWebRequest;

/**
 * <pre>
 * 1. 개요
 * 기술서비스의 JEXContext (request를 가짐)
 *   
 * 2. 처리내용
 * 자제 코드
 * </pre>
 */
public class JexPTContext extends JexContext{
	private ServletRequest _request = null;
	private HttpServletRequest _hrequest = null;
	/** LOG START 생성여부**/
	private boolean _bCreateStartLog = false;
	
	/**
	 * Constructor.
	 * 
	 * @param t
	 */
	JexPTContext(Thread t){
		super(t);
	}
	
	/**
	 * 동일 THREAD에서는 THREAD LOCAL의 동일한 참조 값을 유지
	 * 
	 * @return
	 */
	public static JexPTContext getJexContext(){
		return getJexContext(true);
	}
	
	/**
	 * Get instance of JexContext.
	 * create 값이 true 일 경우 thread 에 해당하는 Context가 없으면 생성한다.
	 * create 값이 false 경우 thread 에 해당하는 Context가 없으면 null 값을 return 함.
	 * @return JexContext
	 */
	public static JexPTContext getJexContext(boolean create){
		// One context per thread. With create false, a non-PT context found here is closed and
		// null is returned. With create true, it is replaced by a new JexPTContext in the
		// thread-local slot.
		JexContext context = (JexContext)getThreadLocal().get();
		JexPTContext ptcontext = null;
		if(context!=null){
			if(context instanceof JexPTContext){
				ptcontext = (JexPTContext)context;
			}else if(!create){
				context.close();
			}
		}
		if(ptcontext==null&&create) {
			ptcontext = new JexPTContext(Thread.currentThread());
			getThreadLocal().set(ptcontext);
		}
		return ptcontext;
	}
	
	/**
	 * Get instance of JexContext.
	 * 
	 * @param info
	 * @return
	 */
	public static JexPTContext getJexContext(JexServiceInfo info){
		JexPTContext context = getJexContext(true);
		// The service info is set again on every call, overwriting any earlier value on this
		// thread's context.
		context.setJexServiceInfo(info);
		return context;
	}
	
	/**
	 * Get instance of JexContext.
	 * 
	 * @param info
	 * @param request
	 * @return
	 */
	public static JexPTContext getJexContext(JexServiceInfo info, ServletRequest request){
		JexPTContext context = getJexContext(true);
		context.setJexServiceInfo(info);
		context.setRequest(request);
		return context;
	}
	
	/**
	 * PT 호출시 업무서버에서 사용될 ServletRequest를 ThreadLocal에 설정함
	 * @param request
	 */
	protected void setRequest(ServletRequest request){
		// getSession(false) is used so attaching a request never creates a session.
		this._request = request;
		if(_request instanceof HttpServletRequest){
			this._hrequest = (HttpServletRequest)_request;
			HttpSession session = _hrequest.getSession(false);
			if(session!=null){
				if(session.getAttribute(KEY_LANG)instanceof JexLANG){
					// Calls super so the value is not written back into the session, which this
					// class's setLang override would do.
					super.setLang((JexLANG)session.getAttribute(KEY_LANG));
				}
				if(session.getAttribute("_LGIN_UUID_")!=null){
					// The stored attribute must be a String, or the cast throws
					// ClassCastException.
					setLoginUUId((String)session.getAttribute("_LGIN_UUID_"));
				}
				if(session.getAttribute("_BIZ_USR_ID_")!=null){
					// Calls super to skip the override, which would rewrite the user id and the
					// login UUID in the session.
					super.setUserId((String)session.getAttribute("_BIZ_USR_ID_"));
				}
			}
			if(_hrequest.getRemoteAddr()!=null){
				this.setUserIP(_hrequest.getRemoteAddr());		
			}
		}
	}
	
	/**
	 * 
	 * @return boolean if exist JexContext then true , otherwise false
	 */
	public static boolean hasJexContext(){
		// Any JexContext subtype counts, not only JexPTContext.
		if(getThreadLocal().get()!=null){
			return true;
		}else{
			return false;
		}
	}
	
	
	/*******************************
	 * JexContext Setter
	 *******************************/
	/**
	 * set current language of CodeManager
	 * 
	 * @param lang Language
	 */
	public void setLang(JexLANG lang) {
		super.setLang(lang);
		// Mirrors the language into the session so setRequest restores it on later requests. A
		// null language removes it.
		if(getLang()!=null){
			setSessionAttribute(KEY_LANG, getLang());
		}else{
			removeSessionAttribute(KEY_LANG);
		}
	}
	
	/**
	 * set current user ID
	 * 
	 * @param id user ID
	 */
	public void setUserId(String id){
		super.setUserId(id);
		// Stores the id and the current UUID in the session, creating the session if needed, so
		// setRequest can restore both later. A null id removes both.
		if(id!=null){
			setSessionAttribute("_BIZ_USR_ID_",id);
			setSessionAttribute("_LGIN_UUID_",getUUId());
		}else{
			removeSessionAttribute("_BIZ_USR_ID_");
			removeSessionAttribute("_LGIN_UUID_");
		}
	}
	
	/**
	 * 1. 개요 : JexContext GETTER
	 * 2. 처리내용
	 * 
	 * @return
	 */
	public boolean isCreateStartLog(){
		return _bCreateStartLog;
	}
	
	/**
	 * jex context Setter
	 */
	public void setCreateStartLog(boolean b){
		this._bCreateStartLog = b;
	}
	
	public Object getAttribute(Object obj){
		// Context attributes take precedence; the request is only consulted when the context has
		// no value.
		Object result = super.getAttribute(obj);
		if(result==null&&_request!=null){
			result = _request.getAttribute(obj.toString());
		}
		return result;
	}
	
	public void setAttribute(Object key,Object value){
		// Written to both the request and the context so either lookup path finds it.
		if(_request!=null){
			_request.setAttribute(key.toString(), value);
		}
		super.setAttribute(key, value);
	}

	public Object removeAttribute(Object key){
		Object requestResult = null;
		Object contextResult = null;
		if(_request!=null){
			requestResult = _request.getAttribute(key.toString());
			_request.removeAttribute(key.toString());
		}
		contextResult = super.removeAttribute(key);
		// When both held a value, the request's value is returned.
		return requestResult!=null?requestResult:contextResult;
	}

	public Set<Object> getSessionAttributeKeySet(){
		// Only the key set is meaningful; the values are placeholders. Returns null when there is
		// no request or no session.
		if(this._hrequest!=null&&_hrequest.getSession(false)!=null){
			Map<Object,Object> result = new HashMap<Object,Object>();
			Enumeration<Object> enu = _hrequest.getSession(false).getAttributeNames();
			while(enu!=null&&enu.hasMoreElements()) {
				result.put(enu.nextElement(),"");
			}
			return result.keySet();
		}
		return null;
	}
	
	public Object getSessionAttribute(String obj){
		if(this._hrequest!=null&&_hrequest.getSession(false)!=null){
			return _hrequest.getSession(false).getAttribute(obj.toString());
		}
		return null;
	}
	
	public void setSessionAttribute(String key,Object value){
		if(_hrequest!=null){
			// getSession(true) creates a session if none exists yet.
			_hrequest.getSession(true).setAttribute(key.toString(), value);
		}
	}
	
	public Object removeSessionAttribute(String key){
		Object result = null;
		if(_hrequest!=null&&_hrequest.getSession(false)!=null){
			result = _hrequest.getSession(false).getAttribute(key);
			_hrequest.getSession(false).removeAttribute(key);
		}
		return result;
	}
	
	/*******************************
	 * JexContext Getter
	 *******************************/
	public JexResourceManager getJexResourceManager(){
		// Created lazily on first use with USER transaction type and kept on the context.
		JexResourceManager result =  super.getJexResourceManager(false);
		if(result==null){
			result = new JexPTDefaultResouceManager(JexTransactionType.USER);
			super.setJexResourceManager(result);
		}
		return result;
	}
	
	/**
	 * get current domain data for BIZ
	 * 
	 * @return JEXData
	 */
	public JexData getJexServiceData(){
		// Service data is pulled lazily from a JexWebRequest only when the context has none yet.
		if(super.getJexServiceData(false)==null&&_request instanceof JexWebRequest){
			JexWebRequest jexRequest = (JexWebRequest)_request;
			if(jexRequest.getJexData()!=null){
				super.setJexServiceData(jexRequest.getJexData());
			}
		}
		return super.getJexServiceData();
	}
	
	/*******************************
	 * JexContext 
	 *******************************/
	public void close(){
		super.close();
		// Clears the thread-local after closing so a reused thread does not pick up this context.
		getThreadLocal().remove();
	}
}
