<% response.setStatus(403); %>
