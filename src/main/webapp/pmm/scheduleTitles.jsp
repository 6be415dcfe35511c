<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Schedule</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.scheduleForm}"/>
<%@ include file="scheduleHead.jspf" %>
<form method="post" action="${ctx}/pmm/deletescheduletitles.do">
<input type="hidden" name="scheduleId" value="<c:out value='${form.scheduleId}'/>"/>
<input type="hidden" name="spec" value="<c:out value='${form.spec}'/>"/>
<table border="1">
  <tr><th></th><th>Title</th><th>Status</th><th>Planner</th><th>Alert</th></tr>
  <c:forEach var="title" items="${form.titles}">
    <tr><td><input type="checkbox" name="selectedTitles" value="${title.id}"/></td>
        <td>${title.id}</td><td><c:out value="${title.title.status}"/></td>
        <td><c:if test="${title.planner != null}">${title.planner.id} <c:out value="${title.plannerSource.name}"/></c:if></td>
        <td>${title.hasAlert ? 'yes' : ''}</td></tr>
  </c:forEach>
</table>
<input type="submit" value="Remove selected titles"/>
</form>
</body></html>
