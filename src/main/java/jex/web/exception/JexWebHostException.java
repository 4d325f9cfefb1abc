package jex.web.exception;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * Business exception whose only difference from its parent is that isErrorTranaction returns
 * false. Codes, messages and trace printing are all inherited.
 */
public class JexWebHostException extends JexWebBIZException {

	private static final long serialVersionUID = 58475804867576985L;

	/**
	 * @param e
	 */
	public JexWebHostException(Throwable e) {
		super(e);
	}

	/**
	 * @param code
	 * @param msg
	 */
	public JexWebHostException(String code, String... msg) {
		super(code, msg);
	}

	/**
	 * @param code
	 * @param t
	 */
	public JexWebHostException(String code, Throwable t) {
		super(code, t);
	}

	/**
	 * @param code
	 * @param t
	 * @param msg
	 */
	public JexWebHostException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}

	/**
	 * @param data
	 */
	public JexWebHostException(JexData data) {
		super(data);
	}

	/**
	 * @param data
	 */
	public JexWebHostException(JexDataList data) {
		super(data);
	}

	/* 
	 * @see jex.web.exception.JexWebBIZException#isErrorTranaction()
	 */
	@Override
	public boolean isErrorTranaction() {
		// Overrides the parent's true, so this exception is not reported as an error transaction.
		return false;
	}
}
