// Stand-in for the core framework: keeps the redeploy listeners (the hot-deploy watcher is not rebuilt).
package jex.sys;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JexDeployManager {

	private static List<IDepolyListener> _listeners = new CopyOnWriteArrayList<IDepolyListener>();

	public static void addDeployListener(IDepolyListener listener) {
		_listeners.add(listener);
	}
}
