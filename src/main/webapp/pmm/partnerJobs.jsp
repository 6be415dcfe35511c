<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Partner jobs</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.schedulerJobListForm}"/>
<h1>Jobs of <c:out value="${form.partnerName}"/> (<c:out value="${form.partnerType}"/>)</h1>
<form method="post" action="${ctx}/pmm/partnerJobs.do?method=dissociateJobs">
<input type="hidden" name="contextId" value="${form.contextId}"/>
<input type="hidden" name="partnerId" value="${form.partnerId}"/>
<table border="1">
  <tr><th></th><th>Name</th><th>Active</th><th>Rule</th><th>Rule parameters</th><th>Template</th></tr>
  <c:forEach var="job" items="${form.jobs}">
    <tr><td><input type="checkbox" name="jobIds" value="${job.id}"/></td>
        <td><c:out value="${job.name}"/></td><td>${job.active}</td><td><c:out value="${job.ruleType}"/></td>
        <td><c:forEach var="param" items="${job.ruleParams}"><c:out value="${param}"/> </c:forEach></td>
        <td><c:out value="${job.template}"/></td></tr>
  </c:forEach>
</table>
<input type="submit" value="Dissociate selected"/>
</form>
</body></html>
