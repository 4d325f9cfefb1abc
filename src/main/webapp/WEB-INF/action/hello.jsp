<%@ page import="jex.data.JexData,jex.data.JexDataList,jex.util.JexDomainUtil,jex.util.StringUtil,jex.web.JexPTCommonUtil,jex.web.ext.JexWebRequest" %><%
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	JexData in = util.getInputDomain();
	JexData result = util.executeBCS(in);
	JexDataList rows = (JexDataList)JexDomainUtil.getValue(in, in.get_MethodInfo("REC"));
	int nTotal = 0;
	for(int i = 0; rows != null && i < rows.size(); i++) {
		nTotal += Integer.parseInt(StringUtil.isBlank(JexDomainUtil.getValue(rows.get(i), rows.get(i).get_MethodInfo("QTY"))) ? "0" : (String)JexDomainUtil.getValue(rows.get(i), rows.get(i).get_MethodInfo("QTY")));
	}
	JexDomainUtil.setValue(result, "GREETING", "Hello, " + JexDomainUtil.getValue(in, in.get_MethodInfo("NAME")));
	JexDomainUtil.setValue(result, "TOTAL", String.valueOf(nTotal));
	if(rows != null) JexDomainUtil.setValue(result, "NOTE", rows.size() + " rows");
	Object msg = JexDomainUtil.getValue(in, in.get_MethodInfo("MSG"));
	if(msg != null) ((JexWebRequest)util.getHttpServletRequest()).setPushMessage("echo: " + msg);
	Object type = JexDomainUtil.getValue(in, in.get_MethodInfo("TYPE"));
	util.setResult(result, (type == null) ? "default" : type.toString());
%>
