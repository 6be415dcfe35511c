package com.sysavio.cms.services.titles;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * @class HrefHelper
 *
 * Helper Class to build "href" string
 */
public class HrefHelper {

    private static final Logger LOGGER = Logger.getLogger(HrefHelper.class);

    /**
     * Will build Get href String
     *
     * @param request
     * @param titleId
     * @return String
     */
    public static String buildGetHref(HttpServletRequest request, Long titleId) {
        String currentUrl = request.getRequestURL().toString();
        // the titles collection of the request's own mount: .../services/titles or .../v1/content/titles
        StringBuffer sb = new StringBuffer(currentUrl.substring(0, currentUrl.indexOf("/titles")));
        sb.append("/titles/");
        sb.append(titleId);

        return sb.toString();
    }

    /**
     * To build the poster image href.
     *
     * @param titleId
     * @return String
     */
    public String buildFirstPosterHref(long titleId) {
        // Relative href: id 12 gives "12/thumbnail".
        StringBuffer sb = new StringBuffer();
        sb.append(titleId);
        sb.append("/thumbnail");

        return sb.toString();
    }

    /**
     * Builds the href string for the site HRef
     *
     * @param siteId
     * @param request
     * @return String
     *
     */
    public static String buildSiteHref(Integer siteId, HttpServletRequest request) {
        String currentUrl = request.getRequestURL().toString();
        // The URL is cut before the titles mount: .../services/titles links .../services/sites,
        // .../v1/content/titles links .../v1/content/sites
        int cut = currentUrl.indexOf("/services/titles");
        String sites = "/services/sites/";
        if (cut < 0) {
            cut = currentUrl.indexOf("/v1/content/titles");
            sites = "/v1/content/sites/";
        }
        StringBuffer sb = new StringBuffer(currentUrl.substring(0, cut));
        sb.append(sites);
        sb.append(siteId);

        return sb.toString();
    }

    /**
     * Builds the href string for the service HRef
     *
     * @param request
     * @param uri
     * @return String
     *
     */
    public static String buildServiceHref(HttpServletRequest request, String uri) {
        String currentUrl = request.getRequestURL().toString();
        StringBuffer sb = new StringBuffer(currentUrl.substring(0, currentUrl.indexOf("/services/")));
        sb.append("/services/");
        sb.append(uri);

        return sb.toString();
    }

    /**
     * Builds the href string to be included with a ListPager
     *
     * @param count
     * @param detail
     * @return String
     *
     */
    public static String buildHrefToPageStub(HttpServletRequest request, int count,
                                             String detail, String sort, String order, String modifiedAfter,
                                             List<Integer> siteIds, List<String> filters, String fields) {

        // Only filter values are URL-encoded; detail, sort, order, modifiedAfter and fields are
        // appended as given. The result ends with "&start=", and the caller appends the start
        // index.
        StringBuffer sb = new StringBuffer(request.getRequestURL().toString());
        sb.append("?count=").append(count);
        sb.append("&detail=").append(detail);
        sb.append("&sort=").append(sort);
        sb.append("&order=").append(order);
        if (siteIds != null) {
            for (Integer siteId : siteIds) {
                sb.append("&siteId=").append(siteId);
            }
        }
        if (modifiedAfter != null && !modifiedAfter.isEmpty()) {
            sb.append("&").append("modifiedAfter=").append(modifiedAfter);
        }
        if (filters != null && !filters.isEmpty()) {
            for (String filter : filters) {
                if (!StringUtils.isBlank(filter)) {
                    sb.append("&filter=");
                    try {
                        sb.append(URLEncoder.encode(filter, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        LOGGER.warn("Encode title list api url error", e);
                        // Fallback encoding uses the platform default charset.
                        sb.append(URLEncoder.encode(filter));
                    }
                }
            }
        }
        if (!StringUtils.isBlank(fields)) {
            sb.append("&fields=").append(fields);
        }
        sb.append("&start="); // and watch them parse this!

        return sb.toString();
    }

    /**
     * Shorter form without sort, site or filter parameters; it also ends with "&start=".
     */
    public static String buildHrefToPageStub(HttpServletRequest request, int count,
            String detail, String fields) {
        StringBuffer sb = new StringBuffer(request.getRequestURL().toString());
        sb.append("?count=").append(count);
        sb.append("&detail=").append(detail);
        if (!StringUtils.isBlank(fields)) {
            sb.append("&fields=").append(fields);
        }
        sb.append("&start="); // and watch them parse this!

        return sb.toString();
    }

    public static String buildUserHref(String userName, HttpServletRequest request) {
            String currentUrl = request.getRequestURL().toString();
            // The users service is the server's /cms/services/users, whatever the titles mount
            StringBuffer sb = new StringBuffer(currentUrl.substring(0, currentUrl.length() - request.getRequestURI().length()));
            sb.append("/cms/services/users/");
            sb.append(userName);

            return sb.toString();
    }
}
