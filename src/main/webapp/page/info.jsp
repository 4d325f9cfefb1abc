<%@ page extends="jex.web.jsp.JexHttpJspBase" contentType="text/html; charset=UTF-8" import="jex.JexContext" %><html><body>
<p>service <%= JexContext.getJexContext().getJexServiceInfo().getId() %></p>
</body></html>
