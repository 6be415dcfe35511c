package com.sysavio.cms.portal.content.server.util;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;

public class HttpUtil {
	private HttpUtil() {
		
	}
	
	private static final String PRICIPAL_ATTRIBUTE_KEY = "neptune_sso_oauth2_principal";
	
	/**
	 * Get the access token for the authenticated user.
	 * 
	 * @return an Optional String which is empty if the current request is null or the token is not available
	 */
	public static Optional<String> getAccessToken() {
		HttpServletRequest req = NeptuneRemoteServiceDispatcher.getRequest();
		
		if (req != null) {
			// getSession() creates a session if the request has none.
			HttpSession session = req.getSession();
			
			if (session != null) {
				NeptunePrincipal nsp = (NeptunePrincipal) session.getAttribute(PRICIPAL_ATTRIBUTE_KEY);
				
				if (nsp != null) {
					// A principal without a token still yields an empty Optional.
					return Optional.ofNullable(nsp.getToken());
				}
			}
		}
		
		return Optional.empty();
	}
	
	/**
	 * Get the response body from an HTTP get request from the specified URL.
	 * 
	 * @param url URL to request
	 * @return String response body
	 * @throws IOException if a network level exception occurs while processing the client response
	 */
	public static String getHttpResponseBody(String url) throws IOException {
		// returnContent throws HttpResponseException, an IOException, for status codes of 300 and
		// above.
		return Request.Get(url).execute().returnContent().asString(StandardCharsets.UTF_8);
	}
	
	/**
	 * Build a URI
	 * @param host base URL
	 * @param path URI resource path
	 * @param parameters key-value map of parameters
	 * @return a URI object for the host, path, and parameters
	 * @throws URISyntaxException if URI build fails
	 */
	public static URI buildURI(String host, String path, Map<String,String> parameters) throws URISyntaxException {
		URIBuilder builder = new URIBuilder(host);
		// This replaces any path already present in host.
		builder.setPath(path);
		
		// A null or empty map produces a URI with no query string. Parameters are added in map
		// iteration order.
		if (parameters != null && !parameters.isEmpty()) {
			for (Map.Entry<String,String> parameter : parameters.entrySet()) {
				builder.addParameter(parameter.getKey(), parameter.getValue());
			}
		}
		return builder.build();
	}
}
