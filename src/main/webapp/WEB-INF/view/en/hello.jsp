<%@ page contentType="text/html; charset=UTF-8" import="jex.JexContext,jex.data.JexData,jex.util.JexDomainUtil,jex.web.JexPTCommonUtil" %><%
	JexData result = JexPTCommonUtil.getInstace(request, response).getResultData();
%><html><body>
<h1>[en] <%= JexDomainUtil.getValue(result, result.get_MethodInfo("GREETING")) %></h1>
<p>user <%= JexContext.getJexContext().getUserId() %></p>
</body></html>
