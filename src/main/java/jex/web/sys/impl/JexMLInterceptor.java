/*
 * Adds a view marker to service output. Of the interceptor hooks, only the successful endService
 * has a body: when the call passes a JexWebRequest and a JexWebResponse as its first two extra
 * arguments and the response's view writer has already written something, it switches the response
 * to view mode and prints a script block that sets _VIEW_ID to the request's path URL. Every other
 * hook, including the failure variant of endService, does nothing.
 */
package jex.web.sys.impl;

import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.sys.info.service.JexServiceInfo;
import jex.sys.info.task.JexBCSTaskInfo;
import jex.sys.info.task.JexCCSTaskInfo;
import jex.sys.interceptor.IJexInterceptor;
import jex.web.JexPTCommonUtil;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

public class JexMLInterceptor implements IJexInterceptor {

	 @Override
	 public void init(Map<String,String> config) {
	 }

	 @Override
	 public void destroy() {
	 }

	 @Override
	 public void startService(JexServiceInfo serviceInfo, JexData input,
	 Object... obj) {
	 }

	 @Override
	 public void endService(JexServiceInfo serviceInfo, JexData input,
	 JexData output, Object... obj) {
		 // Fewer than two extra arguments, or arguments of other types, leave the response
		 // untouched; the request is expected first and the response second.
		 if( obj != null && obj.length >=2){
			 if( obj[0] instanceof JexWebRequest
					 && obj[1] instanceof JexWebResponse){
				JexWebRequest request = (JexWebRequest)obj[0];
				JexWebResponse response = (JexWebResponse)obj[1];
				// The block is only appended when the view writer exists and has written more than
				// zero bytes, so a service that produced no view output gets no _VIEW_ID script.
				if( response.getJexViewWriter() != null
							&& response.getJexViewWriter().getWriteSize() >0L){
					// ----------------------------------------------------------------
					// VIEW 처리
					// ----------------------------------------------------------------
					StringBuilder sb =new StringBuilder();
					// View mode is set before the helper is created and before anything is
					// written, so both see the response in view mode.
					response.setViewMode();
					JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
					
					// For example, if getPathURL returns "/a/b", the printed text is <script>,
					// then //<!-- and  var _VIEW_ID = "/a/b";, then  //--> and </script>, each on
					// its own line.
					sb.append("<script>\n")
						.append("//<!--\n var _VIEW_ID = \"")
						.append(util.getPathURL())
						.append("\";\n //-->\n")
						.append("</script>");
					// A failure while writing is only printed as a stack trace and is not passed
					// back to the caller.
					try {
						response.getWriter().println(sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			 }
		 }
	 }

	 /**
	  * From here to the end every hook is empty, so BCS, CCS, IMO, IDO, send and generic run
	  * events pass through without any effect.
	  */
	 public void startBCS(JexBCSTaskInfo bcsInfo,
			JexData input) {
		
	}


	public void endBCS(JexBCSTaskInfo bcsInfo, JexData input,
			JexData output) {
		
	}


	public void startCCS(JexCCSTaskInfo bcsInfo, JexData input) {
		
	}

	public void endCCS(JexCCSTaskInfo bcsInfo, JexData input,
			JexData output) {
		
	}

	@Override
	public void startIMO(JexData input) {
		
	}

	@Override
	public void endIMO(JexData input, JexData output) {
		
	}

	@Override
	public void endIMO(JexData input, JexDataList output) {
		
	}

	@Override
	public void startIDO(JexData input) {
		
	}

	@Override
	public void startIDO(JexDataList input) {
		
	}

	@Override
	public void endIDO(JexData input, JexData output) {
		
	}

	@Override
	public void endIDO(JexData input, JexDataList output) {
		
	}

	@Override
	public void endIDO(JexDataList input, JexDataList output) {
		
	}

	@Override
	public void startSend(Object... obj) {
		
	}

	@Override
	public void endSend(Object... obj) {
		
	}

	@Override
	public void start(JexRunType type, Object... obj) {
		
	}

	@Override
	public void end(JexRunType type, Object... obj) {
		
	}

	/**
	 * The failing-service variant writes nothing, so _VIEW_ID is only added after a service
	 * completes normally.
	 */
	@Override
	public void endService(JexServiceInfo serviceInfo, JexData input,
			Throwable t, Object... obj) {
		
	}

	@Override
	public void endBCS(JexBCSTaskInfo bcsInfo, JexData input, Throwable t,
			Object... obj) {
		
	}

	@Override
	public void endCCS(JexCCSTaskInfo ccsInfo, JexData input, Throwable t,
			Object... obj) {
		
	}

	@Override
	public void endIDO(JexData input, Throwable t, Object... obj) {
		
	}

	@Override
	public void endIDO(JexDataList input, Throwable t, Object... obj) {
		
	}

	@Override
	public void endIMO(JexData input, Throwable t, Object... obj) {
		
	}

}
