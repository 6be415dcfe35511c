<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Partner schedules</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.scheduleListForm}"/>
<h1>Current schedules of <c:out value="${form.name}"/> (<c:out value="${form.typeName}"/>)</h1>
<c:if test="${form.typeName == 'DISTRIBUTION'}">
  <p><a href="${ctx}/pmm/createschedule.do?contextId=<c:out value='${form.contextId}'/>&amp;spec=<c:out value='${form.spec}'/>">Create schedule</a></p>
</c:if>
<table border="1">
  <tr><th>Schedule</th><th>Status</th><th>Date</th></tr>
  <c:forEach var="schedule" items="${form.scheduleList}">
    <tr><td><a href="${ctx}/pmm/scheduletitles.do?scheduleId=${schedule.scheduleId}&amp;spec=<c:out value='${form.spec}'/>">${schedule.scheduleId}</a></td>
        <td><c:out value="${schedule.status}"/></td><td><c:out value="${schedule.date}"/></td></tr>
  </c:forEach>
</table>
<p>${form.totalRecords} schedules</p>
</body></html>
