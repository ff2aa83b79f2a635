<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.google.common.html.HtmlEscapers" %>
<%@ taglib prefix="swak" uri="jp.co.ixdenix.swak.web.taglib" %>
<!DOCTYPE html>
<swak:html>
<head><title>完了</title><swak:resource name="link" src="/css/swak.css"/></head>
<body>
<swak:messages/>
<p id="done">氏名: ${HtmlEscapers.htmlEscaper().escape(uiBean.name)}</p>
<p><swak:link page="/sample/input.do">入力へ戻る</swak:link></p>
</body>
</swak:html>
