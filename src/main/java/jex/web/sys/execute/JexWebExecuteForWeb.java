/*
 * Handles page-style requests: it runs the service action, and when processing fails it forwards
 * to an error page or rethrows. The JSON executor extends it and replaces both the output path and
 * the error handling.
 */
package jex.web.sys.execute;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexSystemLoggerManager;
import jex.sys.JexErrorManager;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTErrorpageManager;
import jex.web.ext.JexPTTaskUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.JexWebExecute;
import jex.web.sys.JexWebServiceInfo;

public class JexWebExecuteForWeb extends JexWebExecute {
	@Override
	public void processThrowable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws ServletException, IOException{
		// Logs the end of the service with the unwrapped cause, then picks an error page for that
		// cause.
		Throwable org = JexErrorManager.getOriginalException(t);
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
		if(JexSystemLoggerManager.isEnable()) {
			JexSystemLoggerManager.makeServiceEndLog("WSVC", JexPTContext.getJexContext().getJexServiceInfo(), org, util.getProcessTime());
		}
		
		String strErrorPage = JexPTErrorpageManager.getErrorPage(org);
		if(strErrorPage != null) {
			// The throwable and error info are stored before dispatching so the error page can
			// read them.
			if(util != null) util.setThrowable(org);
			JexPTErrorpageManager.setErrorInfo(request, response, org);
			RequestDispatcher dispatcher = request.getRequestDispatcher(strErrorPage);
			try {
				// If forwarding fails, for example because the response is already committed, the
				// page is included into the current output instead.
				dispatcher.forward(request, response);
			} catch(Throwable forwardFailure) {
				dispatcher.include(request, response);
			} finally {
				// The error info is cleared whether the forward or the include ran, and even if
				// the include throws.
				JexPTErrorpageManager.removeErrorInfo(request, response);
			}
		} else {
		    // With no error page mapped, the container handles the failure.
		    throw new ServletException(org);
		} 
	}
	
	@Override
	public JexWebRequest createJexWebRequest(ServletContext context, HttpServletRequest request) {
		return new JexWebRequest(request, context);
	}
	
	@Override
	public JexWebResponse createJexWebResponse(HttpServletResponse response) {
		return new JexWebResponse(response);
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public void init() {
		
	}

	@Override
	public void processServiceImpl(JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) throws Throwable {
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
		if(LOG.isDebug() && util != null && util.getInputDomain() != null) {
			LOG.debug(new StringBuilder("Input Domain : ").append(util.getInputDomain().toJSONString()).toString());
		}
		
		// Unlike the JSON subclass, no output is built here; the action itself produces the
		// response.
		JexPTTaskUtil.perfomAction(service, request, response);
	}
}
