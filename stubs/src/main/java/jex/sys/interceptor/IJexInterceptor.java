// Stand-in for the core framework: the hooks an interceptor gets.
package jex.sys.interceptor;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;

public interface IJexInterceptor {
	void init(Map<String, String> config);
	void destroy();
	void startService(JexServiceInfo serviceInfo, JexData input, Object... obj);
	void endService(JexServiceInfo serviceInfo, JexData input, JexData output, Object... obj);
	void endService(JexServiceInfo serviceInfo, JexData input, Throwable t, Object... obj);
	void startIMO(JexData input);
	void endIMO(JexData input, JexData output);
	void endIMO(JexData input, JexDataList output);
	void endIMO(JexData input, Throwable t, Object... obj);
	void startIDO(JexData input);
	void startIDO(JexDataList input);
	void endIDO(JexData input, JexData output);
	void endIDO(JexData input, JexDataList output);
	void endIDO(JexDataList input, JexDataList output);
	void endIDO(JexData input, Throwable t, Object... obj);
	void endIDO(JexDataList input, Throwable t, Object... obj);
	void endBCS(JexBCSTaskInfo bcsInfo, JexData input, Throwable t, Object... obj);
	void endCCS(JexCCSTaskInfo ccsInfo, JexData input, Throwable t, Object... obj);
	void startSend(Object... obj);
	void endSend(Object... obj);
	void start(JexRunType type, Object... obj);
	void end(JexRunType type, Object... obj);
}
