/*
 * Creates domain data objects for the PT common util and can fill fields from alternating key and
 * value arguments. The IDO and IMO creators share one private helper, so they behave the same.
 */
package jex.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.data.JexData;
import jex.util.JexDomainUtil;
import jex.web.exception.JexWebBIZException;
import jex.web.exception.JexWebException;

/**
 * FRAMEWORK PT COMMON UTIL (default)
 * <pre>
 * JexDefaultPTCommonUtil.java
 * </pre>
 */
public class JexDefaultPTCommonUtil extends JexPTCommonUtil {

	public JexDefaultPTCommonUtil(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	public JexData createIDOData(Class<?> domainClass) throws JexWebException, JexWebBIZException {
		return createData(domainClass);
	}

	public JexData createIDOData(Class<?> domainClass, Object... keyValue) throws JexWebException, JexWebBIZException {
		return createData(domainClass, keyValue);
	}

	public JexData createIMOData(Class<?> domainClass) throws JexWebException, JexWebBIZException {
		return createData(domainClass);
	}

	public JexData createIMOData(Class<?> domainClass, Object... keyValue) throws JexWebException, JexWebBIZException {
		return createData(domainClass, keyValue);
	}

	private JexData createData(Class<?> domainClass, Object... keyValue) throws JexWebException {
		JexData result = null;
		try {
			result = createJexData(domainClass);
		} catch(Throwable t) {
			// Any failure to build the object, such as for a class that cannot be instantiated,
			// becomes JEXS3000002 carrying the class name.
			throw new JexWebException("JEXS3000002", t, String.valueOf(domainClass));
		}
		// Pairs are read two at a time. A null array adds nothing, and a trailing odd key is
		// ignored, so ("NAME", "Lee", "MSG") sets only NAME.
		for(int i = 0; keyValue != null && i + 1 < keyValue.length; i += 2) {
			JexDomainUtil.setValue(result, String.valueOf(keyValue[i]), keyValue[i + 1]);
		}
		return result;
	}
}
