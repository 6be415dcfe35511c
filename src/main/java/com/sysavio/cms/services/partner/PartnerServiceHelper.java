/*
 * Converts partners between the backend entity and the REST resource form, turns a
 * "field:operator:value" filter string into a search parameter, and checks an incoming partner
 * resource before it is created or updated. convertFromBackendPartner walks the child partner tree
 * recursively, while convertToBackendPartner fills either an existing entity or a new one.
 * validatePartner collects every problem it finds into one list and throws a single
 * BadRequestException. Duplicate checks and the tenant license limit go through a partner
 * management service and a license manager. Both are looked up on first use and then cached in
 * static fields shared by all callers.
 */
package com.sysavio.cms.services.partner;

import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.cms.services.exception.BadRequestException;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.cms.services.util.HrefHelper;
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

  private static final int LENGTH_0 = 0;
  /**
   * Length limits used by validatePartner, always measured on trimmed text: 100 for property
   * names, 250 for property values and 500 for the email field.
   */
  private static final int MAX_LENGTH_100 = 100;
  private static final int MAX_LENGTH_250 = 250;
  private static final int MAX_LENGTH_500 = 500;
  

  /**
   * Null until getPartnerManagement or getLicenseManager first runs, then reused for every later
   * call.
   */
  private static IPartnerManagement partnerManager;
  private static ILicenseManager neptuneLicenseManager;

  /**
   * Keys are the operator tokens accepted in a filter, matched case-sensitively, so "contains" is
   * rejected while "CONTAINS" maps to LIKE.
   */
  private static final Map<String, SearchOperator> supportedOperatorMap = new HashMap<>();
  /**
   * Whitelist of columns a filter may name; its toString also appears in the error message for a
   * rejected field.
   */
  private static final List<PartnerSearchColumn> supportedSearchField = new ArrayList<>();
  /**
   * Used with matches(), so the .* on both sides lets one digit anywhere satisfy it; for example
   * "Ann2" matches and "Ann" does not.
   */
  private static final Pattern NUMERIC_PATTERN = Pattern.compile(".*\\d.*");
  private static final Pattern SPECIALCHARACTER_PATTERN = Pattern.compile(".*[/].*");

  static {
    // Fills both filter whitelists once, at class load.
    supportedSearchField.add(PartnerSearchColumn.LOOKUPKEY);
    supportedSearchField.add(PartnerSearchColumn.NAME);
    supportedSearchField.add(PartnerSearchColumn.PROVIDERID);

    supportedOperatorMap.put("CONTAINS", SearchOperator.LIKE);
  }
  /**
   * Static members only; no instances are created.
   */
  private PartnerServiceHelper() {
  }


  /**
   * A top-level partner (isChild false) gets every field, with null contact fields replaced by ""
   * and null flags by false; this needs a non-null contact and type. Children get only href, name
   * and providerId. Each child is converted by a recursive call with isChild true, so
   * grandchildren are nested the same way.
   */
  public static Partner convertFromBackendPartner(com.sysavio.watchpoint.pmm.entities.Partner partner, UriInfo uriInfo, boolean isChild) {
    Partner frontendPartner = new Partner();
    // The href points at the partner's id under /content/partners and is set in both branches.
    String href = HrefHelper.buildHref(uriInfo, "/content/partners", partner.getId());
    if (!isChild) {
      frontendPartner.setName(partner.getName());
      frontendPartner.setType(partner.getType().toString());
      frontendPartner.setProviderId(partner.getProviderId());
      frontendPartner.setLookupKey(partner.getLookupKey());
      frontendPartner.setFirstName((partner.getContact().getFirstName() == null) ? "" : partner.getContact().getFirstName());
      frontendPartner.setLastName((partner.getContact().getLastName() == null) ? "" : partner.getContact().getLastName());
      frontendPartner.setEmail((partner.getContact().getEmail() == null) ? "" : partner.getContact().getEmail());
      frontendPartner.setProperties(new Partner.Properties());
      frontendPartner.setIsEmailNotify((partner.getIsEmailNotify() == null) ? false : partner.getIsEmailNotify());
      frontendPartner.setIsSuccessNotify((partner.getIsSuccessNotify() == null) ? false : partner.getIsSuccessNotify());

      // A SELF partner is always reported as a tenant, whatever flag is stored.
      if (frontendPartner.getType().equals(PartnerType.SELF.name())) {
        frontendPartner.setIsTenant(Boolean.TRUE);
      } else {
        frontendPartner.setIsTenant(partner.getIsTenant() == null ? false : partner.getIsTenant());
      }

      for (ContainerProperty property : partner.getProperties()) {
        // Each entry is an anonymous Entry subclass whose instance initializer copies one
        // property's name and value.
        frontendPartner.getProperties().getEntries().add(new Partner.Properties.Entry() {
          {
            this.setKey(property.getName());
            this.setValue(property.getValue());
          }
        });
      }
      frontendPartner.setHref(href);
    } else {
      frontendPartner.setHref(href);
      frontendPartner.setName(partner.getName());
      frontendPartner.setProviderId(partner.getProviderId());
    }
    // When the child list is null or empty, childPartners is left unset rather than set to an
    // empty holder.
    if ((partner.getChildPartnerList() != null) && (!partner.getChildPartnerList().isEmpty())) {

      Partner.ChildPartners childPartners = new Partner.ChildPartners();
      for (com.sysavio.watchpoint.pmm.entities.Partner p : partner.getChildPartnerList()) {

        Partner fPartner = PartnerServiceHelper.convertFromBackendPartner(p, uriInfo, true);
        childPartners.getChildPartners().add(fPartner);
      }
      frontendPartner.setChildPartners(childPartners);
      return frontendPartner;
    } else {
      return frontendPartner;
    }
  }

  /**
   * Updates the given entity in place, or a new one when it is null, and reuses its existing
   * contact if it has one. isActive is always set to true.
   */
  public static com.sysavio.watchpoint.pmm.entities.Partner convertToBackendPartner(com.sysavio.watchpoint.pmm.entities.Partner backendPartner, Partner metadata) {
    if (backendPartner == null) {
      backendPartner = new com.sysavio.watchpoint.pmm.entities.Partner();
    }

    PartnerContact contact = backendPartner.getContact();
    if (contact == null) {
      contact = new PartnerContact();
    }

    backendPartner.setName(metadata.getName());
    // valueOf throws IllegalArgumentException when the type is not a PartnerType constant name,
    // and NullPointerException when it is null.
    backendPartner.setType(com.sysavio.watchpoint.pmm.entities.PartnerType.valueOf(metadata.getType()));
    backendPartner.setProviderId(metadata.getProviderId());

    // Trimmed the same way validatePartner trims the key before its duplicate check; a null key is
    // stored as "".
    String lookupKey = ((metadata.getLookupKey() != null) ? metadata.getLookupKey().trim() : "");
    backendPartner.setLookupKey(lookupKey);
    if (metadata.getIsEmailNotify() == null) {
      backendPartner.setIsEmailNotify(Boolean.FALSE);
    }
    else {
      backendPartner.setIsEmailNotify(metadata.getIsEmailNotify());
    }
    if (metadata.getIsSuccessNotify() == null) {
      backendPartner.setIsSuccessNotify(Boolean.FALSE);
    }
    else {
      backendPartner.setIsSuccessNotify(metadata.getIsSuccessNotify());
    }

    contact.setFirstName(metadata.getFirstName());
    contact.setLastName(metadata.getLastName());
    contact.setEmail(metadata.getEmail());
    // The contact and the partner are linked in both directions, the back reference here and
    // setContact below.
    contact.setPartner(backendPartner);

    backendPartner.setContact(contact);

    backendPartner.setIsActive(true);

    // SELF forces the tenant flag to true, matching convertFromBackendPartner.
    if (backendPartner.getType().equals(PartnerType.SELF)) {
      backendPartner.setIsTenant(Boolean.TRUE);
    } else {
      backendPartner.setIsTenant((metadata.isIsTenant() == null) ? Boolean.FALSE : metadata.isIsTenant());
    }

    // New entries are appended to any list the entity already holds; entries already there are
    // kept.
    List<ContainerProperty> properties = backendPartner.getProperties();
    if (properties == null) {
      properties = new ArrayList<>();
    }
    Partner.Properties metaProperties = metadata.getProperties();
    if ((metaProperties != null) && (metaProperties.getEntries() != null)) {
      for (Partner.Properties.Entry e : metadata.getProperties().getEntries()) {
        ContainerProperty property = new ContainerProperty(e.getKey(), e.getValue());
        // Each property takes the partner's context, so getContext() must be non-null here and at
        // the setProperties call below.
        property.setContext(backendPartner.getContext());
        properties.add(property);
      }
    }
    backendPartner.setProperties(properties);
    // The entity and its context end up sharing the same list instance.
    backendPartner.getContext().setProperties(properties);

    return backendPartner;
  }

  /**
   * A null filter means no filtering and yields null. Example: "name:CONTAINS:abc" becomes a LIKE
   * parameter on the NAME column's entity field with value "abc".
   */
  public static ValueParameter convertFilterToValueParameter(String filter) throws BadRequestException {
    if (filter == null)
      return null;


    // A value that contains ':' gives more than three parts and is rejected. "name:CONTAINS:" is
    // also rejected, because split drops the trailing empty string and leaves two parts.
    String[] params = filter.split(":");
    if (params.length != 3) {
      throw new BadRequestException("invalid filter. filter should be search_by:operator:search_value.");
    }
    String fieldName = params[0];
    String operator = params[1];
    String value = params[2];

    // parse can return null for an unknown name. A known column outside the whitelist is rejected
    // as well.
    PartnerSearchColumn searchColumn = PartnerSearchColumn.parse(fieldName);
    if ((searchColumn == null) || (!validColumn(searchColumn))) {
      throw new BadRequestException("invalid field. support select by " + supportedSearchField);
    }

    if (!supportedOperatorMap.containsKey(operator)) {
      throw new BadRequestException("invalid operator. support operater " + supportedOperatorMap.keySet());
    }


    return new ValueParameter(searchColumn.getEntityField(), searchColumn.getType(), value, supportedOperatorMap.get(operator), true);
  }

  private static boolean validColumn(PartnerSearchColumn searchColumn) {
    return supportedSearchField.contains(searchColumn);
  }

  /**
   * Checks run in three stages: fields present, fields non-blank, then content and duplicate
   * checks. A later stage runs only when earlier ones found nothing, so a missing name reports
   * only missing-field errors. The method returns true or throws with every collected message; it
   * never returns false.
   */
  public static boolean validatePartner(Partner metadata, Long partnerId) throws BadRequestException {
    List<String> errorList = new ArrayList<>();

    if (metadata.getName() == null) {
      errorList.add("Partner name is not provided. ");
    }
    if (metadata.getProviderId() == null) {
      errorList.add("Provider Id is not provided. ");
    }
    if (metadata.getType() == null) {
      errorList.add("Type is not provided. ");
    }

    if (errorList.isEmpty()) {
      if (metadata.getName().trim().length() == 0) {
        errorList.add("Partner name cannot be empty. ");
      }  
      if (metadata.getProviderId().trim().length() == 0) {
        errorList.add("Provider Id cannot be empty. ");
      }
      if (metadata.getType().trim().length() == 0) {
        errorList.add("Type cannot be empty. ");
      } 
    }
    if (errorList.isEmpty()) {
      if (isContainSpecialCharacter(metadata.getName())) {
        errorList.add("Partner name cannot contain any of the following characters: [/] ");
      }
      // Queries the partner service for another partner with the same trimmed name.
      if (!validatePartnerByName(metadata, partnerId)) {
        errorList.add("Partner with the same Name already exists. ");
      }

      if (isContainSpecialCharacter(metadata.getProviderId())) {
        errorList.add("Provider Id cannot contain any of the following characters: [/] ");
      }
      // The service returns the error text itself, and a blank result means the provider id is
      // accepted.
      String errorMsg = validatePartnerByProviderId(metadata, partnerId);
      if(StringUtils.isNotBlank(errorMsg)) {
        errorList.add(errorMsg);
      }
      // A null or blank first or last name skips this check.
      if (isContainNumeric(metadata.getFirstName())) {
        errorList.add("The contact's first name cannot contain numerical characters. ");
      }

      if (isContainNumeric(metadata.getLastName())) {
        errorList.add("The contact's last name cannot contain numerical characters. ");
      }

      // Length is measured on the trimmed email, but the address parsing below uses the raw value.
      if (metadata.getEmail()!=null) {
        if (metadata.getEmail().trim().length() > MAX_LENGTH_500) {
          errorList.add("The contact's email cannot exceed " + MAX_LENGTH_500 + " characters. ");
        }
        if (!(metadata.getEmail().trim()).isEmpty()) {
          try {
            if (metadata.getEmail().contains(";")) {
              String[] emails = metadata.getEmail().split(";");
              for (int i=0; i < emails.length;i++) {
                // AddressException is thrown if emails[i] is invalid
                new InternetAddress(emails[i], true);
              }
            } else {
              // AddressException is thrown if metadata.getEmail() is invalid
              new InternetAddress(metadata.getEmail(), true);
            }

          } catch (Exception e) {
            // Any parse failure adds this one message, however many addresses are bad.
            errorList.add("The contact's email is invalid. ");
          }
        }
      }
      
      // Either notification flag requires a non-empty email.
      if ((Boolean.TRUE.equals(metadata.getIsEmailNotify())||Boolean.TRUE.equals(metadata.getIsSuccessNotify()))&&StringUtils.isEmpty(metadata.getEmail())) {
        errorList.add("The contact's email is required when Email Notification is selected.");
      }
      
      String lookupKey = metadata.getLookupKey();
      // A blank lookup key skips the duplicate check. Otherwise it is trimmed, as
      // convertToBackendPartner stores it.
      if (StringUtils.isNotBlank(lookupKey)) {
        lookupKey = lookupKey.trim();
        if (!validatePartnerByLookupKey(lookupKey, partnerId)) {
          errorList.add("Partner with the same Lookup Key already exists. ");
        }
      }

      // Ensure that no duplicate property names were provided by the user
      Partner.Properties properties = metadata.getProperties();
      if (properties != null) {
        List<Partner.Properties.Entry> entries = properties.getEntries();
        Set<String> duplicateProperties = new HashSet<>();
        if ((entries != null) && (!entries.isEmpty())) {
          // Every pair is compared case-insensitively, and the key is recorded as spelled at
          // position i. For keys "Color", "color", "COLOR" the set becomes {"Color", "color"},
          // because the HashSet is case-sensitive and i=1 matches "COLOR".
          for (int i = 0; i < entries.size() - 1; i++) {
            for (int j = i + 1; j < entries.size(); j++) {
              if (!duplicateProperties.contains(entries.get(i).getKey()) && entries.get(i).getKey().equalsIgnoreCase(entries.get(j).getKey())) {
                duplicateProperties.add(entries.get(i).getKey());
              }
            }
          }
        }
        if (!duplicateProperties.isEmpty()) {
          String error = "Property names should be unique. Found multiple properties with names: ";
          for (String entry : duplicateProperties) {
            error += ("[" + entry + "] ");
          }
          errorList.add(error);
        }

        // Each length limit is reported at most once, and the loop stops early once both have been
        // reported.
        boolean checkKeys = true, checkValues = true;
        for (Partner.Properties.Entry e : metadata.getProperties().getEntries()) {

          if (checkKeys && (e.getKey().trim().length() > MAX_LENGTH_100)) {
            errorList.add("Property Name cannot exceed " + MAX_LENGTH_100 + " characters. ");
            checkKeys = false;
          }
          if (checkValues && (e.getValue().trim().length() > MAX_LENGTH_250)) {
            errorList.add("Property Value cannot exceed " + MAX_LENGTH_250 +" characters.");
            checkValues = false;
          }

          if (!checkKeys && !checkValues) {
            break;
          }
        }
      }

      // Only a non-SELF partner marked as tenant is checked against the license. The "wholesale"
      // license property is parsed as the tenant limit, and 0 disables the limit. A partner that
      // is already a tenant is not counted again on update. With a limit of 5 and 5 existing
      // tenants, a new tenant is rejected.
      if ((metadata.isIsTenant() != null) && (metadata.isIsTenant()) && (!PartnerType.SELF.name().equalsIgnoreCase(metadata.getType()))) {
        try{
          String licVal = getLicenseManager().getProperty("wholesale");
          if (licVal != null) {
            Long licLimit = Long.parseLong(licVal);

            // if the partner is already a tenant, it doesn't count against tenant #
            boolean prev = false;
            if (partnerId != null) {
              prev = getPartnerManagement().isPartnerTenant(partnerId);
            }
            
            if(!prev && licLimit != 0 && getPartnerManagement().getNumberOfTenants() >= licLimit) {
              errorList.add("Number of Tenants exceeded license limit of " + licLimit);
            }
          } else {
            errorList.add("No license for Tenants");
          }
        }catch (Exception e){
          errorList.add("Error getting license info: " + e.getMessage());
        }
      }
    }

    // The exception carries the whole list, so the client sees every problem at once.
    if (!errorList.isEmpty())
      throw new BadRequestException(errorList);
    else
      return true;
  }

  /**
   * Returns false for a blank name or when another partner already has the same trimmed name. A
   * match on the partner being updated (same partnerId) is allowed.
   */
  private static boolean validatePartnerByName(Partner metadata, Long partnerId) {
    if ((metadata.getName() == null) || (metadata.getName().isEmpty()) || (metadata.getName().trim().length() == 0)) {
      return false;
    }

    com.sysavio.watchpoint.pmm.entities.Partner namePartner = getPartnerManagement().getPartnerByName(metadata.getName().trim());
    if ((namePartner != null) && ((partnerId == null) || (namePartner.getId() != partnerId))) {
      return false;
    }

    return true;
  }

  private static String validatePartnerByProviderId(Partner metadata, Long partnerId) {

    // StringUtils.trim leaves a null provider id as null.
    String providerId = StringUtils.trim(metadata.getProviderId());
    return getPartnerManagement().checkDuplicateProviderIdPartner(providerId, partnerId);
  }

  /**
   * Same rule as the name check: a match is a conflict unless it is the partner being updated.
   */
  private static boolean validatePartnerByLookupKey(String lookupKey, Long partnerId) {
    com.sysavio.watchpoint.pmm.entities.Partner lookupKeyPartner = getPartnerManagement().getPartnerByLookupKey(lookupKey);
    if ((lookupKeyPartner != null) && ((partnerId == null) || (lookupKeyPartner.getId() != partnerId))) {
      return false;
    }

    return true;
  }

  /**
   * Looked up from the default service registry on the first call, then cached in the static
   * field.
   */
  private static IPartnerManagement getPartnerManagement() {
    if (Objects.isNull(partnerManager)){
      partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }
    return partnerManager;
  }
  
  /**
   * Injected by its local name on the first call, then cached.
   */
  private static ILicenseManager getLicenseManager(){

    if (Objects.isNull(neptuneLicenseManager)) {
      neptuneLicenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    }
    return neptuneLicenseManager;
  }

  /**
   * Null or blank input counts as containing no digit.
   */
  private static boolean isContainNumeric(String str) {
    if (StringUtils.isNotBlank(str)) {
      if (NUMERIC_PATTERN.matcher(str).matches()) {
         return true;
      }
    }
    return false;
  }
  
  /**
   * Null or blank input counts as containing no slash.
   */
  private static boolean isContainSpecialCharacter(String str) {
    if (StringUtils.isNotBlank(str)) {
      if (SPECIALCHARACTER_PATTERN.matcher(str).matches()) {
         return true;
      }
    }
    return false;
  }
}
