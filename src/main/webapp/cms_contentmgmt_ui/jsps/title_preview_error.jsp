<%--
  Why a title preview failed: the message that the title view service put in the session under
  "TitlePreviewContents-" + the TitlePreviewKey parameter (see UITitlePreviewBuilder).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
%><%@ page import="com.sysavio.cms.portal.content.server.title.modelbuilder.UITitlePreviewBuilder"
%><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"
%><%
    String key = request.getParameter(UITitlePreviewBuilder.PREVIEW_REQUEST_PARAM);
    Object contents = key == null ? null : session.getAttribute(UITitlePreviewBuilder.TITLE_PREVIEW_CONTENTS_ATTR + key);
    pageContext.setAttribute("previewError", contents == null ? "No title preview for this key" : contents);
%><!DOCTYPE html>
<html><head><title>Title preview</title></head>
<body><p class="error"><c:out value="${previewError}"/></p></body></html>
