/*
 * Most fields are plain getter and setter pairs, filled from the request or by the action that
 * shows the partner. Free properties arrive as two posted arrays that pair up by index and are
 * shown from an ordered name-to-value map. reset clears only the check-box booleans before each
 * fill. The licence flag is static, so it lives outside any single request's form.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner;

import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean of one partner: its details, contact, free properties (parallel propertyName[] and
 * value[] rows) and thumbnail (Base64), and the partners ticked in a partner list. Whether
 * planning is licensed is shared by every form; the partner action sets it.
 */
public class PartnerForm extends BaseForm {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so there is one value for every PartnerForm in the class loader. A call to
     * setLicensed changes what every form reports, and reset leaves it untouched.
     */
    private static boolean licensed;

    private String id;
    private String name;
    private String typeName;
    private String typeId;
    private String providerId;
    private Long contactId;
    private String email;
    private String firstName;
    private String lastName;
    private String notes;
    private String lookupKey;
    private Long contextId;
    private boolean tenant;
    private boolean emailNotify;
    private boolean successNotify;
    private String thumbnail;
    /**
     * Starts at 1 for a new form. reset does not restore it, so a reused form keeps the last value
     * set.
     */
    private long treeLevel = 1;
    private String spec;
    /**
     * Starts as an empty array, so reading it before any post gives no entries rather than null. A
     * setter call can still replace it with null.
     */
    private String[] selectedPartners = {};
    /**
     * Paired with value by index: entry i here names entry i of value. The form keeps both arrays
     * exactly as posted.
     */
    private String[] propertyName;
    private String[] value;
    /**
     * LinkedHashMap keeps insertion order, which is the order getProperties reports. setProperties
     * may replace it with a map that has no such order.
     */
    private Map<String, String> properties = new LinkedHashMap<String, String>();
    /**
     * Starts empty rather than null, so callers can iterate it before it is set.
     */
    private Collection<String> existingPropertyNames = new ArrayList<String>();

    /**
     * Static, so the action can call it without a form instance. The value holds until the next
     * call.
     */
    public static void setLicensed(boolean isLicensed) {
        licensed = isLicensed;
    }

    /**
     * Instance getter over the static field, so pages can read licensed as an ordinary bean
     * property of any form.
     */
    public boolean getLicensed() {
        return licensed;
    }

    /**
     * Unticked check boxes are not posted, so they are cleared before the request fills the form.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // The base reset runs first, and then the check boxes are cleared.
        super.reset(mapping, request);
        // Only the three check-box booleans are cleared. Every other field keeps its earlier value
        // until the request overwrites it.
        tenant = false;
        emailNotify = false;
        successNotify = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public Long getContextId() {
        return contextId;
    }

    public void setContextId(Long contextId) {
        this.contextId = contextId;
    }

    public boolean getTenant() {
        return tenant;
    }

    public void setTenant(boolean tenant) {
        this.tenant = tenant;
    }

    public boolean getEmailNotify() {
        return emailNotify;
    }

    public void setEmailNotify(boolean emailNotify) {
        this.emailNotify = emailNotify;
    }

    public boolean getSuccessNotify() {
        return successNotify;
    }

    public void setSuccessNotify(boolean successNotify) {
        this.successNotify = successNotify;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getTreeLevel() {
        return treeLevel;
    }

    public void setTreeLevel(long treeLevel) {
        this.treeLevel = treeLevel;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String[] getSelectedPartners() {
        return selectedPartners;
    }

    public void setSelectedPartners(String[] selectedPartners) {
        this.selectedPartners = selectedPartners;
    }

    public String[] getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String[] propertyName) {
        this.propertyName = propertyName;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    /**
     * @return the partner's properties, name to value, in their order
     */
    public Map<String, String> getProperties() {
        // Returns the live map, so changes made by callers show in the form.
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public Collection<String> getExistingPropertyNames() {
        return existingPropertyNames;
    }

    public void setExistingPropertyNames(Collection<String> existingPropertyNames) {
        this.existingPropertyNames = existingPropertyNames;
    }
}
