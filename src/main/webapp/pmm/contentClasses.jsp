<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Partner content classes</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.contentClassesListForm}"/>
<h1>Content classes of <c:out value="${form.partnerName}"/></h1>
<table border="1">
  <tr><th>Name</th><th>Description</th><th>Special usage</th></tr>
  <c:forEach var="cc" items="${form.associatedContentClasses}">
    <tr><td><c:out value="${cc.name}"/></td><td><c:out value="${cc.description}"/></td><td><c:out value="${cc.specialUsage}"/></td></tr>
  </c:forEach>
</table>
<p><a href="${ctx}/pmm/editPartnerContentClasses.do?contextId=${form.contextId}">Edit</a></p>
</body></html>
