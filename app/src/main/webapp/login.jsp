<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
	<form method="post" action="${pageContext.request.contextPath}/login.do">
		<input type="hidden" name="redirectUrl" value="${pageContext.request.contextPath}/dashboard.do">
		<p><label>用户名 <input name="username"></label></p>
		<p><label>密码 <input name="password" type="password"></label></p>
		<p><label>验证码 <input name="code"></label> <img src="${pageContext.request.contextPath}/generateValidate.do" alt=""></p>
		<p><button type="submit">登录</button></p>
	</form>
</body>
</html>
