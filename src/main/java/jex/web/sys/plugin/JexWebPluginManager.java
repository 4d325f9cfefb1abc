/*
 * Loads every .zip and .jar found under rootPath/plugins/pt when the manager is constructed, using
 * one JexWebPluginLoader per file. Files that fail to load or define no plugin are logged and
 * skipped. Each id from a successful file is mapped to its loader, and getPluginInfo resolves an
 * id in two steps: first the loader, then the plugin info from that loader. destroy tears down
 * every registered loader.
 */
package jex.web.sys.plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.FileUtil;
import jex.web.sys.JexWebPluginInfo;

/**
 * <pre>
 * JexPlugin manager
 * plugins/pt 경로의 plugin 파일을 로드하여 plugin id 별로 관리한다.
 * <pre>
 *
 */
public class JexWebPluginManager {
	private static final JexLogger LOG = JexLogFactory.getLogger("plugins",
			JexWebPluginManager.class);

	/**
	 * Maps plugin id to the loader holding it; one loader appears once for each id it defines.
	 */
	private Map<String, JexWebPluginLoader> _pool = null;

	public JexWebPluginManager(String rootPath) {
		initPlugins(rootPath);
	}

	private void initPlugins(String path) {
		if (LOG.isInfo()) {
			LOG.info("================================================================================");
			LOG.info(" JexWebPlugin loading... start");
			LOG.info(" load path : " + path + File.separator + "plugins"
					+ File.separator + "pt");
			LOG.info("================================================================================");

		}

		File[] files = FileUtil.getFiles(path + File.separator + "plugins"
				+ File.separator + "pt",
				false, new String[] { ".zip", ".jar" });

		// With no files, _pool stays null and getPluginInfo returns null for every id.
		if (files == null || files.length < 1) {
			/**
			 * 로딩 할 플러그인 jar 파일이 없다.
			 */
			if (LOG.isInfo()) {
				LOG.info(" 설치된 JexWebPlugin 이 없습니다.");
			}
		} else {

			JexWebPluginLoader loader = null;
			Iterator<String> ite = null;

			_pool = new HashMap<String, JexWebPluginLoader>();
			for (File file : files) {
				loader = new JexWebPluginLoader(file);
				if (!loader.initiation()) {
					/**
					 * 초기화에 실패하였으므로 오류를 기록한다.
					 */
					if (LOG.isError()) {
						LOG.error("Plugin File ["
								+ file.getAbsolutePath()
								+ "] 을 로드 하던중 아래와 같은 오류가 발생 하였습니다. \n"
								+ loader.getErrorMessage()
								+ "\n해당 plugin 은 로드 되지 않았습니다.");
					}
				} else if (loader.size() < 1) {
					// A file that loads but defines no plugin is skipped with a warning.
					if (LOG.isWarn()) {
						LOG.warn("Plugin File [" + file.getAbsolutePath()
								+ "] 에 plugin 정보가 없습니다.");
					}
				} else {
					ite = loader.keySet().iterator();
					JexWebPluginLoader old = null;
					String strId = null;
					while (ite != null && ite.hasNext()) {
						strId = ite.next();
						// For a duplicate id the later file wins: if a.jar and b.jar both define
						// "x" and are processed in that order, "x" ends up mapped to the loader
						// for b.jar.
						old = _pool.get(strId);
						if (old != null) {
							if (LOG.isWarn()) {
								LOG.warn("plugin id 가 중복 되었습니다.[" + strId
										+ "] 이전파일 경로[" + old.getFile()
										+ "] 새로운파일 경로[" + loader.getFile()
										+ "]");
							}
						}
						_pool.put(strId, loader);
						if (LOG.isInfo()) {
							LOG.info(" load JexPlugin.[" + strId + "]");
						}
					}
				}
			}
		}
	}

	/**
	 * 플러그인 서비스 반환
	 * 
	 * @param id plugin id
	 * @return plugin 정보, 없으면 null
	 */
	public JexWebPluginInfo getPluginInfo(String id) {
		if( _pool == null ) return null;
			JexWebPluginLoader loader = _pool.get(id);
			if( loader == null){
				return null;
			}
		// The pool stores loaders, so the same id is looked up again inside the loader to get the
		// plugin info.
		return loader.get(id);
	}

	private boolean isPluginJar(File f) {
		return true;
	}

	
	/**
	 * A loader mapped under several ids is destroyed once per id; its first destroy clears its own
	 * pool, so later calls only close its file again, and any exception is ignored.
	 */
	public void destroy() {
		if (_pool != null) {
			Map<String, JexWebPluginLoader> tempPool = _pool;
			_pool = null;
			Iterator<String> ite = tempPool.keySet().iterator();
			String strName = null;
			JexWebPluginLoader loader = null;
			while (ite != null && ite.hasNext()) {
				strName = ite.next();
				loader = tempPool.get(strName);
				try {
					loader.destroy();
				} catch (Exception e) {
				}
			}

			tempPool.clear();
			tempPool = null;

		}
	}
}
