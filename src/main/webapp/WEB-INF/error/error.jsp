<%@ page contentType="text/html; charset=UTF-8" import="jex.exception.IJexExceptionInfo" %><%
	Throwable t = (Throwable)request.getAttribute("jex_error");
	response.setStatus((Integer)request.getAttribute("jex_error_status"));
%><html><body><h1>Error <%= (t instanceof IJexExceptionInfo) ? ((IJexExceptionInfo)t).getCode() : "" %></h1>
<p><%= t.getMessage() %></p></body></html>
