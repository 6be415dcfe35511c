<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Modify schedule</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.scheduleForm}"/>
<h1>Modify pitch schedule <c:out value="${form.scheduleId}"/></h1>
<form method="post" action="${ctx}/pmm/modifyschedule.do">
<input type="hidden" name="scheduleId" value="<c:out value='${form.scheduleId}'/>"/>
<%@ include file="scheduleFields.jspf" %>
<input type="submit" value="Save"/>
</form>
<p><a href="${ctx}/pmm/scheduletitles.do?scheduleId=<c:out value='${form.scheduleId}'/>&amp;spec=<c:out value='${form.spec}'/>">Schedule</a></p>
</body></html>
