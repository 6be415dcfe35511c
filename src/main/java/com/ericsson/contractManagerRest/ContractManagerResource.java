/*
 * Declares the JAX-RS contract of the contract manager REST service and the JAXB classes its
 * requests and responses carry. The endpoints read, update and delete one resource addressed by
 * kind and numeric id, fetch an entity by external id, ingest a ResourceList, validate an XML
 * stream, and list resources or enumeration values (100 by default), producing XML or JSON. The
 * four entity kinds and the contact, document and customField sub-resources extend
 * AbstractResource, which gives them an id attribute. Nested parts such as licenseDetail and its
 * pricing, storage and distribution pieces carry no id. Every list field is created by its getter,
 * so callers fill lists in place, as no setters exist for them.
 */
package com.ericsson.contractManagerRest;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * REST interface of the contract manager. Resources are addressed as /{entity}/{id} or
 * /{entity}/{document|contact|customfield}/{id}, with entity one of copyrightholder, contract, deal
 * and license; the implementation reads the kind and the id from the request path, so this
 * resource sits at the root of its own REST application path.
 */
@Path("/")
public interface ContractManagerResource {

    /** Path of one resource or of a sub-resource of an entity; {id} is the number at its end. */
    String RESOURCE_PATH = "{entity: (?:copyrightholder|contract|deal|license)(?:/(?:document|contact|customfield))?}/{id: [0-9]+}";

    /** Reads a resource by id. */
    @GET
    @Path(RESOURCE_PATH)
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response getResource(@PathParam("id") String id, @QueryParam("fields") String sent,
            @HeaderParam("If-Modified-Since") Date lastModified, @Context Request request, @Context UriInfo uriInfo,
            @Context SecurityContext sec);

    /** Reads an entity by its external id. */
    @GET
    @Path("{type: (copyrightholder|contract|deal|license)}/external/{externalId}")
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response getResourceByExternalId(@PathParam("externalId") String externalId, @QueryParam("fields") String fields,
            @HeaderParam("If-Modified-Since") Date lastModified, @Context Request request, @Context UriInfo uriInfo,
            @Context SecurityContext securityContext);

    /** Updates an entity or a custom field. */
    @PUT
    @Path(RESOURCE_PATH)
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response updateResource(@PathParam("id") String id, @QueryParam("fields") String fields,
            @HeaderParam("If-Modified-Since") Date lastModified, @Context Request request,
            @Context SecurityContext securityContext, AbstractResource update);

    /** Deletes an entity or a sub-resource. */
    @DELETE
    @Path(RESOURCE_PATH)
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response deleteResource(@PathParam("id") String id, @Context Request request, @Context UriInfo uriInfo,
            @Context SecurityContext sec);

    /** Ingests a list of resources in one transaction. */
    @POST
    @Path("bulk")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response bulk(@Context Request request, @Context SecurityContext sec, ResourceList resources);

    /** Validates an XML document against the contract manager schema. */
    @POST
    @Path("validate")
    @Consumes({ MediaType.APPLICATION_XML, MediaType.TEXT_XML })
    @Produces(MediaType.TEXT_PLAIN)
    String validate(InputStream inputStream);

    /** Lists resources. */
    @GET
    @Path("resources")
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response getResources(@QueryParam("uri") String uri, @QueryParam("n") @DefaultValue("100") int nResources,
            @QueryParam("type") List<String> discriminatorValues, @QueryParam("modifiedAfter") Long lastModifiedEpoch,
            @QueryParam("actionDetail") String actionDetail, @Context UriInfo uriInfo, @Context Request request,
            @Context SecurityContext sc);

    /** Lists the values of an enumeration. */
    @GET
    @Path("enumeration/{context}")
    @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    Response getEnumerationValues(@PathParam("context") String context, @QueryParam("uri") String uri,
            @QueryParam("n") @DefaultValue("100") int nResources, @Context UriInfo uriInfo, @Context Request request,
            @Context SecurityContext sc);

