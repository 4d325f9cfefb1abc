/*
 * Extends the data formatter contract with a hook that receives the current request and response.
 */
package jex.web.data.formatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.formatter.IJexDataFormatter;

public interface IJexWebDataFormatter extends IJexDataFormatter {

	void initiation(HttpServletRequest req, HttpServletResponse res);

}
