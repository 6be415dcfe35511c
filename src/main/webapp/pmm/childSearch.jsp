<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Associate partners</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.Search_Criteria}"/>
<h1>Associate partners with <c:out value="${form.name}"/></h1>
<form method="post" action="${ctx}/pmm/partnerChildrenSearch.do?method=searchPartners">
  <input type="hidden" name="contextId" value="<c:out value='${form.contextId}'/>"/>
  <input type="hidden" name="name" value="<c:out value='${form.name}'/>"/>
  Top-level partner name <input type="text" name="partnerNameFilter" value="<c:out value='${form.partnerNameFilter}'/>"/>
  <input type="submit" value="Search"/>
</form>
<form method="post" action="${ctx}/pmm/partnerChildrenSearch.do?method=associatePartners">
<input type="hidden" name="contextId" value="<c:out value='${form.contextId}'/>"/>
<table border="1">
  <tr><th></th><th>Name</th><th>Type</th><th>Provider Id</th><th>Email</th></tr>
  <c:forEach var="partner" items="${form.childList}">
    <tr><td><input type="checkbox" name="selectedPartners" value="<c:out value='${partner.name}'/>"/></td>
        <td><c:out value="${partner.name}"/></td><td><c:out value="${partner.typeName}"/></td>
        <td><c:out value="${partner.providerId}"/></td><td><c:out value="${partner.email}"/></td></tr>
  </c:forEach>
</table>
<input type="submit" value="Associate selected"/>
</form>
</body></html>
