/*
 * Builds absolute hrefs by cutting the request URL back to its versioned services base and
 * appending a content path and id. The query-string page stubs it builds end in "start=" for the
 * caller to complete. It also pulls a site id back out of a site href. Every base-URL method
 * funnels through getVersionUrlFromAbsoluteUrl, so the request URL must contain the path given to
 * it.
 */
package com.sysavio.cms.services.util;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Derives hrefs from the request URL, under the services mount that the request came through.
 */
public class HrefHelper {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(HrefHelper.class));
    /**
     * Marker from which getVersionUrlFromAbsoluteUrl starts searching, so a matching path segment
     * earlier in the URL, such as a /content context path, is skipped.
     */
    public static final String SERVICES = "/services";
    public static final String SERVICES_SITES = "/services/sites";
    public static final String CONTENT_SITES = "/content/sites";
    public static final String CONTENT_TITLES = "/content/titles";
    public static final String CONTENT_PARTNERS = "/content/partners";
    public static final String CONTENT_RULES = "/content/rules";
    public static final String SLASH = "/";

    public static String getModuleUrl(UriInfo uriInfo, String contentModulePath) {
        String versionUrl = getVersionUrlFromAbsoluteUrl(uriInfo.getAbsolutePath().toString(), contentModulePath);
        return new StringBuilder(versionUrl).append(contentModulePath).toString();
    }

    /**
     * appendIfMissing adds a slash only when moduleUrl lacks one. "…/content/titles" and 5 become
     * "…/content/titles/5", with no doubled slash.
     */
    public static String buildHref(String moduleUrl, Object id) {
        return new StringBuilder(StringUtils.appendIfMissing(moduleUrl, SLASH)).append(id).toString();
    }

    /**
     * Presummes, that uriInfo represents the collection path (e.g. http://host.example/content/titles),
     * regardless whether request has trailing slash or not. So, sole id should be given.
     */
    public static String buildHref(UriInfo uriInfo, String contentModulePath, Object id) {
        String versionUrl = getVersionUrlFromAbsoluteUrl(uriInfo.getAbsolutePath().toString(), contentModulePath);

        return new StringBuilder(versionUrl).append(StringUtils.appendIfMissing(contentModulePath, SLASH)).append(id).toString();
    }

    /**
     * Same as the UriInfo variant, but based on getRequestURL, which has no query string.
     */
    public static String buildHref(HttpServletRequest request, String contentModulePath, Object id) {
        String versionUrl = getVersionUrlFromAbsoluteUrl(request.getRequestURL().toString(), contentModulePath);

        return new StringBuilder(versionUrl).append(StringUtils.appendIfMissing(contentModulePath, SLASH)).append(id).toString();
    }

    public static String buildTitleGetHref(HttpServletRequest request, Long titleId) {
        return buildHref(request, CONTENT_TITLES, titleId);
    }

    /**
     * Returns a relative path such as "5/thumbnail". It is an instance method, unlike the rest.
     */
    public String buildFirstPosterHref(long titleId) {
        return new StringBuilder(String.valueOf(titleId)).append("/thumbnail").toString();
    }

    /**
     * Cuts the base at /content/titles, so this works only on requests made under the titles
     * module. A request to …/v1/content/titles/5 with siteId 3 gives …/v1/content/sites/3.
     */
    public static String buildSiteHref(Integer siteId, HttpServletRequest request) {
        String versionUrl = getVersionUrlFromAbsoluteUrl(request.getRequestURL().toString(), CONTENT_TITLES);

        return new StringBuilder(versionUrl).append(CONTENT_SITES).append(SLASH).append(siteId).toString();
    }

    /**
     * uri is appended after "/content/", and the base is cut at the first /content after
     * /services.
     */
    public static String buildContentServiceHref(HttpServletRequest request, String uri) {
        return buildHref(request, "/content", uri);
    }

    /**
     * Rebuilds a list URL from the request URL (no query) with count, detail, sort and order
     * always set, then siteId once per id, modifiedAfter, filter and fields only when given. Only
     * filter values are URL-encoded here.
     */
    public static String buildHrefToPageStub(HttpServletRequest request, int count, String detail,
            String sort, String order, String modifiedAfter, List<Integer> siteIds, List<String> filters, String fields) {
        StringBuilder sb = new StringBuilder(request.getRequestURL().toString());
        sb.append("?").append(ConversionUtil.COUNT).append("=").append(count);
        sb.append("&").append("detail").append("=").append(detail);
        sb.append("&sort=").append(sort);
        sb.append("&order=").append(order);
        if (siteIds != null) {
            for(Integer siteId : siteIds) {
                sb.append("&siteId=").append(siteId);
            }
        }
        if (StringUtils.isNotEmpty(modifiedAfter)) {
            sb.append("&").append("modifiedAfter=").append(modifiedAfter);
        }
        if (filters != null && !filters.isEmpty()) {
            appendFilter(filters, sb);
        }
        if (StringUtils.isNotBlank(fields)) {
            sb.append("&fields=").append(fields);
        }
        // The stub ends with "start=" and no value, so the caller appends the page offset
        // directly.
        sb.append("&").append(ConversionUtil.START).append("=");
        return sb.toString();
    }

    /**
     * Blank filters are skipped. Each remaining filter becomes its own filter parameter, encoded
     * as UTF-8 form data, so spaces become "+".
     */
    private static void appendFilter(List<String> filters, StringBuilder sb) {
        for (String filter : filters) {
            if(StringUtils.isNotBlank(filter)) {
                sb.append("&filter=");
                try {
                    sb.append(URLEncoder.encode(filter, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the single-argument encoder, which uses the platform default
                    // encoding.
                    LOGGER.warn("Encode title list api url error", e);
                    sb.append(URLEncoder.encode(filter));
                }
            }
        }
    }

    /**
     * A shorter stub with only count, detail and optional fields, ending in "start=" like the
     * longer form.
     */
    public static String buildHrefToPageStub(HttpServletRequest request, int count, String detail, String fields) {
        StringBuilder sb = new StringBuilder(request.getRequestURL().toString());
        sb.append("?").append(ConversionUtil.COUNT).append("=").append(count);
        sb.append("&").append("detail").append("=").append(detail);
        if (!StringUtils.isBlank(fields)) {
            sb.append("&fields=").append(fields);
        }
        sb.append("&").append(ConversionUtil.START).append("=");
        return sb.toString();
    }

    /**
     * Also cut at /content/titles, then /users/ and the raw user name are appended.
     */
    public static String buildUserHref(String userName, HttpServletRequest request) {
        String versionUrl = getVersionUrlFromAbsoluteUrl(request.getRequestURL().toString(), CONTENT_TITLES);

        return new StringBuilder(versionUrl).append("/users/").append(userName).toString();
    }


    /**
     *      <p>e.g:</p>
     * 
     *      <pre>given absUrl = http://203.0.113.10/cms/content/services/v1/content/titles/5, contentModulePath = /content/titles</pre>
     *      <pre>returns http://203.0.113.10/cms/content/services/v1</pre>
     * 
     */
    public static String getVersionUrlFromAbsoluteUrl(String absUrl, String contentModulePath){
        // Cuts at the first occurrence of contentModulePath after the services mount. If the
        // path is absent, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        return absUrl.substring(0, absUrl.indexOf(contentModulePath, absUrl.indexOf(SERVICES)));
    }

    public static String parseSiteHref(String href) {
        String hrefTrim = StringUtils.removeEnd(href, SLASH);
        final String siteId;

        if (hrefTrim.contains(SERVICES_SITES + SLASH)) {
            // The greedy ".+" swallows everything up to the last mount segment, so split yields an
            // empty first element and the id second. At least one character must precede the
            // segment, or no split happens and index 1 is out of bounds.
            final String[] siteHrefAmbiguous = hrefTrim.split(".+" + SERVICES_SITES + SLASH);
            siteId = siteHrefAmbiguous[1];
        } else if (hrefTrim.contains(CONTENT_SITES + SLASH)) {
            final String[] siteHrefAmbiguous = hrefTrim.split(".+" + CONTENT_SITES + SLASH);
            siteId = siteHrefAmbiguous[1];
        } else {
            throw new IllegalArgumentException();
        }

        return siteId;
    }
}
