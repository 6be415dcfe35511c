<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><title>PMM - Schedule activity</title></head>
<body>
<%@ include file="header.jspf" %>
<c:set var="form" value="${requestScope.scheduleForm}"/>
<%@ include file="scheduleHead.jspf" %>
<table border="1">
  <tr><th>Title</th><th>Progress</th><th>Value</th><th>Success</th><th>Time</th></tr>
  <c:forEach var="title" items="${form.titles}">
    <c:forEach var="item" items="${title.progressItems}">
      <tr><td>${title.id}</td><td><c:out value="${item.name}"/></td><td><c:out value="${item.value}"/></td>
          <td>${item.isSuccess}</td><td>${item.timestamp}</td></tr>
    </c:forEach>
  </c:forEach>
</table>
</body></html>
