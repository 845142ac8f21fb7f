<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改密码</title></head>
<body>
	<form method="post" action="${pageContext.request.contextPath}/user/changePassword.do">
		<p><label>原密码 <input name="oldPassword" type="password"></label></p>
		<p><label>新密码 <input name="newPassword" type="password"></label></p>
		<p><label>确认新密码 <input name="confirmNewPassword" type="password"></label></p>
		<p><button type="submit">保存</button></p>
	</form>
</body>
</html>
