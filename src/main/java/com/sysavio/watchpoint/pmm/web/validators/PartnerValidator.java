/*
 * Validates one field of a partner create or update form, called once per field key by the Commons
 * Validator plug-in in Struts. The method picks the branch matching the field key, adds localized
 * errors to the shared ActionMessages and returns false on any failure. Name and lookup-key
 * uniqueness is checked by scanning the container cache, provider-id uniqueness is checked by the
 * partner management service, and the tenant count is checked against the licence limit. Property
 * rows are delegated to PropertyValidator, and the form is always refilled before returning.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.watchpoint.pmm.web.util.PartnerFormPopulator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class PartnerValidator {
	private static final int MAX_LENGTH_25 = 25;
	private final static Logger logger = Logger.getLogger(PartnerValidator.class);
	private static final int MAX_LENGTH_50 = 50;
	private static final int MAX_LENGTH_500 = 500;

	private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	/**
	 * Looked up once when the class loads, so the service registry must already hold
	 * IPartnerManagement by then.
	 */
	private static IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");

	public static boolean validatePartnerField(Object form, ValidatorAction action, Field field, ActionMessages errors, Validator validator, HttpServletRequest request) {

		// Validation only runs when the query string is exactly one of these two values; a request
		// such as "method=createPartner&x=1" returns true and skips every check.
		if (!"method=createPartner".equals(request.getQueryString()) && !"method=updatePartner".equals(request.getQueryString())) {
			return true;
		}

		// Starts true and is only ever set to false, so several checks in one branch can each add
		// their own error for the same field.
		boolean valid = true;

		PartnerForm partnerForm = (PartnerForm) form;
		// The forbidden characters are placed inside a regex character class below, so a name
		// containing any one of them fails.
		String specialCharacterList = ValidatorProperties
				.getProperty("forbiddenSpecialCharacters");
		if ("partnerName".equalsIgnoreCase(field.getKey())) {
			logger.debug("partnerForm.getName()=" + partnerForm.getName() + ".");
			logger.debug("partnerForm.getId()=" + partnerForm.getId());

			if (partnerForm.getName() == null || partnerForm.getName().trim().length() == 0) {
				// The message text is already localized by messageUtil, so it is passed with
				// resource=false and Struts shows it as literal text instead of looking it up as a
				// key.
				errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.name.required"), false));
				logger.warn("Partner name is required.");
				valid = false;
				
			} else {
			
				if (partnerForm.getName().trim().length() > MAX_LENGTH_25) {
					errors.add(field.getKey(),
							new ActionMessage(messageUtil.getMessageValue("partner.name.exceed", new Object[] { MAX_LENGTH_25 }), false));
					logger.warn("Partner name cannot exceed 25 characters.");
					valid = false;
				}
				
				if (partnerForm.getName().trim().length() > 0 && StringUtils.isNotEmpty(specialCharacterList)) {
					String specialCharacterPattern = ".*[" + specialCharacterList + "].*"; 
					logger.debug("specialCharacterPattern=" + specialCharacterPattern);
					if (Pattern.matches(specialCharacterPattern, partnerForm.getName().trim())) {
						errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.name.special.characters", new Object[]{specialCharacterList}), false));
						logger.warn("Partner name cannot contain any of the following characters:" + specialCharacterList);
						valid = false;
					}
				}
				
				// The cache scan only runs when the name passed the earlier checks.
				if (valid) {
					// check whether there is another partner with the same name exists
					@SuppressWarnings("unchecked")
					ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
							CONTAINER_CACHE_SERVICE_NAME);
					for (Serializable key : containerCache.getKeys()) {
						IContainer container = containerCache.get(key);
						logger.debug("container.getContainerName()=" + container.getContainerName());
						// Only partner containers are compared for names, and the comparison is
						// trimmed and case-sensitive.
						if (container.getContainerType() == ContainerType.PARTNER) {
							if (container.getContainerName().trim().equals(partnerForm.getName().trim())) {
								// An empty id means a create, so any same-named partner clashes;
								// on an update the partner's own container is excluded, e.g.
								// editing id "7" named "Acme" passes against container 7 but fails
								// against container 9 "Acme".
								if (StringUtils.isEmpty(partnerForm.getId())
										|| (container.getContainerId() != Long.parseLong(partnerForm.getId()))) {
									errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.name.existed"), false));
									logger.warn("Partner with the same name already exists.");
									valid = false;
									// Stops at the first clash so only one message is added.
									break;
								}

							}
						}
					}
				}
			}
		}
		
		if ("providerId".equalsIgnoreCase(field.getKey())){
		    
			if (StringUtils.isBlank(partnerForm.getProviderId())) {
				errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.providerid.required"), false));
				logger.warn("Provider Id is required.");
				valid = false;
			} else {
			
				if (partnerForm.getProviderId().trim().length() > MAX_LENGTH_25) {
					errors.add(field.getKey(),
							new ActionMessage(messageUtil.getMessageValue("partner.providerid.exceed", new Object[] { MAX_LENGTH_25 }), false));
					logger.warn("Provider Id cannot exceed 25 characters.");
					valid = false;
				}
				
				if (partnerForm.getProviderId().trim().length() > 0 && StringUtils.isNotEmpty(specialCharacterList)) {
					String specialCharacterPattern = ".*[" + specialCharacterList + "].*"; 
					logger.debug("specialCharacterPattern=" + specialCharacterPattern);
					if (Pattern.matches(specialCharacterPattern, partnerForm.getProviderId().trim())) {
						errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.providerid.special.characters", new Object[]{specialCharacterList}), false));
						logger.warn("Provider Id cannot contain any of the following characters:" + specialCharacterList);
						valid = false;
					}
				}
				
				if (valid) {
					// make sure no other partner uses the same provider id
					String providerId = StringUtils.trim(partnerForm.getProviderId());
					String id = StringUtils.trim(partnerForm.getId());
					// A blank id becomes null, which is how the service is told this is a new
					// partner with nothing to exclude.
					Long idInLong = StringUtils.isBlank(id) ? null : Long.valueOf(Long.parseLong(id));
	
					// A non-blank return is the error text itself and is shown verbatim.
					String eMessage = partnerManager.checkDuplicateProviderIdPartner(providerId, idInLong);
					if (StringUtils.isNotBlank(eMessage)) {
						errors.add(field.getKey(), new ActionMessage(eMessage, false));
						logger.warn(eMessage);
						valid = false;
					}
				}
			}
		}

		if ("firstName".equalsIgnoreCase(field.getKey())) {
			// Length and digit checks are exclusive, so at most one error is reported; a null or
			// blank first name passes because the field is optional.
			if (partnerForm.getFirstName() != null && partnerForm.getFirstName().trim().length() > MAX_LENGTH_25) {
				errors.add(field.getKey(),
						new ActionMessage(messageUtil.getMessageValue("partner.firstname.exceed", new Object[] { MAX_LENGTH_25 }), false));
				logger.warn("The contact's first name cannot exceed 25 characters.");
				valid = false;
			} else if (partnerForm.getFirstName() != null && partnerForm.getFirstName().trim().length() > 0
					&& Pattern.matches(".*\\d.*", partnerForm.getFirstName().trim())) {
				errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.firstname.contain.numerical"), false));
				logger.warn("The contact's first name cannot contain numerical characters.");
				valid = false;
			}
		}

		if ("lastName".equalsIgnoreCase(field.getKey())) {
			if (partnerForm.getLastName() != null && partnerForm.getLastName().trim().length() > MAX_LENGTH_25) {
				errors.add(field.getKey(),
						new ActionMessage(messageUtil.getMessageValue("partner.lastname.exceed", new Object[] { MAX_LENGTH_25 }), false));
				logger.warn("The contact's last name cannot exceed 25 characters.");
				valid = false;
			} else if (partnerForm.getLastName() != null && partnerForm.getLastName().trim().length() > 0
					&& Pattern.matches(".*\\d.*", partnerForm.getLastName().trim())) {
				errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.lastname.contain.numerical"), false));
				logger.warn("The contact's last name cannot contain numerical characters.");
				valid = false;
			}
		}

		if ("email".equalsIgnoreCase(field.getKey())) {
			String email = partnerForm.getEmail();
			if (email != null) {
				email = email.trim();
				if (!email.isEmpty()) {
					// Length and address format are checked independently, so an overlong invalid
					// address gets two errors.
					if (email.length() > MAX_LENGTH_500) {
						errors.add(field.getKey(),
								new ActionMessage(messageUtil.getMessageValue("partner.email.exceed", new Object[] { MAX_LENGTH_500 }), false));
						logger.warn("The contact's email cannot exceed 500 characters.");
						valid = false;
					}

					try {
						// Several addresses may be separated by semicolons; each is parsed
						// strictly by InternetAddress, and any exception marks the whole field
						// invalid.
						if (email.contains(";")) {
							String[] emails = email.split(";");
							for (int i = 0; i < emails.length; i++) {
								new InternetAddress(emails[i], true);
							}
						} else {
							new InternetAddress(email, true);
						}
					} catch (Exception e) {
						errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.email.invalid"), false));
						logger.warn("The contact's email is invalid.");
						valid = false;
					}

				} else if (partnerForm.getEmailNotify() || partnerForm.getSuccessNotify()) {
					errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.email.required"), false));
					logger.warn("The contact's email is required.");
					valid = false;
				}
			}
		}

		// Unlike the other fields, the notes length is measured without trimming.
		if ("notes".equalsIgnoreCase(field.getKey()) && partnerForm.getNotes() != null && partnerForm.getNotes().length() > MAX_LENGTH_500) {
			errors.add(field.getKey(),
					new ActionMessage(messageUtil.getMessageValue("partner.notes.exceed", new Object[] { MAX_LENGTH_500 }), false));
			logger.warn("The Notes field cannot exceed 500 characters.");
			valid = false;
		}

		if ("lookupKey".equalsIgnoreCase(field.getKey()) && StringUtils.isNotBlank(partnerForm.getLookupKey())) {
			String lookupKey = partnerForm.getLookupKey().trim();
			logger.debug("partnerForm.getLookupKey()=" + lookupKey + ".");
			// A key longer than 25 characters is reported as too long and skips the cache scan.
			if (lookupKey.length() <= MAX_LENGTH_25) {
				// check whether there is another container with the same lookup key exists
				@SuppressWarnings("unchecked")
				ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
						CONTAINER_CACHE_SERVICE_NAME);
				logger.debug("containerCache.count()=" + containerCache.count());
				for (Serializable key : containerCache.getKeys()) {
					IContainer container = containerCache.get(key);
					logger.debug("container.getContainerLookupKey()=" + container.getContainerLookupKey() + ".");
					// Lookup keys must be unique across every container type, not just partners,
					// and the message names the type of the clashing container.
					if (container.getContainerLookupKey() != null && container.getContainerLookupKey().trim().equals(lookupKey)) {
						if (StringUtils.isEmpty(partnerForm.getId())
								|| (container.getContainerId() != Long.parseLong(partnerForm.getId()))) {
							logger.warn(container.getContainerType() + " with the same lookup key already exists.");
							errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.lookupkey.existed",
									new Object[] { container.getContainerType() }), false));
							valid = false;
							break;
						}

					}
				}
			} else {
				errors.add(field.getKey(),
						new ActionMessage(messageUtil.getMessageValue("partner.lookupkey.exceed", new Object[] { MAX_LENGTH_25 }), false));
				logger.warn("The Lookup Key field cannot exceed 25 characters.");
				valid = false;
			}
		}

		if ("properties".equalsIgnoreCase(field.getKey())) {

			// Names and values are parallel arrays from the form's property rows.
			List<ActionMessage> messages = PropertyValidator.validateProperties(
					partnerForm.getPropertyName(), partnerForm.getValue());
			if (messages != null && !messages.isEmpty()) {
				for (ActionMessage m : messages) {
					errors.add(field.getKey(), m);
				}
				valid = false;
			}
		}
		
		//Check the number of tenants (wholesalers)
		logger.debug("Field:" + field.getKey() + " Type id:" + partnerForm.getTypeId());
		// Only checked when the tenant flag is set on a partner whose type is not SELF; the type
		// id must be non-null here.
		if ("tenant".equalsIgnoreCase(field.getKey()) &&
    		!partnerForm.getTypeId().equalsIgnoreCase(PartnerType.SELF.toString()) &&
    		partnerForm.getTenant()){
			
		    IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
			try {
				int licLimit = 0;
				ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
				// The "wholesale" licence property holds the tenant limit; a null value means no
				// tenant licence and is reported as an error.
				String licVal = neptuneLicenseManager.getProperty("wholesale");
				if (licVal != null) {
					licLimit = new Long(licVal).intValue();
						
					int numOfTenants = partnerManager.getNumberOfTenants();
					// A partner that is already a tenant is not adding a new one, so the limit
					// does not apply to it.
					boolean prev = false;
					String partnerId = partnerForm.getId();
					if (partnerId != null && !partnerId.isEmpty()) {
						prev = partnerManager.isPartnerTenant(Long.parseLong(partnerId));
					}
		    		
		    		logger.debug("Total # of source partners who are tenants:" + numOfTenants + " license limit=" + licLimit + " prev=" + prev);
		    	    // A limit of 0 disables the check; otherwise, e.g. with limit 3 and 3 tenants,
		    	    // a new tenant fails while an existing tenant passes.
		    	    if (!prev && licLimit!=0 && numOfTenants >= licLimit) {
			    		errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.tenant.exceed", new Object[]{licLimit}), false));
	    				logger.warn("Number of tenants cannot exceed license limit of " + licLimit);
	    				valid = false;
		    		}
				}
				else {
					//Error no license for wholesale property
					errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.tenant.nolicense"),false));
					logger.warn("No license for Tenants: LicenseManager return null for wholesale property");
        			valid = false;
				}
			} catch (Exception e) {
				errors.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("partner.tenant.error", new Object[] {e.getMessage()}), false));
        		logger.error(e);
        		valid = false;
			}
	    }
		
		// Runs on every call that passed the query-string gate, valid or not, refilling required
		// data and rebuilding property rows from the submitted names and values.
		PartnerFormPopulator.setRequiredInfoInForm(request, partnerForm);
		partnerForm.setExistingPropertyNames(ContainerPropertyUIHelper
				.getExistingPropertyNames());
		partnerForm.setProperties(ContainerPropertyUIHelper.getPropertyForms(
				partnerForm.getPropertyName(), partnerForm.getValue()));
		return valid;
	}
}
