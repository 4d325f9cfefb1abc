// Stand-in for the core framework: what an exception with an error code tells.
package jex.exception;

public interface IJexExceptionInfo {
	String getCode();
	String getMessage();
	boolean isBIZException();
	boolean isErrorTranaction();
	void setProcessData(Object data);
}
