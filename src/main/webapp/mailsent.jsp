<%@ page import="javazoom.sendmail.Keys" %>
<% String error = (String) request.getAttribute(Keys.ERRORKEY); %>
<html>
<head><title>Mail sent</title></head>
<body>
<% if (Keys.EMAILSENT.equals(error)) { %>
<p><%= Keys.EMAILSENT %></p>
<% } else { %>
<p><%= error %>: <%= request.getAttribute(Keys.ERRORMSGKEY) %></p>
<% } %>
<p>Registration: <%= request.getAttribute(Keys.REGISTRATIONKEY) %></p>
<p><a href="composenew">New mail</a></p>
</body>
</html>
