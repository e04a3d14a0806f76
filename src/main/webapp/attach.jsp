<%@ page import="java.util.Vector, javazoom.sendmail.Keys, javazoom.upload.UploadFile" %>
<jsp:useBean id="upbean" class="javazoom.upload.UploadBean" scope="session"/>
<jsp:useBean id="upListener" class="javazoom.sendmail.UploadStatus" scope="session"/>
<% String uploaderror = request.getParameter(Keys.UPLOADERRORMSGKEY); %>
<html>
<head><title>Attach files</title></head>
<body>
<h1>Attach files</h1>
<% if (uploaderror != null) { %>
<p>Upload refused: <%= uploaderror %></p>
<% } %>
<form method="post" action="attach" enctype="multipart/form-data">
<input type="file" name="uploadfile">
<input type="submit" value="Attach">
</form>
<form method="post" action="unattach" enctype="multipart/form-data">
<% Vector files = upbean.getMemorystore();
   for (int i = 0; i < files.size(); i++) {
     UploadFile file = (UploadFile) files.elementAt(i); %>
<input type="checkbox" name="attachments" value="<%= i %>"> <%= file.getFileName() %> (<%= file.getFileSize() %> bytes)<br>
<% } %>
<input type="submit" value="Remove">
</form>
<p>Last upload: <%= upListener.getUploadedKBLength() %> KB, <%= upListener.getUploadedRatio() %>%</p>
<p><a href="compose">Back to the mail</a></p>
</body>
</html>
