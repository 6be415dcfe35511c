package com.sysavio.cms.portal.content.server.util;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

/**
 * Replaces the host name of a URL by the host's IP address, for URLs handed to the browser (which
 * may not resolve the server-side host names).
 */
public final class HostnameResolver {

    private HostnameResolver() {
    }

    /**
     * The same URL with its host replaced by the host's address; a URL without a host is returned
     * unchanged.
     */
    public static String replaceURIWithIP(String url) throws URISyntaxException, UnknownHostException {
        URI uri = new URI(url);
        String host = uri.getHost();
        if (host == null) {
            return url;
        }
        String address = InetAddress.getByName(host).getHostAddress();
        return new URI(uri.getScheme(), uri.getUserInfo(), address, uri.getPort(), uri.getPath(), uri.getQuery(),
                uri.getFragment()).toString();
    }
}
