/*
 * Holds two id-to-string maps for an export, one for titles that exported and one for titles that
 * failed, and renders them as a multi-line message. getMessage writes a localized success heading
 * and one "id [value]" line per success. It then writes, on a new line, a failure heading and one
 * "id : text" line per failure, where the text is looked up through the stored value. Lines follow
 * each map's iteration order.
 */
package com.sysavio.cms.portal.content.client.services.titlelist;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TitleListExportResponse implements IOperationResult {

	/**
	 * Title List Export Response
	 * Consists of :
	 * sucessfulExportTitleList -- TitleList of all successful exported assets
	 * failedExportTitleList -- TitleList of all unsuccessful assets
	 */
	
	
	private Map<Long, String> sucessfulExportTitleList;
	private Map<Long, String> failedExportTitleList;
	private String NEWLINE_CHAR = "\n";
	
	/**
	 * Starts with empty maps, so getMessage on a fresh instance returns an empty string.
	 */
	public TitleListExportResponse(){
		
		sucessfulExportTitleList = new HashMap <Long, String> ();
		failedExportTitleList = new HashMap <Long, String> ();		
	}

	/**
	 * Stores the given maps as they are; getMessage calls size() on both, so neither may be null.
	 * The setters carry the same rule.
	 */
	public TitleListExportResponse(Map<Long, String> sucessfulExportTitleList, Map<Long, String> failedExportTitleList) {
		super();
		this.sucessfulExportTitleList = sucessfulExportTitleList;
		this.failedExportTitleList = failedExportTitleList;
	}

	public Map<Long, String> getSucessfulExportTitleList() {
		return sucessfulExportTitleList;
	}

	public void setSucessfulExportTitleList(Map<Long, String> sucessfulExportTitleList) {
		this.sucessfulExportTitleList = sucessfulExportTitleList;
	}

	public Map<Long, String> getFailedExportTitleList() {
		return failedExportTitleList;
	}

	public void setFailedExportTitleList(Map<Long, String> failedExportTitleList) {
		this.failedExportTitleList = failedExportTitleList;
	}

	public String getMessage() {

		ContentConstants displayConstants = GWT.create(ContentConstants.class);
		

		StringBuilder erMessage =  new StringBuilder();
		
		// Puts a newline before every entry except the first of each section, so no section ends
		// with a trailing newline.
		boolean prefixdelimiter = false;
		
		
		if(sucessfulExportTitleList.size() > 0){
			
			
			erMessage.append(displayConstants.titleListExportSuccessPrefix()+ NEWLINE_CHAR);
			
			Iterator<Map.Entry<Long, String>> successIter = sucessfulExportTitleList.entrySet().iterator();
			
			while(successIter.hasNext()) {
				Map.Entry<Long, String> erEntry = successIter.next();
				
				 if(prefixdelimiter) {
					 erMessage.append(NEWLINE_CHAR);
				 }
				 
				 // Example: with successes {7="a"} and failures {8="k"} the message is the success
				 // heading, "7 [a]", the failure heading, and "8 : " plus the text found for "k",
				 // each on its own line.
				 erMessage.append(erEntry.getKey() + " [" +erEntry.getValue()+ "]");
				 
				 prefixdelimiter = true;
			}
		}
		if(failedExportTitleList.size() > 0){
			// Ends the last success line before the failure heading, which is needed because that
			// line has no trailing newline.
			if(sucessfulExportTitleList.size() > 0){
	            
				erMessage.append(NEWLINE_CHAR);
	        }
		
			erMessage.append(displayConstants.titleListExportFailurePrefix()+ NEWLINE_CHAR);
			
			// Resets the flag so the first failure line gets no leading newline.
			prefixdelimiter = false;
			Iterator<Map.Entry<Long, String>> failedIter = failedExportTitleList.entrySet().iterator();
			
			while(failedIter.hasNext()) {
				Map.Entry<Long, String> erEntry = failedIter.next();
				
				 if(prefixdelimiter) {
					 erMessage.append(NEWLINE_CHAR);
				 }
				 
				 // The stored value is passed to displayConstants.getString as a lookup key, so
				 // the failure map holds keys rather than display text.
				 erMessage.append(erEntry.getKey() + " : " +displayConstants.getString(erEntry.getValue()));
				 
				 prefixdelimiter = true;
			}
		}
		
		return erMessage.toString();
	}
	
	
}
