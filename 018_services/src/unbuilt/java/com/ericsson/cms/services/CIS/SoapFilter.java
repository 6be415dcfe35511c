/*
 * Servlet filter that wraps each request and response, runs the rest of the chain, and then writes
 * the final body to the real response itself. Output written downstream is captured by
 * ServletResponseWrapper and comes back inside a SOAP envelope. Any Exception from the chain
 * becomes a SOAP fault instead of propagating. The content type is always set to text/xml.
 */
package com.ericsson.cms.services.CIS;

import com.ericsson.cms.services.utils.ServletRequestWrapper;
import com.ericsson.cms.services.utils.ServletResponseWrapper;
import com.ericsson.cms.services.utils.SoapUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SoapFilter implements Filter
{
  private static final Logger logger = Logger.getLogger(SoapFilter.class.getName());

  public SoapFilter()
  {
  }

  public void destroy()
  {
  }

  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain) throws IOException, ServletException
  {
    ServletRequestWrapper requestWrapper = new ServletRequestWrapper((HttpServletRequest) request);
    ServletResponseWrapper responseWrapper = new ServletResponseWrapper((HttpServletResponse) response);
    String soapRespMsg = null;
    String errMsg = null;
      try
      {
        // Downstream code writes into the wrapper's buffer rather than to the client, so nothing
        // reaches the real response until the chain has returned.
        chain.doFilter(requestWrapper, responseWrapper);
        logger.debug("Response after processing:  " + responseWrapper.toString());
      }
      catch (Exception ex)
      {
        // Errors are never rethrown from this filter. An exception whose message is null is
        // reported by its class name, so it still produces a SOAP fault.
        errMsg = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
      }
      response.setContentType("text/xml");
      // A non-numeric site ID "abc", for example, fails in CISService and yields the fault text
      // "Error processing message - Invalid SiteId [abc] in URL.".
      if (errMsg != null)
      {
        soapRespMsg = SoapUtil.generateSOAPErrMessage("Error processing message - " + 
          errMsg);
      }
      else
      {
        soapRespMsg = responseWrapper.toString();
      }
      PrintWriter out = response.getWriter();
      out.write(soapRespMsg);
      logger.debug("Response from Service: " + soapRespMsg);
  }

  public void init(FilterConfig filterConfig) throws ServletException
  {
  }
  
}
