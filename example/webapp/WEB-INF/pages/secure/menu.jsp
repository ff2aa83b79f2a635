<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="swak" uri="jp.co.ixdenix.swak.web.taglib" %>
<!DOCTYPE html>
<swak:html>
<head>
<title>メニュー</title>
<swak:resource name="link" src="/css/swak.css"/>
<swak:resource name="script" src="/js/swak.js"/>
</head>
<body>
<h1 id="menu">メニュー (管理者)</h1>
<p><swak:link page="/sample/input.do">入力画面</swak:link></p>
<swak:form id="menuForm" action="/login.do">
  <swak:buttonGroup id="buttons">
    <swak:item id="logout"/>
  </swak:buttonGroup>
</swak:form>
</body>
</swak:html>
