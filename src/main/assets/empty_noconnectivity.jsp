<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width">
<style>{0}</style>
</head>
<body>
<h1>{1}</h1>
<h3>{2}</h3>
<h4>{3}</h4>
</body>
</html>
