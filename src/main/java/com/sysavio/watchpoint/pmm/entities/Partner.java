/*
 * Describes a partner that acts as a container, holding identity, contact details, notification
 * flags, an optional list of child partners and an affiliation code, and passing every property
 * operation to its Context. getValue answers field queries by a fixed set of case-insensitive
 * names and returns an empty string for any other name. Equality and hashing use only the id.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a partner, which may have child partners.
 * <p/>
 * Each partner has its own {@link Context}, which holds its properties.
 * <p/>
 * @see Context
 * @see ContainerProperty 
 *
 */
public class Partner implements Serializable, IContainer {
    private static final long serialVersionUID = 3543030394003557805L;
 
    /**
     * Public and not final, so changing it changes the padding width that createAffiliationCode
     * uses for every partner.
     */
    public static int MIN_AFFILIATION_CODE_LEN = 5;

    //property names for query
    private static String PARTNER_NAME = "Name";
    private static String PARTNER_ID = "Id";
    private static String PARTNER_TYPE = "Type";
    private static String PARTNER_PROVIDERID = "ProviderId";
    private static String PARTNER_CONTEXT_ID = "ContextId";
    private static String PARTNER_EMAIL_ID = "EmailId";
    private static String PARTNER_AFFILIATION_CODE = "AffiliationCode";

    private long id;   
    private String name;
    private PartnerType type;
    private String providerId;
    private Context context;
    private PartnerContact contact;
    private String notes;
    private Boolean isActive;
    private Boolean isTenant;
    /**
     * The notification flags default to false, while isActive and isTenant stay null unless a
     * constructor or setter assigns them.
     */
    private Boolean isEmailNotify = false;
    private Boolean isSuccessNotify = false;
    
    private String lookupKey;
    private byte[] thumbnail;
    
    /**
     * Stays null until setChildPartnerList or addChildPartnerList supplies a list.
     */
    private List<Partner> childPartnerList = null;
    /**
     * Five zeros, the same width as MIN_AFFILIATION_CODE_LEN; createAffiliationCode computes a
     * code but does not store it here.
     */
    private String affiliationCode = "00000" ;
    
    /**
     * Create a Partner with a new {@link PartnerContext} bound to it.
     */
    public Partner() {
        // The new context is given this partner as its container before any property is added.
        context = new PartnerContext();
        ((PartnerContext)this.context).setContainer(this);
    }
    
