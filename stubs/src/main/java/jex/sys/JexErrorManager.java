// Stand-in for the core framework: error codes and the messages of jex.xml.
package jex.sys;

import javax.servlet.ServletException;

import jex.enums.JexLANG;
import jex.exception.IJexExceptionInfo;

public class JexErrorManager {

	private static final String KEY_MESSAGES = "messages";

	public static String getErrorMessage(String code, JexLANG lang, String[] userMsgs) {
		String strResult = (code == null) ? null : JexSystemConfig.get(KEY_MESSAGES, code);
		if(strResult == null) {
			return (userMsgs == null || userMsgs.length == 0) ? code : String.join(" ", userMsgs);
		}
		for(int i = 0; userMsgs != null && i < userMsgs.length; i++) {
			strResult = strResult.replace("{" + i + "}", String.valueOf(userMsgs[i]));
		}
		return strResult.replaceAll("\\s*\\{\\d+\\}", "");
	}

	public static String toSiteErrorCode(String code) {
		return code;
	}

	public static String getJexErrorCode(Throwable t) {
		Throwable org = getOriginalException(t);
		return (org instanceof IJexExceptionInfo) ? ((IJexExceptionInfo)org).getCode() : "JEXS0000000";
	}

	public static String getJexErrorMessage(Throwable t) {
		return getOriginalException(t).getMessage();
	}

	public static Throwable getOriginalException(Throwable t) {
		Throwable result = t;
		for(Throwable cause = t; cause != null; cause = next(cause)) {
			if(cause instanceof IJexExceptionInfo && ((IJexExceptionInfo)cause).getCode() != null) return cause;
			result = cause;
		}
		return result;
	}

	private static Throwable next(Throwable t) {
		Throwable cause = t.getCause();
		if(cause == null && t instanceof ServletException) cause = ((ServletException)t).getRootCause();
		return (cause == t) ? null : cause;
	}

	public static boolean checkTransactionRollback(Throwable t) {
		Throwable org = getOriginalException(t);
		return !(org instanceof IJexExceptionInfo) || ((IJexExceptionInfo)org).isErrorTranaction();
	}
}
