<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Edit partner content classes</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.contentClassAssociationListForm}"/>
<h1>Content classes of <c:out value="${form.partnerName}"/></h1>
<form method="post" action="${ctx}/pmm/updatePartnerContentClasses.do">
<input type="hidden" name="contextId" value="${form.contextId}"/>
<table border="1">
  <tr><th></th><th>Name</th><th>Description</th><th>Special usage</th></tr>
  <c:forEach var="cc" items="${form.associatedContentClasses}">
    <tr><td><input type="checkbox" name="associatedList" value="${cc.id}" checked/></td>
        <td><c:out value="${cc.name}"/><c:if test="${cc.id == form.defaultContentClassId}"> (default)</c:if></td>
        <td><c:out value="${cc.description}"/></td><td><c:out value="${cc.specialUsage}"/></td></tr>
  </c:forEach>
  <c:forEach var="cc" items="${form.unassociatedContentClasses}">
    <tr><td><input type="checkbox" name="associatedList" value="${cc.id}"/></td>
        <td><c:out value="${cc.name}"/></td><td><c:out value="${cc.description}"/></td><td><c:out value="${cc.specialUsage}"/></td></tr>
  </c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
</body></html>