    /**
     * Leaves context null, so getContainerContextId and the property methods need setContext to be
     * called first.
     */
    public Partner(long partnerId) {
        this.id = partnerId;
    }
    
    
    public Partner(long id, String name, PartnerType type,
                   String providerId, long contextId, String lookupKey) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.providerId = providerId;
        // Uses a plain Context holding only the id, not one bound to this partner; the partner
        // starts active and not a tenant.
        this.context = new Context();
        this.context.setId(contextId);
        this.lookupKey = lookupKey;
        this.isActive = true;
        this.isTenant = false;
        this.isEmailNotify = false;
    }

    public Partner(long id, String name, PartnerType type,
                   String providerId, long contextId, String lookupKey, Boolean isTenant) {
       this(id, name, type, providerId, contextId, lookupKey);
       // Replaces the tenant flag set by the chained constructor; a null argument leaves it null.
       this.isTenant = isTenant;
    }

    public void setId(long id) {
        this.id = id;
    }
    
    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void setType(PartnerType type) {
        this.type = type;
    }
    
    public PartnerType getType() {
        return type;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
    
    public String getProviderId() {
        return providerId;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    public Context getContext() {
        return context;
    }
    
    public String getContainerName() {
        return getName();
    }
    
    /**
     * Requires a non-null context.
     */
    public long getContainerContextId() {
        return getContext().getId();
    }
    
    public long getContainerId() {
    	return id;
    }
    
    public String getContainerLookupKey() {
        return lookupKey;
    }

    public ContainerType getContainerType() {
        return ContainerType.PARTNER;
    }
    
    
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public PartnerContact getContact() {
        return contact;
    }

    public void setContact(PartnerContact contact) {
        this.contact = contact;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Boolean getIsTenant() {
        return isTenant;
    }
    
    public Boolean getIsEmailNotify() {
        return isEmailNotify;
    }
    
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsTenant(Boolean isTenant) {
        this.isTenant = isTenant;
    }
    
    public void setIsEmailNotify(Boolean isEmailNotify) {
        this.isEmailNotify = isEmailNotify;
    }

    public Boolean getIsSuccessNotify() {
        return isSuccessNotify;
    }

    public void setIsSuccessNotify(Boolean isSuccessNotify) {
        this.isSuccessNotify = isSuccessNotify;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    /**
     * Same id folding as Context: id 5 hashes to 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Partner other = (Partner) obj;
        if (id != other.id)
            return false;
        return true;
    }
    
    /**
     * Example: "contextid" returns the context id as text and "AFFILIATIONCODE" returns the stored
     * code. EmailId reads the contact's email and Type the type's toString, so those names need
     * contact and type to be set. Any unknown name gets a new empty string, not null.
     */
    public String getValue(String propertyName)
    {
        
        if (propertyName.equalsIgnoreCase(PARTNER_CONTEXT_ID))
        {
          return String.valueOf(this.context.getId());
        }
        else if (propertyName.equalsIgnoreCase(PARTNER_EMAIL_ID))
        {
            return this.contact.getEmail();
        }
        else if (propertyName.equalsIgnoreCase(PARTNER_ID))
        {
            return String.valueOf(this.id);
        }
        else if (propertyName.equalsIgnoreCase(PARTNER_NAME))
        {
            return this.name;
        }
        else if (propertyName.equalsIgnoreCase(PARTNER_PROVIDERID))
        {
            return this.providerId;
        }
        else if (propertyName.equalsIgnoreCase(PARTNER_TYPE))
        {
            return this.getType().toString();
        } else if (propertyName.equalsIgnoreCase(PARTNER_AFFILIATION_CODE))  {
        
            return this.affiliationCode;
        
        }
        
        return new String();

    }
    
    /**
     * These property methods pass through to the context and share its list, so they all need a
     * non-null context.
     */
    public List<ContainerProperty> getProperties()
    {
      return this.getContext().getProperties();
    }
    
    public void setProperties(List<ContainerProperty> properties)
    {
      this.getContext().setProperties(properties);
    }
    
    public void updateProperties(List<ContainerProperty> properties)
    {
        this.getContext().updateProperties(properties);
    }
    public void addProperty(String name, String value)
    {
        this.getContext().addProperty(name, value);
    }    
    
    public void removeProperty(String name)
    {
        this.getContext().removeProperty(name);        
    }
    
    /**
     * Clears the context's list in place, which is the same list given to setProperties if one
     * was.
     */
    public void removeAllProperties()
    {
        this.context.getProperties().clear();
    }
    
    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAffiliationCode() {
        return affiliationCode;
    }

    public void setAffiliationCode(String affiliationCode) {
        this.affiliationCode = affiliationCode;
    }
    
    public List<Partner> getChildPartnerList() {
        return childPartnerList;
    }

    public void setChildPartnerList(List<Partner> childPartnerList) {
        this.childPartnerList = childPartnerList;
    }
    
    /**
     * Creates the list on first use, then appends; duplicates are not checked.
     */
    public void addChildPartnerList(Partner partner) {
        if (this.childPartnerList != null) {
            this.childPartnerList.add(partner);
        } else {
            this.childPartnerList = new ArrayList();
            this.childPartnerList.add(partner);
        }
    }
    
    /**
     * With length 5 the format is "%05d": id 42 gives "00042", id 123456 gives "123456" unchanged,
     * and id -7 gives "-0007". The result is returned, not stored in affiliationCode.
     */
    public String createAffiliationCode () {
        
        //Generate the affiliation code by zero-padding the id
        //to the minimum affiliation code length
        String formatStr = "%0" + String.valueOf(Partner.MIN_AFFILIATION_CODE_LEN) +"d";
        return (String.format(formatStr, this.id));
        
    }

    @Override
    public String toString() {
        return "Partner [id=" + id + ", name=" + name + ", type=" + type
                + ", providerId=" + providerId + ", isActive=" + isActive + "]";
    }
    
    
}
