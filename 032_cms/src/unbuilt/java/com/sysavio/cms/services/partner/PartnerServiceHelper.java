/*
 * Converts partners between the persistence entity and the REST resource, turns a filter string
 * into a search parameter, and validates incoming partner resources before they are saved.
 * Conversion in either direction copies fields and fills defaults: null contact text becomes an
 * empty string, null flags become false, and a SELF partner is always a tenant. validatePartner
 * gathers every message into one list and throws a single BadRequestException. Its uniqueness and
 * tenant-license checks call partner management and license services, which are looked up on first
 * use and cached in static fields shared by all callers.
 */
package com.sysavio.cms.services.partner;

import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.cms.services.exception.BadRequestException;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

public class PartnerServiceHelper {
	/**
	 * Limits are applied to trimmed input in validatePartner: 25 for names, provider ids, lookup
	 * keys and property names, 250 for property values and 500 for email.
	 */
	private static final int LENGTH_0 = 0;
    private static final int MAX_LENGTH_25 = 25;
    private static final int MAX_LENGTH_250 = 250;
    private static final int MAX_LENGTH_500 = 500;

    /**
     * Both stay null until getPartnerManagement or getLicenseManager first needs them, and are
     * then reused by every later call.
     */
    private static IPartnerManagement partnerManager;
    private static ILicenseManager neptuneLicenseManager;

    private PartnerServiceHelper() {}

    /**
     * Allowlists for convertFilterToValueParameter: only these columns can be filtered on, and the
     * client token "CONTAINS" is the only operator, mapped to LIKE.
     */
    private static final Map<String, SearchOperator> supportedOperatorMap = new HashMap<String, SearchOperator>();
    private static final List<PartnerSearchColumn> supportedSearchField = new ArrayList<PartnerSearchColumn>();
    
    /**
     * Runs once at class load, so adding a column or operator here is enough to make it accepted
     * by the filter parser.
     */
    static
    {
    	supportedSearchField.add(PartnerSearchColumn.LOOKUPKEY);
    	supportedSearchField.add(PartnerSearchColumn.NAME);
    	supportedSearchField.add(PartnerSearchColumn.PROVIDERID);
    	
    	supportedOperatorMap.put("CONTAINS", SearchOperator.LIKE);
    }
    /**
     * convert backend Partner to frontend Resource
     * @param input backendPartner
     * @param uriInfo
     * @return Partner 
     */
    public static Partner convertFromBackendPartner(com.sysavio.watchpoint.pmm.entities.Partner input, UriInfo uriInfo, boolean isChild){
    	
    	// A top-level partner (isChild false) gets the full field set, while a child gets only
    	// href, name and provider id.
    	Partner outPartner = new Partner();
    	// No slash is added before "partners/", so the base URI is expected to end with one; for
    	// id 7 the href ends in partners/7.
    	String href = uriInfo.getBaseUri() + "partners/" + input.getId();
    	if(!isChild)
    	{
	    	outPartner.setName(input.getName());
	    	outPartner.setType(input.getType().toString());
	    	outPartner.setProviderId(input.getProviderId());
			outPartner.setLookupKey(input.getLookupKey());
	    	// getContact is dereferenced without a check, so a top-level partner must carry a
	    	// contact.
	    	outPartner.setFirstName(input.getContact().getFirstName() == null ? "" : input.getContact().getFirstName());
	    	outPartner.setLastName(input.getContact().getLastName() == null ? "" : input.getContact().getLastName());
	    	outPartner.setEmail(input.getContact().getEmail() == null ? "" : input.getContact().getEmail());
	    	outPartner.setProperties(new Partner.Properties());
	    	outPartner.setIsEmailNotify(input.getIsEmailNotify() == null ? false : input.getIsEmailNotify());
	    	outPartner.setIsSuccessNotify(input.getIsSuccessNotify() == null ? false : input.getIsSuccessNotify());
	    	// The type is compared by enum name, so a SELF partner is reported as a tenant
	    	// whatever its stored flag says.
	    	if(outPartner.getType().equals(PartnerType.SELF.name()))
	    		outPartner.setIsTenant(Boolean.TRUE);
	    	else
	    		outPartner.setIsTenant(input.getIsTenant() == null ? false : input.getIsTenant());
	    	
	    	for( ContainerProperty property: input.getProperties()){
	    		// Each stored property becomes one entry, built as an anonymous Entry subclass
	    		// whose initializer copies the name as key and the value.
	    		outPartner.getProperties().getEntries().add(new Partner.Properties.Entry() {{
	    			this.setKey(property.getName());
	    			this.setValue(property.getValue());
	    		}});
	    	}
	    	outPartner.setHref(href);
    	}
	    else
	    {
	    	outPartner.setHref(href);
	    	outPartner.setName(input.getName());
	    	outPartner.setProviderId(input.getProviderId());
	    }
    	
    	// Children are converted recursively with isChild true, so every level below the top one
    	// is reduced to href, name and provider id.
    	if(input.getChildPartnerList() != null && !input.getChildPartnerList().isEmpty())
    	{
    		Partner.ChildPartners childPartners = new Partner.ChildPartners();
    		
    		for (com.sysavio.watchpoint.pmm.entities.Partner p : input.getChildPartnerList())
    		{
    			Partner fPartner = convertFromBackendPartner(p, uriInfo, true);
    			childPartners.getChildPartners().add(fPartner);
    		}
    		
    		outPartner.setChildPartners(childPartners);
    		
    		return outPartner;
    	}
    	
    	return outPartner;
	}
    
