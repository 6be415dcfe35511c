/*
 * Fetches license data from a licensing REST service over HTTP, either the whole property set or
 * one value by key. Both public methods build a URL from the fixed host and path, get a
 * preconfigured GET connection from getConnection, and parse the first line of the response as
 * JSON with Jackson. Each makes up to two attempts. A non-200 status, a null connection or a
 * socket timeout uses up an attempt, and after the last one an InvalidLicenseException is thrown.
 */
package com.sysavio.cms.workflow.license;

import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.workflow.license.ILicenseProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

import java.util.Base64;

/**
 * Access license information from the licensing REST service.
 * 
 */
public class LicenseProvider implements ILicenseProvider {

	private static final Logger logger = Logger.getLogger(LicenseProvider.class);
	   
	private static final String LICENSING_HOST_ADDRESS = "http://localhost:8080";
    private static final String LICENSING_PATH = "/cms/services/licensing/";    
    private static final String LICENSING_PATH_KEY = "/cms/services/licensing/getProperty?key=";    
    /**
     * Milliseconds, applied to both the connect and the read timeout, so one attempt can wait
     * about ten seconds for each.
     */
    private static final int TIMEOUT_VALUE = 10000;

    /**
     * Extra attempts after the first. The loops run while retry <= RETRIES, so a value of 1 gives
     * two attempts, with retry at 0 and then 1.
     */
    private static final int RETRIES = 1;
	
	@Override
	public Properties getProperties() throws Exception {
        BufferedReader reader = null;
        String urlname = LICENSING_HOST_ADDRESS + LICENSING_PATH;
        int retry = 0;

        do{
            HttpURLConnection conn = getConnection(urlname, "GET");

            try {
                if (conn != null){
                    conn.connect();
                    // Any other status skips parsing and falls through to the retry count instead
                    // of throwing.
                    if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );      
                        String requestText = reader.readLine();
                        byte[]  jsonData  = requestText.getBytes();
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Only the first line of the body is parsed, so the service must send the
                        // whole JSON object on one line. Its fields become entries of the
                        // Properties.
                        Properties properties = objectMapper.readValue( jsonData, Properties.class );
                        return properties;
                    }
                }
            }
            catch (SocketTimeoutException e){
                logger.warn("Failed to connect to the server to get license.");
            }
            retry++;

        }while(retry <= RETRIES);

        //should never be here unless retries are exhausted, invalid license
        throw new InvalidLicenseException("License info not found");

	}

	@Override
	public String getProperty(String propertyKey) throws Exception {
        BufferedReader reader = null;
        // The key is URL-encoded so that characters such as spaces or '&' stay part of the query
        // value.
        String urlname = LICENSING_HOST_ADDRESS + LICENSING_PATH_KEY + URLEncoder.encode(propertyKey, "UTF-8");
        int retry = 0;

        do{
            HttpURLConnection conn = getConnection(urlname, "GET");

            try {
                if (conn != null){
                    conn.connect();
                    if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                        reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                        String requestText = reader.readLine();
                        byte[]  jsonData  = requestText.getBytes();
                        ObjectMapper objectMapper = new ObjectMapper();
                        // The body is expected to be a single JSON string literal, which Jackson
                        // unquotes.
                        String token = objectMapper.readValue(jsonData, String.class);
                        return token;
                    }
                }
            }
            catch (SocketTimeoutException e){
                logger.warn("Failed to connect to the server to get license.");
            }
            retry++;

        }while(retry <= RETRIES);

        //should never be here unless retries are exhausted, invalid license
        throw new InvalidLicenseException("License info not found");		
	}

    private HttpURLConnection getConnection(String urlname, String method){
    	
    	HttpURLConnection conn = null;
    	
        URL requrl;
        try {
            requrl = new URL( urlname);

            // openConnection does not contact the server. The callers do that with connect.
            conn =  (HttpURLConnection)requrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);

            // JSON content type
            conn.setRequestProperty( "Content-Type", "application/json");

            String userpass = "<username>" + ":" + "<password>";
            // Every request sends the user:password pair Base64-encoded as Basic authentication.
            String basicAuth = "Basic " + new String(Base64.getEncoder().encode(userpass.getBytes()));
            conn.setRequestProperty ("Authorization", basicAuth);  
            
        } catch (Exception e) {
        	e.printStackTrace();
        	conn = null;
        }

        return conn;
    }
}
