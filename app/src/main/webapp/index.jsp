<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
	<h1>SmartWeb</h1>
	<p><a href="${pageContext.request.contextPath}/menuTree.do">menuTree.do</a></p>
</body>
</html>
