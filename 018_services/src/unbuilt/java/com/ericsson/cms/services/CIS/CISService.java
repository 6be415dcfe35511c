package com.ericsson.cms.services.CIS;

import com.ericsson.cms.cis.core.ICISManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

/**
 * This class implements a REST interface for CIS.
 *
 */
public class CISService implements ICISService
{
  private static final Logger logger = Logger.getLogger(CISService.class.getName());
  private ICISManager cisManager = (ICISManager) InjectionUtil.injectInstance
    ("cms/CISManager/local", ICISManager.class);

  public CISService()
  {
  }

  @Override
  public Response processMessage (HttpServletRequest servletRequest,
    HttpServletResponse servletResponse, String siteId)
  {
    String xmlMsg = servletRequest.toString();
logger.debug("Processing CIS Request for site ID = " + siteId);
logger.debug(xmlMsg);
    String cisRespMsg = null;
    PrintWriter out = null;
    try
    {
      // Process the message through CISManager. The response written here
      // is wrapped in a SOAP envelope by the SoapFilter before going out.
      cisRespMsg = cisManager.processRequest(Integer.parseInt(siteId), xmlMsg);
      out = null;
    }
    catch (NumberFormatException e)
    {
      // A siteId that is not a number ends up here. Under SoapFilter this exception's message is
      // sent back inside a SOAP fault.
      throw new RuntimeException("Invalid SiteId [" + siteId + "] in URL.");
    }
    catch (Exception e)
    {
      // Any failure from the manager is rethrown unchecked. SoapFilter catches it and reports it
      // as a fault rather than an HTTP error.
      throw new RuntimeException(e);
    }
    try
    {
      // Through SoapFilter, this text is held back until the filter adds the SOAP envelope. It
      // must therefore be a well-formed XML document.
      out = servletResponse.getWriter();
      out.println(cisRespMsg);
    }

    catch (IOException e)
    {
      logger.error(e.getMessage()); 
      throw new RuntimeException(e);
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
    // Indicate HTTP OK status if things worked.
    Response.ResponseBuilder bld = Response.status(javax.ws.rs.core.Response.Status.OK);
    return bld.build();
  }
}
