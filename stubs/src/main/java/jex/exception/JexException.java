// Stand-in for the core framework: a checked exception with an error code and user messages.
package jex.exception;

import jex.sys.JexErrorManager;

public class JexException extends Exception implements IJexExceptionInfo {

	private static final long serialVersionUID = 1L;

	private String _strCode = null;
	private String[] _straUserMsg = null;
	private String _strMessage = null;
	private Object _objProcessData = null;

	public JexException(String code, String... msgs) {
		super(code);
		_strCode = code;
		_straUserMsg = msgs;
		_strMessage = JexErrorManager.getErrorMessage(code, null, msgs);
	}

	public void forceUserMessage() {
		_strMessage = String.join(" ", _straUserMsg);
	}

	public String getCode() {
		return _strCode;
	}

	@Override
	public String getMessage() {
		return _strMessage;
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
