<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Create partner</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="p" value="${requestScope.partnerForm}"/>
<h1>Create partner</h1>
<form method="post" action="${ctx}/pmm/createPartner.do?method=createPartner">
<%@ include file="partnerFields.jspf" %>
<input type="submit" value="Create"/>
</form>
<p><a href="${ctx}/pmm/partners.do?method=getPartnersView">Partners</a></p>
</body></html>
