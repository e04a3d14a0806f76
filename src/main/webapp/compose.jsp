<%@ page import="javazoom.sendmail.ComposeBean, javazoom.sendmail.Keys" %>
<jsp:useBean id="composebean" class="javazoom.sendmail.ComposeBean" scope="session">
  <jsp:setProperty name="composebean" property="attachmentsizelimit" value="1048576"/>
</jsp:useBean>
<% String error = (String) request.getAttribute(Keys.ERRORKEY); %>
<html>
<head><title>Compose</title></head>
<body>
<h1>Compose</h1>
<% if ((error != null) && !error.equals(ComposeBean.NOERROR)) { %>
<p>Error in <%= error %>: <%= request.getAttribute(Keys.ERRORMSGKEY) %></p>
<% } %>
<form method="post" action="sendmail">
<table>
<tr><td>From email</td><td><input name="fromemail" value="<%= composebean.getFromemail() %>"></td></tr>
<tr><td>From name</td><td><input name="fromname" value="<%= composebean.getFromname() %>"></td></tr>
<tr><td>Reply to</td><td><input name="replyto" value="<%= composebean.getReplyto() %>"></td></tr>
<tr><td>To</td><td><input name="to" value="<%= composebean.getTo() %>"> addresses separated by ;</td></tr>
<tr><td>Cc</td><td><input name="cc" value="<%= composebean.getCc() %>"></td></tr>
<tr><td>Bcc</td><td><input name="bcc" value="<%= composebean.getBcc() %>"></td></tr>
<tr><td>Subject</td><td><input name="subject" value="<%= composebean.getSubject() %>"></td></tr>
<tr><td>Priority</td><td><select name="priority">
<option value="1"<%= (composebean.getXpriority() == 1) ? " selected" : "" %>>High</option>
<option value="3"<%= (composebean.getXpriority() == 3) ? " selected" : "" %>>Normal</option>
<option value="5"<%= (composebean.getXpriority() == 5) ? " selected" : "" %>>Low</option>
</select></td></tr>
<tr><td>Attachments</td><td><%= composebean.getAttachments() %>
<input type="submit" value="Attach files" formaction="attachform"></td></tr>
</table>
<textarea name="message" rows="12" cols="72"><%= composebean.getMessage() %></textarea><br>
<input type="submit" value="Send">
</form>
<p><a href="composenew">New mail</a></p>
</body>
</html>
