/*
 * Singleton that holds presentation-tier settings and resolves service definitions, UI pages and
 * action files under a document root. Settings are read from the pt section of the system config
 * once, when the class loads. Service lookups strip the path and extension from an id, then try
 * the cache, then the plugin manager, then an SVC.<id>.xml file, and cache what they find. UI and
 * action lookups build prefix + name + suffix and cache paths whose files exist under the context
 * root. A redeploy swaps the three caches for empty maps, and context shutdown destroys the plugin
 * manager.
 */
package jex.web;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.enums.JexLANG;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.IDepolyListener;
import jex.sys.JexDeployManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;
import jex.web.filter.JexFilterManager;
import jex.web.sys.JexWebServiceInfo;
import jex.web.sys.plugin.JexWebPluginManager;

public class JexPTSystem implements IDepolyListener {
	
	private final static JexLogger LOG = JexLogFactory.getLogger(JexPTSystem.class);
	
	

	public static final String KEY_PT_ROOT = "pt";
	private static final String KEY_PT_DOCUMENT_ROOT = "root";
	private static final String KEY_PT_ACTION_PREFIX = "action_prefix";
	private static final String KEY_PT_ACTION_SUFFIX = "action_suffix";
	private static final String KEY_PT_UI_PREFIX = "ui_prefix";
	private static final String KEY_PT_UI_SUFFIX = "ui_suffix";
	private static final String KEY_PT_CHAR_SET = "charset";
	private static final String KEY_PT_CHECK_INPUT = "check_input";
	/**
	 * When this pt setting is blank, both the service directory and the case-insensitivity flag
	 * come from JexSystem instead.
	 */
	private static final String KEY_PT_SERVICE_PATH = "service/@path";
	private static final String KEY_PT_SET_CHAR_SET = "setCharset";
	
	protected static final String KEY_JEX_SERVICE_ID_IGNORE = "service/@equalsIgnoreCase";
	
	/**
	 * Created eagerly; LOG is declared above this field, so it is already set when the static
	 * block runs initiation.
	 */
	private static JexPTSystem _instance = new JexPTSystem();

	/**
	 * Only hits are cached here and in _mapUI, so a name whose file is missing is checked on disk
	 * again on every call.
	 */
	private Map<String, String> _mapAction = new ConcurrentHashMap<String, String>();
	/**
	 * Keyed by the url concatenated with the language's string form.
	 */
	private Map<String, String> _mapUI = new ConcurrentHashMap<String, String>();
	
	/**
	 * Keyed by the stripped service id, upper-cased when ids are case-insensitive.
	 */
	private Map<String, JexWebServiceInfo> _mapService = new ConcurrentHashMap<String, JexWebServiceInfo>();
	/**
	 * Keyed by the JexLANG string form; the DF entry is the default used when a language has none.
	 */
	private Map<String, String> _mapPreFix = new ConcurrentHashMap<String, String>();
	private Map<String, String> _mapSufFix = new ConcurrentHashMap<String, String>();
	
	private String _strDocumentRoot = null;
	private String _strActionPrefix = null;
	private String _strActionSuffix = null;
	private String _strCharset = null;

	private boolean _bCheckInputValue = true;
	
	private boolean _bServiceIdEqualsIgnoreCase = false;
	private String _strWebServiceInfoPath = null;
	
	private JexWebPluginManager _pluginManager = null;
	private IJexPTClassManager _classManager = null;
	
	private boolean _bSetCharset = true;
	
	static {
		// Configured before being registered, so redepoly callbacks reach an initialised instance.
		_instance.initiation();
		JexDeployManager.addDeployListener(_instance);
	}
	
	private JexPTSystem() {
		
	}
	
