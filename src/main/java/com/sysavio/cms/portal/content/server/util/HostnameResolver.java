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
        String authority = new URI(null, null, address, uri.getPort(), null, null, null).getRawAuthority();
        StringBuilder sb = new StringBuilder();
        if (uri.getScheme() != null) {
            sb.append(uri.getScheme()).append(':');
        }
        sb.append("//");
        if (uri.getRawUserInfo() != null) {
            sb.append(uri.getRawUserInfo()).append('@');
        }
        sb.append(authority);
        if (uri.getRawPath() != null) {
            sb.append(uri.getRawPath());
        }
        if (uri.getRawQuery() != null) {
            sb.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            sb.append('#').append(uri.getRawFragment());
        }
        return sb.toString();
    }
}
