/*
 * Handles a CIS POST for one site. It takes the request's toString() text as the XML message and
 * looks up the CIS manager by its lookup name. It passes the manager the site ID, parsed as an
 * integer, together with that message. The manager's reply is written straight to the servlet
 * response, and the method returns an empty 200 status.
 */
package com.sysavio.cms.services.cis;

import com.ericsson.cms.cis.core.ICISManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.apache.xml.utils.WrappedRuntimeException;

public class CISService implements ICISService {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISService.class.getName()));
    
    public Response processMessage(
            HttpServletRequest servletRequest,
            HttpServletResponse servletResponse,
            String siteId) {
        
        String cisRespMsg;

        String xmlMsg = servletRequest.toString();
        
        logger.debug("Processing CIS Request for site ID = " + siteId);
        logger.debug(xmlMsg);
        try {
            ICISManager cisManager = InjectionUtil.injectInstance("cms/CISManager/local", ICISManager.class);
            // A site ID such as "12" becomes 12, while "abc" fails to parse and is reported below
            // as an invalid site ID in the URL.
            cisRespMsg = cisManager.processRequest(Integer.parseInt(siteId), xmlMsg);
            
        } catch (NumberFormatException n) {
            throw new WrappedRuntimeException("Invalid SiteId [" + siteId + "] in URL.", n);
        } catch (Exception t) {
            throw new WrappedRuntimeException(t.getMessage(), t);
        }   
        
        // The reply goes to the raw servlet writer, which closes when this block ends, so the
        // returned Response carries only the status.
        try (PrintWriter out = servletResponse.getWriter()) {
             out.println(cisRespMsg);  
        } catch (IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
            throw new WrappedRuntimeException(ioe.getMessage(), ioe);
        }
        
        Response.ResponseBuilder bld = Response.status(Response.Status.OK);
        return bld.build();
    }
}
