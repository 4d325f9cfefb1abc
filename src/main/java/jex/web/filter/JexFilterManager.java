/*
 * Builds named filter chains from configuration once, when the class is initialised, and records
 * which package prefixes map to which chain id. getFilterChain normalises a class name to dotted
 * form and returns the chain whose mapping is the longest matching prefix. It falls back to the
 * chain with id "default". Any failure while loading ends the JVM.
 */
package jex.web.filter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class JexFilterManager {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexFilterManager.class);

	private static final String KEY_JEX_FILTERS = "pt/filters";
	private static final String KEY_JEX_CHAINS = "pt/filter-chains";
	private static final String KEY_JEX_MAPPING = "mapping";
	private static final String KEY_JEX_FILTER = "filter";
	private static final String KEY_JEX_DEFAULT = "default";
	
	/**
	 * Created eagerly, so configuration must be readable when this class is first used.
	 */
	private static JexFilterManager _instance = new JexFilterManager();
	
	/**
	 * Chain id to the first node of that chain.
	 */
	private Map<String,JexFilterChain> _mapChins = new ConcurrentHashMap<String,JexFilterChain>();
	/**
	 * Normalised mapping prefix to chain id; if two chains list the same prefix, the later one
	 * wins.
	 */
	private Map<String,String> _mapMappings = new ConcurrentHashMap<String,String>();
	
	private JexFilterManager() {
		loadChains();
	}

	private void loadChains() {
		List<String> chains = JexSystemConfig.keys(KEY_JEX_CHAINS);
		if (chains == null || chains.size() < 1)
			return;
		Iterator<String> ite = chains.iterator();
		try {
			JexFilterChain chain = null;
			String strId = null;
			while (ite.hasNext()) {
				strId = ite.next();
				if (StringUtil.isBlank(strId))
					continue;
				strId = strId.trim();
				// createChains returns the last node, so walk back through the parents to store
				// the first node.
				chain = getRootChain(createChains(null,strId));
				_mapChins.put(strId, chain);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			LOG.error("JexFilter load error chain",t);
			// A bad class name or a filter init error stops the whole process.
			System.exit(-1);
		}
		if(LOG.isInfo()) LOG.info(new StringBuilder("JexFilterManager load filters :: ").append(_mapChins).toString());
	}
	private JexFilterChain getRootChain(JexFilterChain chain){
		return (chain.getParentChain() == null)?chain:getRootChain(chain.getParentChain());
	}
	
	/**
	 * Reads extends, filter, mapping and depends under pt/filter-chains/<id>. Every value except
	 * mapping is a comma-separated list of ids. Returns the last node of the built chain, so that
	 * a chain extending or depending on it is appended after all of its filters.
	 */
	private JexFilterChain createChains(JexFilterChain parentchain,String id) throws Exception {
		// Extended chains are built before this chain's own filters, in the order listed. For
		// example, chain a that extends b, where b has filter y and a has filter x, runs y then x.
		String strTmp = JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(),"extends");
		JexFilterChain	result = parentchain;
		if(!StringUtil.isBlank(strTmp)){
			JexFilterChain extendChain = parentchain;
			String[] straExtends=strTmp.split(",");
			for(String strExtends:straExtends){
				extendChain=createChains(extendChain,strExtends.trim());
			}
			result = extendChain;
		}
		strTmp =JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(),KEY_JEX_FILTER);
		if(!StringUtil.isBlank(strTmp)){
			String[] straFilters=strTmp.split(",");
			for(String filter:straFilters){
				result = new JexFilterChain(result,createFilter(filter.trim()));
			}
		}else{
			// A chain without filters gets one node with a null filter, which runs the service
			// when reached.
			result = new JexFilterChain(result,null);
		}
		strTmp =JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(), KEY_JEX_MAPPING);
		if(!StringUtil.isBlank(strTmp)){
			String url = null;
			String[] straURLs = strTmp.split(",");
			int nLength =0;
	        for(String str:straURLs){
	        	url=str;
	        	if(StringUtil.isBlank(url)) continue;
	            // Example: "/com/example/" becomes ".com.example.", then "com.example" after one
	            // leading and one trailing dot are removed.
	            url = url.replace('/', '.').replace('\\', '.');
	            if (url.charAt(0) == '.') {
	                url = url.substring(1);
	            }
	            nLength = url.length();
	            if (url.charAt(nLength - 1) == '.') {
	                url = url.substring(0, nLength - 1);
	            }
	            _mapMappings.put(url.trim(), id);
	        }
		}
		strTmp = JexSystemConfig.get(new StringBuilder(KEY_JEX_CHAINS).append('/').append(id).toString(),"depends");
		if(!StringUtil.isBlank(strTmp)){
			String[] straExtends=strTmp.split(",");
			for(String strExtends:straExtends){
				result=createChains(result,strExtends.trim());
			}
		}
		return result;
	}

	private IJexFilter createFilter(String id) throws Exception {
		String strClassName = JexSystemConfig.get(KEY_JEX_FILTERS, id);
		// The filter class needs a public no-argument constructor; its attributes come from
		// pt/filters/<id>.
		IJexFilter result = (IJexFilter)JexSystemClassManager.getClass(strClassName).newInstance();
		result.init(JexSystemConfig.getAttributes(new StringBuilder(KEY_JEX_FILTERS).append('/').append(id).toString()));
		return result;
	}
	/**
	 * get filter manager instance
	 * */
	public static JexFilterManager getInstance(){
		return _instance;
	}
	/**
	 * 获得fullclassname对应的过滤器链，取最长匹配的mapping前缀，规则如下：
	 * exampe:
	 * URL			: com.example.core.action.pipe.createAction
	 * InstMappingdURL	: com.example.core.action.pipe 
	 * OutstMappingdURL	: com.example 
	 * */
	public static JexFilterChain getFilterChain(String pkg){
		// A blank name uses the default chain.
		if(StringUtil.isBlank(pkg)) return getDefaultFilterChain();
		Iterator<String> ite = getInstance()._mapMappings.keySet().iterator();
		if (ite == null)
			return null;
		String strPkg = pkg;
		String strId = null;
		String strResult = null;
		int nLength=0;

		// Same normalisation as the mappings, so slashes in the name still match dotted prefixes.
		strPkg = strPkg.replace('/', '.').replace('\\', '.');
		if (strPkg.charAt(0) == '.') {
			strPkg = strPkg.substring(1);
		}
		nLength = strPkg.length();
		if (strPkg.charAt(nLength - 1) == '.') {
			strPkg = strPkg.substring(0, nLength - 1);
		}
		
		nLength=0;
		while (ite.hasNext()) {
			strId = ite.next();
			// Longest prefix wins: with the mappings "com.example" and "com.example.core", the
			// name "com.example.core.A" picks the second, because 16 is greater than 11.
			if (strPkg.startsWith(strId)) {
				if (strId.length() > nLength) {
					nLength = strId.length();
					strResult = strId;
				}
			}
		}
		// check result and return result
		JexFilterChain result = (strResult == null)?getDefaultFilterChain():getInstance()._mapChins.get(getInstance()._mapMappings.get(strResult));
		return ((result != null) ?result:getDefaultFilterChain());
	}
	public static JexFilterChain getIDOFilterChain(String target){
		return null;
	}
	public static JexFilterChain getIMOFilterChain(String target){
		return null;
	}
	/**
	 * get default filter chain
	 * */
	public static JexFilterChain getDefaultFilterChain(){
		// Returns null when no chain has the id "default".
		return getInstance()._mapChins.get(KEY_JEX_DEFAULT);
	}
	
}
