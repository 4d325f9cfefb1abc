// Stand-in for the core framework: the servlet context listener that passes start and stop on.
package jex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class JexContextManager implements ServletContextListener {

	private static List<IJexContextListener> _listeners = new CopyOnWriteArrayList<IJexContextListener>();

	public static void addJexContextListener(IJexContextListener listener) {
		_listeners.add(listener);
	}

	public void contextInitialized(ServletContextEvent event) {
		for(IJexContextListener listener : _listeners) {
			listener.contextInitialized();
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		for(IJexContextListener listener : _listeners) {
			listener.contextDestroyed();
		}
	}
}
