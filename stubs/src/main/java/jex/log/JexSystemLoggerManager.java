// Stand-in for the core framework: the service start and end log.
package jex.log;

import jex.data.JexData;
import jex.sys.JexSystemConfig;
import jex.sys.info.service.JexServiceInfo;
import jex.util.StringUtil;

public class JexSystemLoggerManager {

	private static final JexLogger LOG = JexLogFactory.getLogger("service", JexSystemLoggerManager.class);

	public static boolean isEnable() {
		return StringUtil.toBoolean(JexSystemConfig.get("system", "service_log"), false);
	}

	public static void makeServiceStrLog(String type, JexServiceInfo info, JexData input) {
		if(LOG.isInfo()) LOG.info("[" + type + "][START][" + id(info) + "] " + ((input == null) ? "" : input.toJSONString()));
	}

	public static void makeServiceEndLog(String type, JexServiceInfo info, Object result, long time) {
		String strResult = (result instanceof JexData) ? ((JexData)result).toJSONString() : String.valueOf(result);
		if(LOG.isInfo()) LOG.info("[" + type + "][END][" + id(info) + "][" + time + "ms] " + strResult);
	}

	public static void makeServiceEndLog(String type, JexServiceInfo info, String code, String json, long time) {
		if(LOG.isInfo()) LOG.info("[" + type + "][END][" + id(info) + "][" + time + "ms][" + code + "] " + json);
	}

	private static String id(JexServiceInfo info) {
		return (info == null) ? "" : info.getId();
	}
}
