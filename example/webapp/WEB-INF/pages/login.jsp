<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="swak" uri="jp.co.ixdenix.swak.web.taglib" %>
<!DOCTYPE html>
<swak:html>
<head>
<title>ログイン</title>
<swak:resource name="link" src="/css/swak.css"/>
<swak:resource name="script" src="/js/swak.js"/>
</head>
<body>
<swak:messages/>
<swak:form id="loginForm" action="/login.do">
  <swak:group id="login">
    <swak:item id="userId"/>
    <swak:item id="password"/>
  </swak:group>
  <swak:buttonGroup id="buttons">
    <swak:item id="login"/>
  </swak:buttonGroup>
</swak:form>
</body>
</swak:html>
