<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Create schedule</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.scheduleForm}"/>
<h1>Create pitch schedule</h1>
<form method="post" action="${ctx}/pmm/saveschedule.do">
<%@ include file="scheduleFields.jspf" %>
<input type="submit" value="Create"/>
</form>
<p><a href="${ctx}/pmm/schedules.do?spec=<c:out value='${form.spec}'/>">Schedules</a></p>
</body></html>
