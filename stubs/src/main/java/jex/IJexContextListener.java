// Stand-in for the core framework: told when the application starts and stops.
package jex;

public interface IJexContextListener {
	void contextInitialized();
	void contextDestroyed();
}