    /**
     * Base of the resources a request or a list can carry.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlSeeAlso({ CopyrightHolder.class, Contract.class, Deal.class, License.class, Contact.class, Document.class,
            CustomField.class })
    public abstract static class AbstractResource {

        // Marshalled as an attribute on the element, e.g. a contract element with id="7", not as a
        // child element. Being inherited, it sits on the root element of every subclass.
        @XmlAttribute
        protected String id;

        // Null when the element had no id attribute. It is held as text, so 007 and 7 are
        // different ids here.
        public String getId() {
            return id;
        }

        // Setting null leaves the attribute out of the marshalled output.
        public void setId(String value) {
            this.id = value;
        }
    }

    /**
     * A list of resources of any kind.
     */
    @XmlRootElement(name = "resources")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ResourceList {

        @XmlElementRefs({ @XmlElementRef(type = CopyrightHolder.class), @XmlElementRef(type = Contract.class),
                @XmlElementRef(type = Deal.class), @XmlElementRef(type = License.class),
                @XmlElementRef(type = Contact.class), @XmlElementRef(type = Document.class),
                @XmlElementRef(type = CustomField.class) })
        protected List<AbstractResource> resource;

        /** The live list: callers add to it. */
        public List<AbstractResource> getResource() {
            // JAXB leaves the field null when the document has no items, so the getter creates the
            // list and never returns null; an empty resources element yields an empty list.
            if (resource == null) {
                resource = new ArrayList<AbstractResource>();
            }
            // Returns the field itself, not a copy, so items the caller adds or removes are what
            // gets marshalled.
            return this.resource;
        }
    }

    /**
     * The error messages of a failed request.
     */
    @XmlRootElement(name = "errors")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Errors {

        /**
         * With no annotation, each message is marshalled as a repeated error element directly
         * inside errors, in list order.
         */
        protected List<String> error;

        /** The live list: callers add to it. */
        public List<String> getError() {
            // Created on first access, so an Errors built in code starts empty, and an empty list
            // marshals to a bare errors element.
            if (error == null) {
                error = new ArrayList<String>();
            }
            return this.error;
        }
    }

    /**
     * The values of an enumeration.
     */
    @XmlRootElement(name = "enumeration")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class EnumerationList {

        /**
         * Each enumeration value becomes a repeated value element inside enumeration, in the
         * list's order.
         */
        protected List<String> value;

        /** The live list: callers add to it. */
        public List<String> getValue() {
            // Lazily created like the other lists, so getValue().add works on a freshly
            // constructed EnumerationList.
            if (value == null) {
                value = new ArrayList<String>();
            }
            return this.value;
        }
    }

    /**
     * Kinds of resource a list can be filtered by.
     */
    @XmlEnum
    public enum ContractManagerTypeEnum {
        @XmlEnumValue("copyrightHolder")
        COPYRIGHT_HOLDER("copyrightHolder"),
        @XmlEnumValue("contract")
        CONTRACT("contract"),
        @XmlEnumValue("deal")
        DEAL("deal"),
        @XmlEnumValue("license")
        LICENSE("license");

        /**
         * The same text as the XmlEnumValue, kept so value() and fromValue can map constants
         * without JAXB.
         */
        private final String value;

