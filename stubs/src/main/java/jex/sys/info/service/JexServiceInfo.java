// Stand-in for the core framework: a service's id, name and the use, hour and user limits of its extension file.
package jex.sys.info.service;

import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;

public class JexServiceInfo {

	protected String _strId = null;
	protected String _strName = null;
	protected String _strPackage = null;

	private boolean _bSvcUseYn = true;
	private String _strSvcUseErrorMsg = null;
	private JexServiceTimeInfo _timeInfo = null;
	private int _nMaxConCurrentUser = -1;

	public JexServiceInfo(String unused, JexConfig config) {
		if(config == null) return;
		_strId = config.get("jex", "id");
		_strName = config.get("jex", "name");
		JexConfig ext = getExeInfoConfig();
		if(ext == null) return;
		_bSvcUseYn = StringUtil.toBoolean(ext.get("ext", "use_yn"), true);
		_strSvcUseErrorMsg = ext.get("ext", "use_msg");
		if(!StringUtil.isBlank(ext.get("ext", "start_time"))) {
			_timeInfo = new JexServiceTimeInfo(ext.get("ext", "start_time"), ext.get("ext", "end_time"), ext.get("ext", "time_msg"));
		}
		_nMaxConCurrentUser = JexUtil.toInt(ext.get("ext", "max_users"), -1);
	}

	public String getId() {
		return _strId;
	}

	public String getName() {
		return _strName;
	}

	protected JexConfig getExeInfoConfig() {
		return null;
	}

	public boolean isSvcUseYn() {
		return _bSvcUseYn;
	}

	public String getSvcUseErrorMsg() {
		return _strSvcUseErrorMsg;
	}

	public JexServiceTimeInfo getServiceTimeInfo() {
		return _timeInfo;
	}

	public int getMaxConCurrentUser() {
		return _nMaxConCurrentUser;
	}
}
