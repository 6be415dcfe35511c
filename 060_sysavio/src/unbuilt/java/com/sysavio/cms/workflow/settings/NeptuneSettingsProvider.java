package com.sysavio.cms.workflow.settings;

import com.sysavio.workflow.core.settings.ISettingsProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

import sun.misc.BASE64Encoder;

/**
 * Provides access to Neptune's settings service and stores settings. This class
 * should be used to store workflow settings in Neptune.
 */
public class NeptuneSettingsProvider implements ISettingsProvider {
	
	private static final Logger logger = Logger.getLogger(NeptuneSettingsProvider.class);
	private static final String SETTINGS_HOST_ADDRESS = "http://localhost:8080";
	private static final String SETTINGS_PATH = "/cms/services/settings/";
	
	// Used to explicitly override error if settings are saved while they are
	//   still being validated within Neptune
	private static final String PARAM_IGNORE_VALIDATION_TRUE = "?ignoreValidation=true";
	
	private static final int TIMEOUT_VALUE = 1000 * 10; // 10 seconds timeout to connect to cms
	/**
	 * RETRIES of 1 allows at most two attempts, because the getters loop while retry <= RETRIES,
	 * so retry values 0 and 1 both run.
	 */
	private static final int RETRIES = 1; // How many additional tries to make if first attempt fails

	/**
	 * @return A map of the workflow specific settings.
	 */
	public Map<String, String> getProperties(String path) {

		String url1 = SETTINGS_HOST_ADDRESS + SETTINGS_PATH + path;

		BufferedReader br = null;

		int retry = 0;

		// Only a non-200 status or a timeout counts toward another attempt. A null connection or
		// any other IOException ends the loop at once.
		do {
			HttpURLConnection conn = getConnection(url1, "GET");
			if (conn == null) {
				// Then bail out
				break;
			}

			try {
				conn.connect();

				if (conn.getResponseCode() == 200) {

					br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
					// Only the first line of the body is parsed, so the service must return the
					// JSON object on a single line.
					String json = br.readLine();

					// convert json to map
					byte[] jsonData = json.getBytes();

					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String, String> settingsMap = objectMapper.readValue(jsonData, HashMap.class);

					return settingsMap;

				} else {
					retry++;
				}

			} catch (SocketTimeoutException e) {
				logger.warn("Failed to connect to the server to get settings.");
				// Increment retries
				retry++;
			} catch (IOException e) {
				logger.debug("Failed to connect to the server to get settings.");
				e.printStackTrace();
				break;
			} finally {
				closeQuietly(br);
			}

		} while (retry <= RETRIES);

		// Every failure path ends here with an empty map, so callers never receive null.
		return new HashMap<String, String>();
	}

	/**
	 * @return A string representation of the settings map. Empty if the request fails.
	 */
	public String getPropertiesAsJSON(String path) {

		String url1 = SETTINGS_HOST_ADDRESS + SETTINGS_PATH + path;

		BufferedReader br = null;

		int retry = 0;

		do {
			HttpURLConnection conn = getConnection(url1, "GET");
			if (conn == null) {
				// Then bail out
				break;
			}

			try {
				conn.connect();

				if (conn.getResponseCode() == 200) {

					br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
					String json = br.readLine();

					// convert json to map
					byte[] jsonData = json.getBytes();

					ObjectMapper objectMapper = new ObjectMapper();
					@SuppressWarnings("unchecked")
					Map<String, String> settingsMap = objectMapper.readValue(jsonData, HashMap.class);

					// Serialize the parsed map back to JSON text.
					return objectMapper.writeValueAsString(settingsMap);

				} else {
					retry++;
				}

			} catch (SocketTimeoutException e) {
				logger.warn("Failed to connect to the server to get settings.");
				// Increment retries
				retry++;
			} catch (Exception e) {
				logger.debug("Failed to connect to the server to get settings.");
				e.printStackTrace();
				return "";
			} finally {
				closeQuietly(br);
			}

		} while (retry <= RETRIES);

		return "";
	}
	
	public void saveSingleSetting(String path, String settingKey, String settingValue) throws Exception {
		String url1 = SETTINGS_HOST_ADDRESS + SETTINGS_PATH + path + PARAM_IGNORE_VALIDATION_TRUE;
		HttpURLConnection conn = getConnection(url1, "PUT");
		
		if (conn != null) {
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
			// Serialize through Jackson so quotes and backslashes are escaped
			String jsonStr = new ObjectMapper().writeValueAsString(Collections.singletonMap(settingKey, settingValue));
			osw.write(jsonStr);
			osw.flush();
			osw.close();
			
			// Reading the status only after the body is written and closed sends the PUT. A
			// non-200 response is logged and does not throw.
			if (conn.getResponseCode() != 200) {
				logger.debug("Setting is not saved for "+ path + ", value: " + settingValue);
			}
		}
	}
	
	/**
	 * Set all Neptune components' settings via the HTTP Settings Service.
	 * 
	 * @param settings Map of settings as key value pairs (component_key, value).
	 */
	public void saveSettings(String path, Map<String, String> settings) throws Exception {

		String url1 = SETTINGS_HOST_ADDRESS + SETTINGS_PATH + path + PARAM_IGNORE_VALIDATION_TRUE;
		HttpURLConnection conn = getConnection(url1, "PUT");
		
		if (conn != null) {
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
			osw.write(new ObjectMapper().writeValueAsString(settings));
			osw.flush();
			osw.close();
			
			if (conn.getResponseCode() != 200) {
				logger.debug("Setting is not saved for "+ path + ", value: " + settings);
			}
			
		}
	}
	
	private static void closeQuietly(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				logger.debug("Failed to close settings reader.");
			}
		}
	}

	/**
	 * Open an HTTP connection so we can send REST service calls to read and set settings.
	 * 
	 * @param url
	 * @param method
	 * @return The HTTP connection to use for communicating with the Settings Service, or null on failure.
	 */
	private HttpURLConnection getConnection(String url, String method) {

		HttpURLConnection connection;
		try {
			URL url1 = new URL(url);
			connection = (HttpURLConnection) url1.openConnection();
			// Output is enabled on every connection so that PUT callers can write a body with
			// getOutputStream().
			connection.setDoOutput(true);
			connection.setRequestMethod(method);
			// Connect and read are each limited to 10 seconds. Hitting either limit raises
			// SocketTimeoutException, which the getters retry.
			connection.setConnectTimeout(TIMEOUT_VALUE);
			connection.setReadTimeout(TIMEOUT_VALUE);
			connection.setRequestProperty("Content-Type", "application/json");
			String userpass = System.getProperty("neptune.client.user", "admin") + ":" + System.getProperty("neptune.client.password", "");
			String basicAuth = "Basic " + new String(new BASE64Encoder().encode(userpass.getBytes()));
			connection.setRequestProperty("Authorization", basicAuth);

		} catch (Exception e) {
			e.printStackTrace();
			// A null return tells callers to skip the request instead of handling an exception.
			connection = null;
		}

		return connection;
	}

}
