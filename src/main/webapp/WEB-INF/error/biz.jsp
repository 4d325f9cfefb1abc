<%@ page contentType="text/html; charset=UTF-8" import="jex.exception.JexBIZException" %><%
	JexBIZException e = (JexBIZException)request.getAttribute("jex_error");
	response.setStatus((Integer)request.getAttribute("jex_error_status"));
%><html><body><h1>Business error <%= e.getCode() %></h1>
<p><%= e.getMessage() %></p>
<% for(int i = 0; i < e.getSubExceptionSize(); i++) { %><p>sub <%= e.getSubException(i).getCode() %> <%= e.getSubException(i).getMessage() %></p>
<% } %></body></html>
