/*
 * Each node holds one filter and a link to the next node. Building a node with a parent makes it
 * the parent's child, so a chain grows by appending.
 */
package jex.web.filter;

import javax.servlet.ServletContext;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

/**
 * 链表：JEX的每次http request，都会遍历filter链
 * FilterManager 根据请求的准备生一个Chain 并返回 
 * */
public class JexFilterChain {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexFilterChain.class);
	/**
	 * Every new node's default child; it has no filter, so the last filter's chain call reaches
	 * the service.
	 */
	private static final JexFilterChain FINAL_CHAIN= new JexFilterChain(null,null);
	
	private JexFilterChain _parentChain = null;
	private JexFilterChain _childChain = FINAL_CHAIN;
	private IJexFilter _filter = null;
	
	public JexFilterChain(JexFilterChain parent,IJexFilter filter){
		_parentChain = parent;
		_filter = filter;
		if(_parentChain != null){
			_parentChain._childChain = this;
		}
	}

	public JexFilterChain getParentChain(){
		return _parentChain;
	}
	public JexFilterChain getChildChain(){
		return _childChain;
	}

	public IJexFilter getJexFilter(){
		return _filter;
	}

	/**
	 * A node with a filter passes the next node to that filter, and the filter decides whether to
	 * continue. A node without a filter runs the request's execute service, or does nothing if the
	 * request has none.
	 */
	public void doFilter(ServletContext context,JexWebRequest request,JexWebResponse response) throws Throwable{
		if(getJexFilter() != null){
			if(LOG.isDebug())
				LOG.debug(new StringBuilder("executeFilter :: ").append(getJexFilter().getClass()).toString());
			getJexFilter().doFilter(context, request, response, getChildChain());
		}else if(request.getJexWebExecute() != null){
			request.getJexWebExecute().processService(request.getJexPTServiceInfo(), request, response);
		}
	}
	
}
