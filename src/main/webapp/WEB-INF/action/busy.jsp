<%
	Thread.sleep(Long.parseLong(request.getParameter("sleep")));
	request.setAttribute("input", "done");
%>