	/**
	 * Reads every setting once; a failure creating the class manager ends the JVM with status -1.
	 */
	private void initiation() {
		// The JEX_CONTEXT_HOME system property takes precedence over pt/root.
		if(!StringUtil.isBlank(JexSystem.getProperty("JEX_CONTEXT_HOME"))) {
			_strDocumentRoot = StringUtil.null2void(JexSystem.getProperty("JEX_CONTEXT_HOME"));
		} else {
			_strDocumentRoot = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_DOCUMENT_ROOT));
		}
		
		_strActionPrefix = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_ACTION_PREFIX));
		_strActionSuffix = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_ACTION_SUFFIX));

		// The plain ui_prefix value becomes the DF entry. Child keys under pt/ui_prefix are put
		// afterwards, so a child named default (any case) overwrites it: ui_prefix "/ui" with
		// default="/web" leaves DF mapped to "/web".
		String strTmp = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_UI_PREFIX)).trim();
		if(!StringUtil.isBlank(strTmp)) _mapPreFix.put(JexLANG.DF.toString(), strTmp);
		
		List<String> list = JexSystemConfig.keys(KEY_PT_ROOT + "/" + KEY_PT_UI_PREFIX);
		for(int i = 0; list != null && i < list.size(); i++) {
			String strKey = list.get(i);
			// Children with a blank key or a blank value are skipped.
			if(StringUtil.isBlank(strKey)) continue;
			String strValue = JexSystemConfig.get(KEY_PT_ROOT + "/" + KEY_PT_UI_PREFIX, strKey);
			if(StringUtil.isBlank(strValue)) continue;
			if(strKey.equalsIgnoreCase("default")) {
				strKey = JexLANG.DF.toString();
			}	
			_mapPreFix.put(strKey, strValue);
		}
		if(LOG.isInfo()) LOG.info("ui_prefix::" + _mapPreFix);

		// Suffixes follow the same rules as prefixes, including the default-child override.
		strTmp = StringUtil.null2void(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_UI_SUFFIX)).trim();
		if(!StringUtil.isBlank(strTmp)) _mapSufFix.put(JexLANG.DF.toString(), strTmp);
		
		list = JexSystemConfig.keys(KEY_PT_ROOT + "/" + KEY_PT_UI_SUFFIX);
		for(int i = 0; list != null && i < list.size(); i++) {
			String strKey = list.get(i);
			if(StringUtil.isBlank(strKey)) continue;
			String strValue = JexSystemConfig.get(KEY_PT_ROOT + "/" + KEY_PT_UI_SUFFIX, strKey);
			if(StringUtil.isBlank(strValue)) continue;
			if(strKey.equalsIgnoreCase("default")) {
				strKey = JexLANG.DF.toString();
			}	
			_mapSufFix.put(strKey, strValue);
		}
		if(LOG.isInfo()) LOG.info("ui_suffix::" + _mapSufFix );

		_strCharset = JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_CHAR_SET, "euc-kr");
		
		// The current field value serves as both the config default and the parse fallback, so it
		// stays true unless configured otherwise.
		_bSetCharset = JexUtil.toBoolean(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_SET_CHAR_SET, String.valueOf(_bSetCharset)), _bSetCharset);
		_bCheckInputValue = StringUtil.toBoolean(JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_CHECK_INPUT), _bCheckInputValue);
		
		// An empty default leaves the path blank, which routes getServiceInfoPath and
		// isServiceIdEqualsIgnoreCase to JexSystem.
		_strWebServiceInfoPath = JexSystemConfig.get(KEY_PT_ROOT, KEY_PT_SERVICE_PATH, "");
		_bServiceIdEqualsIgnoreCase = JexUtil.toBoolean(JexSystemConfig.get(KEY_PT_ROOT, KEY_JEX_SERVICE_ID_IGNORE, ""), false);
		
		String strClassManager = JexSystemConfig.get("classmanager", "class");
		
		if(StringUtil.isBlank(strClassManager)) {
			// If classmanager/class is blank, the key spelled classmanger is read instead.
			strClassManager = JexSystemConfig.get("classmanger", "class");
		}
		
		LOG.info("KEY_JEX_CLASS_MANAGER :: " + strClassManager);
		// If both keys are blank, _classManager stays null and getClassManager returns null.
		if(!StringUtil.isBlank(strClassManager)) {
			try {
				// Created reflectively through the no-arg constructor of the class that
				// JexSystemClassManager resolves.
				_classManager = (IJexPTClassManager)JexSystemClassManager.getClass(strClassManager).newInstance();
			} catch(Exception e) {
				e.printStackTrace();
				LOG.fatal("시스템 관리 ClassManager 생성중 오류가 발생하였습니다.", e);
				System.exit(-1);
			}
		}

		if(LOG.isDebug()) LOG.debug("JexFilterManager 초기화 시작 ");
		// Called only to trigger the filter manager's initialisation before the plugin manager is
		// built.
		JexFilterManager.getInstance();
		if(LOG.isDebug()) LOG.debug("JexFilterManager 초기화 완료");
		if(LOG.isDebug()) LOG.debug("JexWebPluginManager 초기화 시작 :: " + JexSystem.getJexHome());
		_pluginManager = new JexWebPluginManager(JexSystem.getJexHome());
		if(LOG.isDebug()) LOG.debug("JexWebPluginManager 초기화 완료 :: " + JexSystem.getJexHome());
		
		JexContextManager.addJexContextListener(new IJexContextListener(){
			
			public void contextDestroyed() {
				// After this runs, getJexPluginInfo returns null, so service lookups go straight
				// to SVC files.
				_pluginManager.destroy();
				_pluginManager = null;
			}
			
			public void contextInitialized() {}
		});
	}
	
	public static JexPTSystem getInstance() {
		return _instance;
	}

	public static String getServiceInfoPath() {
		return StringUtil.isBlank(getInstance()._strWebServiceInfoPath) ? JexSystem.getServiceInfoPath() : getInstance()._strWebServiceInfoPath;
	}
	
	/**
	 * For id "ABC" this reads SVC.ABC_EXT.xml from the service directory; it returns null when the
	 * file is absent or anything throws.
	 */
	public static JexConfig getJexWebServiceExtConfig(String id) {
		try {
			File file = new File(JexPTSystem.getServiceInfoPath(), "SVC." + id + "_EXT.xml");
			if(!file.exists()) return null;
			return JexConfigManager.getConfig(file, false);
		} catch(Throwable e) {
			return null;
		}
	}
	
	public static String getCharSet() {
		return getInstance()._strCharset;
	}
	
	public static boolean isSetCharSet() {
		return getInstance()._bSetCharset;
	}
	
	public static List<String> getJexServiceInfoKeys() {
		// Every .xml file is parsed into the cache first, so the returned snapshot covers both
		// loaded and earlier cached ids.
		getInstance().loadAllServiceInfo();
		List<String> result = new ArrayList<String>(getInstance()._mapService.size());
		for(Iterator<String> ite = getInstance()._mapService.keySet().iterator(); ite != null && ite.hasNext(); ) {
			result.add(ite.next());
		}
		
		return result;
	}
	
	public static JexWebServiceInfo getJexServiceInfo(String url) {
		return getInstance().getJexServiceInfoImpl(url, false);
	}

	protected void loadAllServiceInfo() {
		// Any .xml file that fails to parse throws out of this loop, and the entries put before it
		// stay cached.
		File[] files = FileUtil.getFiles(getServiceInfoPath(), false, new String[]{".xml"});
		if(files == null) return;
		for(File file : files) {
			JexWebServiceInfo info = getJexServiceInfo(file);
			if(info.getId() != null) _mapService.put(isServiceIdEqualsIgnoreCase() ? info.getId().toUpperCase() : info.getId(), info);
		}
	}

	/**
	 * With force true, the cache read is skipped but the result is still stored, which is how
	 * reloadServiceInfo replaces an entry.
	 */
	private JexWebServiceInfo getJexServiceInfoImpl(String id, boolean force) {
		JexWebServiceInfo result = null;
		String strId = id;
		String strSaveKey = id;
		try {
			// strip any path and extension from the id
			if(strId.lastIndexOf('/') != -1) strId = strId.substring(strId.lastIndexOf('/') + 1);
			// After both strips, "/biz/ABC001.do" becomes "ABC001"; only the last dot counts, so
			// "a.b.c" becomes "a.b".
			if(strId.lastIndexOf('.') != -1) strId = strId.substring(0, strId.lastIndexOf('.'));
			// If stripping throws (for example on a null id), strSaveKey still holds the raw id,
			// and the catch blocks remove that key.
			strSaveKey = strId;
			
			if(isServiceIdEqualsIgnoreCase()) {
				strSaveKey = strSaveKey.toUpperCase();
			}
			
			if(!force) {
				result = _mapService.get(strSaveKey);
				if(result != null) {
					return result;
				}
			}
			
			//result :: plugin 인경우
			if((result = getJexPluginInfo(strId)) == null) {
				// The file name keeps the id's original case; a case-insensitive match, if
				// enabled, happens in getServiceConfigFile.
				File file = getServiceConfigFile(getServiceInfoPath(), "SVC." + strId + ".xml");
				
				if(file == null) {
					if(LOG.isError()) {
						LOG.error("서비스 정보 생성중 오류 [서비스 정보파일이 없습니다.] [" + getServiceInfoPath() + "][" + strId + "][" + JexType.TYPE_SERVICE + "]");
					}
					// This JexRuntimeException goes to the first catch, which removes any cached
					// entry and rethrows it unchanged.
					throw JexExceptionManager.toJexRuntimeException("JEXS3000001", new String[0]);
				}				
				result = getJexServiceInfo(file);
			}
			
			if(result != null) {
				_mapService.put(strSaveKey, result);
			}

			return result;
		} catch(JexRuntimeException je) {
			if(LOG.isError()) {
				LOG.error("서비스 정보 생성중 오류 [" + id + "][" + JexType.TYPE_SERVICE + "] ", je);
			}
			try {
				_mapService.remove(strSaveKey);
			} catch(Throwable t) {}
			throw je;
		} catch(Throwable t) {
			if(LOG.isError()) {
				LOG.error("서비스 정보 생성중 오류 [" + id + "][" + JexType.TYPE_SERVICE + "] ", t);
			}
			try {
				_mapService.remove(strSaveKey);
			} catch(Throwable t2) {}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000001", t, new String[]{id});
		}
	}
	
	/**
	 * The exact name is tried first; only when ids are case-insensitive is the directory listed
	 * and compared ignoring case. Otherwise it returns null rather than throwing.
	 */
	private File getServiceConfigFile(String path, String fileName) throws FileNotFoundException {
		File result = new File(path, fileName);
		if(result.exists()) return result;
		
		if(isServiceIdEqualsIgnoreCase()) {
			File[] fileList = new File(path).listFiles();
			for(File file : fileList) {
				if(fileName.equalsIgnoreCase(file.getName())) {
					return file;
				}
			}
			return null;
		}
		return null;
	}
	
	public static boolean isServiceIdEqualsIgnoreCase() {
		// The local flag applies only when a local service path is configured; otherwise
		// JexSystem's setting is used.
		return StringUtil.isBlank(getInstance()._strWebServiceInfoPath) ? JexSystem.isServiceIdEqualsIgnoreCase() : getInstance()._bServiceIdEqualsIgnoreCase;
	}
	
	public static boolean isCheckInput() {
		return getInstance()._bCheckInputValue;
	}
	
	public JexWebServiceInfo getJexPluginInfo(String id) {
		if(_pluginManager == null) return null;
		return _pluginManager.getPluginInfo(id);
	}
	
	/**
	 * Checks that the file exists, parses it, and wraps the config; a missing file, a null config
	 * or any other throwable becomes JEXS3000001.
	 */
	private JexWebServiceInfo getJexServiceInfo(File file) {
		try {
			if(!file.exists()) {
				if(LOG.isError()) {
					LOG.error("서비스 정보 생성중 오류 [서비스 정보파일이 없습니다.] [" + file + "][" + JexType.TYPE_SERVICE + "]");
				}
				throw JexExceptionManager.toJexRuntimeException("JEXS3000001", new String[0]);
			}
			
			JexConfig config = JexConfigManager.getConfig(file, false);
			if(config == null) {
				if(LOG.isError()) {
					LOG.error("서비스 정보 생성중 오류 [서비스 정보파일에 이상이 있습니다.] [" + file.getAbsolutePath() + "][" + JexType.TYPE_SERVICE + "]");
				}
				throw JexExceptionManager.toJexRuntimeException("JEXS3000001", new String[0]);
			}
			return new JexWebServiceInfo(config);
		} catch(JexRuntimeException je) {
			throw je;
		} catch(Throwable t) {
			if(LOG.isError()) {
				LOG.error("서비스 정보 생성중 오류 [" + file + "][" + JexType.TYPE_SERVICE + "]", t);
			}
			throw JexExceptionManager.toJexRuntimeException("JEXS3000001", new String[0]);
		}
	}
	
	/**
	 * First tries the language's prefix and suffix, then DF's. A hit is cached under the requested
	 * language, so later calls skip the fallback. A language without a prefix gets null, which
	 * getFile treats as no prefix.
	 */
	public static String getUI(String url, JexLANG lang) {
		String strResult = _instance._mapUI.get(url + lang);
		if(strResult != null) return strResult;
		
		strResult = getFile(url, getUIPrefix(lang), getUISuffix(lang));
		if(strResult == null) {
			strResult = getFile(url, getUIPrefix(JexLANG.DF), getUISuffix(JexLANG.DF));
		}
		if(strResult != null) _instance._mapUI.put(url + lang, strResult);
		
		return strResult;
	}
	
	public static String getAction(String actionId) {
		String strResult = _instance._mapAction.get(actionId);
		if(strResult != null) return strResult;
		
		// Unlike getUI, actions have a single prefix/suffix pair and no fallback.
		strResult = getFile(actionId, getActionPrefix(), getActionSuffix());
		if(strResult != null) _instance._mapAction.put(actionId, strResult);
		
		return strResult;
	}
	
	/**
	 * Returns the path relative to the context root, not an absolute path. For prefix "jsp/", url
	 * "main" and suffix ".jsp", it checks "/jsp/main.jsp" and returns it if the file exists.
	 */
	private static String getFile(String url, String prefix, String suffix) {
		if(StringUtil.isBlank(url)) return null;
		
		String strURL = url;
		if(prefix != null) strURL = prefix + strURL;
		if(suffix != null) strURL = strURL + suffix;
		
		// A leading slash is forced so cached values have one form, whether or not the prefix
		// starts with one.
		if(strURL.charAt(0) != '/') strURL = "/" + strURL;
		
		File file = new File(getContextRoot(), strURL);
		if(file.exists()) return strURL;
		
		return null;
	}
	
	public static String getContextRoot() {
		return getInstance()._strDocumentRoot;
	}
	
	public static String getActionPrefix() {
		return getInstance()._strActionPrefix;
	}

	public static String getActionSuffix() {
		return getInstance()._strActionSuffix;
	}
	
	/**
	 * Equivalent to getUIPrefix(JexLANG.DF).
	 */
	public static String getUIPrefix() {
		return getUIPrefix(JexLANG.DF);
	}
	
	public static String getUIPrefix(JexLANG lang) {
		return getInstance()._mapPreFix.get(lang.toString());
	}

	public static String getUISuffix() {
		return getUISuffix(JexLANG.DF);
	}
	
	public static String getUISuffix(JexLANG lang) {
		return getInstance()._mapSufFix.get(lang.toString());
	}

	public static IJexPTClassManager getClassManager() {
		return getInstance()._classManager;
	}

	public static void reloadServiceInfo(String serviceId) {
		// Always rereads the definition and replaces the cached entry; on failure the entry is
		// removed and the exception propagates.
		getInstance().getJexServiceInfoImpl(serviceId, true);
	}

	/**
	 * Each cache is replaced with a new map before the old one is cleared, so lookups made after
	 * the swap fill the new map. Prefixes, suffixes and other settings keep their values from
	 * initiation.
	 */
	public void redepoly() {
		
		Map<?, ?> mapTmp = _mapAction;
		_mapAction = new ConcurrentHashMap<String, String>();
		try { mapTmp.clear(); } catch(Throwable t) {}
		
		mapTmp = _mapUI;
		_mapUI = new ConcurrentHashMap<String, String>();
		try { mapTmp.clear(); } catch(Throwable t) {}
		
		mapTmp = _mapService;
		_mapService = new ConcurrentHashMap<String, JexWebServiceInfo>();
		try { mapTmp.clear(); } catch(Throwable t) {}
		
	}
}
