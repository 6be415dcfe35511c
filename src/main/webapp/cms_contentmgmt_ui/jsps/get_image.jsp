<%--
  An image file of the content server (parameter fileURI: a key frame, a still or an asset's
  image file), for the title view's image panels. Needs AssetManagement_View; only image files
  (by their extension) are served.
--%><%@ page trimDirectiveWhitespaces="true"
%><%@ page import="java.io.OutputStream"
%><%@ page import="com.ericsson.cms.content.util.ContentServerUtil"
%><%@ page import="com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager"
%><%!
    private static String imageType(String fileURI) {
        String name = fileURI.toLowerCase();
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".bmp")) return "image/bmp";
        if (name.endsWith(".tif") || name.endsWith(".tiff")) return "image/tiff";
        return null;
    }
%><%
    if (!NeptuneAuthorizationManager.hasPermission("AssetManagement_View")) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
    }
    String fileURI = request.getParameter("fileURI");
    String type = fileURI == null ? null : imageType(fileURI);
    if (type == null) {
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Not an image file");
        return;
    }
    byte[] image;
    try {
        image = ContentServerUtil.getImageContent(fileURI);
    } catch (java.io.IOException e) {
        image = null;
    }
    if (image == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
    }
    response.setContentType(type);
    response.setContentLength(image.length);
    OutputStream os = response.getOutputStream();
    os.write(image);
    os.flush();
%>
