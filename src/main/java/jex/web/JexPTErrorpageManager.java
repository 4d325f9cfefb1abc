package jex.web;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * FRAMEWORK ERROR PAGE INFORMATION
 * <pre>
 * JexPTErrorpageManager.java
 * </pre>
 */
public class JexPTErrorpageManager {
	private final String KEY_ROOT = "pt/error-page";	
	private final String KEY_ERROR_KEY = "key";
	private final String KEY_ERROR_CODE = "code";
	private final String KEY_DEFAULT = "default";
	/**
	 * Created eagerly, so the configuration is read once when the class is initialized.
	 */
	private static JexPTErrorpageManager _instance = new JexPTErrorpageManager();
	
	private String _strErrorKey = null;
	private String _strErrorCode = null;
	private Map<String,String> _mapInfos = new ConcurrentHashMap<String,String>();
	/**
	 * constructor.
	 */
	private JexPTErrorpageManager() {
		this.load();
	}
	
	/**
	 * Store the exception and the status code 500 in the request under the configured keys.
	 * 
	 * @param request
	 * @param response
	 * @param t
	 */
	public static void setErrorInfo(ServletRequest request,ServletResponse response, Throwable t) {
		if(request!=null&&t!=null&&_instance._strErrorKey!=null) {
			request.setAttribute(_instance._strErrorKey,t);
		}
		if(request!=null&&t!=null&&_instance._strErrorCode!=null) {
			// The status value 500 is stored only when an exception is given. The key and code
			// attributes are set independently, and either may be unconfigured.
			request.setAttribute(_instance._strErrorCode, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Remove the stored exception from the request.
	 * 
	 * @param request
	 * @param response
	 */
	public static void removeErrorInfo(ServletRequest request,ServletResponse response) {
		if(request!=null&&_instance._strErrorKey!=null) {
			request.removeAttribute(_instance._strErrorKey);
		}
	}
	
	/**
	 * Return the error page mapped to the exception class, or the default page.
	 * 
	 * @param t
	 * @return
	 */
	public static String getErrorPage(Throwable t){
		return _instance.getErrorPageImpl(t);
	}
	
	/**
	 * 1. 개요 : 에러페이지맵 로드
	 * 
	 * 2. 처리내용
	 */
	public static void reload() {
		// The map is empty between clear and load, so concurrent lookups may briefly get null
		// pages.
		_instance._mapInfos.clear();
		_instance.load();
	}
	
	private String getErrorPageImpl(Throwable t){
		if(t==null){
			return _mapInfos.get(KEY_DEFAULT);
		}
		// Matches only the exact class name; subclasses of a mapped exception fall back to the
		// default page.
		String strResult = _mapInfos.get(t.getClass().getName());
		if(strResult==null) {
			strResult = _mapInfos.get(KEY_DEFAULT);
		}
		return strResult;
	}
	
	/**
	 * Read the error keys and the page map from the system config.
	 */
	private void load() {
		_strErrorKey = JexSystemConfig.get(KEY_ROOT, KEY_ERROR_KEY);
		_strErrorCode = JexSystemConfig.get(KEY_ROOT, KEY_ERROR_CODE);
		// Every key under pt/error-page goes into the map, including "key", "code" and "default".
		// Entries with a blank key or value are skipped, and both are trimmed.
		List<String> list = JexSystemConfig.keys(KEY_ROOT);
		if(list==null) {
			return ;
		}
		Iterator<String> ite = list.iterator();
		while(ite.hasNext()) {
			String strKey = ite.next();
			if(StringUtil.isBlank(strKey)) {
				continue;
			}
			String strValue = JexSystemConfig.get(KEY_ROOT, strKey);
			if(StringUtil.isBlank(strValue)) {
				continue;
			}
			_mapInfos.put(strKey.trim(),strValue.trim());
		}
	}
}
