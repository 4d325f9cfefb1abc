/*
 * Adds access to the transaction's process data to exception info.
 */
package jex.web.exception;

import jex.exception.IJexExceptionInfo;

public interface IJexWebExceptionInfo extends IJexExceptionInfo {

	public Object getProcessData();
}
