/*
 * Answers a workflow request with a site partner's contact and identity details. performOperation
 * requires SiteID and loads the SitePartner with that id narrowed to int. It copies the provider
 * id, email, a "first last" contact name, context id and lookup key into an ack response. A
 * SiteNotFoundException and any other failure each become a RuntimeException with the cause
 * attached.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteNotFoundException;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class GetDistributionPartnerInfoDispatcher extends AbstractMessageHandler {

    /**
     * These are the field names written into the response.
     */
    private static String PROVIDER_ID = "ProviderId";
    private static String EMAIL_ID = "EmailId";
    private static String CONTACT = "Contact";
    private static String CONTEXT_ID = "ContextId";
    private static String LOOKUP_KEY = "Lookupkey";

    private static Logger logger = Logger.getLogger(GetDistributionPartnerInfoDispatcher.class);

    public GetDistributionPartnerInfoDispatcher(){
    	setLogger(logger);

    }
    
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		validateRequired(message, "SiteID");
	      
        try{
            Long siteId = Util.getLongValue(message, "SiteID");

            ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
            // The long SiteID is narrowed with intValue for the lookup.
            SitePartner sp = sitePartnerManager.get(siteId.intValue());
            StringBuilder contactName = new StringBuilder();
            StringBuilder email = new StringBuilder();
            // A missing contact, or missing parts of it, give empty strings instead of absent
            // fields. First "Ann" and last "Lee" give "Ann Lee". Only a last name gives " Lee"
            // with a leading space, and neither name gives "".
            if(sp.getContact() != null){
                if(sp.getContact().getEmail() != null){
                    email.append(sp.getContact().getEmail());
                }
                if(sp.getContact().getFirstName() != null && !sp.getContact().getFirstName().isEmpty()){
                    contactName.append(sp.getContact().getFirstName());
                }
                if(sp.getContact().getLastName() != null && !sp.getContact().getLastName().isEmpty()){
                    // append space for the first name
                    contactName.append(" ");
                    contactName.append(sp.getContact().getLastName());
                }
            }
            // The response is marked ack before the values are added. An exception during putValue
            // still leaves through the catch blocks below.
            response.setType(WorkflowMessage.MessageType.ack);

            response.putValue(PROVIDER_ID, sp.getProviderId());
            response.putValue(EMAIL_ID, email.toString());
            response.putValue(CONTACT, contactName.toString());
            response.putValue(CONTEXT_ID, String.valueOf(sp.getContextId()));
            response.putValue(LOOKUP_KEY, sp.getLookupKey());
        
        } catch (SiteNotFoundException sne) {
        	throw new RuntimeException("Distribution site not found: " + sne.getMessage(), sne);
        }catch (Exception e) {
        	throw new RuntimeException("Error: " + e.getLocalizedMessage(), e);
        }
        return response;
	}
}
