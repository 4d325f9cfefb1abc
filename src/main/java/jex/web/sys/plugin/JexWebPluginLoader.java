/*
 * Loads web plugins from a single zip or jar file and acts as the class loader for the classes
 * inside it. initiation opens the file and keeps it open, then reads META-INF/jex.plugin.xml if
 * the file has one, and otherwise scans the file for annotated plugin classes. Each plugin is
 * instantiated, its init is called, and it is stored by id. loadClass looks in this file first for
 * names outside the java, org and sun prefixes, reading bytes through the same open ZipFile, so
 * the file must stay open until destroy. When initiation returns false, getErrorMessage holds the
 * reason.
 */
package jex.web.sys.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexXMLConfig;
import jex.web.sys.JexWebPluginInfo;
import jex.web.sys.plugin.annotation.JexPluginForWeb;

/**
 * plugin 파일(zip, jar)에서 plugin 클래스를 로드하는 클래스 로더.
 */
public class JexWebPluginLoader extends ClassLoader {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexWebPluginLoader.class);

	/**
	 * Path in the descriptor under which plugin ids are listed; each id node carries class and
	 * name attributes and a parameters child.
	 */
	public static final String KEY_PLUGIN = "jex/plugin";
	/** plugin file */
	private File _file = null;

	/** ZipFile */
	private ZipFile _zipFile = null;
	
	/**
	 * Maps plugin id to its info. It is null before loading and after destroy; get and keySet then
	 * return null and size returns 0.
	 */
	private Map<String, JexWebPluginInfo> _pluginPool = null;

	/** 에러 메시지*/
	private String _strErrorMessage = null;
	
	/**
	 * The parent loader receives every class this file does not supply.
	 */
	public JexWebPluginLoader(ClassLoader parent, File file) {
		super(parent);
		this._file = file;
	}
	
	public File getFile(){
		return _file;
	}
	
	public JexWebPluginInfo get(String id){
		if( _pluginPool == null) return null;
		return _pluginPool.get(id);
	}
	public Set<String> keySet(){
		if( _pluginPool == null) return null;
		return _pluginPool.keySet();
	}
	
	public int size(){
		if( _pluginPool == null ) return 0;
		return _pluginPool.size();
		
	}
	/**
	 * Uses the loader of this class as the parent.
	 */
	public JexWebPluginLoader(File file) {
		this( JexWebPluginLoader.class.getClassLoader(), file);
	}


	/**
	 * 로드된 각 plugin 들에 대한 destroy 를 호출하여 자원을 해제한다.<br>
	 * 해제 중 발생한 예외는 무시한다.<br>
	 */
	public final void destroy(){
		if( _pluginPool != null){
			// The pool is detached first, so lookups see nothing during teardown and a second
			// destroy skips straight to closing the file.
			Map<String, JexWebPluginInfo> tempPool = _pluginPool;
			_pluginPool = null;
			Iterator<String> ite = tempPool.keySet().iterator();
			String strName = null;
			
			JexWebPluginInfo plugin = null;
			while( ite != null && ite.hasNext()) {
				strName = ite.next();
				plugin = tempPool.get(strName);
				// Each plugin's failure is swallowed so that the remaining plugins still get their
				// destroy call.
				try{
					plugin.getJexWebPlugin().destroy();
				}catch(Exception e){
				}
			}
			
			
			tempPool.clear();
			tempPool = null;
		}
		// The file is closed only after the plugins are destroyed, so classes that are loaded
		// during their destroy can still be read from it.
		if( _zipFile != null){
			try{
				_zipFile.close();
			}catch(Exception e){
			}
		}
	}
	/**
	 * plugin 파일 초기화 작업 을 수행한다.<br>
	 * 
	 * @return 초기화 성공 여부
	 */
	protected boolean initiation() {
		// With no file, initiation succeeds with an empty loader, so size is 0.
		if( _file != null){
			ZipEntry entry = null;
			InputStream input = null;
			try {
				_zipFile = new ZipFile(_file);
				entry = _zipFile.getEntry("META-INF/jex.plugin.xml");
				if( entry != null ){
					return loadOldTypePlugin(_zipFile);
				}else{
					return loadAnnotationInfo(_zipFile);
					
				}
				
			} catch (Throwable t) {
				setErrorMessage("plugind 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath(),
						"\n" + StringUtil.toString(t));
				return false;
			}finally{
				if( input != null){
					try{
						input.close();
					}catch(Exception e){
					}
				}
			}
		}
		return true;
		
	}
	
	/**
	 * Reads the descriptor and builds each listed plugin in order. The first id with a blank
	 * class, a missing class or a class that is not an IJexWebPlugin stops loading with false;
	 * plugins already initialised stay in the pool.
	 */
	protected boolean loadOldTypePlugin(ZipFile zipFile){
		/**
		 * META-INF/jex.plugin.xml 이 있으므로 기존 방식을 통해서 로딩을 수행한다.
		 */
		ZipEntry entry = null;
		InputStream input = null;
		try {
			entry = zipFile.getEntry("META-INF/jex.plugin.xml");
			// 환경 설정 구성
			input = zipFile.getInputStream(entry);

			// xml readed
			JexXMLConfig config = new JexXMLConfig(input);
			input.close();
			// A descriptor with no ids returns true with the pool still null, so the loader
			// reports size 0.
			List<String> listIds = config.keys(KEY_PLUGIN);
			if (listIds != null) {
				_pluginPool = new HashMap<String, JexWebPluginInfo>();
				Class<?> pluginClass = null;
				Map<String,String> params = null;
				IJexWebPlugin plugin = null;
				String strName = null;
				Object objPlugin = null;
				for (String id : listIds) {
					String strClass = config.get(KEY_PLUGIN + "/" + id, "class");
					strName = config.get(KEY_PLUGIN + "/" + id, "name");
					if (StringUtil.isBlank(strClass)) {
						setErrorMessage("id : " + id + " 에대하여 class 가 정의되자 않았습니다.",
								this._file.getAbsolutePath());
						return false;
					}
					// This goes through the overridden loadClass, so the class is taken from this
					// file before the parent is asked.
					pluginClass = loadClass(strClass);
					if (pluginClass == null) {
						setErrorMessage("id : " + id + " 에대하여 class 를 찾을수 없습니다.", strClass,
								this._file.getAbsolutePath());
						return false;
					}

					// build plugin
					objPlugin = pluginClass.newInstance();
					if ((objPlugin instanceof IJexWebPlugin)) {
						plugin = (IJexWebPlugin) objPlugin;
						params = config.get(KEY_PLUGIN + "/" + id + "/parameters");
						 // init runs before the put, so a plugin whose init throws is never
						 // registered.
						 plugin.init(params);
						_pluginPool.put(id, new JexWebPluginInfo(id,
								strName, plugin));
					} else {
						setErrorMessage("id : " + id + " 가 plugin class 가 아닙니다.", strClass,
								_file.getAbsolutePath());
						return false;
					}
				}
			}
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			System.out.println("plugin 검증중 오류가 발생 하였습니다. :: " + _file.getAbsolutePath() );
			setErrorMessage("plugin 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath(),
					"\n" + StringUtil.toString(t));
			return false;
		}finally{
			if( input != null){
				try{
					input.close();
				}catch(Exception e){
				}
			}
		}
	}
	/**
	 * Scans every .class entry, loads it, and registers the classes that implement IJexWebPlugin
	 * and carry JexPluginForWeb, using the annotation's id and name and calling init with an empty
	 * map. One entry that fails to load or build aborts the whole file with false.
	 */
	private boolean loadAnnotationInfo(ZipFile zipFile) throws IOException{
		if( zipFile != null ){
			Enumeration<? extends ZipEntry> enu = zipFile.entries();
			ZipEntry entry = null;
			String strClass = null;
			Class<?> pluginClass = null;
			Annotation[] annotations = null;
			IJexWebPlugin plugin = null;
			// The pool is created before the scan, so a file without plugin classes yields size 0
			// instead of null.
			_pluginPool = new HashMap<String, JexWebPluginInfo>();
			while( enu != null && enu.hasMoreElements()){
				try {
					entry = enu.nextElement();
					if( entry == null || entry.isDirectory()){
						continue;
					}
					strClass = entry.getName();
					if( !strClass.endsWith(".class")){
						continue;
					}
					// Drops the six characters of ".class" and turns the path into a class name,
					// for example "a/b/P.class" becomes "a.b.P".
					strClass = strClass.substring(0, strClass.length() - 6).replace('/', '.');
					pluginClass = loadClass(strClass);
					if( pluginClass == null){
						return true;
					}
					if( !IJexWebPlugin.class.isAssignableFrom(pluginClass)){
						continue;
					}
					annotations = pluginClass.getAnnotations();
					// Only the first JexPluginForWeb annotation counts; a repeated id later in the
					// file replaces the earlier entry.
					for( Annotation annotation  : annotations){
						if( annotation instanceof JexPluginForWeb){
							JexPluginForWeb pluginAnnotation = (JexPluginForWeb)annotation;
							plugin = (IJexWebPlugin)pluginClass.newInstance();
							plugin.init(new HashMap<String, String>());
							_pluginPool.put(pluginAnnotation.id(),
									new JexWebPluginInfo(pluginAnnotation.id(), pluginAnnotation.name(), plugin));
							break;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("plugin 검증중 오류가 발생 하였습니다. :: " + _file.getAbsolutePath() );
					setErrorMessage("plugin 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath(),
							"\n" + StringUtil.toString(t));
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Zip 파일을 검색하여 찾는다.
	 * 
	 * @param findFile 검색할 파일 명
	 * @return 파일 못찾을 경우 null 을 리턴한다.
	 */
	private InputStream findZipFile(String findFile) throws ZipException,
			IOException {
		// This relies on _zipFile having been opened by initiation; without a file it throws, and
		// both callers swallow that.
		if (_file != null) {
			String strEntryName = null;

			/**
			 * 엔트리가 없으면 경로 구분자를 플랫폼에 맞게 변환하여 찾는다.
			 */
			if (_zipFile.getEntry(findFile) == null) {
				// When the entry is not found under '/', the name is retried with the platform
				// separator; on platforms that already use '/' this looks up the same name again.
				strEntryName = findFile.replace('/', java.io.File.separatorChar);
			} else {
				strEntryName = findFile;
			}

			ZipEntry entry = _zipFile.getEntry(strEntryName);
			if (entry != null) {
				if (LOG.isDebug()) {
					LOG.debug("["+ JexWebPluginLoader.class +"] ZipFile :: " + _file.getName());
					LOG.debug("["+ JexWebPluginLoader.class +"] FindFile FileName :: " + findFile);
				}
				return _zipFile.getInputStream(entry);
			}
		} else {
			throw new FileNotFoundException();
		}
		return null;
	}
	
	/**
	 * The plugin file is searched first and the parent second; errors from the file lookup are
	 * ignored and lead to the parent lookup.
	 */
	@Override
	public InputStream getResourceAsStream(String name) {
		InputStream input = null;
		try {
			input = this.findZipFile(name);
		} catch (Exception e) {
		}
		if (input == null) {
			return super.getResourceAsStream(name);
		}
		return input;
	}

	/**
	 * 클래스 파일을 읽어 데이터 가공 처리한다.
	 * 
	 * @param name 파일 명
	 * @return 파일 데이터, 없거나 실패 시 null
	 */
	protected byte[] getFileData(String name) {
		InputStream input = null;
		try {
			input = this.findZipFile(name);

			if (input != null) {
				return JexUtil.loadStream(input, -1);
			}
		} catch (Exception e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {

				}
			}
		}
		return null;
	}

	/**
	 * Lookup is child-first except for the prefixes java, org and sun. The test is a plain prefix
	 * match, so javax names and every org package always come from the parent even when the file
	 * contains them. The method is synchronized, so two threads cannot both pass the
	 * findLoadedClass check and then define the same class twice.
	 */
	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve)
			throws ClassNotFoundException {

		Class<?> c = null;
		/**
		 * 이미 로드가 되었으면 기존 클래스 반환 한다.
		 */
		c = findLoadedClass(name);
		if (c != null) {
			return c;
		}

		/**
		 * java, org, sun 으로 시작하는 클래스는 상위 로더에 맡긴다.
		 */
		if (!name.startsWith("java") && !name.startsWith("org")
				&& !name.startsWith("sun") && c == null) {
			/**
			 * 로컬 클래스 파일을 먼저 확인한다.
			 */
			c = findLocalClass(name);
			if (c != null) {
				if (resolve)
					resolveClass(c);
				return c;
			}
		}

		/*
		 * 상위 클래스로 부터 검색 하여 반환 한다.
		 */
		return super.loadClass(name, resolve);
	}

	
	/**
	 * plugin 파일에서 클래스를 찾아 정의한다.<br>
	 * 
	 * @param name 클래스 명
	 * @return 찾지 못한 경우 null
	 */
	protected Class<?> findLocalClass(String name) {
		Class<?> loadClass = null;
		// For example, "a.b.P" is looked up as the entry "a/b/P.class".
		String strClassName = name.replace('.', '/');
		if (!strClassName.endsWith(".class")) {
			strClassName = strClassName.concat(".class");
		}
		byte[] baClass = this.getFileData(strClassName);
		if (baClass != null) {
			// Local classes are always resolved here, whatever resolve flag the caller passed.
			loadClass = this.defineClass(name, baClass, 0, baClass.length);
			this.resolveClass(loadClass);
			return loadClass;
		}

		return null;
	}

	/**
	 * 에러메시지를 반환한다.
	 * 
	 * @return 에러 메시지
	 */
	public String getErrorMessage() {
		return _strErrorMessage;
	}
	/**
	 * 에러 메시지를 저장한다.
	 * 
	 * @param msg 쉼표로 이어 붙일 메시지들
	 */
	private void setErrorMessage(String... msg) {
		// Each call replaces the previous message and joins the parts with commas; for example
		// ("x", "p", "\ntrace") gives "x,p,\ntrace".
		this._strErrorMessage = null;
		if (msg != null) {
			StringBuilder sb = new StringBuilder(); // buffer
			for (String s : msg) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(s);
			}
			// message
			this._strErrorMessage = sb.toString();
		}
	}

}
