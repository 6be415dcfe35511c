package com.ericsson.neptune.rest.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

/**
 * This is a web service implementation class. This class is used to get the Key/Values information of the license.
 * These are fetched by using the LicenseManager Interface.
 * 
 */
public class LicenseManagerResource implements ILicenseManagerResource {

    /**
     * The lookup result is kept on this instance. The application registers one shared instance,
     * so all requests reuse it.
     */
    private ILicenseManager licenseManager;
    private static final Logger logger = Logger.getLogger(LicenseManagerResource.class);
    /**
     * Any non-null value under this request attribute lets the call through. The value itself is
     * never inspected.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    
    /**
     * getProperties method is used to get the license properties.
     * 
     * @param request HttpServletRequest
     * @param req Request
     * @param uriIns UriInfo
     * @param sec SecurityContext
     * @return Response builder which will have detailed information about the license properties.
     */
    @Override
    public Response getProperties(@Context HttpServletRequest request, Request req, UriInfo uriIns, SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        
        // The request is rejected with 401 before the license manager is touched, so an
        // unauthenticated call never triggers the lookup.
        if(request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) == null) {
            builder = Response.status(Response.Status.UNAUTHORIZED);
            logger.error("NeptunePrincipal not found in request. Can not allow access to getProperties end point.");
            return builder.build();
        }
        
        
        // The response starts as 200. Each failure replaces the builder, so error responses carry
        // no body.
        builder = Response.ok();

        try {

            Properties prop = getLicenseManager().getProperties();
            ObjectMapper mapper = new ObjectMapper();
            // Properties is a Map, so Jackson writes it as a JSON object of key to value.
            String propAsJson = mapper.writeValueAsString(prop);
            builder.entity(propAsJson);

        } catch (InvalidLicenseException e) {
            // An invalid license and a serialization failure both give 400. Only the log tells
            // them apart.
            builder = Response.status(Response.Status.BAD_REQUEST);
            logger.error("Unable to read the properties.");
        } catch (Exception e) {
            builder = Response.status(Response.Status.BAD_REQUEST);
            logger.error("Unable to create JSON for the properties. ");
        }
        return builder.build();
    }

    /**
     * getProperty method is used to get the specific property value specified for key.
     * 
     * @param key key
     * @param request HttpServletRequest
     * @param req Request
     * @param uriIns UriInfo
     * @param sec SecurityContext
     * @return Response builder which will have the license property for the key specified.
     */
    @Override
    public Response getProperty(String key, @Context HttpServletRequest request, Request req, UriInfo uriIns, SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        
        if(request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) == null) {
            builder = Response.status(Response.Status.UNAUTHORIZED);
            logger.error("NeptunePrincipal not found in request. Can not allow access to getProperty end point.");
            return builder.build();
        }
        
        // A null or empty key gives 404 without consulting the license manager.
        if (key != null && !key.isEmpty()) {
            builder = Response.ok();

            try {
                ObjectMapper mapper = new ObjectMapper();
                // Whatever getProperty returns is serialized as JSON. For example, a String value
                // abc becomes "abc" with quotes, and null becomes null.
                String propAsJson = mapper.writeValueAsString(getLicenseManager().getProperty(key));
                builder.entity(propAsJson);
            } catch (InvalidLicenseException e) {
                builder = Response.status(Response.Status.BAD_REQUEST);
                logger.error("Unable to read the properties from the file for Key" + key);
            } catch (Exception e) {
                builder = Response.status(Response.Status.BAD_REQUEST);
            }
        } else {
            builder = Response.status(Response.Status.NOT_FOUND);
        }
        return builder.build();

    }

    /**
     * A null result is not cached, so the lookup by this name repeats on the next call.
     */
    private ILicenseManager getLicenseManager() {
        if (licenseManager == null) {
            licenseManager = (ILicenseManager) InjectionUtil
                    .injectInstance("cms/LicenseManager/local",
                            ILicenseManager.class);
        }
        return licenseManager;
    }

}
