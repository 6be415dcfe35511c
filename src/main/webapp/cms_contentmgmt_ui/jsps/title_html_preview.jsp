<%--
  The XML preview of a title as an HTML page (UITitlePreviewBuilder with useHtml): the document that the title view service put in the session under
  "TitlePreviewContents-" + the TitlePreviewKey parameter (see UITitlePreviewBuilder).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
%><%@ page import="com.sysavio.cms.portal.content.server.title.modelbuilder.UITitlePreviewBuilder"
%><%
    String key = request.getParameter(UITitlePreviewBuilder.PREVIEW_REQUEST_PARAM);
    Object contents = key == null ? null : session.getAttribute(UITitlePreviewBuilder.TITLE_PREVIEW_CONTENTS_ATTR + key);
    if (contents == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, "No title preview for this key");
        return;
    }
    out.print(contents);
%>
