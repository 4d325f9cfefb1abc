// Stand-in for the core framework: builds the framework's exceptions.
package jex.sys.excepiton;

import jex.exception.JexException;
import jex.exception.JexRuntimeException;

public class JexExceptionManager {

	public static JexRuntimeException toJexRuntimeException(String code, String[] msgs) {
		return new JexRuntimeException(code, msgs);
	}

	public static JexRuntimeException toJexRuntimeException(String code, Throwable t, String[] msgs) {
		JexRuntimeException result = new JexRuntimeException(code, msgs);
		result.initCause(t);
		return result;
	}

	public static JexRuntimeException toJexRuntimeException(Throwable t) {
		return (t instanceof JexRuntimeException) ? (JexRuntimeException)t : new JexRuntimeException(t);
	}

	public static JexException toJexException(String code, String... msgs) {
		return new JexException(code, msgs);
	}
}
