<%@ page import="java.io.File,java.nio.file.Files,jex.data.JexData,jex.util.JexDomainUtil,jex.web.JexPTCommonUtil" %><%
	JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
	JexData in = util.getInputDomain();
	Object key = JexDomainUtil.getValue(in, in.get_MethodInfo("FILE"));
	File file = util.getUPLoadFile(util.getHttpServletRequest(), key);
	util.put("title", JexDomainUtil.getValue(in, in.get_MethodInfo("TITLE")));
	util.put("name", util.getUPLoadFileName(util.getHttpServletRequest(), key));
	util.put("saved", file.getAbsolutePath());
	util.put("content", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
%>
