/*
 * Web plugin registered through its annotation under the id echo. It writes the request URI back
 * as plain text and logs a line to standard output on destroy.
 */
package example.plugin;

import java.io.IOException;
import java.util.Map;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.plugin.IJexWebPlugin;
import jex.web.sys.plugin.annotation.JexPluginForWeb;

/**
 * Plugin found by its annotation; answers with the request's path.
 */
@JexPluginForWeb(id = "echo", name = "Echo plugin")
public class EchoPlugin implements IJexWebPlugin {

	/**
	 * Takes no configuration, so init does nothing.
	 */
	public void init(Map<String, String> config) {
	}

	public void service(JexWebRequest request, JexWebResponse response) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().print("echo " + request.getRequestURI());
	}

	public void destroy() {
		System.out.println("plugin echo destroyed");
	}
}
