/*
 * Works out a display name for the running environment from a JSON settings string. A single
 * lazily created instance parses the JSON. When its display flag reads "true", it returns the
 * configured display text; otherwise it returns an empty string. If the flag is set but the text
 * is missing or empty, it sends an HTTP GET to a service catalog endpoint and pulls the first
 * Datacenter value out of the response with a regex. Bad JSON, non-200 responses and exceptions
 * are logged and yield an empty string instead of propagating.
 */
package com.sysavio.neptune.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * 
 * Utility class to read datacenter name from /v1/catalog/service/cms and environment setting
 *
 */
public class EnvironmentUtil {
	private static final Logger LOGGER = Logger.getLogger(EnvironmentUtil.class);
	private static final String ENVIRONMENT_NAME_DATA_CENTERS_URL = "http://app:8501/v1/catalog/service/cms";
	private static final String ENVIRONMENT_NAME_SETTING_PATH = "com.ericsson.cms.neptune.environmentname";
	private static final String ENVIRONMENT_NAME_DISPALY_TEXT = "environmentNameDispalyText";
	private static final String ENVIRONMENT_NAME_DISPALY = "dispalyEnvironmentName";
	/**
	 * Lazy capture group 1 stops at the first closing quote, so {"Datacenter":"dc1","Node":"n1"}
	 * yields dc1.
	 */
	private static final String ENVIRONMENT_NAME_DATACENTER = "\"Datacenter\":\"(.*?)\"";
	private static final String ENVIRONMENT_NAME_EMPTY = "";
	
	/**
	 * Written only by readEnvironmentNameFromSetting and shared by every caller of the singleton,
	 * so loadEnvironmentName resets and reads it under the instance lock.
	 */
	private boolean dispalyEnvironmentName = false;
	private final HttpClient httpClient;
	private final ObjectMapper objectMapper;

	private EnvironmentUtil() {
		httpClient = new HttpClient();
		objectMapper = new ObjectMapper();
	}

	/**
	 * Holder idiom: the instance is built on the first getEnvironmentUtil call, and JVM class
	 * initialization guarantees it is created only once across threads.
	 */
	private static class EnvironmentUtilHolder {
		private static EnvironmentUtil environmentUtil = new EnvironmentUtil();
	}
	
	public static String getEnvironmentNameSettingPath() {
		return ENVIRONMENT_NAME_SETTING_PATH;
	}

	public static EnvironmentUtil getEnvironmentUtil() {
		return EnvironmentUtilHolder.environmentUtil;
	}
	
	/**
	 * Get environment name
	 * 
	 * @param json Json string of Environment name setting data 
	 * @return <p>if dispalyEnvironmentName is false, return emtpy string.<p> </>if dispalyEnvironmentName is true but environmentNameDispalyText is empty<p>
	 * return datacenter name that current service is running on.<p></>if dispalyEnvironmentName is true but environmentNameDispalyText is not empty<p>
	 * return environmentNameDispalyText 
	 */
	public static String getEnvironmentName(String json) {
		return getEnvironmentUtil().loadEnvironmentName(json);
	}

	public String loadEnvironmentName(String json) {
		String environmentNameText = "";
		boolean display;
		// Resetting the flag before parsing stops an earlier call's true from carrying over.
		// Copying it to a local lets the slow HTTP fallback run outside the lock.
		synchronized (this) {
			dispalyEnvironmentName = false;
			environmentNameText = readEnvironmentNameFromSetting(json);
			display = dispalyEnvironmentName;
		}
		if (!display) {
			return ENVIRONMENT_NAME_EMPTY;
		}

		// A null text from a missing display-text key also takes this fallback.
		if (Strings.isNullOrEmpty(environmentNameText)) {
			environmentNameText = getEnvironmentNameFromDataCenters();
		}
		return environmentNameText;
	}
	

	private String readEnvironmentNameFromSetting(String json) {
		if (Strings.isNullOrEmpty(json)) {
			return ENVIRONMENT_NAME_EMPTY;
		}

		String isShowEnvironmentName;
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> settings = objectMapper.readValue(json, Map.class);
			// readValue returns null for the JSON literal null, hence the null check alongside the
			// empty check.
			if (settings == null || settings.isEmpty()) {
				LOGGER.debug("loadEnvironmentName read setting fail.");
				return ENVIRONMENT_NAME_EMPTY;
			}

			isShowEnvironmentName = (String) settings.get(ENVIRONMENT_NAME_DISPALY);
			// A missing key gives null, which parseBoolean treats as false. Only "true" in any
			// letter case enables display.
			if (!Boolean.parseBoolean(isShowEnvironmentName)) {
				return ENVIRONMENT_NAME_EMPTY;
			}

			// Set only after the flag check passes, so an early return leaves display off.
			dispalyEnvironmentName = true;
			return (String) settings.get(ENVIRONMENT_NAME_DISPALY_TEXT);

		} catch (IOException e) {
			LOGGER.error("error when fetching environment Name", e);
			return ENVIRONMENT_NAME_EMPTY;
		}
	}

	private String getEnvironmentNameFromDataCenters() {
		GetMethod get = new GetMethod(ENVIRONMENT_NAME_DATA_CENTERS_URL);
		String userResponse = sendHttpMethod(get);
		if (Strings.isNullOrEmpty(userResponse)) {
			return ENVIRONMENT_NAME_EMPTY;
		}

		return getDataCenterFromString(userResponse);
	}
	
	
	private String getDataCenterFromString(String text) {
		// Only the first match is used; no match gives an empty string.
		final Pattern pattern = Pattern.compile(ENVIRONMENT_NAME_DATACENTER);
		final Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return matcher.group(1);
		}
		
		return ENVIRONMENT_NAME_EMPTY;
	}

	private String sendHttpMethod(HttpMethodBase method) {
		try {
			// The body is read whatever the status, so a failing response can be logged with its
			// message.
			int responseCode = this.httpClient.executeMethod(method);
			String responseBody = method.getResponseBodyAsString();

			if (responseCode == 200) {
				return responseBody;
			} else {
				LOGGER.error("HTTP request returned unexpected response. Response Code: " + responseCode + ", Message: " + responseBody);
			}
		} catch (Exception e) {
			LOGGER.error("An exception was thrown while sending the HTTP request", e);
		}

		return ENVIRONMENT_NAME_EMPTY;
	}
}
