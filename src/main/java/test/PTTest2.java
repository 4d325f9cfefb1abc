/*
 * Loads web executors from configuration into a pool keyed by extension, running the same steps as
 * a standalone program. With no entries under pt/execute, it registers a web executor under act
 * and a JSON executor under jct. Otherwise, each configured entry names a class that is
 * instantiated, given a config map built from its attributes and parameters, initialised, and
 * stored under its key.
 */
package test;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;
import jex.web.sys.JexWebExecute;
import jex.web.sys.execute.JexWebExecuteForJSON;
import jex.web.sys.execute.JexWebExecuteForWeb;
import jex.web.sys.execute.JexWebExecuteManager;

public class PTTest2{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexWebExecuteManager.class);

	/**
	 * Execute class 구분 키 값
	 *
	 */
	public static final String KEY_EXECUTE = "pt/execute";
	/**
	 * 기본 Execute 등록 키 값
	 *
	 */
	public static final String KEY_DEFAULT = "act";

	public static void main(String[] args) {
		PTTest2 test = new PTTest2();
		test.loadExecute();
	}

	/**
	 * context root address
	 *
	 */
	private String			 		_strContextRoot		= null;

	/**
	 * 자바 객체 저장 영역.
	 *
	 */
	private Map<String,JexWebExecute> _pool				= new ConcurrentHashMap<String,JexWebExecute>();


	/**
	 * 설정에서 Execute 목록을 읽어 생성하고 등록합니다.
	 *
	 */
	private void loadExecute(){
		// Clearing the pool first means a reload replaces its contents instead of merging with
		// them.
		_pool.clear();
		List<String> list = JexSystemConfig.keys(KEY_EXECUTE);
		if(list == null || list.size() < 1){
			if(LOG.isInfo()){
				LOG.info(new StringBuilder("기본 설정을 사용 합니다. (")
				.append(KEY_DEFAULT).append(":").append(JexWebExecuteForWeb.class)
				.append(", json:jct:").append(JexWebExecuteForJSON.class)
				.append(")").toString());
			}
			//default 설정을 사용합니다.
			JexWebExecute execute = new JexWebExecuteForWeb();
			execute.init();
			_pool.put(KEY_DEFAULT, execute);
			execute = new JexWebExecuteForJSON();
			execute.init();
			_pool.put("jct", execute);

			return;
		}
		JexWebExecute execute = null;
		try{
			String strClass = null;
			//매핑정보 생성.
			Map<String,String> config = null;
			List<String> paramKeys = null;
			for(String ext : list){
				strClass = JexSystemConfig.get(KEY_EXECUTE,ext).trim();

				execute = (JexWebExecute)JexSystemClassManager.getClass(strClass).newInstance();

				// The attributes of pt/execute/<ext> form the base config, and an empty Hashtable
				// is used when there are none so parameters can still be added.
				config = JexSystemConfig.getAttributes(new StringBuilder(KEY_EXECUTE).append("/").append(ext).toString());
				//매핑 수동 설정에 의한 값이 있다면 setting 한다.
				if(config == null){
					config = new Hashtable<String, String>();
				}
				paramKeys = JexSystemConfig.keys(new StringBuilder(KEY_EXECUTE).append("/").append(ext).append("/parameters").toString());
				if(paramKeys != null){
					String strKey = null;
					String strValue = null;
					for(Iterator<String> keyIterator = paramKeys.iterator(); keyIterator.hasNext(); ){
						strKey = keyIterator.next();
						strValue = JexSystemConfig.get(new StringBuilder(KEY_EXECUTE).append("/").append(ext).append("/parameters").toString(), strKey);
						// Blank parameter values are skipped, and non-blank ones overwrite an
						// attribute of the same name.
						if(!StringUtil.isBlank(strValue)){
							config.put(strKey, strValue);
						}
					}
				}
				// setConfig runs before init so the executor has its settings while it
				// initialises.
				execute.setConfig(config);

				execute.init();
				//default 키에 대해서는 디폴트 설정
				if(ext.equalsIgnoreCase("default")){
					_pool.put(KEY_DEFAULT, execute);
					continue;
				}
				_pool.put(ext, execute);
			}

		}catch(Throwable t){
			if(LOG.isError()){
				LOG.error("Execute 생성중 오류가 발생 하였습니다.");
			}
			// Any failure, including a bad class name or a failed cast, is rethrown as a runtime
			// exception, and executors registered before it stay in the pool.
			throw JexExceptionManager.toJexRuntimeException(t);
		}
	}


}
