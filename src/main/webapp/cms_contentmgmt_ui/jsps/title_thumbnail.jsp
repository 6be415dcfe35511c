<%--
  The thumbnail image of a title (parameter titleId), or of one of its assets (assetId); the
  default thumbnail when the title has none. Needs AssetManagement_View.
--%><%@ page contentType="image/png" trimDirectiveWhitespaces="true"
%><%@ page import="java.io.InputStream, java.io.OutputStream"
%><%@ page import="com.sysavio.cms.portal.content.server.title.thumbnail.TitleThumbnailLoader"
%><%@ page import="com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException"
%><%
    TitleThumbnailLoader loader = new TitleThumbnailLoader();
    InputStream is = null;
    try {
        is = loader.getThumbnail(request.getParameter("titleId"), request.getParameter("assetId"));
    } catch (InsufficientRolesException e) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
    } catch (NumberFormatException e) {
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
    }
    if (is == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
    }
    try {
        response.setHeader("Cache-Control", "no-cache");
        OutputStream os = response.getOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) > 0) {
            os.write(buffer, 0, n);
        }
        os.flush();
    } finally {
        loader.closeStream(is);
    }
%>
