<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Sign in</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Sign in</h1>
<p>You are not signed in. Sign in to the <a href="${ctx}/">console</a> and open the PMM pages from there.</p>
</body></html>
