package com.sysavio.workflow.web.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remembers the page size a user chose for a list: a page size given in the request under the
 * handler's name is kept in a cookie of that name, and read back from it on later requests.
 */
public class PageSizeHandler {

    private static final int ONE_YEAR = 365 * 24 * 60 * 60;

    private final String name;

    public PageSizeHandler(String name) {
        this.name = name;
    }

    /** The chosen page size, or 0 when none was chosen. */
    public int getPageSize(HttpServletRequest request, HttpServletResponse response) {
        int pageSize = parse(request.getParameter(name));
        if (pageSize > 0) {
            Cookie cookie = new Cookie(name, String.valueOf(pageSize));
            cookie.setMaxAge(ONE_YEAR);
            cookie.setPath(request.getContextPath().length() > 0 ? request.getContextPath() : "/");
            response.addCookie(cookie);
            return pageSize;
        }
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return parse(cookie.getValue());
                }
            }
        }
        return 0;
    }

    private static int parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
