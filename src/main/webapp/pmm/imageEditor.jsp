<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Image editor</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Image editor</h1>
<p><a href="${ctx}/pmm/calremex.do?method=load">Editor settings</a></p>
</body></html>