        /**
         * Each constant stores its XML text once, when the enum class is initialised.
         */
        ContractManagerTypeEnum(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        public static ContractManagerTypeEnum fromValue(String v) {
            for (ContractManagerTypeEnum c : ContractManagerTypeEnum.values()) {
                // c.value is the receiver, so a null v matches nothing here instead of throwing
                // NullPointerException.
                if (c.value.equals(v)) {
                    return c;
                }
            }
            // The message is the rejected text itself, or null when v was null.
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * XML form of copyrightHolder.
     */
    @XmlRootElement(name = "copyrightHolder")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CopyrightHolder extends AbstractResource {

        /**
         * Fields without annotations map to child elements of the same name, and an absent element
         * leaves the field null.
         */
        protected String name;
        protected String externalId;
        protected String address;
        protected String affiliation;
        @XmlElement(name = "contactId")
        protected List<String> contactId;
        @XmlElement(name = "documentId")
        protected List<String> documentId;
        /**
         * Custom field values are nested as whole customFieldValue elements, id and value
         * together, not referenced by id like contacts and documents.
         */
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getExternalId() {
            return externalId;
        }

        /**
         * Null leaves the externalId element out when marshalled.
         */
        public void setExternalId(String value) {
            this.externalId = value;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String value) {
            this.address = value;
        }

        public String getAffiliation() {
            return affiliation;
        }

        public void setAffiliation(String value) {
            this.affiliation = value;
        }

        /** The live list: callers add to it. */
        public List<String> getContactId() {
            // An entity unmarshalled without contactId elements gets an empty list here rather
            // than null.
            if (contactId == null) {
                contactId = new ArrayList<String>();
            }
            return this.contactId;
        }

        /** The live list: callers add to it. */
        public List<String> getDocumentId() {
            if (documentId == null) {
                documentId = new ArrayList<String>();
            }
            return this.documentId;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }

    /**
     * XML form of contract.
     */
    @XmlRootElement(name = "contract")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Contract extends AbstractResource {

        protected String name;
        protected String externalId;
        protected String type;
        protected String copyrightHolderId;
        /**
         * Dates keep their lexical XML form, including whether a time or a time zone was sent;
         * null when the element is absent.
         */
        protected XMLGregorianCalendar creationDate;
        protected XMLGregorianCalendar effectiveDate;
        protected XMLGregorianCalendar expiryDate;
        /**
         * An unbounded integer, so any xs:integer value fits without overflow; null when not sent.
         */
        protected BigInteger expiryReminder;
        @XmlElement(name = "contactId")
        protected List<String> contactId;
        @XmlElement(name = "documentId")
        protected List<String> documentId;
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getExternalId() {
            return externalId;
        }

        public void setExternalId(String value) {
            this.externalId = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getCopyrightHolderId() {
            return copyrightHolderId;
        }

        public void setCopyrightHolderId(String value) {
            this.copyrightHolderId = value;
        }

        /**
         * Returns the calendar object itself, and XMLGregorianCalendar is mutable, so changing the
         * result changes this contract.
         */
        public XMLGregorianCalendar getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(XMLGregorianCalendar value) {
            this.creationDate = value;
        }

        public XMLGregorianCalendar getEffectiveDate() {
            return effectiveDate;
        }

        public void setEffectiveDate(XMLGregorianCalendar value) {
            this.effectiveDate = value;
        }

        public XMLGregorianCalendar getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(XMLGregorianCalendar value) {
            this.expiryDate = value;
        }

        /**
         * BigInteger.intValue keeps only the low 32 bits: 2147483648 would come back as
         * -2147483648, so check the size before converting.
         */
        public BigInteger getExpiryReminder() {
            return expiryReminder;
        }

        public void setExpiryReminder(BigInteger value) {
            this.expiryReminder = value;
        }

        /** The live list: callers add to it. */
        public List<String> getContactId() {
            if (contactId == null) {
                contactId = new ArrayList<String>();
            }
            return this.contactId;
        }

        /** The live list: callers add to it. */
        public List<String> getDocumentId() {
            if (documentId == null) {
                documentId = new ArrayList<String>();
            }
            return this.documentId;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }

    /**
     * XML form of deal.
     */
    @XmlRootElement(name = "deal")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Deal extends AbstractResource {

        protected String name;
        protected String externalId;
        protected String type;
        protected String contractId;
        protected XMLGregorianCalendar creationDate;
        protected XMLGregorianCalendar effectiveDate;
        protected XMLGregorianCalendar expiryDate;
        protected BigInteger expiryReminder;
        @XmlElement(name = "contactId")
        protected List<String> contactId;
        @XmlElement(name = "documentId")
        protected List<String> documentId;
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getExternalId() {
            return externalId;
        }

        public void setExternalId(String value) {
            this.externalId = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getContractId() {
            return contractId;
        }

        public void setContractId(String value) {
            this.contractId = value;
        }

        /**
         * The same mutable calendar as the field; copy it before changing it if this deal must
         * stay as it was read.
         */
        public XMLGregorianCalendar getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(XMLGregorianCalendar value) {
            this.creationDate = value;
        }

        public XMLGregorianCalendar getEffectiveDate() {
            return effectiveDate;
        }

        public void setEffectiveDate(XMLGregorianCalendar value) {
            this.effectiveDate = value;
        }

        public XMLGregorianCalendar getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(XMLGregorianCalendar value) {
            this.expiryDate = value;
        }

        /**
         * Null when the element was omitted, which is a different state from BigInteger.ZERO.
         */
        public BigInteger getExpiryReminder() {
            return expiryReminder;
        }

        public void setExpiryReminder(BigInteger value) {
            this.expiryReminder = value;
        }

        /** The live list: callers add to it. */
        public List<String> getContactId() {
            if (contactId == null) {
                contactId = new ArrayList<String>();
            }
            return this.contactId;
        }

        /** The live list: callers add to it. */
        public List<String> getDocumentId() {
            // Like the other id lists, documents are only referenced here, each as a repeated
            // documentId element.
            if (documentId == null) {
                documentId = new ArrayList<String>();
            }
            return this.documentId;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }

    /**
     * XML form of license.
     */
    @XmlRootElement(name = "license")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class License extends AbstractResource {

        /**
         * Has no contact list or expiry reminder. Instead it carries asset ids, a content
         * provider, notes, an active flag and license details.
         */
        protected String name;
        protected String externalId;
        protected String type;
        /**
         * The parent deal is referenced by id text.
         */
        protected String dealId;
        protected String contentProvider;
        protected String notes;
        /**
         * Boxed, so there are three states: true, false, or null when active was not sent.
         * Unboxing null in a condition throws NullPointerException.
         */
        protected Boolean active;
        protected XMLGregorianCalendar creationDate;
        protected XMLGregorianCalendar effectiveDate;
        protected XMLGregorianCalendar expiryDate;
        /**
         * Only license carries asset ids; like the other id lists, each is a repeated assetId
         * element.
         */
        @XmlElement(name = "assetId")
        protected List<String> assetId;
        @XmlElement(name = "documentId")
        protected List<String> documentId;
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;
        /**
         * Each licenseDetail is nested in full, with its own pricing, storage and distribution
         * parts.
         */
        @XmlElement(name = "licenseDetail")
        protected List<LicenseDetail> licenseDetail;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getExternalId() {
            return externalId;
        }

        public void setExternalId(String value) {
            this.externalId = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getDealId() {
            return dealId;
        }

        public void setDealId(String value) {
            this.dealId = value;
        }

        public String getContentProvider() {
            return contentProvider;
        }

        public void setContentProvider(String value) {
            this.contentProvider = value;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String value) {
            this.notes = value;
        }

        /**
         * Named like a boolean getter but returns Boolean. JAXB binds this class by field, so the
         * accessor name does not affect the XML.
         */
        public Boolean isActive() {
            return active;
        }

        /**
         * Pass null to leave active out of the XML; false is written as an explicit false.
         */
        public void setActive(Boolean value) {
            this.active = value;
        }

        public XMLGregorianCalendar getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(XMLGregorianCalendar value) {
            this.creationDate = value;
        }

        public XMLGregorianCalendar getEffectiveDate() {
            return effectiveDate;
        }

        public void setEffectiveDate(XMLGregorianCalendar value) {
            this.effectiveDate = value;
        }

        public XMLGregorianCalendar getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(XMLGregorianCalendar value) {
            this.expiryDate = value;
        }

        /** The live list: callers add to it. */
        public List<String> getAssetId() {
            // Asset ids added here are marshalled in insertion order, one element each.
            if (assetId == null) {
                assetId = new ArrayList<String>();
            }
            return this.assetId;
        }

        /** The live list: callers add to it. */
        public List<String> getDocumentId() {
            if (documentId == null) {
                documentId = new ArrayList<String>();
            }
            return this.documentId;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }

        /** The live list: callers add to it. */
        public List<LicenseDetail> getLicenseDetail() {
            // Details added here are marshalled in insertion order.
            if (licenseDetail == null) {
                licenseDetail = new ArrayList<LicenseDetail>();
            }
            return this.licenseDetail;
        }
    }

    /**
     * XML form of contact.
     */
    @XmlRootElement(name = "contact")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Contact extends AbstractResource {

        /**
         * Unlike the entities, a contact has no id lists or custom field values, so nothing
         * further nests under it.
         */
        protected String targetClass;
        protected String name;
        protected String email;
        protected String phoneMobile;
        protected String phoneOffice;
        protected String phoneWork;
        /**
         * Boxed: null when the notify element is absent, which is distinct from false.
         */
        protected Boolean notify;

        public String getTargetClass() {
            return targetClass;
        }

        public void setTargetClass(String value) {
            this.targetClass = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        /**
         * The e-mail text is stored as sent; this class checks no format.
         */
        public String getEmail() {
            return email;
        }

        public void setEmail(String value) {
            this.email = value;
        }

        public String getPhoneMobile() {
            return phoneMobile;
        }

        public void setPhoneMobile(String value) {
            this.phoneMobile = value;
        }

        public String getPhoneOffice() {
            return phoneOffice;
        }

        public void setPhoneOffice(String value) {
            this.phoneOffice = value;
        }

        public String getPhoneWork() {
            return phoneWork;
        }

        public void setPhoneWork(String value) {
            this.phoneWork = value;
        }

        /**
         * May return null; Boolean.TRUE.equals(isNotify()) treats a missing flag as false without
         * a NullPointerException.
         */
        public Boolean isNotify() {
            return notify;
        }

        public void setNotify(Boolean value) {
            this.notify = value;
        }
    }

    /**
     * XML form of document.
     */
    @XmlRootElement(name = "document")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Document extends AbstractResource {

        /**
         * Besides its inherited id attribute, a document holds only a target class and a file
         * path.
         */
        protected String targetClass;
        protected String filePath;

        public String getTargetClass() {
            return targetClass;
        }

        public void setTargetClass(String value) {
            this.targetClass = value;
        }

        /**
         * The path is kept as sent; nothing here reads or checks the file.
         */
        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String value) {
            this.filePath = value;
        }
    }

    /**
     * XML form of customField.
     */
    @XmlRootElement(name = "customField")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CustomField extends AbstractResource {

        /**
         * Describes a custom field, while the values set for it live separately in
         * CustomFieldValue items on the entities and license parts.
         */
        protected String targetClass;
        protected String name;
        protected String type;
        protected String dataType;
        protected String defaultValue;
        /**
         * required, minimumLength, maximumLength and order are boxed, so each is null when its
         * element is missing.
         */
        protected Boolean required;
        protected Integer minimumLength;
        protected Integer maximumLength;
        /**
         * Unboxing a missing order, e.g. while sorting fields, throws NullPointerException, so
         * check for null first.
         */
        protected Integer order;

        public String getTargetClass() {
            return targetClass;
        }

        public void setTargetClass(String value) {
            this.targetClass = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String value) {
            this.dataType = value;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String value) {
            this.defaultValue = value;
        }

        /**
         * Null when required was not sent, which is not the same as false.
         */
        public Boolean isRequired() {
            return required;
        }

        public void setRequired(Boolean value) {
            this.required = value;
        }

        public Integer getMinimumLength() {
            return minimumLength;
        }

        public void setMinimumLength(Integer value) {
            this.minimumLength = value;
        }

        public Integer getMaximumLength() {
            return maximumLength;
        }

        public void setMaximumLength(Integer value) {
            this.maximumLength = value;
        }

        public Integer getOrder() {
            return order;
        }

        public void setOrder(Integer value) {
            this.order = value;
        }
    }

    /**
     * XML form of customFieldValue.
     */
    @XmlRootElement(name = "customFieldValue")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CustomFieldValue {

        /**
         * Not an AbstractResource: it has no id attribute and does not match the resource path
         * patterns. It appears only nested inside entities and license parts, naming its custom
         * field through customFieldId.
         */
        protected String customFieldId;
        /**
         * The value is always a String, whatever the field's dataType says, so callers convert it
         * themselves.
         */
        protected String value;

        public String getCustomFieldId() {
            return customFieldId;
        }

        public void setCustomFieldId(String value) {
            this.customFieldId = value;
        }

        /**
         * An empty value element gives an empty string, and an absent one gives null.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * XML form of licenseDetail.
     */
    @XmlRootElement(name = "licenseDetail")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class LicenseDetail {

        /**
         * site, platform and device are plain text. The three parts below are single optional
         * elements, and distribution can repeat.
         */
        protected String site;
        protected String platform;
        protected String device;
        /**
         * Null when the element is absent; this getter does not create the part, unlike the list
         * getters.
         */
        protected AssetEnhancement assetEnhancement;
        protected PricingManagement pricingManagement;
        protected StorageMetadata storageMetadata;
        /**
         * Distribution entries repeat directly in licenseDetail, each as a full
         * distributionManagement element.
         */
        @XmlElement(name = "distributionManagement")
        protected List<DistributionManagement> distributionManagement;

        public String getSite() {
            return site;
        }

        public void setSite(String value) {
            this.site = value;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String value) {
            this.platform = value;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String value) {
            this.device = value;
        }

        /**
         * Returns null, not an empty object, when the part was not sent.
         */
        public AssetEnhancement getAssetEnhancement() {
            return assetEnhancement;
        }

        public void setAssetEnhancement(AssetEnhancement value) {
            this.assetEnhancement = value;
        }

        public PricingManagement getPricingManagement() {
            return pricingManagement;
        }

        public void setPricingManagement(PricingManagement value) {
            this.pricingManagement = value;
        }

        public StorageMetadata getStorageMetadata() {
            return storageMetadata;
        }

        public void setStorageMetadata(StorageMetadata value) {
            this.storageMetadata = value;
        }

        /** The live list: callers add to it. */
        public List<DistributionManagement> getDistributionManagement() {
            // An unmarshalled detail with no distribution entries gets an empty list here.
            if (distributionManagement == null) {
                distributionManagement = new ArrayList<DistributionManagement>();
            }
            return this.distributionManagement;
        }
    }

    /**
     * XML form of assetEnhancement.
     */
    @XmlRootElement(name = "assetEnhancement")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class AssetEnhancement {

        /**
         * All seven flags are boxed, so each can be true, false or unset, and only those set
         * appear when marshalled.
         */
        protected Boolean adRemovalAllowed;
        protected Boolean contentEditAllowed;
        protected Boolean contentSecurityRequired;
        protected Boolean fingerprintingRequired;
        protected Boolean qualityCheckRequired;
        protected Boolean transcodingRequired;
        protected Boolean watermarkingRequired;
        /**
         * Custom field values can attach to this part as well as to the entities.
         */
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        public Boolean isAdRemovalAllowed() {
            return adRemovalAllowed;
        }

        public void setAdRemovalAllowed(Boolean value) {
            this.adRemovalAllowed = value;
        }

        public Boolean isContentEditAllowed() {
            return contentEditAllowed;
        }

        public void setContentEditAllowed(Boolean value) {
            this.contentEditAllowed = value;
        }

        public Boolean isContentSecurityRequired() {
            return contentSecurityRequired;
        }

        public void setContentSecurityRequired(Boolean value) {
            this.contentSecurityRequired = value;
        }

        public Boolean isFingerprintingRequired() {
            return fingerprintingRequired;
        }

        public void setFingerprintingRequired(Boolean value) {
            this.fingerprintingRequired = value;
        }

        public Boolean isQualityCheckRequired() {
            return qualityCheckRequired;
        }

        public void setQualityCheckRequired(Boolean value) {
            this.qualityCheckRequired = value;
        }

        public Boolean isTranscodingRequired() {
            return transcodingRequired;
        }

        public void setTranscodingRequired(Boolean value) {
            this.transcodingRequired = value;
        }

        public Boolean isWatermarkingRequired() {
            return watermarkingRequired;
        }

        public void setWatermarkingRequired(Boolean value) {
            this.watermarkingRequired = value;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            // Created on first call, and the same instance is returned afterwards.
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }

    /**
     * XML form of pricingManagement.
     */
    @XmlRootElement(name = "pricingManagement")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PricingManagement {

        /**
         * paymentCurrency is text, and the amounts in this element have no currency field of their
         * own.
         */
        protected String paymentCurrency;
        /**
         * A Float keeps about seven significant digits: 16777217 is stored as 16777216, and 0.1 is
         * not exact, so sums of fees drift.
         */
        protected Float actualLicenseFee;
        protected Float actualRetailPrice;
        protected Float deemedRetailPrice;
        protected Float baseRevenueShare;
        protected Float buyRate;
        /**
         * A whole count with no upper bound, unlike the Float amounts.
         */
        protected BigInteger guaranteedSubscribers;
        protected Float installmentPlan;
        protected Float lostBuys;
        protected Float minimumLicenseFee;
        protected Float overageAmounts;
        protected Float upfrontPayment;
        /**
         * Revenue shares and tiers repeat directly inside pricingManagement, one element for each.
         */
        @XmlElement(name = "revenueShare")
        protected List<RevenueShare> revenueShare;
        @XmlElement(name = "tieredPricing")
        protected List<TieredPricing> tieredPricing;
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        public String getPaymentCurrency() {
            return paymentCurrency;
        }

        public void setPaymentCurrency(String value) {
            this.paymentCurrency = value;
        }

        /**
         * Null when not sent; unboxing it in arithmetic throws NullPointerException.
         */
        public Float getActualLicenseFee() {
            return actualLicenseFee;
        }

        public void setActualLicenseFee(Float value) {
            this.actualLicenseFee = value;
        }

        public Float getActualRetailPrice() {
            return actualRetailPrice;
        }

        public void setActualRetailPrice(Float value) {
            this.actualRetailPrice = value;
        }

        public Float getDeemedRetailPrice() {
            return deemedRetailPrice;
        }

        public void setDeemedRetailPrice(Float value) {
            this.deemedRetailPrice = value;
        }

        public Float getBaseRevenueShare() {
            return baseRevenueShare;
        }

        public void setBaseRevenueShare(Float value) {
            this.baseRevenueShare = value;
        }

        public Float getBuyRate() {
            return buyRate;
        }

        public void setBuyRate(Float value) {
            this.buyRate = value;
        }

        public BigInteger getGuaranteedSubscribers() {
            return guaranteedSubscribers;
        }

        /**
         * Values beyond the long range are kept exactly: 10000000000000000000 exceeds
         * Long.MAX_VALUE but fits here.
         */
        public void setGuaranteedSubscribers(BigInteger value) {
            this.guaranteedSubscribers = value;
        }

        public Float getInstallmentPlan() {
            return installmentPlan;
        }

        public void setInstallmentPlan(Float value) {
            this.installmentPlan = value;
        }

        public Float getLostBuys() {
            return lostBuys;
        }

        public void setLostBuys(Float value) {
            this.lostBuys = value;
        }

        public Float getMinimumLicenseFee() {
            return minimumLicenseFee;
        }

        public void setMinimumLicenseFee(Float value) {
            this.minimumLicenseFee = value;
        }

        public Float getOverageAmounts() {
            return overageAmounts;
        }

        public void setOverageAmounts(Float value) {
            this.overageAmounts = value;
        }

        public Float getUpfrontPayment() {
            return upfrontPayment;
        }

        public void setUpfrontPayment(Float value) {
            this.upfrontPayment = value;
        }

        /** The live list: callers add to it. */
        public List<RevenueShare> getRevenueShare() {
            // Shares added here are marshalled in insertion order.
            if (revenueShare == null) {
                revenueShare = new ArrayList<RevenueShare>();
            }
            return this.revenueShare;
        }

        /** The live list: callers add to it. */
        public List<TieredPricing> getTieredPricing() {
            if (tieredPricing == null) {
                tieredPricing = new ArrayList<TieredPricing>();
            }
            return this.tieredPricing;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }

    /**
     * XML form of revenueShare.
     */
    @XmlRootElement(name = "revenueShare")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class RevenueShare {

        /**
         * Each share has its own currency and a from-to period, so shares in one pricing element
         * may differ in both.
         */
        protected String currency;
        protected XMLGregorianCalendar from;
        protected XMLGregorianCalendar to;
        /**
         * Stored as sent; nothing here fixes whether 15 or 0.15 means fifteen percent.
         */
        protected Float percentage;
        protected Float threshold;
        protected Float penalty;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String value) {
            this.currency = value;
        }

        /**
         * from and to are separate calendars, and nothing in this class relates them.
         */
        public XMLGregorianCalendar getFrom() {
            return from;
        }

        public void setFrom(XMLGregorianCalendar value) {
            this.from = value;
        }

        public XMLGregorianCalendar getTo() {
            return to;
        }

        public void setTo(XMLGregorianCalendar value) {
            this.to = value;
        }

        public Float getPercentage() {
            return percentage;
        }

        public void setPercentage(Float value) {
            this.percentage = value;
        }

        public Float getThreshold() {
            return threshold;
        }

        public void setThreshold(Float value) {
            this.threshold = value;
        }

        public Float getPenalty() {
            return penalty;
        }

        public void setPenalty(Float value) {
            this.penalty = value;
        }
    }

    /**
     * XML form of tieredPricing.
     */
    @XmlRootElement(name = "tieredPricing")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TieredPricing {

        /**
         * Like RevenueShare, but with a type and a price in place of a percentage.
         */
        protected String type;
        protected String currency;
        protected XMLGregorianCalendar from;
        protected XMLGregorianCalendar to;
        /**
         * A Float, so 19.99 is held only approximately; round it before display or comparison.
         */
        protected Float price;
        protected Float threshold;
        protected Float penalty;

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String value) {
            this.currency = value;
        }

        public XMLGregorianCalendar getFrom() {
            return from;
        }

        public void setFrom(XMLGregorianCalendar value) {
            this.from = value;
        }

        public XMLGregorianCalendar getTo() {
            return to;
        }

        public void setTo(XMLGregorianCalendar value) {
            this.to = value;
        }

        public Float getPrice() {
            return price;
        }

        public void setPrice(Float value) {
            this.price = value;
        }

        public Float getThreshold() {
            return threshold;
        }

        public void setThreshold(Float value) {
            this.threshold = value;
        }

        public Float getPenalty() {
            return penalty;
        }

        public void setPenalty(Float value) {
            this.penalty = value;
        }
    }

    /**
     * XML form of storageMetadata.
     */
    @XmlRootElement(name = "storageMetadata")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class StorageMetadata {

        /**
         * Boxed calendars, null when absent, unlike the two primitive inherited flags below.
         */
        protected XMLGregorianCalendar startDate;
        protected XMLGregorianCalendar endDate;
        /**
         * Primitive, so an absent element reads as false and the flag is always written, even when
         * false; the other flags here are boxed and omitted when null.
         */
        protected boolean startDateInheritedFromLicense;
        protected boolean endDateInheritedFromLicense;
        protected Boolean postArtRequired;
        protected Boolean previewRequired;
        /**
         * Each language is a repeated language element of plain text.
         */
        @XmlElement(name = "language")
        protected List<String> language;
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        /**
         * The same mutable calendar object as the field.
         */
        public XMLGregorianCalendar getStartDate() {
            return startDate;
        }

        public void setStartDate(XMLGregorianCalendar value) {
            this.startDate = value;
        }

        public XMLGregorianCalendar getEndDate() {
            return endDate;
        }

        public void setEndDate(XMLGregorianCalendar value) {
            this.endDate = value;
        }

        public boolean isStartDateInheritedFromLicense() {
            return startDateInheritedFromLicense;
        }

        /**
         * Setting false still writes the element, with the value false.
         */
        public void setStartDateInheritedFromLicense(boolean value) {
            this.startDateInheritedFromLicense = value;
        }

        public boolean isEndDateInheritedFromLicense() {
            return endDateInheritedFromLicense;
        }

        public void setEndDateInheritedFromLicense(boolean value) {
            this.endDateInheritedFromLicense = value;
        }

        public Boolean isPostArtRequired() {
            return postArtRequired;
        }

        public void setPostArtRequired(Boolean value) {
            this.postArtRequired = value;
        }

        public Boolean isPreviewRequired() {
            return previewRequired;
        }

        public void setPreviewRequired(Boolean value) {
            this.previewRequired = value;
        }

        /** The live list: callers add to it. */
        public List<String> getLanguage() {
            // Languages added here are marshalled in insertion order.
            if (language == null) {
                language = new ArrayList<String>();
            }
            return this.language;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }

    /**
     * XML form of distributionManagement.
     */
    @XmlRootElement(name = "distributionManagement")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DistributionManagement {

        /**
         * Each of deliveryMethod, mediaType and ownership is paired with a primitive Create flag
         * that defaults to false and is always marshalled.
         */
        protected String deliveryMethod;
        /**
         * Reads false when the element is missing, so an absent flag and an explicit false cannot
         * be told apart.
         */
        protected boolean deliveryMethodCreate;
        protected String mediaType;
        protected boolean mediaTypeCreate;
        protected String ownership;
        protected boolean ownershipCreate;
        protected String metaFormat;
        /**
         * A Float, with the same seven-digit precision as the pricing amounts.
         */
        protected Float cost;
        /**
         * Three separate calendars; this class sets no order between the delivery, due and return
         * dates.
         */
        protected XMLGregorianCalendar deliveryDate;
        protected XMLGregorianCalendar dueDate;
        protected XMLGregorianCalendar returnDate;
        @XmlElement(name = "customFieldValue")
        protected List<CustomFieldValue> customFieldValue;

        public String getDeliveryMethod() {
            return deliveryMethod;
        }

        public void setDeliveryMethod(String value) {
            this.deliveryMethod = value;
        }

        public boolean isDeliveryMethodCreate() {
            return deliveryMethodCreate;
        }

        public void setDeliveryMethodCreate(boolean value) {
            this.deliveryMethodCreate = value;
        }

        public String getMediaType() {
            return mediaType;
        }

        public void setMediaType(String value) {
            this.mediaType = value;
        }

        public boolean isMediaTypeCreate() {
            return mediaTypeCreate;
        }

        public void setMediaTypeCreate(boolean value) {
            this.mediaTypeCreate = value;
        }

        public String getOwnership() {
            return ownership;
        }

        public void setOwnership(String value) {
            this.ownership = value;
        }

        public boolean isOwnershipCreate() {
            return ownershipCreate;
        }

        public void setOwnershipCreate(boolean value) {
            this.ownershipCreate = value;
        }

        public String getMetaFormat() {
            return metaFormat;
        }

        public void setMetaFormat(String value) {
            this.metaFormat = value;
        }

        public Float getCost() {
            return cost;
        }

        public void setCost(Float value) {
            this.cost = value;
        }

        public XMLGregorianCalendar getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(XMLGregorianCalendar value) {
            this.deliveryDate = value;
        }

        public XMLGregorianCalendar getDueDate() {
            return dueDate;
        }

        public void setDueDate(XMLGregorianCalendar value) {
            this.dueDate = value;
        }

        public XMLGregorianCalendar getReturnDate() {
            return returnDate;
        }

        public void setReturnDate(XMLGregorianCalendar value) {
            this.returnDate = value;
        }

        /** The live list: callers add to it. */
        public List<CustomFieldValue> getCustomFieldValue() {
            // As with every list getter in this interface, the list is created on the first call,
            // and the same instance is returned afterwards.
            if (customFieldValue == null) {
                customFieldValue = new ArrayList<CustomFieldValue>();
            }
            return this.customFieldValue;
        }
    }
}
