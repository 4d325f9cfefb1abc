<%@ page contentType="text/html; charset=UTF-8" import="jex.data.JexData,jex.util.JexDomainUtil,jex.web.JexPTCommonUtil" %><%
	JexData result = JexPTCommonUtil.getInstace(request, response).getResultData();
%><html><body><h1>[mobile] <%= JexDomainUtil.getValue(result, result.get_MethodInfo("GREETING")) %></h1></body></html>
