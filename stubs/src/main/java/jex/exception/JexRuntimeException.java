// Stand-in for the core framework: an unchecked exception with an error code.
package jex.exception;

import jex.sys.JexErrorManager;

public class JexRuntimeException extends RuntimeException implements IJexExceptionInfo {

	private static final long serialVersionUID = 1L;

	private String _strCode = null;
	private Object _objProcessData = null;

	public JexRuntimeException(Throwable t) {
		super(t);
	}

	public JexRuntimeException(String code, String[] msgs) {
		super(JexErrorManager.getErrorMessage(code, null, msgs));
		_strCode = code;
	}

	public String getCode() {
		return _strCode;
	}

	public boolean isBIZException() {
		return false;
	}

	public boolean isErrorTranaction() {
		return true;
	}

	public void setProcessData(Object data) {
		_objProcessData = data;
	}
}
