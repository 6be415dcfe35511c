/*
 * Reports whether any direct partner of the current user is flagged as a tenant. The partner list
 * comes from the injected partner user manager, and checkAllowed reduces it to one boolean. That
 * boolean is rendered as a tenantAccessAllowed JSON object or XML element, depending on the
 * request's media type. Authorization failures map to 401 and any other exception to 500 with its
 * message.
 */
package com.sysavio.cms.services.tenant;

import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.util.ConversionUtil;
import com.sysavio.cms.util.ResponseTypeUtilities;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.List;

import javax.ejb.EJBAccessException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Document;

/**
 * This claass provides RESTful service endpoint to determine if partner is a tenant ot not. This service
 * will return if any direct partner of the current user is a tenant or not.
 *
 */
public class TenantService implements ITenantService {
	private static Logger logger = Logger.getLogger( TenantService.class );
	private static final String NO_CACHE = "NO-CACHE";
	private IPartnerUserManager partnerService;

	/**
	 * Creates a new TenantService.
	 */
    public TenantService() {
         // Injected once per service instance and used for every request.
         partnerService = InjectionUtil.injectInstance( "cms/PartnerUserManager/local", IPartnerUserManager.class );

    }	
	
	@Override
	public Response getTenantAccess(Request request) {
		try{
			boolean isAllowed=checkAllowed(partnerService.getDirectPartnersByCurrentUser());

			MediaType type = ResponseTypeUtilities.getMediaTypeFromRequest( request );
			// Only APPLICATION_JSON_TYPE yields JSON; every other negotiated type gets XML.
			if( type == MediaType.APPLICATION_JSON_TYPE ){
				return Response.ok( createJson( isAllowed ).toString(), MediaType.APPLICATION_JSON ).header(
	                    "Cache-Control",
	                     NO_CACHE ).build();
			}else{
				return Response.ok( ConversionUtil.serialize( createXML(isAllowed) ), MediaType.APPLICATION_XML ).header(
	                    "Cache-Control", NO_CACHE ).build();
			}
		}catch(AuthorizationException e){
			logger.error("error",e);
         	return Response.status( Status.UNAUTHORIZED ).type( MediaType.TEXT_PLAIN ).build();
		} catch (EJBAccessException e) {
	    	logger.error("error",e);
	     	return Response.status( Status.UNAUTHORIZED ).type( MediaType.TEXT_PLAIN ).build();
		}catch (Exception e) {
	    	logger.error("error",e);
         	return Response.serverError().entity( e.getMessage() ).type( MediaType.TEXT_PLAIN ).build();
		}
	}

	/**
	 * A null list returns false, and a partner whose tenant flag is null counts as not a tenant.
	 * The loop stops at the first partner whose flag is true.
	 */
	private boolean checkAllowed(List<Partner> partners) {
		if(partners == null){
			return false;
		}
		boolean isAllowed= false;
		for(Partner p: partners){
			if(p.getIsTenant() != null && p.getIsTenant()){
				isAllowed = true;
				break;
			}
		}
		return isAllowed;
	}	
	/**
	 * Produces {"tenantAccessAllowed":true} or {"tenantAccessAllowed":false}.
	 */
	private JSONObject createJson( boolean isAllowed  ) throws Exception {
		JSONObject obj = new JSONObject();
		
		obj.put( "tenantAccessAllowed", isAllowed );
		return obj;
	}
	
	/**
	 * Builds a fresh DOM whose single child, made by ConversionUtil.createChild, is named
	 * tenantAccessAllowed and holds "true" or "false".
	 */
	private Document createXML( boolean isAllowed ) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = db.newDocument();

		doc.appendChild( ConversionUtil.createChild( "tenantAccessAllowed", String.valueOf(isAllowed) , doc) );
		return doc;
	}
	
}
