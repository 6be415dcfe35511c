<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Image editor settings</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.calremexForm}"/>
<h1>Image editor</h1>
<table>
  <tr><td>Company</td><td><c:out value="${form.company}"/></td></tr>
  <tr><td>Organisation</td><td><c:out value="${form.organisation}"/></td></tr>
  <tr><td>Address</td><td><c:out value="${form.address}"/></td></tr>
  <tr><td>Image editing licensed</td><td>${form.editLicense ? 'yes' : 'no'}</td></tr>
</table>
</body></html>