    /**
    * convert frontend Resource to backend Partner
    * @param input if null will create a new backend partner
    * @param metadata
    * @return Partner
    */
    public static com.sysavio.watchpoint.pmm.entities.Partner convertToBackendPartner(com.sysavio.watchpoint.pmm.entities.Partner input, Partner metadata){
    	// A null entity means a create; otherwise the given entity is updated in place and
    	// returned.
    	if(input == null) {
	    	input = new com.sysavio.watchpoint.pmm.entities.Partner();
    	}
    	PartnerContact contact = input.getContact();
    	if (contact == null){
    		contact = new PartnerContact();
    	}
    	
    	input.setName(metadata.getName());
    	// valueOf needs the exact, case-sensitive constant name and throws
    	// IllegalArgumentException otherwise; validatePartner only checks that the type is present
    	// and non-blank.
    	input.setType(PartnerType.valueOf(metadata.getType()));
    	input.setProviderId(metadata.getProviderId());
		// The lookup key is stored trimmed, and a missing one is stored as an empty string rather
		// than null.
		String lookupKey = metadata.getLookupKey() != null ? metadata.getLookupKey().trim() : "";
    	input.setLookupKey(lookupKey);
    	if(metadata.getIsEmailNotify() == null) 
    		input.setIsEmailNotify(Boolean.FALSE);
    	else
    		input.setIsEmailNotify(metadata.getIsEmailNotify());
    	
    	if(metadata.getIsSuccessNotify() == null) 
    		input.setIsSuccessNotify(Boolean.FALSE);
    	else
    		input.setIsSuccessNotify(metadata.getIsSuccessNotify());
    	
    	contact.setFirstName(metadata.getFirstName());
    	contact.setLastName(metadata.getLastName());
    	contact.setEmail(metadata.getEmail());
    	// The contact is linked back to the partner before being attached, so both sides of the
    	// relation are set.
    	contact.setPartner(input);
    	
    	input.setContact(contact);
    	input.setIsActive(true);
    	
    	if(input.getType().equals(PartnerType.SELF))
    		input.setIsTenant(Boolean.TRUE);
    	else
    		input.setIsTenant(metadata.isIsTenant()==null? Boolean.FALSE: metadata.isIsTenant());
    	
    	// Resource entries are appended to whatever list the entity already holds; nothing is
    	// removed or merged here.
    	List<ContainerProperty> properties = input.getProperties();
    	
    	if(properties == null){
    		properties = new ArrayList<>();
    	}
    	
    	Partner.Properties metaProperties = metadata.getProperties(); 
    	
    	if(metaProperties != null && metaProperties.getEntries() != null){
    		for(Partner.Properties.Entry e : metadata.getProperties().getEntries()){
    			ContainerProperty property = new ContainerProperty(e.getKey(), e.getValue());
    			// Each new property shares the partner's context, and the complete list is also
    			// set on that context below.
    			property.setContext(input.getContext());
        		properties.add(property);
        	}
    	}
    	
    	input.setProperties(properties);
    	input.getContext().setProperties(properties);
    	
    	
    	return input;
    	
    }

