// Stand-in for the core framework: the interceptors listed in jex.xml, called in turn.
package jex.sys.interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.info.service.JexServiceInfo;

public class JexInterceptorChain {

	private static final String KEY_INTERCEPTORS = "interceptors";

	private static JexInterceptorChain _instance = null;
	private static boolean _bLoaded = false;

	private List<IJexInterceptor> _list = new ArrayList<IJexInterceptor>();

	public static synchronized JexInterceptorChain getInstance() {
		if(!_bLoaded) {
			_bLoaded = true;
			List<String> keys = JexSystemConfig.keys(KEY_INTERCEPTORS);
			if(keys != null && !keys.isEmpty()) {
				_instance = new JexInterceptorChain();
				for(String strKey : keys) {
					_instance._list.add(create(KEY_INTERCEPTORS + "/" + strKey));
				}
			}
		}
		return _instance;
	}

	private static IJexInterceptor create(String path) {
		try {
			Map<String, String> config = JexSystemConfig.getAttributes(path);
			IJexInterceptor result = (IJexInterceptor)JexSystemClassManager.getClass(config.get("class")).getDeclaredConstructor().newInstance();
			result.init(config);
			return result;
		} catch(Exception e) {
			throw new JexRuntimeException(e);
		}
	}

	public void startService(JexServiceInfo serviceInfo, JexData input, Object... obj) {
		for(IJexInterceptor interceptor : _list) interceptor.startService(serviceInfo, input, obj);
	}

	public void endService(JexServiceInfo serviceInfo, JexData input, JexData output, Object... obj) {
		for(IJexInterceptor interceptor : _list) interceptor.endService(serviceInfo, input, output, obj);
	}

	public void endService(JexServiceInfo serviceInfo, JexData input, Throwable t, Object... obj) {
		for(IJexInterceptor interceptor : _list) interceptor.endService(serviceInfo, input, t, obj);
	}

	public void startSend(Object... obj) {
		for(IJexInterceptor interceptor : _list) interceptor.startSend(obj);
	}

	public void endSend(Object... obj) {
		for(IJexInterceptor interceptor : _list) interceptor.endSend(obj);
	}
}
