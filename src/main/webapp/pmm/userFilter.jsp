<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Link users</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.Search_Criteria}"/>
<h1>Link users to <c:out value="${form.name}"/></h1>
<form method="post" action="${ctx}/pmm/partnerUserManagement.do?method=searchUsers">
  <input type="hidden" name="contextId" value="<c:out value='${form.contextId}'/>"/>
  User name <input type="text" name="userNameFilter" value="<c:out value='${form.userNameFilter}'/>"/>
  <input type="submit" value="Search"/>
</form>
<form method="post" action="${ctx}/pmm/partnerUserManagement.do?method=createPartnerUser">
<input type="hidden" name="contextId" value="<c:out value='${form.contextId}'/>"/>
<table border="1">
  <tr><th></th><th>User Name</th><th>First Name</th><th>Last Name</th><th>Roles</th><th>Active</th></tr>
  <c:forEach var="user" items="${form.userList}">
    <tr><td><input type="checkbox" name="selectedUsers" value="<c:out value='${user.userName}'/>"/></td>
        <td><c:out value="${user.userName}"/></td><td><c:out value="${user.firstName}"/></td>
        <td><c:out value="${user.lastName}"/></td><td><c:out value="${user.roles}"/></td><td>${user.active}</td></tr>
  </c:forEach>
</table>
<input type="submit" value="Link selected"/>
</form>
<p>${form.totalRecords} users found</p>
<p><a href="${ctx}/pmm/partnerUsers.do?method=getUsersForPartner&amp;contextId=<c:out value='${form.contextId}'/>">Users of the partner</a></p>
</body></html>
