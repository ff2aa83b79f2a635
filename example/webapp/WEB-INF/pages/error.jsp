<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="swak" uri="jp.co.ixdenix.swak.web.taglib" %>
<!DOCTYPE html>
<swak:html>
<head><title>エラー</title><swak:resource name="link" src="/css/swak.css"/></head>
<body>
<h1 id="error">エラーが発生しました。</h1>
<swak:exceptionMessages/>
<p><swak:link page="/sample/input.do">入力画面へ</swak:link></p>
</body>
</swak:html>