    /**
	 * @param fp
	 * @return ValueParameter
	 * @throws BadRequestException
	 */
	public static ValueParameter convertFilterToValueParameter(String fp) throws BadRequestException {
		// A null filter means no filtering, and callers get null instead of a parameter.
		if(fp == null)
			return null;
		
		// The filter must split into exactly three parts: "name:CONTAINS:abc" gives the NAME
		// column, LIKE and "abc", while "name:CONTAINS:a:b" splits into four and is rejected. The
		// operator match is case-sensitive, so "contains" fails.
		String[] params = fp.split(":");
		
		if (params.length != 3) throw new BadRequestException("invalid filter. filter should be search_by:operator:search_value.");
		String fieldName = params[0];
		String operator = params[1];
		String value = params[2];
		PartnerSearchColumn searchColumn = PartnerSearchColumn.parse(fieldName);
		
		if(searchColumn == null || !validColumn(searchColumn))
			throw new BadRequestException(
					"invalid field. support select by " + supportedSearchField);
		
		if(!supportedOperatorMap.containsKey(operator))
			throw new BadRequestException(
					"invalid operator. support operater " + supportedOperatorMap.keySet());
		
		return new ValueParameter(searchColumn.getEntityField(), searchColumn.getType(), value, supportedOperatorMap.get(operator), true);
	}

	/**
	 * @param searchColumn
	 * @return true if searchColumn is valid
	 */
	private static boolean validColumn(PartnerSearchColumn searchColumn) {
		// parse can return a column that exists but is not in the allowlist; such columns are
		// rejected here.
		return supportedSearchField.contains(searchColumn);
	}
	
