<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Schedules</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.scheduleTimetableForm}"/>
<h1>Schedules</h1>
<form method="get" action="${ctx}/pmm/schedules.do">
  <input type="hidden" name="spec" value="<c:out value='${form.spec}'/>"/>
  <c:forEach var="field" items="${form.searchPage.fields}">
    <c:out value="${field.label}"/>
    <c:choose>
      <c:when test="${field.name == 'type'}">
        <select name="titlelisttypeid">
          <c:forEach var="choice" items="${field.valuesMap}">
            <option value="${choice.key}" ${param.titlelisttypeid == choice.key ? 'selected' : ''}><c:out value="${choice.value}"/></option>
          </c:forEach>
        </select>
      </c:when>
      <c:when test="${empty field.valuesMap}">
        <input type="text" name="${field.name}" size="6" value="<c:out value='${param[field.name]}'/>"/>
      </c:when>
      <c:otherwise>
        <select name="${field.name}">
          <option value=""></option>
          <c:forEach var="choice" items="${field.valuesMap}">
            <option value="${choice.key}" ${param[field.name] == choice.key ? 'selected' : ''}><c:out value="${choice.value}"/></option>
          </c:forEach>
        </select>
      </c:otherwise>
    </c:choose>
  </c:forEach>
  <input type="submit" value="Show"/>
</form>
<p><a href="<c:out value='${form.previousUrl}'/>">Previous month</a> | <a href="<c:out value='${form.nextUrl}'/>">Next month</a>
 | <a href="${ctx}/pmm/createschedule.do?spec=<c:out value='${form.spec}'/>">Create schedule</a></p>
<table border="1">
  <tr><th></th><c:forEach var="day" items="${form.daysOfWeek}"><th><c:out value="${day}"/></th></c:forEach></tr>
  <tr><th></th><c:forEach var="day" items="${form.days}"><th>${day}</th></c:forEach></tr>
  <c:forEach var="timeline" items="${form.timelines}">
    <tr><th><c:out value="${timeline.name}"/></th>
      <c:forEach var="schedules" items="${timeline.days}">
        <td><c:forEach var="schedule" items="${schedules}">
          <a href="${ctx}/pmm/scheduletitles.do?scheduleId=${schedule.id}&amp;spec=<c:out value='${form.spec}'/>"><c:out value="${schedule.status}"/></a>
        </c:forEach></td>
      </c:forEach>
    </tr>
  </c:forEach>
</table>
<c:if test="${!form.hasSchedules}"><p>No schedules in this month.</p></c:if>
</body></html>
