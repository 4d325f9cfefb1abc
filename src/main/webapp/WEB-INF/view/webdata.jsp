<%@ page contentType="text/html; charset=UTF-8" %><html><body><pre><%= request.getAttribute("input") %></pre></body></html>
