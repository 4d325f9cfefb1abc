// Stand-in for the core framework: loads classes through the thread's context class loader.
package jex.sys;

public class JexSystemClassManager {

	public static Class<?> getClass(String name) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(name.trim(), true, (loader == null) ? JexSystemClassManager.class.getClassLoader() : loader);
	}
}
