/*
 * Turns an HTTP status code from an export or import call into a message on standard error and can
 * end the JVM. 200 returns silently, 401 and 403 always exit, and other codes try to read an
 * Errors XML body from the stream before printing the status.
 */
package com.sysavio.cms.services.client;

import com.sysavio.cms.services.resources.Errors;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.httpclient.HttpException;

public class AuthUtils {

	
	/**
	 * Passes a null stream and asks to exit, so any code other than 200 prints a message and ends
	 * the process.
	 */
	public static void handleResponse(int responseCode) throws IOException, HttpException {
		handleResponse(responseCode, null, true);
	}
	
	public static void handleResponse(int responseCode, InputStream is, boolean exitOnFailure) 
	throws IOException, HttpException {
		
		String errString = "Cannot Export/Import, ";
		
		switch(responseCode) {
		case 200:
			return;
		case 401:
			errString += "user is unauthorized";
			// Forces exit on 401, whatever flag the caller passed.
			exitOnFailure = true;
			break;
		case 403:
			errString += "user has insufficient permissions";
			exitOnFailure = true;
			break;
		default:
			Errors errors = null;
			String errList = "";
			// Any read failure, including a null stream, leaves errList empty, so only the status
			// line is printed.
			try {
				JAXBContext jc = JAXBContext.newInstance(Errors.class);
		        Unmarshaller u = jc.createUnmarshaller();
		        errors = (Errors) u.unmarshal(is);
		        errList += errors.getErrors();
			} catch(Exception e) { }
			
			Response.Status responseStatus = Response.Status.fromStatusCode(responseCode); 
			// Codes unknown to Response.Status give null, e.g. 499 prints "status code 499 was
			// returned"; known ones print their reason phrase.
			errString += responseStatus == null ? "status code " + responseCode + " was returned" : "reason: " + responseStatus;
			if(errList.length() > 0) errString += "\nList of errors:" + errList; 
		}
		
		System.err.println(errString);
		// Exits with status 1; otherwise the caller carries on after the message.
		if(exitOnFailure) System.exit(1);
	}

}
