<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Child partners</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.Search_Criteria}"/>
<h1>Child partners of <c:out value="${form.name}"/></h1>
<p><a href="${ctx}/pmm/partnerChildren.do?method=preparePartnerAssociate&amp;contextId=<c:out value='${form.contextId}'/>">Associate partners</a></p>
<form method="post" action="${ctx}/pmm/partnerChildren.do?method=disassociatePartners">
<input type="hidden" name="contextId" value="<c:out value='${form.contextId}'/>"/>
<table border="1">
  <tr><th></th><th>Name</th><th>Type</th><th>Provider Id</th><th>Email</th></tr>
  <c:forEach var="child" items="${form.childList}">
    <tr><td><input type="checkbox" name="selectedPartners" value="<c:out value='${child.name}'/>"/></td>
        <td><c:out value="${child.name}"/></td><td><c:out value="${child.typeName}"/></td>
        <td><c:out value="${child.providerId}"/></td><td><c:out value="${child.email}"/></td></tr>
  </c:forEach>
</table>
<input type="submit" value="Disassociate selected"/>
</form>
</body></html>
