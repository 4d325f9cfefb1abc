<%@ page import="jex.web.JexPTCommonUtil" %><%
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	util.put("input", util.getInputDomain().getClass().getSimpleName() + " " + util.getInputDomain().toJSONString());
%>
