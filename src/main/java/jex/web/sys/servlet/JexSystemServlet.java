/*
 * Front servlet that hands every request to a JexWebExecute chosen per request by a
 * JexWebExecuteManager. init sets the context root, from the CONTEXT_ROOT init parameter or else
 * the web app's real path, and builds the manager from it. service then asks that manager for an
 * executor and runs it with the servlet context, or answers 404 when none matches. The manager and
 * context root are set once in init and read by every later request.
 */
package jex.web.sys.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;
import jex.web.sys.JexWebExecute;
import jex.web.sys.execute.JexWebExecuteManager;

public class JexSystemServlet extends HttpServlet {
	/**
	 * Name of the init parameter whose non-blank value is used as the context root instead of the
	 * real path.
	 */
	public static final String KEY_CONXTEXT_ROOT = "CONTEXT_ROOT";
	public static final JexLogger LOG = JexLogFactory.getLogger(JexSystemServlet.class);
	private static final long serialVersionUID = -8842304499262297501L;
	private String _strContextRoot = null;
	//configuration
	private ServletConfig _config = null;
	private JexWebExecuteManager _manager = null;

    public JexSystemServlet() {
    	super();
    }



	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
    public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			_config = config;
			if(!StringUtil.isBlank(config.getInitParameter(KEY_CONXTEXT_ROOT))) {
				_strContextRoot = config.getInitParameter(KEY_CONXTEXT_ROOT);
			}else {
				_strContextRoot = this._config.getServletContext().getRealPath("");
			}
			// The manager is built only after the context root is settled, because it receives
			// that path.
			_manager = JexWebExecuteManager.createJexWebExecuteManager(_strContextRoot);
		}catch(Exception e) {
			// The cause is logged only when debug logging is on, but it is always rethrown as a
			// ServletException so the servlet fails to start.
			if(LOG.isDebug()) {
				LOG.error(e);
			}
			throw new ServletException(e);
		}
    }

	public String getContextRoot() {
		return _strContextRoot;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
    public void destroy() {
		super.destroy();
    }
	/*(non-Javadoc)
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	@Override
	public final void service(ServletRequest req, ServletResponse res) throws IOException, ServletException {
		// Overriding the generic service method and making it final means doGet and doPost are
		// never dispatched, so every HTTP method goes through the executor lookup below.
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse	response = (HttpServletResponse)res;

		JexWebExecute execute = getJexWebExecuteManager().getJexWebExecute(request);
		if(execute != null) {
			execute.execute(_config.getServletContext(),request, response);
		}else {
			// Only the status is set, and no body is written when no executor matches.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	public JexWebExecuteManager getJexWebExecuteManager() {
		return _manager;
	}
}
