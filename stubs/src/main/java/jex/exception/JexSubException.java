// Stand-in for the core framework: one detail error of a business exception.
package jex.exception;

public class JexSubException extends Exception {

	private static final long serialVersionUID = 1L;

	private String _strCode = null;

	public JexSubException(String code, String message) {
		super(message);
		_strCode = code;
	}

	public String getCode() {
		return _strCode;
	}
}
