<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.List"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择头像</title></head>
<body>
	<ul>
	<% List<?> pictures = (List<?>) request.getAttribute("userPictures");
	   if (pictures != null) for (Object p : pictures) { %>
		<li><a href="${pageContext.request.contextPath}/user/changeUserPicture.do?imageLocation=<%= java.net.URLEncoder.encode(String.valueOf(p), "UTF-8") %>"><%= p %></a></li>
	<% } %>
	</ul>
</body>
</html>
