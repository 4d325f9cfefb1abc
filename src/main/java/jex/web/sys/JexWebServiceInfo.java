/*
 * Holds one web service's settings read from its configuration: the action id and domain, the
 * filter chain for its path, and result viewers grouped by device. The constructor reads the
 * config once, building two maps from device to result type to viewer: one for JSON output and one
 * for regular actions. getViewerInfo then picks a viewer. For regular actions it takes the user's
 * device from the request, the session or a cookie, and it falls back to the default device and
 * the default result type when an entry is missing.
 */
package jex.web.sys;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import jex.exception.JexRuntimeException;
import jex.sys.JexSystemClassManager;
import jex.sys.info.service.JexServiceInfo;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTSystem;
import jex.web.filter.JexFilterChain;
import jex.web.filter.JexFilterManager;

public
class JexWebServiceInfo 
    extends JexServiceInfo
{	
	public static final String KEY_DEFAULT_VIEWER = "default";
	public static final String KEY_USER_DEVICE = "_USER_DEVICE_";
	
	private String                       _strActionId = null;
	private String                _strActionDomain = null;
	private JexFilterChain       _chin = null;
	
	/**
	 * Maps device name to result type to viewer for regular responses; null when the config has no
	 * such entries.
	 */
	private Map <String, Map <String, String>> 
			   _mapActionViewerInfo = null;
	private Map <String, Map <String, String>> 
			   _mapJsonViewerInfo = null;
	
	public
	JexWebServiceInfo(JexConfig config)
	{
		super(null, config);
		
		String strAction         = null;
		String strActionDomain   = null;
		String strPath           = null;
		
		Map <String, Map <String, String>> mapActionViewer = null;
		Map <String, Map <String, String>> mapJsonViewer = null;
		
		// Without a config every field stays null, which is how JexWebPluginInfo builds its
		// instances.
		if(config != null)
		{
			// The trimmed path, empty when unset, selects the filter chain, while the package
			// keeps the untrimmed value.
			strPath = StringUtil.null2void(config.get("jex", "path")).trim();
			
			strAction        = config.get("jex", "act_id");
			strActionDomain  = config.get("jex", "act_domain");
			super._strPackage= config.get("jex", "path"   );
			
			mapJsonViewer = this.loadResultData(mapJsonViewer, config, "result_type/jct");
			
			// Entries under result_type/act and then under result_type go into the same map, so a
			// key in the second section replaces the same device and result type from the first.
			mapActionViewer = this.loadResultData(mapActionViewer, config, "result_type/act");
			
			mapActionViewer = this.loadResultData(mapActionViewer, config, "result_type");
			
			_chin = JexFilterManager.getFilterChain(strPath);
			
			this._strActionId = strAction;
			this._strActionDomain = strActionDomain;
			this._mapActionViewerInfo = mapActionViewer;
			this._mapJsonViewerInfo = mapJsonViewer;
		}
	}
	
	private
	Map <String, Map <String, String>> loadResultData(Map <String, Map <String, String>> map,
			                                          JexConfig config, 
			                                          String path)
	{
		List<String> list = config.keys("jex/" + path);
		
		// Returns the given map unchanged, possibly null, when the section has no keys; otherwise
		// it creates the map if needed and adds every entry whose key and value are both
		// non-blank.
		if(list == null || list.size() <= 0)
			return map;
		
		Iterator<String> ite = list.iterator();
		
		if(map == null)
			map = new HashMap <String, Map <String, String>>();
		
		Map <String, String> mapDevice = null;
		
		String strKey = null;
		String strValue = null;
		String strDevice = null;
		
		while(ite.hasNext())
		{
			strKey = ite.next();
			
			if(StringUtil.isBlank(strKey))
				continue;
			
			strValue = config.get("jex/" + path, strKey);
			
			if(StringUtil.isBlank(strValue))
				continue;
			
			// drop the 3-character key prefix; an optional device name precedes the first '_'
			strKey = strKey.substring(3).trim();
			
			// For example, key xx_pc_OK gives device pc and result type OK, while xx_OK gives
			// result type OK under the default device; the value is stored trimmed, and a later
			// duplicate replaces an earlier one.
			if(strKey.indexOf("_") != -1)
			{
				strDevice = strKey.substring(0, strKey.indexOf("_"));
				strKey = strKey.substring(strKey.indexOf("_") + 1);
			}
			else
			{
				strDevice = KEY_DEFAULT_VIEWER;
			}
			
			mapDevice = map.get(strDevice);
			
			if(mapDevice == null)
			{
				mapDevice = new HashMap <String, String>();
				map.put(strDevice, mapDevice);
			}
			
			mapDevice.put(strKey, strValue.trim());
		}
		
		return map;
	}
	
	protected
	JexConfig getExeInfoConfig()
	{
		// Looks up this service's extension config by its id.
		return JexPTSystem.getJexWebServiceExtConfig(this.getId());
	}
	
	public
	JexFilterChain getJexFilterChain()
	{
		return this._chin;
	}
	
	public
	String getActionId()
	{
		return this._strActionId;
	}
	
	public
	String getActionDomain()
	{
		return this._strActionDomain;
	}
	
	public
	Class<?>    getInputDomainClass()
	{
		try
		{
			return JexSystemClassManager.getClass(this.getActionDomain());
		}
		catch(Throwable t)
		{
			// Any failure to resolve the action domain class is rethrown unchecked.
			throw new JexRuntimeException(t);
		}
	}
	
	public
	String getViewerInfo(String deviceType, String resultType, boolean json)
	{
		if(json)
			return this.getViewerInfo(this._mapJsonViewerInfo, deviceType, resultType, json);
		else
			return this.getViewerInfo(this._mapActionViewerInfo, deviceType, resultType, json);
	}
	
	private
	String getViewerInfo(Map <String, Map <String, String>> map, 
			             String deviceType, 
			             String resultType, 
			             boolean json)
	{
		if(map == null)
			return null;
		
		String strResult = null;
		
		// Lookup order for device d and result type r: d's entry for r, then d's default entry,
		// then the default device's entry for r, then its default entry. A null or unknown device
		// goes straight to the default device.
		Map <String, String> mapDeviceInfo = (deviceType != null) ? map.get(deviceType) : null;
		
		if(mapDeviceInfo == null)
		{
			mapDeviceInfo = map.get(KEY_DEFAULT_VIEWER);
			
			strResult = this.getViewInfo(mapDeviceInfo, resultType);
		}
		else
		{
			strResult = this.getViewInfo(mapDeviceInfo, resultType);
			
			if(StringUtil.isNull(strResult))
			{
				mapDeviceInfo = map.get(KEY_DEFAULT_VIEWER);
				strResult = this.getViewInfo(mapDeviceInfo, resultType);
			}
		}
		
		return strResult;
	}
	
	private
	String getViewInfo(Map <String, String> map, String key)
	{
		if(map == null)
			return null;
		
		String strResult = map.get(key);
		
		// A blank entry falls back to the map's default key, which may itself be null.
		if(StringUtil.isBlank(strResult))
			return map.get(KEY_DEFAULT_VIEWER);
		else
			return strResult;		
	}
	
	public
	String getViewerInfo(JexPTCommonUtil util, boolean json)
	{
		// Only regular responses that have device-specific viewers look up the user's device; JSON
		// output always uses the default device.
		if(!json && _mapActionViewerInfo != null && _mapActionViewerInfo.size() > 0 && 
		   util.getHttpServletRequest() != null)
		{
			String strUserDevice = (String)util.getHttpServletRequest().getAttribute( KEY_USER_DEVICE );
			
			// The device comes from a request attribute first, then from a string in an existing
			// session, then from the cookie. A cookie value is copied into the session so later
			// requests find it there, and no session is created.
			if( strUserDevice == null )
			{
				HttpSession session = util.getHttpServletRequest().getSession( false );
				if( session != null && session.getAttribute( KEY_USER_DEVICE ) instanceof String )
				{
					strUserDevice = (String)session.getAttribute( KEY_USER_DEVICE );
				}
				else
				{
					Cookie[] cookies = util.getHttpServletRequest().getCookies();
					if( cookies != null )
					{
						for( Cookie cookie : cookies )
						{
							if( cookie == null )
								continue;
							
							if( KEY_USER_DEVICE.equals( cookie.getName() ) )
							{
								strUserDevice = cookie.getValue();
								
								if( session != null )
									session.setAttribute(KEY_USER_DEVICE, cookie.getValue() );
								
								break;
							}
						}
					}
				}	
			}

			return this.getViewerInfo(strUserDevice, util.getResultType(), json);
		}
		else
		{	
			return this.getViewerInfo(null, util.getResultType(), json);
		}
	}
}
