<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="swak" uri="jp.co.ixdenix.swak.web.taglib" %>
<!DOCTYPE html>
<swak:html>
<head>
<title>入力</title>
<swak:resource name="link" src="/css/swak.css"/>
<swak:resource name="script" src="/js/swak.js"/>
</head>
<body>
<swak:messages/>
<swak:form id="inputForm" action="/sample/input.do">
  <swak:group id="input">
    <swak:item id="name"/>
    <swak:item id="note"/>
    <swak:item id="birthday"/>
  </swak:group>
  <swak:buttonGroup id="buttons">
    <swak:item id="save"/>
    <swak:item id="again"/>
    <swak:item id="begin"/>
    <swak:item id="end"/>
    <swak:item id="download"/>
  </swak:buttonGroup>
  <swak:dataTable id="list">
    <swak:column id="code"/>
    <swak:column id="label"/>
  </swak:dataTable>
  <swak:pager id="listDataSource"/>
</swak:form>
<swak:form id="uploadForm" action="/sample/input.do" enctype="multipart/form-data">
  <swak:group id="upload">
    <swak:item id="file"/>
  </swak:group>
  <swak:buttonGroup id="uploadButtons">
    <swak:item id="upload"/>
  </swak:buttonGroup>
</swak:form>
<p><swak:link page="/secure/menu.do">メニュー</swak:link> <swak:img page="/logo.webImage" alt="logo" height="20" width="40"/></p>
</body>
</swak:html>
