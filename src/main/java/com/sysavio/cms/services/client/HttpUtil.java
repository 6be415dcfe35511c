/*
 * Thin POST helpers around one HTTP client shared by every call. Each overload that takes a user
 * name and password is synchronized. It first stores basic-auth credentials on the shared client
 * through setBasicAuth, then delegates to the matching overload without credentials, so setting
 * credentials and sending happen under one lock. Form posts are URL-encoded, and string posts send
 * the body unchanged with the caller's content type.
 */
package com.sysavio.cms.services.client;

import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

    public static final String APPLICATION_XML = "application/xml; charset=utf-8";
    public static final String APPLICATION_JSON = "application/json; charset=utf-8";
    public static final String APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=utf-8";

    /**
     * Credentials are fields on this single client, so they persist from one call to the next
     * until setBasicAuth runs again. The overloads without credentials send whatever the client
     * currently holds.
     */
    private static final CommonHttpClient HTTP_CLIENT = new CommonHttpClient.CommonHttpClientBuilder().build();


    private HttpUtil() {
        // non-public constructor
    }

    /**
     * Credentials are applied only when both are non-blank. Otherwise they are cleared, so the
     * request goes without the credentials of an earlier call.
     */
    private static void setBasicAuth(String userName, String password) {
        if (!(StringUtils.isBlank(userName) || StringUtils.isBlank(password))) {
            HTTP_CLIENT.setUserName(userName);
            HTTP_CLIENT.setPassword(password);
        } else {
            HTTP_CLIENT.setUserName(null);
            HTTP_CLIENT.setPassword(null);
        }
    }

    /**
     * The static synchronized lock keeps another thread from replacing the credentials between
     * setBasicAuth and the send.
     */
    public static synchronized ResponseEntity post(String userName, String password, String uri) {
        setBasicAuth(userName, password);
        return post(uri);
    }

    public static ResponseEntity post(String uri) {
        return postForm(uri, null);
    }

    public static synchronized ResponseEntity postForm(String userName, String password, String uri, Map<String, String> form) {
        setBasicAuth(userName, password);
        return postForm(uri, form);
    }

    public static synchronized ResponseEntity postString(String userName, String password, String uri, String body,
            String contentType) {
        setBasicAuth(userName, password);
        return postString(uri, body, contentType);
    }

    public static ResponseEntity postForm(String uri, Map<String, String> form) {
        HashMap<String, String> header = null;
        String body = null;
        // A null or empty form produces no body and no Content-Type header, which makes a bare
        // POST; post(uri) relies on this.
        if (form != null && form.size() > 0) {
            header = new HashMap<>(1);
            header.put("Content-Type", HttpUtil.APPLICATION_FORM_URLENCODED);
            List<NameValuePair> pairs =
                    form.entrySet().stream().map(e -> new BasicNameValuePair(e.getKey(), e.getValue()))
                            .collect(Collectors.toList());
            // The form {a="1 2", b="x"} becomes a=1+2&b=x, with pairs in the map's iteration
            // order.
            body = URLEncodedUtils.format(pairs, StandardCharsets.UTF_8);
        }
        return HTTP_CLIENT.sendHttpRequest(uri, body, HttpMethod.POST, header);
    }

    public static ResponseEntity postString(String uri, String body, String contentType) {
        HashMap<String, String> header = new HashMap<>(1);
        header.put("Content-Type", contentType);
        return HTTP_CLIENT.sendHttpRequest(uri, body, HttpMethod.POST, header);
    }

}
