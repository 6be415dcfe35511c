<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Partners</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.partnerListForm}"/>
<h1>Partners</h1>
<form method="get" action="${ctx}/pmm/partners.do">
  <input type="hidden" name="method" value="getPartnersView"/>
  <input type="hidden" name="spec" value="<c:out value='${form.spec}'/>"/>
  <select name="searchBy">
    <option value="NAME" ${form.searchBy == 'NAME' ? 'selected' : ''}>Name</option>
    <option value="PROVIDERID" ${form.searchBy == 'PROVIDERID' ? 'selected' : ''}>Provider Id</option>
    <option value="LOOKUPKEY" ${form.searchBy == 'LOOKUPKEY' ? 'selected' : ''}>Lookup Key</option>
  </select>
  <input type="text" name="searchValue" value="<c:out value='${form.searchValue}'/>"/>
  <input type="submit" value="Search"/>
</form>
<p><a href="${ctx}/pmm/createPartner.do?method=createPartnerSetup&amp;spec=<c:out value='${form.spec}'/>">Create partner</a></p>
<form method="post" action="${ctx}/pmm/partnerManagement.do?method=deletePartners">
<table border="1">
  <tr><th></th><th>Name</th><th>Type</th><th>Provider Id</th><th>Email</th><th>Lookup Key</th></tr>
  <c:forEach var="partner" items="${form.partnerList}">
    <tr>
      <td><input type="checkbox" name="selectedPartners" value="${partner.id}"/></td>
      <td><a href="${ctx}/pmm/partnerManagement.do?method=getPartnerDetails&amp;id=${partner.id}&amp;spec=<c:out value='${form.spec}'/>"><c:out value="${partner.name}"/></a></td>
      <td><c:out value="${partner.typeName}"/></td>
      <td><c:out value="${partner.providerId}"/></td>
      <td><c:out value="${partner.email}"/></td>
      <td><c:out value="${partner.lookupKey}"/></td>
    </tr>
    <c:forEach var="child" items="${form.expandPartners[partner.id + 0]}">
      <tr>
        <td><input type="checkbox" name="selectedPartners" value="${child.id}"/></td>
        <td>&nbsp;&nbsp;<a href="${ctx}/pmm/partnerManagement.do?method=getPartnerDetails&amp;id=${child.id}"><c:out value="${child.name}"/></a> (level ${child.treeLevel})</td>
        <td><c:out value="${child.typeName}"/></td>
        <td><c:out value="${child.providerId}"/></td>
        <td><c:out value="${child.email}"/></td>
        <td><c:out value="${child.lookupKey}"/></td>
      </tr>
    </c:forEach>
  </c:forEach>
</table>
<input type="submit" value="Delete selected"/>
</form>
<p>Page ${form.currentPageNo} of ${form.maximumPageNumber} (${form.totalRecords} partners)
  <c:if test="${form.currentPageNo > 1}"><a href="${ctx}/pmm/partners.do?method=getPartnersView&amp;currentPageNo=${form.currentPageNo - 1}&amp;searchBy=<c:out value='${form.searchBy}'/>&amp;searchValue=<c:out value='${form.searchValue}'/>">Previous</a></c:if>
  <c:if test="${form.currentPageNo < form.maximumPageNumber}"><a href="${ctx}/pmm/partners.do?method=getPartnersView&amp;currentPageNo=${form.currentPageNo + 1}&amp;searchBy=<c:out value='${form.searchBy}'/>&amp;searchValue=<c:out value='${form.searchValue}'/>">Next</a></c:if>
</p>
</body></html>
