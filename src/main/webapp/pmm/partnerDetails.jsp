<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Partner</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="p" value="${requestScope.partnerForm}"/>
<h1>Partner <c:out value="${p.name}"/></h1>
<p>
  <a href="${ctx}/pmm/partnerSchedules.do?method=getCurrentSchedulesForPartner&amp;contextId=${p.contextId}&amp;spec=<c:out value='${p.spec}'/>">Schedules</a> |
  <a href="${ctx}/pmm/partnerChildren.do?method=getChildrenForPartner&amp;contextId=${p.contextId}">Child partners</a> |
  <a href="${ctx}/pmm/partnerUsers.do?method=getUsersForPartner&amp;contextId=${p.contextId}">Users</a> |
  <a href="${ctx}/pmm/partnerContentClasses.do?contextId=${p.contextId}">Content classes</a> |
  <a href="${ctx}/pmm/partnerJobs.do?method=getJobsForPartner&amp;contextId=${p.contextId}">Jobs</a>
</p>
<form method="post" action="${ctx}/pmm/partnerManagement.do?method=updatePartner">
<input type="hidden" name="id" value="<c:out value='${p.id}'/>"/>
<input type="hidden" name="contextId" value="${p.contextId}"/>
<input type="hidden" name="contactId" value="${p.contactId}"/>
<%@ include file="partnerFields.jspf" %>
<input type="submit" value="Save"/>
</form>
<p><a href="${ctx}/pmm/partners.do?method=getPartnersView">Partners</a></p>
</body></html>
