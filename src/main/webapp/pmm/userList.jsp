<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Partner users</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.Search_Criteria}"/>
<h1>Users of <c:out value="${form.name}"/> (<c:out value="${form.typeName}"/>)</h1>
<p><a href="${ctx}/pmm/partnerUserManagement.do?method=prepareUserSeach&amp;contextId=<c:out value='${form.contextId}'/>">Link users</a></p>
<form method="post" action="${ctx}/pmm/partnerUserManagement.do?method=deletePartnerUser">
<input type="hidden" name="contextId" value="<c:out value='${form.contextId}'/>"/>
<table border="1">
  <tr><th></th><th>User Name</th><th>First Name</th><th>Last Name</th><th>Roles</th><th>Active</th><th>Inherited</th></tr>
  <c:forEach var="user" items="${form.userList}">
    <tr><td><c:if test="${!user.inherited}"><input type="checkbox" name="selectedUsers" value="<c:out value='${user.id}'/>"/></c:if></td>
        <td><c:out value="${user.userName}"/></td><td><c:out value="${user.firstName}"/></td>
        <td><c:out value="${user.lastName}"/></td><td><c:out value="${user.roles}"/></td>
        <td>${user.active}</td><td>${user.inherited}</td></tr>
  </c:forEach>
</table>
<input type="submit" value="Unlink selected"/>
</form>
<p>${form.totalRecords} users</p>
</body></html>
