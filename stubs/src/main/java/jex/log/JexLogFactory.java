// Stand-in for the core framework: hands out loggers.
package jex.log;

public class JexLogFactory {

	public static JexLogger getLogger(Class<?> clazz) {
		return new JexLogger(clazz.getName());
	}

	public static JexLogger getLogger(String name, Class<?> clazz) {
		return new JexLogger(name + "." + clazz.getName());
	}
}
