// Stand-in for the core framework: a logger over java.util.logging.
package jex.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JexLogger {

	private Logger _logger = null;

	JexLogger(String name) {
		_logger = Logger.getLogger(name);
	}

	public boolean isDebug() {
		return _logger.isLoggable(Level.FINE);
	}

	public void debug(Object msg) {
		_logger.log(Level.FINE, String.valueOf(msg));
	}

	public boolean isInfo() {
		return _logger.isLoggable(Level.INFO);
	}

	public void info(Object msg) {
		_logger.log(Level.INFO, String.valueOf(msg));
	}

	public boolean isWarn() {
		return _logger.isLoggable(Level.WARNING);
	}

	public void warn(Object msg) {
		_logger.log(Level.WARNING, String.valueOf(msg));
	}

	public boolean isError() {
		return _logger.isLoggable(Level.SEVERE);
	}

	public void error(Object msg) {
		if(msg instanceof Throwable) error(((Throwable)msg).toString(), (Throwable)msg);
		else _logger.log(Level.SEVERE, String.valueOf(msg));
	}

	public void error(Object msg, Throwable t) {
		_logger.log(Level.SEVERE, String.valueOf(msg), t);
	}

	public void fatal(Object msg, Throwable t) {
		error(msg, t);
	}
}
