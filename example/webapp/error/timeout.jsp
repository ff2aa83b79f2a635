<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>タイムアウト</title></head>
<body>
<h1 id="timeout">一定時間操作がなかったため、ログアウトしました。</h1>
<p><a href="${pageContext.request.contextPath}/login.do">ログイン</a></p>
</body>
</html>
