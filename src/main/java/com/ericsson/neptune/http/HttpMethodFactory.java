/*
 * Builds Apache Commons HttpClient GET requests for a given endpoint URL; the class is marked
 * deprecated.
 */
package com.ericsson.neptune.http;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * 
 * Factory of http methods
 *
 */
@Deprecated
public class HttpMethodFactory {
    
    public GetMethod get(String endPoint) {
         return new GetMethod(endPoint);
    }

}
