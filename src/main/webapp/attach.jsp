<html>
<head><title>Attach files</title></head>
<body>
<h1>Attach files</h1>
<p><a href="compose">Back to the mail</a></p>
</body>
</html>
