/*
 * Builds the executors configured under "pt/execute" and picks one for each request by the
 * extension of its URL. Loading happens once, in the constructor. If no executors are configured,
 * the page executor is registered as "act" and the JSON executor as "jct". Otherwise each
 * configured class is created, given merged configuration, initialised and stored under its key.
 */
package jex.web.sys.execute;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;
import jex.web.sys.JexWebExecute;

public class JexWebExecuteManager {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexWebExecuteManager.class);
	
	public static final String KEY_EXECUTE = "pt/execute";
	public static final String KEY_DEFAULT = "act";
	private String _strContextRoot = null;
	/**
	 * Maps a URL extension to an executor; it is filled only during construction and read by
	 * getJexWebExecute.
	 */
	private Map<String, JexWebExecute> _pool = new ConcurrentHashMap<String, JexWebExecute>();
	
	public static JexWebExecuteManager createJexWebExecuteManager(String contextRoot) {
		return new JexWebExecuteManager(contextRoot);
	}
	
	private JexWebExecuteManager(String root) {
		_strContextRoot = root;
		loadExecute();
	}
	
	@SuppressWarnings("unchecked")
	private void loadExecute() {
		_pool.clear();
		List<String> list = JexSystemConfig.keys(KEY_EXECUTE);
		Map<String, String> commonConfig = JexSystemConfig.getAttributes(KEY_EXECUTE);
		// Fallback when no keys exist: both built-in executors receive the shared attributes, and
		// init is called after setConfig so they can read them.
		if(list == null || list.size() < 1) {
			if(LOG.isInfo()) LOG.info(new StringBuilder("기본 설정을 사용 합니다. (act:").append(JexWebExecuteForWeb.class).append(", json:jct:").append(JexWebExecuteForJSON.class).append(")").toString());
			JexWebExecute execute = new JexWebExecuteForWeb();
			if(commonConfig != null) execute.setConfig(commonConfig);
			execute.init();
			_pool.put(KEY_DEFAULT, execute);
			
			execute = new JexWebExecuteForJSON();
			if(commonConfig != null) execute.setConfig(commonConfig);
			execute.init();
			_pool.put("jct", execute);
			
			if(LOG.isDebug()) LOG.debug(new StringBuilder("JexWebExecuteManager :: ").append(_pool).toString());
			return;
		}
		
		try {
			JexWebExecute execute = null;
			String strClass       = null;
			Map<String, String> config = null;
			Map<String, String> serviceConfig = null;
			List<String> paramKeys = null;
			// Each key names an extension, and its value is a class name that must resolve to a
			// JexWebExecute subclass.
			for(String ext : list) {
				strClass = JexSystemConfig.get(KEY_EXECUTE, ext).trim();
				execute  = (JexWebExecute)JexSystemClassManager.getClass(strClass).newInstance();
				serviceConfig = JexSystemConfig.getAttributes(new StringBuilder(KEY_EXECUTE).append("/").append(ext).toString());
				
				// Later sources override earlier ones: shared attributes, then the extension's
				// attributes, then its non-blank parameters.
				config = new Hashtable<String, String>();
				if(commonConfig != null) config.putAll(commonConfig);
				if(serviceConfig != null) config.putAll(serviceConfig);
				paramKeys = JexSystemConfig.keys(new StringBuilder(KEY_EXECUTE).append("/").append(ext).append("/parameters").toString());
				if(paramKeys != null) {
					String strKey  = null;
					String strValue = null;
					for(Iterator<String> keyIterator = paramKeys.iterator();keyIterator.hasNext();) {
						strKey = keyIterator.next();
						strValue = JexSystemConfig.get(new StringBuilder(KEY_EXECUTE).append("/").append(ext).append("/parameters").toString(), strKey);
						if(!StringUtil.isBlank(strValue)) {
							config.put(strKey, strValue);
						}
					}
				}
				execute.setConfig(config);
				execute.init();
				// A key of "default" in any letter case is stored under "act" instead.
				if(ext.equalsIgnoreCase("default")) {
					_pool.put(KEY_DEFAULT, execute);
				} else {
					_pool.put(ext, execute);
				}
			}
		} catch(Throwable t) {
			if(LOG.isError()) LOG.error("Execute 생성중 오류가 발생 하였습니다.");
			throw JexExceptionManager.toJexRuntimeException(t);
		}

		if(LOG.isDebug()) LOG.debug(new StringBuilder("JexWebExecuteManager :: ").append(_pool).toString());
	}
	
	public String getContextRoot() {
		return _strContextRoot;
	}

	public JexWebExecute getJexWebExecute(HttpServletRequest request) {
		return getJexWebExecute(request.getRequestURI());
	}
		
	public JexWebExecute getJexWebExecute(String url) {
		JexWebExecute result = null;
		if(!StringUtil.isBlank(url)) {
			// Uses the text after the last dot: "/app/login.jct" looks up "jct". A dot earlier in
			// the path also counts, so "/v1.0/x" looks up "0/x".
			int nIndex = url.lastIndexOf(".");
			if(nIndex != -1) {
				String strExt = url.substring(nIndex + 1);
				result = _pool.get(strExt);
			} else {
				// With no dot, the whole URL is the lookup key, and an unmatched or blank URL
				// returns null.
				result = _pool.get(url);
			}
		}
		
		return result;
	}
}
