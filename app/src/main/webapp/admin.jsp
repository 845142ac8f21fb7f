<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统管理</title></head>
<body>
	<h1>系统管理</h1>
	<p><a href="${pageContext.request.contextPath}/menuTree.do">menuTree.do</a></p>
	<p><a href="${pageContext.request.contextPath}/user/list.do">user/list.do</a></p>
</body>
</html>
