// Stand-in for the core framework: the per-thread context of one request.
package jex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jex.data.JexData;
import jex.data.JexDataMap;
import jex.enums.JexLANG;
import jex.enums.JexTransactionType;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;
import jex.sys.JexSystemConfig;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.interceptor.JexInterceptorChain;
import jex.util.JexUtil;

public class JexContext {

	public static final String KEY_LANG = "__JEX_LANG__";

	private static final ThreadLocal<JexContext> _threadLocal = new ThreadLocal<JexContext>();
	private static final AtomicInteger _nOpen = new AtomicInteger();
	private static final Map<String, AtomicInteger> _mapServiceOpen = new ConcurrentHashMap<String, AtomicInteger>();

	private JexLANG _lang = JexLANG.DF;
	private String _strUserId = null;
	private String _strLoginUUId = null;
	private String _strUserIP = null;
	private String _strUUId = null;
	private String _strBIZUUId = null;
	private int _nTrscBrNo = 0;
	private JexServiceInfo _serviceInfo = null;
	private JexData _serviceData = null;
	private JexResourceManager _resourceManager = null;
	private Map<Object, Object> _mapAttribute = new ConcurrentHashMap<Object, Object>();
	private boolean _bOpen = true;

	public JexContext(Thread t) {
		_nOpen.incrementAndGet();
	}

	protected static ThreadLocal<JexContext> getThreadLocal() {
		return _threadLocal;
	}

	public static JexContext getJexContext(boolean create) {
		JexContext result = _threadLocal.get();
		if(result == null && create) {
			result = new JexContext(Thread.currentThread());
			_threadLocal.set(result);
		}
		return result;
	}

	public static JexContext getJexContext() {
		return getJexContext(true);
	}

	public JexLANG getLang() { return _lang; }
	public void setLang(JexLANG lang) { _lang = lang; }
	public String getUserId() { return _strUserId; }
	public void setUserId(String id) { _strUserId = id; }
	public String getLoginUUId() { return _strLoginUUId; }
	public void setLoginUUId(String id) { _strLoginUUId = id; }
	public String getUserIP() { return _strUserIP; }
	public void setUserIP(String ip) { _strUserIP = ip; }
	public String getUUId() { return _strUUId; }
	public void setUUId(String id) { _strUUId = id; }
	public String getBIZUUId() { return _strBIZUUId; }
	public void setBIZUUId(String id) { _strBIZUUId = id; }
	public int getTrscBrNo() { return _nTrscBrNo; }
	public void setTrscBrNo(int n) { _nTrscBrNo = n; }

	public JexServiceInfo getJexServiceInfo() {
		return _serviceInfo;
	}

	public void setJexServiceInfo(JexServiceInfo info) {
		if(_bOpen) {
			count(_serviceInfo, -1);
			count(info, 1);
		}
		_serviceInfo = info;
	}

	private static void count(JexServiceInfo info, int n) {
		if(info != null && info.getId() != null) _mapServiceOpen.computeIfAbsent(info.getId(), k -> new AtomicInteger()).addAndGet(n);
	}

	public JexData getJexServiceData(boolean create) {
		if(_serviceData == null && create) _serviceData = new JexDataMap<Object, Object>(_serviceInfo == null ? "" : _serviceInfo.getId());
		return _serviceData;
	}

	public JexData getJexServiceData() {
		return getJexServiceData(true);
	}

	public void setJexServiceData(JexData data) {
		_serviceData = data;
	}

	public JexResourceManager getJexResourceManager(boolean create) {
		if(_resourceManager == null && create) _resourceManager = new JexDefaultResouceManager(JexTransactionType.USER);
		return _resourceManager;
	}

	public JexResourceManager getJexResourceManager() {
		return getJexResourceManager(true);
	}

	public void setJexResourceManager(JexResourceManager manager) {
		_resourceManager = manager;
	}

	public Object getAttribute(Object key) {
		return _mapAttribute.get(key);
	}

	public void setAttribute(Object key, Object value) {
		if(value == null) _mapAttribute.remove(key);
		else _mapAttribute.put(key, value);
	}

	public Object removeAttribute(Object key) {
		return _mapAttribute.remove(key);
	}

	public boolean isAutoClose() {
		return true;
	}

	public JexInterceptorChain getJexInterceptorChain() {
		return JexInterceptorChain.getInstance();
	}

	public boolean hasContainerConCurrentUserLock() {
		int nLimit = JexUtil.toInt(JexSystemConfig.get("system", "max_users"), -1);
		return nLimit < 0 || _nOpen.get() <= nLimit;
	}

	public boolean hasServiceConCurrentUserLock() {
		if(_serviceInfo == null || _serviceInfo.getMaxConCurrentUser() < 0) return true;
		AtomicInteger nOpen = _mapServiceOpen.get(_serviceInfo.getId());
		return nOpen == null || nOpen.get() <= _serviceInfo.getMaxConCurrentUser();
	}

	public void close() {
		if(_resourceManager != null) _resourceManager.close();
		_resourceManager = null;
		if(_bOpen) {
			_bOpen = false;
			_nOpen.decrementAndGet();
			count(_serviceInfo, -1);
		}
		if(_threadLocal.get() == this) _threadLocal.remove();
	}
}
