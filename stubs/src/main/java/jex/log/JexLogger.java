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
		log(Level.FINE, msg, null);
	}

	public boolean isInfo() {
		return _logger.isLoggable(Level.INFO);
	}

	public void info(Object msg) {
		log(Level.INFO, msg, null);
	}

	public boolean isWarn() {
		return _logger.isLoggable(Level.WARNING);
	}

	public void warn(Object msg) {
		log(Level.WARNING, msg, null);
	}

	public boolean isError() {
		return _logger.isLoggable(Level.SEVERE);
	}

	public void error(Object msg) {
		if(msg instanceof Throwable) error(((Throwable)msg).toString(), (Throwable)msg);
		else log(Level.SEVERE, msg, null);
	}

	public void error(Object msg, Throwable t) {
		log(Level.SEVERE, msg, t);
	}

	public void fatal(Object msg, Throwable t) {
		error(msg, t);
	}

	private void log(Level level, Object msg, Throwable t) {
		_logger.logp(level, _logger.getName(), null, String.valueOf(msg), t);
	}
}