	/**
	 * @param metadata
	 * @param partnerId
	 * @return
	 */
	public static boolean validatePartner(Partner metadata , Long partnerId)throws BadRequestException
	{
		List<String> errorList = new ArrayList<String>();
		
		if(metadata.getName() == null)
		{
			errorList.add("Partner name is not provided. ");
		}
    	
		if(metadata.getProviderId() == null)
		{
			errorList.add("Provider Id is not provided. ");
		}
    	
    	if(metadata.getType() == null)
		{
			errorList.add("Type is not provided. ");
		}
    	
    	// Presence is checked first, and the blank checks run only when all three fields exist, so
    	// trim is never called on null.
    	if(!errorList.isEmpty())
    	{
    		//do nothing
    	}
    	else
    	{
    		if(metadata.getName().trim().length() == LENGTH_0)
        	{
        		errorList.add("Partner name cannot be empty. ");
        	}
    		
    		if(metadata.getProviderId().trim().length() == LENGTH_0)
        	{
        		errorList.add("Provider Id cannot be empty. ");
        	}
    		
        	if(metadata.getType().trim().length() == LENGTH_0)
        	{
        		errorList.add("Type cannot be empty. ");
        	}
    	}
    	
    	// Every later check runs only when name, provider id and type are present and non-blank.
    	if(errorList.isEmpty())
    	{
    		if(metadata.getName().trim().length() > MAX_LENGTH_25)
        	{
        		errorList.add("Partner name cannot exceed 25 characters. ");
        	}
    		// A slash anywhere in the trimmed name, as in "a/b", is rejected.
    		if(Pattern.matches(".*[/].*", metadata.getName().trim()))
        	{
        		errorList.add("Partner name cannot contain any of the following characters: [/] ");
        	}
    		
    		if(!validatePartnerByName(metadata , partnerId))
        	{
        		errorList.add("Partner with the same Name already exists. ");
        	}
    		 		
    		if(metadata.getProviderId().trim().length() > MAX_LENGTH_25)
        	{
        		errorList.add("Provider Id cannot exceed 25 characters. ");
        	}
    		if(Pattern.matches(".*[/].*", metadata.getProviderId().trim()))
        	{
        		errorList.add("Provider Id cannot contain any of the following characters: [/] ");
        	}
    		
    		// The service returns a message text, and a blank result means no conflicting provider
    		// id.
    		String errorMsg = validatePartnerByProviderId(metadata, partnerId);
    		if(StringUtils.isNotBlank(errorMsg))
    		{
    			errorList.add(errorMsg);
    		}
  		
    		if (metadata.getFirstName() != null)
    		{
    			if (metadata.getFirstName().trim().length() > MAX_LENGTH_25)
    			{
    				errorList.add("The contact's first name cannot exceed 25 characters. ");
    				
    			}
    			// Any digit anywhere in the trimmed name, as in "Ann2", is rejected.
    			if(Pattern.matches(".*\\d.*", metadata.getFirstName().trim()))
            	{
            		errorList.add("The contact's first name cannot contain numerical characters. ");
            	}
    		}
    		
    		if (metadata.getLastName() != null)
    		{
    			if (metadata.getLastName().trim().length() > MAX_LENGTH_25)
    			{
    				errorList.add("The contact's last name cannot exceed 25 characters. ");
    			}
    			if(Pattern.matches(".*\\d.*", metadata.getLastName().trim()))
            	{
            		errorList.add("The contact's last name cannot contain numerical characters. ");
            	}
    		}
    		
    		if (metadata.getEmail() != null)
    		{
    			if (metadata.getEmail().trim().length() > MAX_LENGTH_500)
    			{
    				errorList.add("The contact's email cannot exceed 500 characters. ");
    			}
    			if(!metadata.getEmail().trim().isEmpty())
    			{
    				try
    				{
    					// Semicolon-separated addresses are each parsed strictly. split drops
    					// trailing empty parts, so a value ending in one semicolon checks only one
    					// address. However many addresses fail, only one message is added.
    					if (metadata.getEmail().contains(";")){
    						String[] emails = metadata.getEmail().split(";");
    						for (int i = 0; i < emails.length; i++){
    							new InternetAddress(emails[i], true);
    						}
    					} else {
    						new InternetAddress(metadata.getEmail(), true);
    					}
    				}
    				catch(Exception e)
    				{
    					errorList.add("The contact's email is invalid. ");
    				}
    			}
    			
    		}
    		
    		// StringUtils.isEmpty only tests for null or zero length, so an email made only of
    		// spaces passes this check.
    		if((Boolean.TRUE.equals(metadata.getIsEmailNotify()) || Boolean.TRUE.equals(metadata.getIsSuccessNotify())) &&  StringUtils.isEmpty(metadata.getEmail())){
    			errorList.add("The contact's email is required when Email Notification is selected.");
    		}

			String lookupKey = metadata.getLookupKey();
			// A blank lookup key skips both the length check and the uniqueness check.
			if(StringUtils.isNotBlank(lookupKey)) {
				lookupKey = lookupKey.trim();
				if(lookupKey.length() > MAX_LENGTH_25) {
					errorList.add("Lookup Key cannot exceed 25 characters. ");
				}
				if(!validatePartnerByLookupKey(lookupKey, partnerId)) {
					errorList.add("Partner with the same Lookup Key already exists. ");
	        	}
			}

			Partner.Properties properties = metadata.getProperties();
    		
    		if(properties != null){
	    		List<Partner.Properties.Entry> entries = properties.getEntries();
	    		Set<String> duplicateProperties = new HashSet<>();
	    		
	    		if(entries != null && !entries.isEmpty()){
	    	
		    		// Each pair is compared once, ignoring case, so keys "Color" and "color"
		    		// report "Color". The set stops a key with the same exact spelling from being
		    		// listed again.
		    		for (int i = 0; i < entries.size()-1; i++){
		    			for(int j=i+1;j<entries.size();j++) {
		    				if (!duplicateProperties.contains(entries.get(i).getKey()) && entries.get(i).getKey().equalsIgnoreCase(entries.get(j).getKey())) {
		    					duplicateProperties.add(entries.get(i).getKey());
		    				}
		    			} 
		    		}
	    			
	    		}
	    		
	    		if(!duplicateProperties.isEmpty()) {
		    		String error = "Property names should be unique. Found multiple properties with names: ";
		    		
		    		for(String entry : duplicateProperties) {
		    			error += "[" + entry + "] ";
		    		}
		    		errorList.add(error);
	    		}
	    		
	    		// The key-length and value-length errors are each added at most once.
	    		boolean checkKeys = true, checkValues = true;
	    		// The flags make each length error appear at most once and stop the loop once both
	    		// have been found.
	    		for (Partner.Properties.Entry e : metadata.getProperties().getEntries()){
	    			if (checkKeys && e.getKey().trim().length() > MAX_LENGTH_25){
	    				errorList.add("Property Name cannot exceed " + MAX_LENGTH_25 + " characters. ");
	    				checkKeys = false;
					}
					if (checkValues && e.getValue().trim().length() > MAX_LENGTH_250){
						errorList.add("Property Value cannot exceed " + MAX_LENGTH_250 + " characters.");
						checkValues = false;
					}
					if (!checkKeys && !checkValues)
						break;
		    	}
    		}
			
    		// The license check applies only to partners marked as tenants that are not of type
    		// SELF.
    		if (metadata.isIsTenant() != null && metadata.isIsTenant() && !PartnerType.SELF.name().equalsIgnoreCase(metadata.getType())){
    			try{
    				// The "wholesale" property is read as the tenant limit, and 0 means no limit.
    				// A partner that is already a tenant is not counted again: with a limit of 5
    				// and 5 tenants, a new tenant fails but an update to an existing tenant
    				// passes. Any exception, including a non-numeric limit, becomes an error
    				// message.
    				String licVal = getLicenseManager().getProperty("wholesale");
    				if (licVal != null){
    					Long licLimit = Long.parseLong(licVal);
						
    					boolean prev = false;
    					if(partnerId != null)
    						prev = getPartnerManagement().isPartnerTenant(partnerId);
    					
    					if (!prev && licLimit != 0 && getPartnerManagement().getNumberOfTenants() >= licLimit){
    						errorList.add("Number of Tenants exceeded license limit of " + licLimit);
    					}
    				}
					else
						errorList.add("No license for Tenants");
    			} catch(Exception e) {
    				errorList.add("Error getting license info: " + e.getMessage());
    			}
    		}
    	}

    	// All gathered messages travel in one exception, so the client sees every problem at once.
    	if(!errorList.isEmpty())
    		throw new BadRequestException(errorList);
    	
    	return true;
	}
	
