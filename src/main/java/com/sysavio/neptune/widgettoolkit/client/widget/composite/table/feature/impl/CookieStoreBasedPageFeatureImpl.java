package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.Date;

import com.google.gwt.user.client.Cookies;

/**
 * Paging whose page size (and, if asked, page number) the browser keeps in a cookie of the given
 * name, so that the table opens as the user left it.
 */
public class CookieStoreBasedPageFeatureImpl extends PageFeatureImpl {

    private static final long COOKIE_LIFE_MILLIS = 1000L * 60 * 60 * 24 * 365;

    private final String cookieName;

    private final boolean storePageNumber;

    public CookieStoreBasedPageFeatureImpl(String cookieName) {
        this(cookieName, false);
    }

    public CookieStoreBasedPageFeatureImpl(String cookieName, boolean storePageNumber) {
        super();
        this.cookieName = cookieName;
        this.storePageNumber = storePageNumber;
        load();
    }

    private void load() {
        String pageSize = Cookies.getCookie(cookieName + ".pageSize");
        if (pageSize != null) {
            try {
                super.setPageSize(Integer.parseInt(pageSize));
            } catch (NumberFormatException e) {
                // a broken cookie leaves the default page size
            }
        }
        if (storePageNumber) {
            String pageNumber = Cookies.getCookie(cookieName + ".pageNumber");
            if (pageNumber != null) {
                try {
                    super.setPageNumber(Integer.parseInt(pageNumber));
                } catch (NumberFormatException e) {
                    // a broken cookie leaves the first page
                }
            }
        }
    }

    private void store(String name, int value) {
        Cookies.setCookie(cookieName + "." + name, String.valueOf(value),
                new Date(new Date().getTime() + COOKIE_LIFE_MILLIS));
    }

    @Override
    public void setPageSize(int pageSize) {
        super.setPageSize(pageSize);
        store("pageSize", getPageSize());
    }

    @Override
    public void setPageNumber(int pageNumber) {
        super.setPageNumber(pageNumber);
        if (storePageNumber) {
            store("pageNumber", getPageNumber());
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (storePageNumber) {
            store("pageNumber", getPageNumber());
        }
    }
}
