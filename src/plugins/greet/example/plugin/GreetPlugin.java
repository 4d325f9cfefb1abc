/*
 * Web plugin whose init stores the greeting value from its configuration map. Its service method
 * then joins that greeting with the NAME parameter in a plain-text reply.
 */
package example.plugin;

import java.io.IOException;
import java.util.Map;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.plugin.IJexWebPlugin;

/**
 * Plugin declared in META-INF/jex.plugin.xml; greets with its configured greeting.
 */
public class GreetPlugin implements IJexWebPlugin {

	private String _strGreeting = null;

	public void init(Map<String, String> config) {
		_strGreeting = config.get("greeting");
	}

	public void service(JexWebRequest request, JexWebResponse response) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		// A missing greeting key or NAME parameter prints as the text null.
		response.getWriter().print(_strGreeting + ", " + request.getParameter("NAME"));
	}

	public void destroy() {
		System.out.println("plugin greet destroyed");
	}
}
