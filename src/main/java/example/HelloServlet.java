/*
 * Serves the hello service through the servlet base class: it sets up the context, then either
 * runs the page action or writes the JSON result itself.
 */
package example;

import java.io.IOException;

import javax.servlet.ServletException;

import jex.enums.JexLANG;
import jex.json.JSONObject;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.servlet.JexServlet;

/**
 * Runs the greeting service: as a page with view=page, else as JSON written by this servlet.
 */
public class HelloServlet extends JexServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void jexService(JexWebRequest request, JexWebResponse response) throws IOException, ServletException {
		try {
			initContext("hello", request, response, JexLANG.DF);
			// Only the exact value "page" selects the page path; a missing view parameter or any
			// other value gets JSON.
			if("page".equals(request.getParameter("view"))) {
				perfomAction("hello", request.getParameterMap(), request, response);
			} else {
				JSONObject json = performJsonAction("hello", request.getParameterMap(), request, response);
				response.setContentType("application/json");
				response.getWriter().print(json.toJSONString());
			}
		} catch(IOException | ServletException e) {
			throw e;
		} catch(Throwable t) {
			// Other throwables are wrapped, so the method throws only its declared types.
			throw new ServletException(t);
		}
	}
}
