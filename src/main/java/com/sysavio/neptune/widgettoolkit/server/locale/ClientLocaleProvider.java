package com.sysavio.neptune.widgettoolkit.server.locale;

import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The locale of the console that made the current call: the GWT "locale" request parameter or
 * cookie, else the language the browser asks for, else the server's default.
 */
public class ClientLocaleProvider {

    private static final String LOCALE_NAME = "locale";

    private static final ClientLocaleProvider instance = new ClientLocaleProvider();

    protected ClientLocaleProvider() {
    }

    public static ClientLocaleProvider getClientLocaleProvider() {
        return instance;
    }

    public Locale getLocale() {
        HttpServletRequest request = NeptuneRemoteServiceDispatcher.getRequest();
        if (request == null) {
            return Locale.getDefault();
        }
        String name = request.getParameter(LOCALE_NAME);
        if ((name == null || name.isEmpty()) && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (LOCALE_NAME.equals(cookie.getName())) {
                    name = cookie.getValue();
                }
            }
        }
        if (name != null && !name.isEmpty() && !"default".equals(name)) {
            return Locale.forLanguageTag(name.replace('_', '-'));
        }
        return request.getLocale() != null ? request.getLocale() : Locale.getDefault();
    }
}