	/**
	 * @param metadata
	 * @param partnerId
	 * @return
	 */
	private static boolean validatePartnerByName(Partner metadata, Long partnerId){
		
		// A blank name returns false, which means "not unique" to the caller.
		if(metadata.getName() == null || metadata.getName().isEmpty() || metadata.getName().trim().length() == 0)
			return false;
		
		com.sysavio.watchpoint.pmm.entities.Partner namePartner = getPartnerManagement().getPartnerByName(metadata.getName().trim());
		
		// A match counts as a duplicate when there is no partnerId (a create) or when it belongs
		// to a different partner; only the partner being updated may keep its own name.
		if(namePartner != null)
		{
			if(partnerId == null)
				return false;
			
			if(namePartner.getId() != partnerId)
				return false;
		}
	    
		return true;
	}
	
	/**
	 * @param metadata
	 * @param partnerId
	 * @return
	 */
	private static String validatePartnerByProviderId(Partner metadata, Long partnerId)
	{
		// StringUtils.trim passes null through instead of throwing.
		String providerId = StringUtils.trim(metadata.getProviderId());
		
		return getPartnerManagement().checkDuplicateProviderIdPartner(providerId, partnerId);
	}

	/**
	 * Follows the same rule as validatePartnerByName: the key is free if no one holds it or if the
	 * partner being updated holds it.
	 */
	private static boolean validatePartnerByLookupKey(String lookupKey, Long partnerId) {
		com.sysavio.watchpoint.pmm.entities.Partner lookupKeyPartner = getPartnerManagement().getPartnerByLookupKey(lookupKey);
		if(lookupKeyPartner != null) {
			if (partnerId == null) {
				return false;
			} else if(lookupKeyPartner.getId() != partnerId) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return IPartnerManagement
	 */
	private static IPartnerManagement getPartnerManagement() {
		// The registry is consulted only until a manager is found; after that the cached instance
		// is returned.
		if (Objects.isNull(partnerManager)) {
			partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		}
		return partnerManager;
	}
	
	/**
	 * @return ILicenseManager
	 */
	private static ILicenseManager getLicenseManager() {
		if (Objects.isNull(neptuneLicenseManager)) {
			// The manager is injected by name through InjectionUtil on first use and cached for
			// later calls.
			neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
		}
		return neptuneLicenseManager;
	}
}
