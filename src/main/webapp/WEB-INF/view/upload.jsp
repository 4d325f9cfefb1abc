<%@ page contentType="text/html; charset=UTF-8" %><html><body>
<p>title <%= request.getAttribute("title") %></p>
<p>name <%= request.getAttribute("name") %></p>
<p>saved <%= request.getAttribute("saved") %></p>
<p>content <%= request.getAttribute("content") %></p>
</body></html>
