/*
 * General servlet exception with the same code, message and process-data handling as the business
 * variant, but it reports itself as not a business exception and keeps default stack printing with
 * no sub-exceptions. Codes are converted to site codes when set, and messages are resolved from
 * the code and user arguments unless data attributes supply them.
 */
package jex.web.exception;

import javax.servlet.ServletException;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.exception.IJexExceptionInfo;
import jex.sys.JexErrorManager;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexWebException extends ServletException implements IJexWebExceptionInfo {
	private static final long serialVersionUID = 1L;
	private String _strCode = null;
	private String _strMessage = null;
	private String[] _straUserMsg = null;
	private Object _objProcessData = null;

	/**
	 * 根据Throwable构造异常
	 * @param e
	 */
	public JexWebException(Throwable e) {
		super(e);
		// Only a cause implementing IJexExceptionInfo supplies code and message; for any other
		// cause both stay null.
		if (e instanceof IJexExceptionInfo) {
			IJexExceptionInfo je = (IJexExceptionInfo) e;
			setCode(je.getCode());
			setMessage(je.getMessage());
		} 
	}

	/**
	 * 构造函数
	 * @param code
	 */
	public JexWebException(String code, String... msg) {
		// The raw code is passed to ServletException, while getMessage returns the resolved
		// message set below.
		super(code);
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}

	public JexWebException(String code, Throwable t) {
		super(t);
		setCode(code);
		processMessage();
	}

	public JexWebException(String code, Throwable t, String... msg) {
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}
	
	public JexWebException(JexData data) {
		super((data.getAttribute("ERROR_THROWABLE_") instanceof Throwable ) 
				? (Throwable) data.getAttribute("ERROR_THROWABLE_") : null);
		// An explicit _ERROR_CODE_ attribute is preferred; otherwise the code comes from
		// JexDomainUtil.
		setCode(data.getAttribute("_ERROR_CODE_") != null
				? (String) data.getAttribute("_ERROR_CODE_") : JexDomainUtil.getErrorCode(data));
		setMessage(data.getAttribute("_ERROR_MESSAGE_") != null
				? (String) data.getAttribute("_ERROR_MESSAGE_") 
						: JexDomainUtil.getErrorMessage(data));
		// Resolves from the code only when neither the attribute nor the domain lookup gives a
		// non-blank message.
		if (StringUtil.isBlank(getMessage())) {
			processMessage();			
		}
	}

	public JexWebException(JexDataList data) {
		super((data.getAttribute("ERROR_THROWABLE_") instanceof Throwable ) 
				? (Throwable) data.getAttribute("ERROR_THROWABLE_") : null);
		setCode(data.getAttribute("_ERROR_CODE_") != null
				? (String) data.getAttribute("_ERROR_CODE_") : JexDomainUtil.getErrorCode(data));
		setMessage(data.getAttribute("_ERROR_MESSAGE_") != null
				? (String) data.getAttribute("_ERROR_MESSAGE_") 
						: JexDomainUtil.getErrorMessage(data));
		if (StringUtil.isBlank(getMessage())) {
			processMessage();			
		}
	}

	/**
	 * Must follow setCode and setUserMessage, since the lookup reads both.
	 */
	protected void processMessage() {
		setMessage(JexErrorManager.getErrorMessage(getCode(), null, getUserMessage()));
	}
	/**
	 * 设置异常的错误代码
	 * @param code
	 */
	protected void setCode(String code) {
		_strCode = JexErrorManager.toSiteErrorCode(code);
	}
	protected void setMessage(String msg) {
		_strMessage = msg;
	}
	protected void setUserMessage(String... msg){
		_straUserMsg = msg;
	}
	
	public String[] getUserMessage(){
		return _straUserMsg;
	}
	
	
	public String getCode() {
		return _strCode;
	}

	@Override
	public String getMessage() {
		return _strMessage;
	}

	@Override
	public String getLocalizedMessage() {
		// With no message only the code is returned; otherwise code E1 and message Failed give "E1
		// Failed".
		if (getMessage() == null) {
			return getCode();
		}
		return new StringBuilder(String.valueOf(getCode())).append(" ").append(getMessage()).toString();
	}

	@Override
	public boolean isBIZException() {
		return false;
	}

	@Override
	public boolean isErrorTranaction() {
		return true;
	}

	/**
	 * 设置本次事务所操作的数据
	 */
	@Override
	public void setProcessData(Object json) {
		_objProcessData = json;
	}
	@Override
	public Object getProcessData() {
		return _objProcessData;
	}
}
