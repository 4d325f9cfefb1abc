<%@ page import="jex.exception.JexBIZException,jex.exception.JexSubException,jex.json.JSONObject,jex.web.exception.JexWebBIZException" %><%
	if("data".equals(request.getParameter("kind"))) {
		JexWebBIZException e = new JexWebBIZException("EXB0000001");
		JSONObject data = new JSONObject();
		data.put("ORDER", request.getParameter("order"));
		e.setProcessData(data);
		throw e;
	}
	JexBIZException e = new JexBIZException("EXB0000001");
	e.addSubException(new JexSubException("EXB0000002", "Item out of stock"));
	if(e != null) throw e;
%>
