// Stand-in for the core framework: a service's daily hours (HHmm to HHmm).
package jex.sys.info.service;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class JexServiceTimeInfo {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HHmm");

	private LocalTime _start = null;
	private LocalTime _end = null;
	private String _strMessage = null;

	JexServiceTimeInfo(String start, String end, String message) {
		_start = LocalTime.parse(start.trim(), FORMAT);
		_end = LocalTime.parse(end.trim(), FORMAT);
		_strMessage = message;
	}

	public boolean isValidServiceTime() {
		LocalTime now = LocalTime.now();
		return !now.isBefore(_start) && now.isBefore(_end);
	}

	public String getTimeErrorMessage() {
		return _strMessage;
	}
}
