/*
 * Business-level servlet exception carrying a site-converted error code, a resolved message,
 * optional user message arguments, process data and a list of sub-exceptions. Constructors set the
 * code first, then the arguments, and then resolve the message through JexErrorManager, so the
 * lookup sees both. Outside debug mode, stack printing is cut down to a one-line summary, or to
 * nothing when business messages are not to be shown.
 */
package jex.web.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.exception.IJexExceptionInfo;
import jex.exception.JexSubException;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexWebBIZException extends ServletException implements IJexWebExceptionInfo {
	private static final long serialVersionUID = 1L;

	private String _strCode = null;
	private String _strMessage = null;
	/**
	 * Arguments for the message lookup; stays null unless a constructor with a varargs message
	 * sets it.
	 */
	private String[] _straUserMsg = null;
	private Object _objProcessData = null;
	/**
	 * Created on the first add, so it stays null until a sub-exception is added.
	 */
	private List<JexSubException> _listSubException = null;
	
	/**
	 * 根据Throwable构造异常
	 * @param e
	 */
	public JexWebBIZException(Throwable e) {
		super(e);
		// Any other throwable leaves code and message null, so getLocalizedMessage then returns
		// null.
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
	public JexWebBIZException(String code, String... msg) {
		// The code becomes the ServletException message, but getMessage is overridden to return
		// the resolved message instead.
		super(code);
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}

	public JexWebBIZException(String code, Throwable t) {
		super(t);
		setCode(code);
		processMessage();
	}

	public JexWebBIZException(String code, Throwable t, String... msg) {
		super(t);
		setCode(code);
		setUserMessage(msg);
		processMessage();
	}
	
	public JexWebBIZException(JexData data) {
		// The cause comes from the ERROR_THROWABLE_ attribute only when it holds a Throwable; any
		// other value gives no cause.
		super((data.getAttribute("ERROR_THROWABLE_") instanceof Throwable ) 
				? (Throwable) data.getAttribute("ERROR_THROWABLE_") : null);
		// An explicit _ERROR_CODE_ attribute is used before the domain lookup; it must be a String
		// or the cast fails.
		setCode(data.getAttribute("_ERROR_CODE_") != null
				? (String) data.getAttribute("_ERROR_CODE_") : JexDomainUtil.getErrorCode(data));
		setMessage(data.getAttribute("_ERROR_MESSAGE_") != null
				? (String) data.getAttribute("_ERROR_MESSAGE_") 
						: JexDomainUtil.getErrorMessage(data));
		// Falls back to the message JexErrorManager gives for the code only when neither source
		// supplied a non-blank message; no user arguments are set on this path.
		if (StringUtil.isBlank(getMessage())) {
			processMessage();			
		}
	}

	public JexWebBIZException(JexDataList data) {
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
	 * Reads the code and user arguments, so it must run after setCode and setUserMessage.
	 */
	protected void processMessage() {
		setMessage(JexErrorManager.getErrorMessage(getCode(), null, getUserMessage()));
	}
	protected void setMessage(String msg) {
		_strMessage = msg;
	}

	/**
	 * 设置异常的错误代码
	 * @param code
	 */
	protected void setCode(String code) {
		// The stored code is the converted site code, so getCode may differ from the value passed
		// in.
		_strCode = JexErrorManager.toSiteErrorCode(code);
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
		if (getMessage() == null) {
			return getCode();
		}
		// For code E1 and message Failed this gives "E1 Failed"; a null code prints as "null".
		return new StringBuilder(String.valueOf(getCode())).append(" ").append(getMessage()).toString();
	}

	@Override
	public boolean isBIZException() {
		return true;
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

	@Override
	public void printStackTrace() {
		printStackTrace(System.err);
	}
	
	@Override
    public void printStackTrace(PrintStream s) {
		// Debug mode prints the full trace; otherwise a single summary line is printed only when
		// business messages may be shown.
		if (JexSystem.isDebugMode()) {
			super.printStackTrace(s);
		} else {
			if (JexSystem.isViewBizErrorMsg()) {
				StringBuilder sb = new StringBuilder();
				sb.append("Business Error [").append(JexErrorManager.getJexErrorCode(this)).append("][").append(JexErrorManager.getJexErrorMessage(this)) .append("]");
				s.println(sb.toString());
			}
		}
    }
	
	public void addSubExcepion(JexSubException e) {
		if (e == null) {
			return;
		}
		if (_listSubException == null) {
			_listSubException = new LinkedList<JexSubException>();
		}
		_listSubException.add(e);
	}
	
	public void removeSubException(JexSubException e) {
		if (_listSubException == null) {
			return;
		}
		_listSubException.remove(e);
	}
	
	public void removeSubException(int n) {
		// Indexes outside the list are ignored instead of throwing.
		if (_listSubException == null || n < 0 || _listSubException.size() <= n) {
			return;
		}
		_listSubException.remove(n);
	}
	
	@Override
    public void printStackTrace(PrintWriter s) {
		if (JexSystem.isDebugMode()) {
			super.printStackTrace(s);
		} else {
			if (JexSystem.isViewBizErrorMsg()) {
				// Unlike the PrintStream form, this summary also holds the call site and any
				// sub-exceptions.
				s.println(toStringStackTrace());
			}
		}
    }
	
	protected String toStringStackTrace() {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] elements = super.getStackTrace();
		StackTraceElement ele = null;
		if (elements != null && elements.length > 0) {
			// 取第一个不属于JexExceptionManager的调用位置
			for (StackTraceElement element : elements) {
				// Takes the first frame whose class name does not contain JexExceptionManager; if
				// every frame matches, the first frame is used.
				if (element.getClassName().indexOf("JexExceptionManager") == -1) {
					ele = element;
					break;		
				}
			}
			if (ele == null) {
				ele = elements[0];
			}
		}
		sb.append("Business Error [");
		if (ele != null) {
			sb.append(ele.toString()).append("][");
		} else {
			// With no stack frames the location slot is left empty, giving "Business Error
			// [][code][message]".
			sb.append("][");
		}
		sb.append(JexErrorManager.getJexErrorCode(this)).append("][").append(JexErrorManager.getJexErrorMessage(this)) .append("]");
		
		if (_listSubException != null) {
			for (JexSubException e : _listSubException) {
				sb.append("\t Sub[").append(e.getCode()).append("][").append(e.getMessage()).append("]");
			}
		}
		return sb.toString();
	}
}
