package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Constants;

public interface MEUIConstants extends Constants {
	
	/**
     * Returns the String "apiKey" in properties file
     * 
     * @return String
     */
	String apiKey();
	
	/**
     * Returns the String "min.rank" in properties file
     * 
     * @return String
     */
	@Key("min.rank")
    String minrank();
	
	/**
     * Returns the String "secretkey" in properties file
     * 
     * @return String
     */
    String secretkey();
	
	/**
     * Returns the String "max.results" in properties file
     * 
     * @return String
     */
	@Key("max.results")
    String maxresults();

	/**
     * Returns the String "url" in properties file
     * 
     * @return String
     */
	String url();

	/**
     * Returns the String "ForceConflictResolution" in properties file
     * 
     * @return String
     */
	String ForceConflictResolution();
	
	/**
     * Returns the String "page" in properties file
     * 
     * @return String
     */
	String page();

	/**
     * Returns the String "pageLimit" in properties file
     * 
     * @return String
     */
    String pageLimit();
}
