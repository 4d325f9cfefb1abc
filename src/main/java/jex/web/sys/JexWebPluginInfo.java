/*
 * Service info for a plugin, built with a null config so the action, viewer and filter fields stay
 * null; it carries an id, a name and the plugin that execute calls.
 */
package jex.web.sys;

import jex.exception.JexException;
import jex.web.sys.plugin.IJexWebPlugin;

public
class JexWebPluginInfo extends JexWebServiceInfo
{
	private IJexWebPlugin _plugin = null;
	
	public
	JexWebPluginInfo(String id, String name, IJexWebPlugin plugin)
		throws JexException
	{
		super(null);
		
		this._plugin = plugin;
	
		super._strId = id;
		super._strName = name;
	}
	
	public
	IJexWebPlugin getJexWebPlugin()
	{
		return this._plugin;
	}
}
