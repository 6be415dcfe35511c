/*
 * Wraps each HTTP request and response, then passes the wrappers down the filter chain. Afterwards
 * it writes a text/xml body to the original response. On success that body is the response
 * wrapper's toString() text. If anything downstream threw, the body is a SOAP error message built
 * from the exception's message. Exceptions from the chain are logged and not rethrown, so a
 * downstream failure still yields a SOAP-shaped reply instead of propagating.
 */
package com.sysavio.cms.services.cis;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.services.util.ServletRequestWrapper;
import com.sysavio.cms.services.util.ServletResponseWrapper;
import com.ericsson.cms.services.utils.SoapUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SoapFilter implements Filter {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SoapFilter.class.getName()));
    
    public SoapFilter() {
    }
    
    /**
     * @see Filter#destroy()
     */
    @Override
    public void destroy() {

    }
    
    /**
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException {
        
        HttpServletRequest  httpRequest = null;
        HttpServletResponse httpResponse = null;
        String soapRespMsg = null;
        httpRequest = (HttpServletRequest) request;
        httpResponse = (HttpServletResponse) response;

        // Downstream code receives these wrappers rather than the originals, and the body sent
        // back is taken from responseWrapper afterwards.
        ServletRequestWrapper requestWrapper = new ServletRequestWrapper(httpRequest);
        ServletResponseWrapper responseWrapper = new ServletResponseWrapper(httpResponse);
        String errMsg = null;
        
        try {
            
            // pass the request along the filter chain
            chain.doFilter(requestWrapper, responseWrapper);
            
            logger.debug("Response after processing:  " + responseWrapper.toString());
         
        } catch (Exception ex){
            logger.error("Processing error", ex);
            // String.valueOf turns a null exception message into the text "null", so errMsg is
            // non-null whenever something was caught and the error branch below is taken.
            errMsg = String.valueOf(ex.getMessage());
        }
        
        // The content type is set on the original response before its writer is obtained, and it
        // applies to both the success and error bodies.
        response.setContentType("text/xml");
        
        // A caught error replaces whatever the wrapper captured, so partial output from the failed
        // chain is never sent.
        if(errMsg != null){
            soapRespMsg = SoapUtil.generateSOAPErrMessage("Error processing message - " + errMsg);
        } else {
            soapRespMsg = responseWrapper.toString();
        }
        
        PrintWriter out = response.getWriter();
        out.write(soapRespMsg);
        
        logger.debug("Response from Service: " + soapRespMsg);
        
    }
    
    /**
     * @see Filter#init(FilterConfig)
     */
    @Override
    public void init(FilterConfig fConfig) {
    }

}
