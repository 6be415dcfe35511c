<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Access denied</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Access denied</h1>
<p>Your permissions do not allow this page.</p>
</body></html>
