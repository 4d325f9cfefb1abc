<%@ page import="jex.enums.JexLANG,jex.web.JexPTCommonUtil,jex.web.JexPTContext" %><%
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	JexPTContext context = JexPTContext.getJexContext();
	context.setUserId(request.getParameter("USER"));
	context.setLang(JexLANG.valueOf(request.getParameter("LANG")));
	util.put("input", "user " + context.getUserId() + " lang " + context.getLang());
%>
