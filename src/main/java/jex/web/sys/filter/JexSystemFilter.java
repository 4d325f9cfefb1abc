package jex.web.sys.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;
import jex.web.ext.JexWebRequest;
import jex.web.sys.JexWebExecute;
import jex.web.sys.execute.JexWebExecuteManager;

/**
 * Servlet filter that sends the first pass of a request to its mapped JexWebExecute and lets later
 * passes of the same request, such as forwards and includes, go on down the chain.
 */
public class JexSystemFilter implements Filter {
	/**
	 * 컨텍스트 root 값을 가져오는 Key
	 */
	public static final String KEY_CONXTEXT_ROOT = "CONTEXT_ROOT";

	public static final String KEY_INCLUDE_TAG = "__KEY_INCLUDE_TAG__";

	public static final String KEY_EXECUTE_TAG = "__KEY_EXECUTE_TAG__";

	private static final JexLogger LOG = JexLogFactory.getLogger(JexSystemFilter.class);

	/** 필터 설정 */
	private FilterConfig _config = null;

	/** web root 경로 */
	private String _strContextRoot = null;

	/** 작업관리자 */
	private JexWebExecuteManager _executeManager = null;

	/**
	 * 시스템 필터는 destroy 시 수행할 작업이 없다.
	 */
	@Override
	public void destroy() {
	}

	/**
	 * 요청 속성의 태그에 따라 처리한다.<br>
	 * 최초 요청이면 매핑된 JexWebExecute 를 실행하고, 없으면 다음 chain 을 수행한다.<br>
	 * 이후 include 태그가 설정된 요청은 view 모드로 다음 chain 을 수행하며,<br>
	 * 설정되지 않았으면 include 태그를 설정한 뒤 다음 chain 을 수행한다.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		if (LOG.isDebug()) {
			LOG.debug("doFilter::" + req.getRemoteAddr());
		}

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		if (LOG.isDebug()) {
			LOG.debug("Call Filter :: " + request.getRequestURI());
		}

		// The execute tag is a request attribute, so it stays set across forwards and includes of
		// the same request; only the first pass looks up a JexWebExecute.
		if (request.getAttribute(KEY_EXECUTE_TAG) == null) {
			/**
			 * WebExecute 를 먼저 수행한다. 만약 존재 하지 않을 경우 다음 Chain Filter 를 수행하도록 한다.
			 */
			if (LOG.isDebug()) {
				LOG.debug("ExecuteFilter :: " + request.getRequestURI());
			}
			// Set before executing, so a forward or include issued during execute takes the else
			// branch instead of running the service a second time.
			request.setAttribute(KEY_EXECUTE_TAG, KEY_EXECUTE_TAG);

			JexWebExecute execute = getWebExecuteManager().getJexWebExecute(request);
			if (execute != null) {
				/**
				 * Execute 가 있을 경우 매핑된 Jex 서비스를 실행이 되게 한다.
				 */
				execute.execute(this._config.getServletContext(), request, response);
			} else {
				/**
				 * Execute 가 없을 경우 이는 defined 된 http 경로가 아니다.<br>
				 * jsp 같은 특별한 경우를 생각 하여 다음 chain filter 를 수행 할 수 있도록 한다.<br>
				 * 
				 */
				chain.doFilter(req, res);
			}
		} else {
			// The include tag is set on the second pass, so view mode applies from the third pass
			// on.
			if (req.getAttribute(KEY_INCLUDE_TAG) != null) {
				if (request instanceof JexWebRequest) {
					// Keep the current mode so the finally block can restore it; a request that
					// was not in action mode is left in view mode.
					boolean bActionMode = ((JexWebRequest) request).isActionMode();
					try {
						/**
						 * JexWebRequest 의 타입의 객체이면<br>
						 * view 모드로 변경 하여 chain 을 수행한다.
						 */
						((JexWebRequest) request).setViewMode();
						chain.doFilter(request, response);
						LOG.debug("하위 Chain 실행 완료1 :: " + request.getRequestURI());
					} finally {
						/**
						 * 모드가 원래 액션모드일경우 설정 값을 복원 처리 한다.<br>
						 * finally 로 처리하여 예외처리시에도 모드가 원복하도록 한다.
						 */
						if (bActionMode) {
							((JexWebRequest) request).setActionMode();
						}
					}
				} else {
					/**
					 * JexWebRequest 타입의 객체가 아닌 상태 이므로 모드변경 없이 다음 chain 을 수행하도록 한다.
					 */
					chain.doFilter(request, response);
					LOG.debug("하위 Chain 실행 완료2 :: " + request.getRequestURI());
				}
			} else {
				/**
				 * 해당 태그가 없다면 태그를 설정한다.<br>
				 * 그리고 다음 chain 을 수행하도록 한다.
				 */
				request.setAttribute(KEY_INCLUDE_TAG, KEY_INCLUDE_TAG);
				chain.doFilter(request, response);
				LOG.debug("하위 Chain 실행 완료3 :: " + request.getRequestURI());
			}
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		try {
			this._config = config;

			// The init parameter takes precedence over the real path; a blank value counts as
			// unset.
			if (!StringUtil.isBlank(config.getInitParameter(KEY_CONXTEXT_ROOT))) {
				this._strContextRoot = config.getInitParameter(KEY_CONXTEXT_ROOT);
			} else {
				/**
				 * 설정값이 없으면 servletContext 의 getRealPath("") 로 root 경로를 가져온다.
				 */
				this._strContextRoot = _config.getServletContext().getRealPath("");
			}
			
			/**
			 * Filter 시작 로그를 출력한다.
			 */
			if (LOG.isInfo()) {
				LOG.info("InitFilter :: " + this._strContextRoot + "::" + this._config);
			}

			/**
			 * 작업관리자를 초기화 한다.
			 */
			this._executeManager = JexWebExecuteManager.createJexWebExecuteManager(this._strContextRoot);
		} catch (Exception e) {
			// Rethrown, so the container does not put the filter in service without a manager.
			e.printStackTrace();
			if (LOG.isDebug()) {
				LOG.error(e);
			}
			throw new ServletException(e);
		}
	}

	public JexWebExecuteManager getWebExecuteManager() {
		return _executeManager;
	}
}
