package com.ericsson.contractManagerRest;
import com.ericsson.contractManagerRest.hibernate.ApplicationContextHelper;
import com.ericsson.contractManagerRest.hibernate.HibernateContext;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceContext;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.xml.datatype.DatatypeConfigurationException;
import org.hibernate.HibernateException;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseType;
import com.ericsson.service.ContractManagerEntityNotFoundException;
import com.ericsson.service.ContractManagerException;
import com.ericsson.service.ILicenseTypeManager;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.ICustomLicFieldValueManager;
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import java.math.BigDecimal;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.DealType;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.IDealTypeManager;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.service.IFieldDropdownManager;
import java.io.IOException;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.SmAssets;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.IFrequencyManager;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import java.util.Iterator;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import javax.persistence.EntityExistsException;
import javax.persistence.Query;
import javax.persistence.TemporalType;

/**
 * REST resource implementation using JAX-RS
 */

public class ContractManagerResourceBean implements
        ContractManagerResource {

    /**
     * One logger for the whole class; the error branches below log here before they build their
     * error response.
     */
    private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class
            .getName());
    /**
     * JPA entity manager injected by the container for the ContractManagerRealm unit. The
     * protected getResources query builder uses it, and setEntityManager lets it be supplied where
     * no container injects it.
     */
    @PersistenceContext(unitName = "ContractManagerRealm")
    protected EntityManager em;
    protected EntityTransaction tx;
    /**
     * Replaced by a new ApplicationContextHelper each time getCurrentSession runs, so every
     * session request rebuilds it from the Context.xml resource.
     */
    private ApplicationContextHelper helper = null;

    private static final int MAX_FILE_SIZE  = 52428800;    

    /**
     * Kinds of resource a URI path can name, as resolved by getResouceType: a top-level entity, or
     * a document, contact or customfield sub-resource of one. deleteResource and getResource
     * switch on it and send all four custom-field kinds to the same Field-based helper.
     */
    private enum ResourceType {
        /**
         * Copyright holders
         */
        COPYRIGHT_HOLDER,
        COPYRIGHT_HOLDER_DOCUMENT,
        COPYRIGHT_HOLDER_CONTACT,
        COPYRIGHT_HOLDER_CUSTOM_FIELD,
        /**
         * Contract
         */
        CONTRACT,
        CONTRACT_DOCUMENT,
        CONTRACT_CONTACT,
        CONTRACT_CUSTOM_FIELD,
        /**
         * Deal
         */
        DEAL,
        DEAL_DOCUMENT,
        DEAL_CONTACT,
        DEAL_CUSTOM_FIELD,
        /**
         * License
         */
        LICENSE,
        LICENSE_DOCUMENT,
        /**
         * Licenses have no contact kind, so a license contact path resolves to no type and is
         * answered with 400.
         */
        LICENSE_CUSTOM_FILED
    }

    /**
     * Lets tests or non-container callers supply the entity manager that injection would otherwise
     * set.
     */
    public void setEntityManager(EntityManager em) {
        this.em = em;
    }

    /**
     * Custom field definitions in the current bulk request that no entity value refers to. bulk
     * fills it from verifyCustomFields and saveNotAttachedCustomFields reads it afterwards, so it
     * is per-instance state that links those two calls.
     */
    private List<CustomField> noParentCustomFieldList = null;
    // config
    public static boolean ETAG_OPTIONAL = true;
    public static boolean LASTMODIFIED_OPTIONAL = true;
    // error messages
    private static final String ERROR_MSG = "Internal Server error during convert %s.";
    private static final String INVALID_PATH = "Invalid request. Check if the path is correct.";
    /**
     * Max-age value, in seconds, that getCacheControl puts into each CacheControl; it is public
     * and non-final, so changing it affects every instance.
     */
    public static int MAX_AGE = 5;
    // where validate finds the schema: setting group and key naming the file, and its folder
    private static final String XSD_SETTINGS_GROUP = "com.ericsson.cms.contractmgmt";
    private static final String XSD_FILE_SETTING = "contract_xsd_file";
    private static final String XSD_CONFIG_DIR = "contractManager";

    /**
     * Delegates to the JAX-RS Request. It returns null when the preconditions built from
     * lastModified and tag pass, and a builder already carrying the failure status when they do
     * not.
     */
    protected Response.ResponseBuilder evaluatePreconditions(Request request,
            Date lastModified, EntityTag tag) {
        return request.evaluatePreconditions(lastModified, tag);
    }

    /**
     * Builds a new CacheControl on each call, so a caller can change it without affecting others.
     * Only max-age is set, taken from MAX_AGE.
     */
    protected CacheControl getCacheControl() {
        CacheControl cc = new CacheControl();
        cc.setMaxAge(MAX_AGE);
        return cc;
    }

    protected AbstractResource getResource(String id) {

        return null;
    }

    /**
     * Initializes the Hibernate context on every call and then prefers the context's current
     * session. If fetching it throws, the exception is logged and a newly opened session is
     * returned instead. beginSessionTransaction and the update and bulk handlers all obtain their
     * session here.
     */
    private Session getCurrentSession() {
        String[] contextConfigFiles = { "com/ericsson/contractManagerRest/hibernate/Context.xml" };
        helper = new ApplicationContextHelper(contextConfigFiles);

        // Runs before both session lookups below on every call, so they see a context that has
        // been initialized.
        HibernateContext.getContext().initializeContext();

        Session session = null;
        try {
            session = HibernateContext.getContext().getCurrentSession();
        } catch (Exception e) {
            log.error("Can not get current context session.", e);
            if (session == null) {
                // This fallback is reached only through the catch, after the current-session
                // lookup failed.
                session = HibernateContext.getContext().openSession();
            }
        }

        return session;
    }

    /**
     * Derives the resource kind from the path's "/"-separated parts. Example: a path of the form
     * /contract/5 splits into ["", "contract", "5"], which has three parts and so gives CONTRACT.
     * /contract/document/7 has four parts, and its third part "document" gives CONTRACT_DOCUMENT.
     * Any other shape or sub-resource word leaves the result null.
     */
    private ResourceType getResouceType(UriInfo uriInfo) {
        ResourceType rt = null;
        String path = uriInfo.getPath();
        String[] idUrl = path.split("/");
        if (path.contains("copyrightHolder".toLowerCase())) {
            if (idUrl.length == 3) {
                rt = ResourceType.COPYRIGHT_HOLDER;
            } else if (idUrl.length == 4) {
                // matches with a plain word is a whole-string comparison, so the segment must be
                // exactly document, contact or customfield; anything else leaves rt null and the
                // caller answers 400.
                if (idUrl[2].matches("document")) {
                    rt = ResourceType.COPYRIGHT_HOLDER_DOCUMENT;
                } else if (idUrl[2].matches("contact")) {
                    rt = ResourceType.COPYRIGHT_HOLDER_CONTACT;
                } else if (idUrl[2].matches("customfield")) {
                    rt = ResourceType.COPYRIGHT_HOLDER_CUSTOM_FIELD;
                }
            }
        } else if (path.contains("contract".toLowerCase())) {
            if (idUrl.length == 3) {
                rt = ResourceType.CONTRACT;
            } else if (idUrl.length == 4) {
                if (idUrl[2].matches("document")) {
                    rt = ResourceType.CONTRACT_DOCUMENT;
                } else if (idUrl[2].matches("contact")) {
                    rt = ResourceType.CONTRACT_CONTACT;
                } else if (idUrl[2].matches("customfield")) {
                    rt = ResourceType.CONTRACT_CUSTOM_FIELD;
                }
            }
        } else if (path.contains("deal".toLowerCase())) {
            if (idUrl.length == 3) {
                rt = ResourceType.DEAL;
            } else if (idUrl.length == 4) {
                if (idUrl[2].matches("document")) {
                    rt = ResourceType.DEAL_DOCUMENT;
                } else if (idUrl[2].matches("contact")) {
                    rt = ResourceType.DEAL_CONTACT;
                } else if (idUrl[2].matches("customfield")) {
                    rt = ResourceType.DEAL_CUSTOM_FIELD;
                }
            }

        } else if (path.contains("license".toLowerCase())) {
            if (idUrl.length == 3) {
                rt = ResourceType.LICENSE;
            } else if (idUrl.length == 4) {
                if (idUrl[2].matches("document")) {
                    rt = ResourceType.LICENSE_DOCUMENT;
                } else if (idUrl[2].matches("customfield")) {
                    rt = ResourceType.LICENSE_CUSTOM_FILED;
                }
            }

        }
        return rt;

    }

    /**
     * Reads the id from the last part of the path: index 2 of a three-part split or index 3 of a
     * four-part one, e.g. /deal/contact/19 gives 19. Other shapes return 0, which callers treat as
     * a missing id. A non-numeric segment makes Long.parseLong throw NumberFormatException, which
     * is not caught here.
     */
    private long getResourceId(UriInfo uriInfo) {
        long resourceId = 0;
        String path = uriInfo.getPath();
        String[] idUrl = path.split("/");

        if (idUrl.length == 3) {
            resourceId = Long.parseLong(idUrl[2]);
        } else if (idUrl.length == 4) {
            resourceId = Long.parseLong(idUrl[3]);
        }
        return resourceId;

    }

    /**
     * Resolves kind and id from the path, rejecting either with a 400 from getInvalidPathResponse,
     * then calls the remove helper for that kind and builds the builder it returns (200, 404, 409
     * or 500). A NamingException that reaches this method, such as one from creating the
     * InitialContext, becomes a 500 whose entity lists the exception text.
     */
    @Override
    public Response deleteResource(String id, Request request, UriInfo uriInfo,
        SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        //get the resource type and request  id from the url path
        ResourceType resourceType = getResouceType(uriInfo);
        if (resourceType == null) {
            return getInvalidPathResponse("Invalid resource type. The correct entity can be: copyrightholder , contract, deal and license. The available sub group can be : document, contact and customfield");
        }
        long resourceId = getResourceId(uriInfo);
        if (resourceId == 0) {
            return getInvalidPathResponse("Can not get the request id. ");
        }
        InitialContext ctx;

        try {
            ctx = new InitialContext();
            switch (resourceType) {
            case COPYRIGHT_HOLDER:
                builder = removeCopyrightHolderById(ctx, resourceId);
                break;
            case COPYRIGHT_HOLDER_DOCUMENT:
                builder = removeCopyrightHolderDocumentById(ctx, resourceId);
                break;
            case COPYRIGHT_HOLDER_CONTACT:
                builder = removeCopyrightHolderContactById(ctx, resourceId);
                break;
            // All four custom-field kinds share one id space: the path id is a Field id, whichever
            // entity the path names.
            case COPYRIGHT_HOLDER_CUSTOM_FIELD:
            case DEAL_CUSTOM_FIELD:
            case CONTRACT_CUSTOM_FIELD:
            case LICENSE_CUSTOM_FILED:
                builder = removeCustomFieldById(ctx, resourceId);
                break;
            case CONTRACT:
                builder = removeContractById(ctx, resourceId);
                break;
            case CONTRACT_DOCUMENT:
                builder = removeContractDocumentById(ctx, resourceId);
                break;
            case CONTRACT_CONTACT:
                builder = removeContractContactById(ctx, resourceId);
                break;
            case DEAL:
                builder = removeDealById(ctx, resourceId);
                break;
            case DEAL_DOCUMENT:
                builder = removeDealDocumentById(ctx, resourceId);
                break;
            case DEAL_CONTACT:
                builder = removeDealContactById(ctx, resourceId);
                break;
            case LICENSE:
                builder = removeLicenseById(ctx, resourceId);
                break;
            case LICENSE_DOCUMENT:
                builder = removeLicenseDocumentById(ctx, resourceId);
                break;
            }
        } catch (NamingException e) {
            builder = builderResponse("Naming Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            return builder.build();
        }

        return builder.build();

    }

    /**
     * Removes a custom field definition by id in its own session transaction. A missing field
     * gives 404 and nothing is committed. A successful remove is committed and gives 200. Any
     * exception rolls back and gives 500 with the exception text. The finally block closes the
     * session on every path that got one.
     */
    private Response.ResponseBuilder removeCustomFieldById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        // A null session means beginTransaction failed; the request ends with a 500 before any
        // manager lookup.
        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IFieldManager fieldManager = InjectionUtil.injectInstance(
                    "cms/FieldManager/local", IFieldManager.class, ctx);
            Field field = fieldManager.findById(resourceId);
            if (field == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                fieldManager.remove(field);
                // The commit follows the manager's remove, so the deletion is stored only when
                // that call succeeded; an exception from either lands in the rollback below.
                session.getTransaction().commit();
                builder = Response.ok();
            }

        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            // Rolling back before the finally block closes the session discards any partial work
            // from the failed remove.
            session.getTransaction().rollback();
            return builder;
        } finally {
            session.close();
        }

        return builder;
    }

    /**
     * Same session, 404, 200 and 500 pattern as removeCustomFieldById, for a license document. The
     * manager lookup here uses the two-argument injectInstance, without the InitialContext passed
     * in.
     */
    private Response.ResponseBuilder removeLicenseDocumentById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();
        
        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            ILicenseDocumentsManager cmLicenseDocumentsManager = InjectionUtil
                    .injectInstance("cms/LicenseDocumentsManager/local",
                            ILicenseDocumentsManager.class);
            LicenseDocuments document = cmLicenseDocumentsManager.findById(resourceId);
            if (document == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
                // Returning from inside try still runs the finally block, so the session is closed
                // on this 404 path too.
                return builder;
            }
            cmLicenseDocumentsManager.remove(document);
            session.getTransaction().commit();
            builder = Response.ok();
        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;

    }

    /**
     * Deletes a license in its own session transaction. A ContractManagerValidationException from
     * the manager is answered with 409 Conflict and a message asking the caller to remove the
     * related rules first. Other exceptions roll back and give 500; a missing license gives 404.
     */
    private Response.ResponseBuilder removeLicenseById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance(
                    "cms/CMLicenseManager/local", ICMLicenseManager.class, ctx);
            com.ericsson.ejb.License license = cmLicenseManager.findById(resourceId);
            if (license == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                cmLicenseManager.remove(license);
                session.getTransaction().commit();
                builder = Response.ok();
            }
        } catch (ContractManagerValidationException e) {
            // Conflict is chosen for this case because the validation exception signals that
            // dependent data still refers to the license.
            builder = builderResponse("Can not remove license, please remove the related rules first.", e, builder, eResponse,
                    Response.Status.CONFLICT);
            return builder;
        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;
        } finally {
            session.close();
        }

        return builder;
    }

    /**
     * Removes a deal contact by contact id under a session transaction: 404 when absent, 200 after
     * commit, 500 with rollback on any exception.
     */
    private Response.ResponseBuilder removeDealContactById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IDealContactsManager dealContactManager = InjectionUtil
                    .injectInstance("cms/DealContactsManager/local", IDealContactsManager.class,
                            ctx);
            DealContacts contact = dealContactManager.findById(resourceId);
            if (contact == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                dealContactManager.remove(contact);
                session.getTransaction().commit();
                builder = Response.ok();
            }

        } catch (Exception e) {

            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;
    }

    /**
     * Removes a deal document by document id, following the same transaction and status pattern as
     * the other remove helpers.
     */
    private Response.ResponseBuilder removeDealDocumentById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();


        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }

        try {
            IDealDocumentsManager cmDealDocumentsManager = InjectionUtil
                    .injectInstance("cms/DealDocumentsManager/local", IDealDocumentsManager.class,
                            ctx);

            DealDocuments document = cmDealDocumentsManager.findById(resourceId);
            if (document == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                cmDealDocumentsManager.remove(document);
                session.getTransaction().commit();
                builder = Response.ok();
            }

        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;

    }

    /**
     * Removes a whole deal through the deal manager. What happens to its contacts, documents and
     * licenses is left to that manager; this method only reports 404, 200 or 500.
     */
    private Response.ResponseBuilder removeDealById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IDealManager cmDealManager = InjectionUtil.injectInstance(
                    "cms/DealManager/local", IDealManager.class, ctx);
            com.ericsson.ejb.Deal deal = cmDealManager.findById(resourceId);

            if (deal == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                cmDealManager.remove(deal);
                session.getTransaction().commit();
                builder = Response.ok();
            }
        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;

    }

    /**
     * Removes a contract contact by contact id, committing only after the manager's remove
     * succeeds.
     */
    private Response.ResponseBuilder removeContractContactById(InitialContext ctx,
            long resourceId) throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IContractContactsManager contractContactManager = InjectionUtil
                    .injectInstance("cms/ContractContactsManager/local",
                            IContractContactsManager.class, ctx);
            ContractContacts contact = contractContactManager.findById(resourceId);
            if (contact == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                contractContactManager.remove(contact);
                session.getTransaction().commit();
                builder = Response.ok();
            }

        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;
    }

    /**
     * Removes a contract document by document id, following the same session pattern and status
     * codes.
     */
    private Response.ResponseBuilder removeContractDocumentById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IContractDocumentsManager cmContractDocumentsManager = InjectionUtil
                    .injectInstance("cms/ContractDocumentsManager/local",
                            IContractDocumentsManager.class, ctx);
            ContractDocuments document = cmContractDocumentsManager.findById(resourceId);
            if (document == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                cmContractDocumentsManager.remove(document);
                session.getTransaction().commit();
                builder = Response.ok();
            }
        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;
    }

    /**
     * Removes a contract through the contract manager: 404 when the id is unknown, 200 after
     * commit, 500 after rollback.
     */
    private Response.ResponseBuilder removeContractById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IContractManager cmContractManager = InjectionUtil.injectInstance(
                    "cms/ContractManager/local", IContractManager.class, ctx);
            com.ericsson.ejb.Contract contract = cmContractManager.findById(resourceId);
            if (contract == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                cmContractManager.remove(contract);
                session.getTransaction().commit();
                builder = Response.ok();
            }

        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            return builder;

        } finally {
            session.close();
        }

        return builder;
    }

	/**
	 * Kinds used by the conversion, copy and custom-field helpers to pick an entity class or
	 * screen. Unlike ResourceType it also names the license-detail sections (asset enhancement,
	 * distribution, pricing, storage metadata) and CUSTOM_FIELD, which bulk uses when returning
	 * saved field definitions.
	 */
	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
	}

	/**
	 * Read counterpart of deleteResource: the same path decoding and 400 answers, then one getter
	 * per kind. Each getter returns 404 for an unknown id, or 200 with the converted transfer
	 * object. The getters open no session transaction. A NamingException from the InitialContext
	 * or from any getter's manager lookup becomes a 500 here.
	 */
	@Override
	public Response getResource(String id, String sent, Date lastModified, Request request, UriInfo uriInfo,
			SecurityContext sec) {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		ResourceType resourceType = getResouceType(uriInfo);

		if (resourceType == null) {
			return getInvalidPathResponse(
					"Invalid resource type. The correct entity can be: copyrightholder , contract, deal and"
							+ " license. The available sub group can be : document, contact and customfield");
		}

		long resourceId = getResourceId(uriInfo);
		if (resourceId == 0) {
			return getInvalidPathResponse("Can not get the request id. ");
		}

		try {
			final InitialContext ctx = new InitialContext();
			switch (resourceType) {
			case COPYRIGHT_HOLDER:
				builder = getCopyrightHolderById(ctx, resourceId);
				break;
			case COPYRIGHT_HOLDER_DOCUMENT:
				builder = getCopyrightHolderDocumentById(ctx, resourceId);
				break;
			case COPYRIGHT_HOLDER_CONTACT:
				builder = getCopyrightHolderContactById(ctx, resourceId);
				break;
			// As with deletion, all custom-field kinds read one Field by id, whatever the parent
			// entity in the path.
			case COPYRIGHT_HOLDER_CUSTOM_FIELD:
			case CONTRACT_CUSTOM_FIELD:
			case DEAL_CUSTOM_FIELD:
			case LICENSE_CUSTOM_FILED:
				builder = getCustomFieldById(ctx, resourceId);
				break;
			case CONTRACT:
				builder = getContractById(ctx, resourceId);
				break;
			case CONTRACT_DOCUMENT:
				builder = getContractDocumentById(ctx, resourceId);
				break;
			case CONTRACT_CONTACT:
				builder = getContractContactById(ctx, resourceId);
				break;
			case DEAL:
				builder = getDealById(ctx, resourceId);
				break;
			case DEAL_DOCUMENT:
				builder = getDealDocumentById(ctx, resourceId);
				break;
			case DEAL_CONTACT:
				builder = getDealContactById(ctx, resourceId);
				break;
			case LICENSE:
				builder = getLicenseById(ctx, resourceId);
				break;
			case LICENSE_DOCUMENT:
				builder = getLicenseDocumentById(ctx, resourceId);
				break;
			default:
				break;
			}
		} catch (NamingException e) {
			builder = builderResponse("Naming Exception", e, builder, eResponse,
					Response.Status.INTERNAL_SERVER_ERROR);
			return builder.build();
		}
		return builder.build();

	}

	/**
	 * Returns the license document as a Document transfer object with targetClass license. The
	 * response carries the id and the file name (as filePath), not the file bytes.
	 */
	private ResponseBuilder getLicenseDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ILicenseDocumentsManager cmLicenseDocumentsManager = InjectionUtil.injectInstance(
				"cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class, ctx);
		LicenseDocuments document = cmLicenseDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.LICENSE));
			return builder;
		}
	}

	/**
	 * Loads the license through getFullLicenseForIngest and converts it without a resource list,
	 * so its documents appear only as "document/<id>" strings, not as embedded resources. A
	 * DatatypeConfigurationException while building XML dates becomes a 500.
	 */
	private ResponseBuilder getLicenseById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local",
				ICMLicenseManager.class, ctx);
		com.ericsson.ejb.License license = cmLicenseManager.getFullLicenseForIngest(resourceId);
		if (license == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			try {
				builder = Response.ok(convertLicense(null, license));
				return builder;
			} catch (DatatypeConfigurationException e) {
				// The message produced reads "Internal Server error during convert License."; the
				// Deal and Contract getters build theirs the same way.
				String errorMsg = String.format("Internal Server error during convert %s.", "License");
				builder = builderResponse(errorMsg, e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
				return builder;
			}
		}
	}

	private ResponseBuilder getDealContactById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IDealContactsManager dealContactManager = InjectionUtil.injectInstance("cms/DealContactsManager/local",
				IDealContactsManager.class, ctx);
		DealContacts contact = dealContactManager.findById(resourceId);
		if (contact == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			// convertContact casts to DealContacts because Type.DEAL is passed, and sets
			// targetClass to deal.
			builder = Response.ok(convertContact(contact, Type.DEAL));
			return builder;
		}

	}

	/**
	 * Returns a deal document's id and file name wrapped as a Document with targetClass deal.
	 */
	private ResponseBuilder getDealDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IDealDocumentsManager cmDealDocumentsManager = InjectionUtil.injectInstance("cms/DealDocumentsManager/local",
				IDealDocumentsManager.class, ctx);
		DealDocuments document = cmDealDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.DEAL));
			return builder;
		}

	}

	/**
	 * Loads the deal through getFullDealById and converts it with no resource list, so documents
	 * and contacts are returned as id strings only. A date conversion failure becomes a 500.
	 */
	private ResponseBuilder getDealById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local",
				IDealManager.class, ctx);
		com.ericsson.ejb.Deal deal = cmDealManager.getFullDealById(resourceId);
		if (deal == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			try {
				builder = Response.ok(convertDeal(null, deal));
				return builder;
			} catch (DatatypeConfigurationException e) {
				String errorMsg = String.format("Internal Server error during convert %s.", "Deal");
				builder = builderResponse(errorMsg, e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
				return builder;
			}
		}
	}

	/**
	 * Looks the id up among contract contacts and returns it with targetClass contract, or 404.
	 */
	private ResponseBuilder getContractContactById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IContractContactsManager contractContactManager = InjectionUtil.injectInstance(
				"cms/ContractContactsManager/local", IContractContactsManager.class, ctx);
		ContractContacts contact = contractContactManager.findById(resourceId);
		if (contact == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertContact(contact, Type.CONTRACT));
			return builder;
		}
	}

	/**
	 * Returns a contract document's id and file name, or 404 when the contract document manager
	 * does not know the id.
	 */
	private ResponseBuilder getContractDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IContractDocumentsManager cmContractDocumentsManager = InjectionUtil.injectInstance(
				"cms/ContractDocumentsManager/local", IContractDocumentsManager.class, ctx);
		ContractDocuments document = cmContractDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.CONTRACT));
			return builder;
		}

	}

	private ResponseBuilder getContractById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		IContractManager cmContractManager = InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class, ctx);
		com.ericsson.ejb.Contract contract = cmContractManager.getFullContractById(resourceId);
		if (contract == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			try {
				builder = Response.ok(convertContract(null, contract));
				return builder;
			} catch (DatatypeConfigurationException e) {
				String errorMsg = String.format("Internal Server error during convert %s.", "Contract");
				builder = builderResponse(errorMsg, e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
				return builder;
			}
		}

	}

	/**
	 * Dropdown custom fields are refused with 400 and an explanatory message, even though
	 * convertCustomField itself could resolve their default. Other fields are converted and
	 * returned with 200, and an unknown id gives 404.
	 */
	private ResponseBuilder getCustomFieldById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		Errors eResponse = new Errors();
		IFieldManager fieldManager = InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class,
				ctx);
		Field field = fieldManager.findById(resourceId);
		if (field == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else if (field.getDropdown()) {
			eResponse.getError().add("DropDown customfields are not supported.");
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(eResponse);
			return builder;
		}
		CustomField customField = convertCustomField(field);
		builder = Response.ok(customField);
		return builder;
	}

	private ResponseBuilder getCopyrightHolderContactById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ICopyHolderContactsManager copyHolderContactManager = InjectionUtil.injectInstance(
				"cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class, ctx);
		CopyHolderContacts contact = copyHolderContactManager.findById(resourceId);
		if (contact == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertContact(contact, Type.COPYRIGHT_HOLDER));
			return builder;
		}

	}

	private ResponseBuilder getCopyrightHolderDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = InjectionUtil.injectInstance(
				"cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class, ctx);
		CopyHolderDocuments document = cmCopyHolderDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.COPYRIGHT_HOLDER));
			return builder;
		}

	}

	/**
	 * Loads the holder through getFullCopyritghHolderForXml. convertCopyright builds no dates, so
	 * this getter has no conversion error branch.
	 */
	private ResponseBuilder getCopyrightHolderById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ICopyrightHolderManager cmCopyrightHolderManager = InjectionUtil.injectInstance(
				"cms/CopyrightHolderManager/local", ICopyrightHolderManager.class, ctx);
		com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXml(resourceId);
		if (copyright == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertCopyright(null, copyright));
			return builder;
		}

	}

	/**
	 * Builds a 400 whose Errors entity holds two messages: the general "check the path" sentence
	 * first, then the caller's detail.
	 */
	private Response getInvalidPathResponse(String subError) {
		Errors eResponse = new Errors();
		eResponse.getError().add("Invalid request. Check if the path is correct.");
		eResponse.getError().add(subError);
		ResponseBuilder builder = Response.status(Response.Status.BAD_REQUEST);
		builder.entity(eResponse);
		return builder.build();
	}

	private ResponseBuilder removeCopyrightHolderContactById(final InitialContext ctx, long resourceId)
			throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		Session session = beginSessionTransaction();
		if (session == null) {
			eResponse.getError().add("can not start session transaction.");
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			return builder;
		}
		try {
			ICopyHolderContactsManager copyHolderContactManager = InjectionUtil.injectInstance(
					"cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class);
			CopyHolderContacts contact = copyHolderContactManager.findById(resourceId);
			if (contact == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
			} else {
				copyHolderContactManager.remove(contact);
				session.getTransaction().commit();
				builder = Response.ok();
			}
		} catch (Exception e) {
			builder = builderResponse("Exception", e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
			session.getTransaction().rollback();
		} finally {
			session.close();
		}
		return builder;
	}

	private ResponseBuilder removeCopyrightHolderDocumentById(final InitialContext ctx, long resourceId)
			throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		Session session = beginSessionTransaction();
		if (session == null) {
			eResponse.getError().add("can not start session transaction.");
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			return builder;
		}
		try {
			ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = InjectionUtil.injectInstance(
					"cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);
			CopyHolderDocuments document = cmCopyHolderDocumentsManager.findById(resourceId);
			if (document == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
			} else {
				cmCopyHolderDocumentsManager.remove(document);
				session.getTransaction().commit();
				builder = Response.ok();
			}
		} catch (Exception e) {
			builder = builderResponse("Exception", e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
			session.getTransaction().rollback();
		} finally {
			session.close();
		}
		return builder;
	}

	private ResponseBuilder removeCopyrightHolderById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		Session session = beginSessionTransaction();
		if (session == null) {
			eResponse.getError().add("can not start session transaction.");
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			return builder;
		}
		try {
			ICopyrightHolderManager cmCopyrightHolderManager = InjectionUtil.injectInstance(
					"cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
			com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.findById(resourceId);
			if (copyright == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
			} else {
				cmCopyrightHolderManager.remove(copyright);
				session.getTransaction().commit();
				builder = Response.ok();
			}
		} catch (Exception e) {
			builder = builderResponse("Exception", e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
			session.getTransaction().rollback();
		} finally {
			session.close();
		}
		return builder;
	}

	/**
	 * Pairs getCurrentSession with beginTransaction. A HibernateException while beginning is
	 * logged and turned into a null return, which each remove helper checks before doing any work.
	 * Other exception types propagate to the caller.
	 */
	private Session beginSessionTransaction() {
		Session session = getCurrentSession();
		try {
			session.beginTransaction();
			return session;
		} catch (HibernateException e2) {
			log.error("can not get hibernate session", e2);
			return null;
		}
	}
	
	@Override
	public Response getResourceByExternalId(String externalId, String fields, Date lastModified, Request request, UriInfo uriInfo, SecurityContext securityContext) {
		
		Response.ResponseBuilder response = null;
		Errors eResponse = new Errors();
		String errorMsg = null;
		Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
		try{
			String path = uriInfo.getPath();
			if (path.contains("copyrightHolder".toLowerCase()) ) {
				// The managers here are resolved with the two-argument injectInstance; no
				// InitialContext is created in this method.
				ICopyrightHolderManager cmCopyrightHolderManager =InjectionUtil.injectInstance("cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
				com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXmlByExternalId(externalId);
				if (copyright == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				// convertCopyright cannot fail on dates, so only the other three branches carry a
				// DatatypeConfigurationException handler.
				response = Response.ok(convertCopyright(null,copyright));
				
			}
			else if (path.contains("contract".toLowerCase())) {
				errorMsg = "Internal error during convert Contract.";
				IContractManager cmContractManager = InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class);
				com.ericsson.ejb.Contract contract = cmContractManager.getFullContractByExternalId(externalId);
				if (contract == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				
				try {
					response = Response.ok(convertContract(null,contract));
				}
				catch(DatatypeConfigurationException e) {
					// The contract, deal and license branches use the generic status of 500 with
					// their own errorMsg, e.g. "Internal error during convert Contract.".
					response = builderResponse(errorMsg, e, response, eResponse,status);
					return response.build();
				}
			}
			else if (path.contains("deal".toLowerCase()) ) {
				IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
				com.ericsson.ejb.Deal deal = cmDealManager.getFullDealByExternalId(externalId);
				errorMsg = "Internal error during convert Deal.";
				
				if (deal == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				
				try {
					response = Response.ok(convertDeal(null,deal));
				}
				catch(DatatypeConfigurationException e) {
					response = builderResponse(errorMsg, e, response, eResponse,status);
					return response.build();
				}
			}
			else if (path.contains("license".toLowerCase())) {
				ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
				com.ericsson.ejb.License license = cmLicenseManager.getFullLicenseForIngestByExternalId(externalId);
				errorMsg = "Internal error during convert License.";
				if (license == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				try {
					response = Response.ok(convertLicense(null,license));
				}
				catch(DatatypeConfigurationException e) {
					response = builderResponse(errorMsg, e, response, eResponse,status);
					return response.build();
				}
			}
			
		}
		catch(RuntimeException e) {
			// Runtime failures are logged here and rethrown for the JAX-RS layer to map, so no
			// error entity is built for them.
			log.error("Invalid request.", e);
			throw e;
		}
		
		return response.build();

	}

	/**
	 * CRUD - Update Methods
	 */
	@Override
	@Transactional
	public Response updateResource(String id, String fields, Date lastModified, Request request, SecurityContext securityContext, AbstractResource update) {
		
		// Replaces the stored entity named by id with the fields of update, choosing the branch by
		// the runtime class of update. id must be a plain number such as "12", since each branch
		// passes it to new Long. On success the answer is 200 with the entity converted again
		// after the merge, or, for custom fields, the request object itself.
		Response.ResponseBuilder response = null;
		Errors eResponse = new Errors();
		boolean isUpdate = false;
		// One session serves the whole update. Each error handler below rolls it back and closes
		// it, and the commit near the end runs only when the session is still open.
		Session session = getCurrentSession();
		String errorMsg = null;
		Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
		try {
			session.beginTransaction();
		}
		catch(HibernateException he) {
			// A failure to begin is only logged; the branch below still runs, and the commit check
			// at the end decides whether anything is stored.
			log.error(he.getMessage());
		}
		if (update instanceof CopyrightHolder) {
			errorMsg = "Internal error during update Copyright Holder.";
			try {
				ICopyrightHolderManager cmCopyHolderManager = InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",ICopyrightHolderManager.class);
				CopyrightHolder copy = (CopyrightHolder)update;
				// new Long(id) throws NumberFormatException for a non-numeric id. In this branch
				// the generic Exception handler catches it, and the Contract branch catches it
				// explicitly; in the Deal and License branches it propagates.
				com.ericsson.ejb.CopyrightHolder fullCopyright = cmCopyHolderManager.getFullCopyritghHolderForXml(new Long(id));
				if (fullCopyright == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response =  Response.ok(updateCopyrightHolder(copy, fullCopyright));
			}
			catch(NamingException ne) {
				
				response = builderResponse(errorMsg, ne, response, eResponse,status);	

				
				// Rolling back and closing here makes the final isOpen test false, so the commit
				// at the end is skipped for this request.
				session.getTransaction().rollback();
				
				session.close();

			}
			catch(Exception e) {

				response = builderResponse(errorMsg, e, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof Contract) {
			errorMsg = "Internal error during update Contract.";
			try {
				IContractManager cmContractManager = InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class);
				Contract contract = (Contract)update;
				// getFullContractById loads the contract with its collections, which
				// updateContract then edits in place before merging.
				com.ericsson.ejb.Contract fullContract = cmContractManager.getFullContractById(new Long(id));
				if (fullContract == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(updateContract(contract, fullContract));
			}
			catch(NumberFormatException nfe) {
				response = builderResponse(errorMsg, nfe, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
				
			}
			catch(NamingException ne) {
				response = builderResponse(errorMsg, ne, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(ContractManagerException cme) {
				response = builderResponse(errorMsg, cme, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(DatatypeConfigurationException dce) {
				response = builderResponse(errorMsg, dce, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof Deal) {
			errorMsg = "Internal error during update Deal.";
			try {
				IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
				Deal deal = (Deal)update;
				// The deal is loaded with its collections so that updateDeal can compare incoming
				// contact and document ids with those already attached.
				com.ericsson.ejb.Deal fullDeal = cmDealManager.getFullDealById(new Long(id));
				if (fullDeal == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(updateDeal(deal,fullDeal));
			}
			catch(ContractManagerException cme) {
				response = builderResponse(errorMsg, cme, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(NamingException ne) {
				response = builderResponse(errorMsg, ne, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(DatatypeConfigurationException dce) {
				response = builderResponse(errorMsg, dce, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof License) {
			License license = (License)update ;
			errorMsg = "Internal error during update License.";
			try {
				ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
				license = (License)update;
				// getFullLicenseForIngest supplies the details, documents and custom values that
				// updateLicense matches against.
				com.ericsson.ejb.License fullLicense = cmLicenseManager.getFullLicenseForIngest(new Long(id));
				if (fullLicense == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(updateLicense(license, fullLicense));
				
			}
			catch(NamingException ne) {
				response = builderResponse(errorMsg, ne, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(ContractManagerException cme) {
				response = builderResponse(errorMsg, cme, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(DatatypeConfigurationException dce) {
				response = builderResponse(errorMsg, dce, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof CustomField) {
			// Only the default value, the length limits, the order and the required flag are
			// copied onto the stored field; its name, type, target class and dropdown flag keep
			// their stored values. The 200 body echoes the request's CustomField, not the merged
			// entity.
			CustomField customField = (CustomField)update;
			errorMsg = "Internal error during update custom Field.";
			try {
				IFieldManager cmFieldManager = InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class);
				// An id with no stored field makes the setters below raise a RuntimeException,
				// which the rethrowing handler at the end of this branch processes.
				Field field = cmFieldManager.findById(new Long(id));
				field.setDefaultValue(customField.getDefaultValue());
				field.setMaxChars(customField.getMaximumLength());
				field.setMinChars(customField.getMinimumLength());
				field.setFieldOrder(customField.getOrder());
				field.setRequired(customField.isRequired());
				try {
					field = cmFieldManager.merge(field);	
					response = Response.ok(customField);
				}
				catch(ContractManagerValidationException cme) {
					// A validation failure from merge becomes a 500 carrying the exception text,
					// after rollback and close.
					response = builderResponse(errorMsg, cme, response, eResponse,status);					

					session.getTransaction().rollback();
					
					session.close();
				}

			}
			catch(RuntimeException re) {
				response = builderResponse(errorMsg, re, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
				// Rethrowing after the rollback passes the failure to the JAX-RS layer, so the
				// error builder assigned just above is not what the client receives.
				throw re;
			}
			
		}
		
		try {
			if (isUpdate) {
				if (ETAG_OPTIONAL && LASTMODIFIED_OPTIONAL ) {
		    		log.debug("** etag validation not required");
				} else {
					response = evaluatePreconditions(request, lastModified, null);
			    	if (response != null) {
			    		return response.build();
			    	}
				}
			}
		}
		catch(Exception e) {
			log.debug(new StringBuilder().append("Creation of resource failed = ").append(id).toString());
			eResponse.getError().add(e.toString());
			response = Response.status(Response.Status.FORBIDDEN);
			response.entity(eResponse);
			return response.build();
		}
		
		// Commits only when no handler has closed the session and nothing has committed yet. The
		// early 404 returns leave the method before this check is reached.
		if (session.isOpen() && !session.getTransaction().wasCommitted()) {
			session.getTransaction().commit();
		}
		
		return response.build();
	}
	
	/**
	 * Logs the message with its exception, appends the exception's toString to the Errors list
	 * passed in, and returns a new builder with the given status and that list as entity. The
	 * builder passed in is replaced, so callers just assign the result.
	 */
	private Response.ResponseBuilder builderResponse(String errorMsg, Exception e, Response.ResponseBuilder response, Errors eResponse, Response.Status status) {
		log.error(errorMsg, e);
		eResponse.getError().add(e.toString());
		response = Response.status(status);
		response.entity(eResponse);
		return response;
		
	}
	
	@Override
	public String validate(InputStream inputStream) {
		// Replaced on every path that returns normally, since both catch blocks overwrite it.
		String result = "Failed.";
		try {
			// The JDK's own factory: it knows the access properties set below.
			SchemaFactory factory = SchemaFactory.newDefaultInstance();
			// The schema's file name is a setting; the file lies in the configuration folder.
			IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
			File schemaLocation = configurationService.getFile(XSD_CONFIG_DIR,
					configurationService.getProperties(XSD_SETTINGS_GROUP).get(XSD_FILE_SETTING));
			// The schema is compiled on every call, so edits to the configured XSD file take
			// effect on the next validation without a restart.
			Schema schema = factory.newSchema(schemaLocation);
			Validator validator = schema.newValidator();
			// Block external DTDs and schemas referenced by the validated document
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			Source source = new StreamSource(inputStream);
			validator.validate(source);
			result = "XML is valid.";
		}
		catch(SAXException ex) {
			// A SAXException carries the schema violation, e.g. an unexpected element, and its
			// message is appended to the fixed prefix.
			result = new StringBuilder().append("XML is not valid because ").append(ex.getMessage()).toString();
		}
		catch(Exception e) {
			// Other failures, such as a configuration lookup or file problem, are reported with
			// the same prefix, so callers cannot tell them from schema errors by the prefix alone.
			result = new StringBuilder().append("XML is not valid because ").append(e.getMessage()).toString();
		}
		return result;
	}
	
	/**
	 * Overwrites the stored license with the update: active flag, provider, all three dates (a
	 * null date clears one), deal reference, external id, name, notes and type, with a new
	 * LicenseType created when the name is unknown. Referenced documents are copied into new
	 * license-owned rows, custom values are upserted, and each incoming detail either updates the
	 * stored detail with the same site, platform and device key or is added as a new one. A
	 * NamingException is logged and yields null.
	 */
	@Transactional
	private License updateLicense(License update, com.ericsson.ejb.License fullLicense) throws NamingException, ContractManagerException, DatatypeConfigurationException {
		
		try {
			IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
			ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
			ILicenseTypeManager cmLicenseTypeManager = InjectionUtil.injectInstance("cms/LicenseTypeManager/local", ILicenseTypeManager.class);
		
			ILicenseDocumentsManager cmLicenseDocumentsManager = InjectionUtil.injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);
			boolean inserted		= false;
			Long dealId 			= null;
			com.ericsson.ejb.Deal fullDeal = null;
			
			fullLicense.setActive(update.isActive());
			fullLicense.setContentProvider(update.getContentProvider());
			fullLicense.setCreationDate(getDateTime(update.getCreationDate()));
			// dealId has the form "deal/<number>", so "deal/8" gives 8. A value without a slash
			// throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException;
			// neither is caught in this method.
			dealId = new Long(update.getDealId().split("/")[1]);
			fullDeal = cmDealManager.findById(dealId);
			if (fullDeal == null) {
				throw new ContractManagerEntityNotFoundException(new StringBuilder().append("Deal is not found.").toString());
			}
			fullLicense.setDeal(fullDeal);
			fullLicense.setEffectiveDate(getDateTime(update.getEffectiveDate()));
			fullLicense.setExpiryDate(getDateTime(update.getExpiryDate()));
			fullLicense.setExternalId(update.getExternalId());
			fullLicense.setName(update.getName());
			fullLicense.setNotes(update.getNotes());
			
			// The type is looked up by exact name, and a new LicenseType with that name is
			// persisted when none exists, so an unseen name adds a type.
			LicenseType type = cmLicenseTypeManager.findByName(update.getType());
			if (type == null) {
				type = new LicenseType();
				type.setType(update.getType());
				cmLicenseTypeManager.persist(type);
			}
			
			fullLicense.setLicenseType(type);
			
			// Each referenced id, such as "document/31", must name an existing license document.
			// Its bytes and file name are copied into a new LicenseDocuments row owned by this
			// license, and the source row stays with its current owner.
			if (update.getDocumentId() != null && update.getDocumentId().size() > 0 ) {
				for (String dId: update.getDocumentId()) {
					Long documentId = new Long(dId.split("/")[1]);
					LicenseDocuments document = (LicenseDocuments)getDocument(documentId, Type.LICENSE);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(new StringBuilder().append("Bad Request - referenced license document not found: ").append(dId).toString());
					}
					LicenseDocuments newDocument = (LicenseDocuments)copyDocuments(document, Type.LICENSE);
					newDocument.setLicense(fullLicense);
					cmLicenseDocumentsManager.persist(newDocument);
					// The existence test uses the source document id, so the new copy joins the
					// collection only when no document with that id is listed yet.
					if (!documentExists(new ArrayList(fullLicense.getLicenseDocuments()), documentId)) {
						fullLicense.getLicenseDocuments().add(newDocument);
					}
				}
			}
			
			// Custom values are upserted before the details are processed, so the merge below
			// stores both together.
			updateCustomField(fullLicense,update.getCustomFieldValue(),Type.LICENSE);
			
		    // Matches each incoming detail to a stored one by the shape of its key: site, platform
		    // and device all absent (the default detail); site only; site and platform; or all
		    // three. Stored platforms compare by description and devices by name. Example:
		    // incoming site "S1" and platform "P" with no device matches a stored row at S1 whose
		    // platform is described as "P" and which has no device. An unmatched detail with a
		    // site is added, and an unmatched detail with no site is dropped.
		    if (update.getLicenseDetail() != null && update.getLicenseDetail().size() > 0) {
				
		    	for (LicenseDetail detail: update.getLicenseDetail()) {
					
		    		// Reset for every incoming detail; it stays false when no stored row has the
		    		// same key, which triggers the insert after the inner loop.
		    		inserted = false;
						for (LicenseDetails details : fullLicense.getLicenseDetails()) {
							//Here fullLicense contains en empty detail record
							if (details.getDeliveryLocation() == null && details.getPlatform() == null && details.getDevice() == null) {
								if (detail.getSite() == null && detail.getPlatform() == null && detail.getDevice() == null) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}
							}
							else if (details.getDeliveryLocation() != null && details.getPlatform() == null && details.getDevice() == null) {
								if (detail.getSite() != null && detail.getSite().equals(details.getDeliveryLocation()) && detail.getPlatform() == null && detail.getDevice() == null) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}
							}
							else if (details.getDeliveryLocation() != null && details.getPlatform() != null && details.getDevice() == null) {
								if ((detail.getSite() != null && detail.getSite().equals(details.getDeliveryLocation())) && (detail.getPlatform() != null && detail.getPlatform().equals(details.getPlatform().getDescription())) && (detail.getDevice() == null)) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}
							}
							else  {
								if (detail.getSite() != null && detail.getSite().equals(details.getDeliveryLocation()) && (detail.getPlatform() != null && detail.getPlatform().equals(details.getPlatform().getDescription())) && (detail.getDevice() != null && detail.getDevice().equals(details.getDevice().getDeviceName()))) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}	
							}
							
						}
						if (!inserted && detail.getSite() != null) {
							// A fresh LicenseDetails is filled by updateLicenseDetail, which links
							// it to the license; it then joins the license's collection so the
							// merge below stores it.
							com.ericsson.ejb.LicenseDetails details = updateLicenseDetail(fullLicense, detail, new com.ericsson.ejb.LicenseDetails());
							details.setLicense(fullLicense);
							fullLicense.getLicenseDetails().add(details);
						}
					
				}
			}
			
			// Merging the license stores the changed scalars and the collections edited above in
			// one step, within the caller's session transaction.
			cmLicenseManager.merge(fullLicense);
			
			
			// The result is converted without a resource list, so documents appear only as ids in
			// the update response.
			return convertLicense(null,fullLicense);

		}
		catch(NamingException ne) {
			// Returning null makes updateResource answer 200 with no body, since Response.ok(null)
			// sets no entity.
			log.error("Can not update the License.",ne);
			return null;
		}
	}

    /**
     * Copies one incoming LicenseDetail onto an existing or new LicenseDetails and returns it.
     * Sections that are null in the request (asset enhancement, pricing, storage metadata) leave
     * the stored values untouched. Revenue pricings, languages and distributions are appended, not
     * replaced. Currencies and languages are created on first use, and delivery methods, media and
     * ownerships too when the request allows it.
     */
    private LicenseDetails updateLicenseDetail(com.ericsson.ejb.License fullLicense, LicenseDetail detail, LicenseDetails details) throws NamingException, ContractManagerValidationException {
        IDeliveryMethodManager cmDeliveryMethodManager = InjectionUtil.injectInstance("cms/DeliveryMethodManager/local", IDeliveryMethodManager.class);
        IMediaManager cmMediaManager = InjectionUtil.injectInstance("cms/MediaManager/local", IMediaManager.class);
        IOwnershipManager cmOwnershipManager = InjectionUtil.injectInstance("cms/OwnershipManager/local", IOwnershipManager.class);
        ILanguageManager cmLanguageManager = InjectionUtil.injectInstance("cms/LanguageManager/local", ILanguageManager.class);
        ICurrencyManager cmCurrencyManager = InjectionUtil.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
        IDeviceManager cmDeviceManager = InjectionUtil.injectInstance("cms/DeviceManager/local", IDeviceManager.class);
        IPlatformManager cmPlatformManager = InjectionUtil.injectInstance("cms/PlatformManager/local", IPlatformManager.class);

        ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        // The seven asset-enhancement flags are copied one by one; an absent section keeps the
        // stored flags.
        if (detail.getAssetEnhancement() != null) {
            details.setAeAdRemoval(detail.getAssetEnhancement().isAdRemovalAllowed());
            details.setAeContentEdit(detail.getAssetEnhancement().isContentEditAllowed());
            details.setAeContentSecurity(detail.getAssetEnhancement().isContentSecurityRequired());
            details.setAeFingerprinting(detail.getAssetEnhancement().isFingerprintingRequired());
            details.setAeQualityCheck(detail.getAssetEnhancement().isQualityCheckRequired());
            details.setAeTranscoding(detail.getAssetEnhancement().isTranscodingRequired());
            details.setAeWatermarking(detail.getAssetEnhancement().isWatermarkingRequired());
        }
        if (detail.getPricingManagement() != null) {

            // The payment currency is looked up by name. When unknown, it is created with name and
            // symbol both set to that string. A null currency name leaves the detail's currency as
            // it was.
            Currency currency = cmCurrencyManager.findByName(detail.getPricingManagement().getPaymentCurrency());
            if (currency != null) {
                details.setCurrency(currency);
            } else if (detail.getPricingManagement().getPaymentCurrency() != null) {
                currency = new Currency();
                currency.setName(detail.getPricingManagement().getPaymentCurrency());
                currency.setSymbol(detail.getPricingManagement().getPaymentCurrency());
                cmCurrencyManager.persist(currency);
                details.setCurrency(currency);
            }
            if (detail.getPricingManagement().getActualLicenseFee() != null) {
                // Numbers go through toString into BigDecimal, which keeps the decimal text of the
                // incoming value, e.g. 12.5 is stored as 12.5.
                details.setPrActualLicenseFee(new BigDecimal(detail.getPricingManagement().getActualLicenseFee().toString()));
            }
            if (detail.getPricingManagement().getActualRetailPrice() != null) {
                details.setPrActualRetailPrice(new BigDecimal(detail.getPricingManagement().getActualRetailPrice().toString()));
            }
            if (detail.getPricingManagement().getDeemedRetailPrice() != null) {
                details.setPrDeemedRetailPrice(new BigDecimal(detail.getPricingManagement().getDeemedRetailPrice().toString()));
            }
            if (detail.getPricingManagement().getBuyRate() != null) {
                details.setPrGuaranteedBuyRate(new BigDecimal(detail.getPricingManagement().getBuyRate().toString()));
            }
            if (detail.getPricingManagement().getGuaranteedSubscribers() != null) {
                details.setPrGuaranteedSubscribers(new Long(detail.getPricingManagement().getGuaranteedSubscribers().toString()));
            }
            // The upfront payment, installment plan and overage flags follow presence: a supplied
            // amount sets its flag true, and an absent one sets it false while leaving the stored
            // amount in place.
            if (detail.getPricingManagement().getUpfrontPayment() != null) {
                details.setPrUpfrontPaymentRequired(true);
                details.setPrUpfrontPayment(new BigDecimal(detail.getPricingManagement().getUpfrontPayment().toString()));
            } else {
                details.setPrUpfrontPaymentRequired(false);
            }
            if (detail.getPricingManagement().getInstallmentPlan() != null) {
                details.setPrInstallmentPlan(new BigDecimal(detail.getPricingManagement().getInstallmentPlan().toString()));
                details.setPrInstallmentPlanRequired(true);
            } else {
                details.setPrInstallmentPlanRequired(false);
            }
            if (detail.getPricingManagement().getLostBuys() != null) {
                details.setPrLostBuys(new BigDecimal(detail.getPricingManagement().getLostBuys().toString()));
            }
            if (detail.getPricingManagement().getMinimumLicenseFee() != null) {
                details.setPrMinimumLicenseFee(new BigDecimal(detail.getPricingManagement().getMinimumLicenseFee().toString()));
            }
            if (detail.getPricingManagement().getOverageAmounts() != null) {
                details.setPrOverage(new BigDecimal(detail.getPricingManagement().getOverageAmounts().toString()));
                details.setPrOverageRequired(true);
            } else {
                details.setPrOverageRequired(false);
            }
            if (detail.getPricingManagement().getBaseRevenueShare() != null) {
                details.setPrRevenueShare(new BigDecimal(detail.getPricingManagement().getBaseRevenueShare().toString()));
            }
            // Each revenue share becomes an RS RevenuePricing linked to this detail, with the
            // percentage stored as price and the from and to dates converted through getDateTime.
            if (detail.getPricingManagement().getRevenueShare() != null && detail.getPricingManagement().getRevenueShare().size() > 0) {
                details.setPrRevenueShareRequired(true);
                for (RevenueShare revenue : detail.getPricingManagement().getRevenueShare()) {
                    RevenuePricing revenuePricing = new RevenuePricing();
                    currency = cmCurrencyManager.findByName(revenue.getCurrency());
                    if (currency == null) {
                        currency = new Currency();
                        currency.setName(detail.getPricingManagement().getPaymentCurrency());
                        currency.setSymbol(detail.getPricingManagement().getPaymentCurrency());
                        cmCurrencyManager.persist(currency);
                        revenuePricing.setCurrency(currency);
                    } else {
                        revenuePricing.setCurrency(currency);
                    }
                    revenuePricing.setFromDt(getDateTime(revenue.getFrom()));
                    revenuePricing.setLicenseDetails(details);
                    if (revenue.getPenalty() != null) {
                        revenuePricing.setPenalty(new BigDecimal(revenue.getPenalty().toString()));
                    }
                    if (revenue.getThreshold() != null) {
                        revenuePricing.setThreshold(new BigDecimal(revenue.getThreshold().toString()));
                    }
                    revenuePricing.setPrice(new BigDecimal(revenue.getPercentage().toString()));
                    revenuePricing.setToDt(getDateTime(revenue.getTo()));
                    revenuePricing.setType(RevenuePricingType.RS);
                    details.getRevenuePricings().add(revenuePricing);
                }
            } else {
                details.setPrRevenueShareRequired(false);
            }
            // Tiered entries become TP RevenuePricing rows. A type of exactly "Threshold" stores
            // only the threshold, and any other type stores the from and to dates. Penalty and
            // price are copied when present. convertLicense reverses this by treating a row with a
            // threshold as a Threshold tier.
            if (detail.getPricingManagement().getTieredPricing() != null && detail.getPricingManagement().getTieredPricing().size() > 0) {
                details.setPrTieredPricingRequired(true);
                for (TieredPricing tieredPricing : detail.getPricingManagement().getTieredPricing()) {
                    RevenuePricing pricing = new RevenuePricing();
                    currency = cmCurrencyManager.findByName(tieredPricing.getCurrency());
                    if (currency == null) {
                        currency = new Currency();
                        currency.setName(detail.getPricingManagement().getPaymentCurrency());
                        currency.setSymbol(detail.getPricingManagement().getPaymentCurrency());
                        cmCurrencyManager.persist(currency);
                        pricing.setCurrency(currency);
                    } else {
                        pricing.setCurrency(currency);
                    }
                    if ("Threshold".equals(tieredPricing.getType())) {
                        // The threshold passes through floatValue, so the BigDecimal holds the
                        // float's exact binary expansion, e.g. 0.1 is stored as
                        // 0.100000001490116119384765625.
                        pricing.setThreshold(new BigDecimal(tieredPricing.getThreshold().floatValue()));
                    } else {
                        pricing.setFromDt(getDateTime(tieredPricing.getFrom()));
                        pricing.setToDt(getDateTime(tieredPricing.getTo()));
                    }
                    if (tieredPricing.getPenalty() != null) {
                        pricing.setPenalty(new BigDecimal(tieredPricing.getPenalty().toString()));
                    }
                    if (tieredPricing.getPrice() != null) {
                        pricing.setPrice(new BigDecimal(tieredPricing.getPrice().toString()));
                    }
                    pricing.setLicenseDetails(details);
                    pricing.setType(RevenuePricingType.TP);
                    details.getRevenuePricings().add(pricing);

                }
            } else {
                details.setPrTieredPricingRequired(false);
            }
        }

        // Site, platform and device resolve as a chain: the platform is looked up only when the
        // site name exists, and the device only within that platform. An unknown site therefore
        // sets platform and device to null even when the request names them.
        Site site = siteManager.getSiteByName(detail.getSite());
        if (site != null) {
            details.setDeliveryLocation(site.getName());
            details.setDeliveryLocationId(site.getId().longValue());
        }
        Platform platform = null;
        if (site != null) {
            platform = cmPlatformManager.findByName(detail.getPlatform());
        }

        Device device = null;
        if (platform != null) {
            device = cmDeviceManager.findByNameAndPlatform(detail.getDevice(), platform.getIdPlatform());
        }
        details.setDevice(device);
        details.setPlatform(platform);
        details.setLicense(fullLicense);
        // An inherited date copies the license's current effective or expiry date. convertLicense
        // later sets the inherited flags by testing these dates for equality with the license's.
        if (detail.getStorageMetadata() != null) {
            if (detail.getStorageMetadata().isStartDateInheritedFromLicense()) {
                details.setSmEffectiveDate(fullLicense.getEffectiveDate());
            } else {
                details.setSmEffectiveDate(getDateTime(detail.getStorageMetadata().getStartDate()));
            }
            if (detail.getStorageMetadata().isEndDateInheritedFromLicense()) {
                details.setSmExpiryDate(fullLicense.getExpiryDate());
            } else {
                details.setSmExpiryDate(getDateTime(detail.getStorageMetadata().getEndDate()));
            }
            Language language = null;
            // Each language name is reused when stored and created otherwise, and then appended to
            // the detail's languages.
            for (String lang : detail.getStorageMetadata().getLanguage()) {

                language = cmLanguageManager.findByName(lang);
                if (language != null) {
                    details.getLanguages().add(language);
                } else {
                    language = new Language();
                    language.setLanguage(lang);
                    cmLanguageManager.persist(language);
                    details.getLanguages().add(language);
                }
            }
            details.setSmPosterArtRequired(detail.getStorageMetadata().isPostArtRequired());
            details.setSmPreviewRequired(detail.getStorageMetadata().isPreviewRequired());
        }
        // Each incoming distribution is appended as a new row. A delivery method, media type or
        // ownership name that is not stored throws ContractManagerValidationException, unless its
        // create flag is set, in which case it is created and used.
        if (detail.getDistributionManagement() != null && detail.getDistributionManagement().size() > 0) {
            DeliveryMethod deliveryMethod = null;
            Ownership ownership = null;
            Media media = null;
            for (DistributionManagement distribution : detail.getDistributionManagement()) {
                com.ericsson.ejb.DistributionManagement ejbDistribution = new com.ericsson.ejb.DistributionManagement();
                if (distribution.getCost() != null) {
                    // The cost also passes through floatValue, so it is stored with the float's
                    // binary expansion rather than its decimal text.
                    ejbDistribution.setDeliveryCost(new BigDecimal(distribution.getCost().floatValue()));
                }
                ejbDistribution.setDeliveryDate(getDateTime(distribution.getDeliveryDate()));
                deliveryMethod = cmDeliveryMethodManager.findByName(distribution.getDeliveryMethod());
                if (deliveryMethod == null && distribution.isDeliveryMethodCreate() == false) {
                    throw new ContractManagerValidationException("Delivery Method not found.");
                } else if (deliveryMethod == null && distribution.isDeliveryMethodCreate() == true) {
                    deliveryMethod = new DeliveryMethod();
                    deliveryMethod.setDeliveryMethod(distribution.getDeliveryMethod());
                    cmDeliveryMethodManager.persist(deliveryMethod);
                }
                ejbDistribution.setDeliveryMethod(deliveryMethod);
                ejbDistribution.setDueDate(getDateTime(distribution.getDueDate()));
                ejbDistribution.setLicenseDetails(details);
                media = cmMediaManager.findByName(distribution.getMediaType());
                if (media == null && distribution.isMediaTypeCreate() == false) {
                    throw new ContractManagerValidationException("Media not found.");
                } else if (media == null && distribution.isMediaTypeCreate() == true) {
                    media = new Media();
                    media.setMediaType(distribution.getMediaType());
                    cmMediaManager.persist(media);
                }
                ejbDistribution.setMedia(media);
                ejbDistribution.setMetadataFormat(distribution.getMetaFormat());
                ownership = cmOwnershipManager.findByName(distribution.getOwnership());
                if (ownership == null && distribution.isOwnershipCreate() == false) {
                    throw new ContractManagerValidationException("Ownership not found.");
                } else if (ownership == null && distribution.isOwnershipCreate() == true) {
                    ownership = new Ownership();
                    ownership.setOwnership(distribution.getOwnership());
                    cmOwnershipManager.persist(ownership);
                }
                ejbDistribution.setOwnership(ownership);
                ejbDistribution.setReturnDate(getDateTime(distribution.getReturnDate()));
                details.getDistributionManagements().add(ejbDistribution);
            }
        }
        // Custom values of each section are upserted against this detail after its fields are set.
        // updateCustomField treats ASSET_ENHANCEMENT, PRICING and STORAGE_METADATA as
        // license-detail owners.
        if (detail.getAssetEnhancement() != null) {
            updateCustomField(details, detail.getAssetEnhancement().getCustomFieldValue(), Type.ASSET_ENHANCEMENT);
        }
        if (detail.getPricingManagement() != null) {
            updateCustomField(details, detail.getPricingManagement().getCustomFieldValue(), Type.PRICING);
        }
        if (detail.getStorageMetadata() != null) {
            updateCustomField(details, detail.getStorageMetadata().getCustomFieldValue(), Type.STORAGE_METADATA);
        }


        return details;
    }

    @Transactional
    private void updateCustomField(Object fullObject, List<CustomFieldValue> customFieldValueList, Type type) throws ContractManagerValidationException, NamingException {
        Long customFieldId;
        String value;
        CustomLicFieldValue customlicField;
        com.ericsson.ejb.CopyrightHolder fullCopyright = null;
        com.ericsson.ejb.Contract fullContract = null;
        com.ericsson.ejb.Deal fullDeal = null;
        com.ericsson.ejb.License fullLicense = null;
        LicenseDetails fullLicenseDetails = null;
        ICustomLicFieldValueManager cmCustomLicFieldValueManager = InjectionUtil.injectInstance("cms/CustomLicFieldValueManager/local", ICustomLicFieldValueManager.class);

        if (Type.COPYRIGHT_HOLDER.equals(type)) {
            fullCopyright = (com.ericsson.ejb.CopyrightHolder) fullObject;
        } else if (Type.CONTRACT.equals(type)) {
            fullContract = (com.ericsson.ejb.Contract) fullObject;
        } else if (Type.DEAL.equals(type)) {
            fullDeal = (com.ericsson.ejb.Deal) fullObject;
        } else if (Type.LICENSE.equals(type)) {
            fullLicense = (com.ericsson.ejb.License) fullObject;
        } else {
            fullLicenseDetails = (LicenseDetails) fullObject;
        }
        if (customFieldValueList != null && customFieldValueList.size() > 0) {
            for (CustomFieldValue customFieldValue : customFieldValueList) {
                // the numeric id follows the first '/' of the custom field id
                customFieldId = new Long(customFieldValue.getCustomFieldId().split("/")[1]);
                value = customFieldValue.getValue();
                // getCustomLicFieldValue returns null only when the field id is unknown, and that
                // aborts the whole update with "Bad Request.".
                customlicField = getCustomLicFieldValue(customFieldId, value, fullObject);
                if (customlicField == null) {
                    throw new ContractManagerValidationException("Bad Request.");
                } else if (Type.COPYRIGHT_HOLDER.equals(type)) {
                    customlicField.setCopyrightHolder(fullCopyright);
                    // A null id marks a row created in this call, which needs persist; a row
                    // loaded from storage is merged.
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    // customFieldExists compares field ids. Example: sending a value for field 7
                    // to a holder that already lists one for field 7 overwrites that entry's value
                    // instead of adding a second entry.
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullCopyright.getCopyHolderCustomLicFieldValues()), customFieldId)) {
                        fullCopyright.getCopyHolderCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullCopyright.getCopyHolderCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else if (Type.CONTRACT.equals(type)) {
                    customlicField.setContract(fullContract);
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullContract.getContractCustomLicFieldValues()), customFieldId)) {
                        fullContract.getContractCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullContract.getContractCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else if (Type.DEAL.equals(type)) {
                    customlicField.setDeal(fullDeal);
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullDeal.getDealCustomLicFieldValues()), customFieldId)) {
                        fullDeal.getDealCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullDeal.getDealCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else if (Type.LICENSE.equals(type)) {
                    customlicField.setLicense(fullLicense);
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullLicense.getLicenseCustomLicFieldValues()), customFieldId)) {
                        fullLicense.getLicenseCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullLicense.getLicenseCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else {
                    // For license-detail owners, a value without a field is skipped without error.
                    if (customlicField.getField() != null) {
                        customlicField.setLicenseDetails(fullLicenseDetails);
                        if (customlicField.getIdValue() == null) {
                            cmCustomLicFieldValueManager.persist(customlicField);
                        } else {
                            cmCustomLicFieldValueManager.merge(customlicField);
                        }
                        if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullLicenseDetails.getLicenseDetailsCustomLicFieldValues()), customFieldId)) {
                            fullLicenseDetails.getLicenseDetailsCustomLicFieldValues().add(customlicField);
                        } else {
                            for (CustomLicFieldValue cValue : fullLicenseDetails.getLicenseDetailsCustomLicFieldValues()) {
                                if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                    cValue.setValue(value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Forces the deal active and resolves or creates its DealType by name. contractId is required,
	 * e.g. "contract/4" gives 4, and must name an existing contract, or
	 * ContractManagerEntityNotFoundException("Bad Request") is thrown. Dates and the expiry
	 * reminder are copied only when present; external id and name are always copied. Listed
	 * contacts and documents are copied into new deal-owned rows, custom values are upserted, and
	 * the merged deal is converted back.
	 */
	@Transactional
	private Deal updateDeal(Deal update, com.ericsson.ejb.Deal fullDeal)
			throws NamingException, ContractManagerException,
			DatatypeConfigurationException {
		IDealTypeManager cmDealTypeManager = InjectionUtil
				.injectInstance("cms/DealTypeManager/local",
						IDealTypeManager.class);
		IDealManager cmDealManager = InjectionUtil
				.injectInstance("cms/DealManager/local", IDealManager.class);
		IContractManager cmContractManager = InjectionUtil
				.injectInstance("cms/ContractManager/local",
						IContractManager.class);
		IDealDocumentsManager cmDealDocumentsManager = InjectionUtil
				.injectInstance("cms/DealDocumentsManager/local",
						IDealDocumentsManager.class);
		IDealContactsManager cmDealContactManager = InjectionUtil
				.injectInstance("cms/DealContactsManager/local",
						IDealContactsManager.class);

		Long contractId = null;
		DealType type = null;
		// Any update reactivates the deal, whatever its earlier state.
		fullDeal.setActive(true);

		type = cmDealTypeManager.findByName(update.getType());
		if (type == null) {
			type = new DealType();
			type.setType(update.getType());
			cmDealTypeManager.persist(type);
		}
		fullDeal.setDealType(type);
		if (update.getContractId() == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			contractId = new Long(update.getContractId().split("/")[1]);
		}
		com.ericsson.ejb.Contract fullContract = cmContractManager
				.findById(contractId);
		if (fullContract == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			fullDeal.setContract(fullContract);
			if (update.getCreationDate() != null) {
				fullDeal.setCreationDate(update.getCreationDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryReminder() != null) {
				fullDeal.setLicenseExpiryReminder(update.getExpiryReminder()
						.longValue());
			}
			if (update.getEffectiveDate() != null) {
				fullDeal.setEffectiveDate(update.getEffectiveDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryDate() != null) {
				fullDeal.setExpiryDate(update.getExpiryDate()
						.toGregorianCalendar().getTime());
			}
			fullDeal.setExternalId(update.getExternalId());
			fullDeal.setName(update.getName());

			if (update.getContactId() != null && update.getContactId().size() > 0) {
				Long contactId = null;
				// Each id, such as "contact/9", must name an existing deal contact. Its fields are
				// copied into a new DealContacts persisted against this deal. The collection check
				// is keyed by the source contact's id and, when that id is absent, adds the source
				// contact object.
				for (String id : update.getContactId()) {
					contactId = new Long(id.split("/")[1]);
					DealContacts contact = (DealContacts) getContact(contactId,
							Type.DEAL);
					if (contact == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						DealContacts newContactAssociation = (DealContacts) copyContact(
								contact, Type.DEAL);
						newContactAssociation.setDeal(fullDeal);
						cmDealContactManager.persist(newContactAssociation);
						if (!contactExists(new ArrayList<com.ericsson.ejb.Contact>(
								fullDeal.getDealContacts()), contactId)) {
							fullDeal.getDealContacts().add(contact);
						}
					}
				}
			}

			if (update.getDocumentId() != null && update.getDocumentId().size() > 0) {
				Long documentId = null;
				// Documents follow the same rule: a new DealDocuments copy is persisted for this
				// deal, and the collection check uses the source document id.
				for (String id : update.getDocumentId()) {
					documentId = new Long(id.split("/")[1]);
					DealDocuments document = (DealDocuments) getDocument(documentId,
							Type.DEAL);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						DealDocuments newDocument = (DealDocuments) copyDocuments(
								document, Type.DEAL);
						newDocument.setDeal(fullDeal);
						cmDealDocumentsManager.persist(newDocument);
						if (!documentExists(new ArrayList<com.ericsson.ejb.Document>(
								fullDeal.getDealDocuments()), documentId)) {
							fullDeal.getDealDocuments().add(document);
						}
					}
				}
			}

			// Custom values are upserted before the merge so the converted result reflects them.
			updateCustomField(fullDeal, update.getCustomFieldValue(), Type.DEAL);
			cmDealManager.merge(fullDeal);
			return convertDeal(null, fullDeal);
		}
	}
	
	@Transactional
	private Contract updateContract(Contract update, com.ericsson.ejb.Contract fullContract)
			throws NamingException, ContractManagerException, DatatypeConfigurationException {
		IContractTypeManager cmContractTypeManager = InjectionUtil
				.injectInstance("cms/ContractTypeManager/local",
						IContractTypeManager.class);
		IContractManager cmContractManager = InjectionUtil
				.injectInstance("cms/ContractManager/local",
						IContractManager.class);
		IContractContactsManager cmContractContactManager = InjectionUtil
				.injectInstance("cms/ContractContactsManager/local",
						IContractContactsManager.class);
		ICopyrightHolderManager cmCopyHolderManager = InjectionUtil
				.injectInstance("cms/CopyrightHolderManager/local",
						ICopyrightHolderManager.class);
		IContractDocumentsManager cmContractDocumentsManager = InjectionUtil
				.injectInstance("cms/ContractDocumentsManager/local",
						IContractDocumentsManager.class);

		Long copyrightId = null;
		ContractType type = null;
		// Any update reactivates the contract.
		fullContract.setActive(true); 

		type = cmContractTypeManager.findByName(update.getType());
		if (type == null) {
			type = new ContractType();
			type.setType(update.getType());
			cmContractTypeManager.persist(type);
		}
		fullContract.setContractType(type);
		
		// A missing holder reference is rejected as "Bad Request" before any change is merged; the
		// caller rolls back.
		if (update.getCopyrightHolderId() == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			copyrightId = new Long(update.getCopyrightHolderId().split("/")[1]);
		}
		
		com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = cmCopyHolderManager
				.findById(copyrightId);
		if (fullCopyrightHolder == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			fullContract.setCopyrightHolder(fullCopyrightHolder);
			if (update.getCreationDate() != null) {
				fullContract.setCreationDate(update.getCreationDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryReminder() != null) {
				fullContract.setDealExpiryReminder(update.getExpiryReminder()
						.longValue());
			}
			if (update.getEffectiveDate() != null) {
				fullContract.setEffectiveDate(update.getEffectiveDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryDate() != null) {
				fullContract.setExpiryDate(update.getExpiryDate()
						.toGregorianCalendar().getTime());
			}
			fullContract.setExternalId(update.getExternalId());
			fullContract.setName(update.getName());

			if (update.getContactId() != null && update.getContactId().size() > 0) {
				Long contactId = null;
				// Each contact id must name an existing contract contact, and its copy is
				// persisted linked to this contract.
				for (String id : update.getContactId()) {
					contactId = new Long(id.split("/")[1]);
					com.ericsson.ejb.ContractContacts contact = (ContractContacts) getContact(
							contactId, Type.CONTRACT);
					if (contact == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						com.ericsson.ejb.ContractContacts newContactAssociation = (ContractContacts) copyContact(
								contact, Type.CONTRACT);
						newContactAssociation.setContract(fullContract);
						cmContractContactManager.persist(newContactAssociation);
						if (!contactExists(new ArrayList<com.ericsson.ejb.Contact>(
								fullContract.getContractContacts()), contactId)) {
							fullContract.getContractContacts().add(contact);
						}
					}
				}
			}

			if (update.getDocumentId() != null && update.getDocumentId().size() > 0) {
				Long documentId = null;
				// Document ids are resolved among contract documents, and a missing one aborts the
				// update.
				for (String id : update.getDocumentId()) {
					documentId = new Long(id.split("/")[1]);
					com.ericsson.ejb.ContractDocuments document = (ContractDocuments) getDocument(
							documentId, Type.CONTRACT);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						com.ericsson.ejb.ContractDocuments newDocument = (ContractDocuments) copyDocuments(
								document, Type.CONTRACT);
						newDocument.setContract(fullContract);
						cmContractDocumentsManager.persist(newDocument);
						if (!documentExists(new ArrayList<com.ericsson.ejb.Document>(
								fullContract.getContractDocuments()), documentId)) {
							fullContract.getContractDocuments().add(document);
						}
					}
				}
			}

			updateCustomField(fullContract, update.getCustomFieldValue(),
					Type.CONTRACT);
			cmContractManager.merge(fullContract);
			return convertContract(null, fullContract);
		}
	}
	
	/**
	 * Address, name and external id are overwritten only when supplied, and affiliation always, so
	 * a request without an affiliation clears it. Referenced contacts and documents are copied
	 * into new holder-owned rows; here the new copies, not the sources, are added when their
	 * source id is not listed yet. Custom values are upserted and the merged holder is converted
	 * back.
	 */
	@Transactional
	private CopyrightHolder updateCopyrightHolder(CopyrightHolder update, com.ericsson.ejb.CopyrightHolder fullCopyright)
			throws ContractManagerException, NamingException {
		ICopyrightHolderManager cmCopyHolderManager = InjectionUtil
				.injectInstance("cms/CopyrightHolderManager/local",
						ICopyrightHolderManager.class);
		ICopyHolderContactsManager cmCopyHolderContactManager = InjectionUtil
				.injectInstance("cms/CopyHolderContactsManager/local",
						ICopyHolderContactsManager.class);
		ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = InjectionUtil
				.injectInstance("cms/CopyHolderDocumentsManager/local",
						ICopyHolderDocumentsManager.class);

			if (update.getAddress() != null) {
				fullCopyright.setAddress(update.getAddress());
			}
			fullCopyright.setAffiliation(update.getAffiliation());
			if (update.getName() != null) {
				fullCopyright.setName(update.getName());
			}
			if (update.getExternalId() != null) {
				fullCopyright.setExternalId(update.getExternalId());
			}
			
			if (update.getContactId() != null && update.getContactId().size() > 0) {
				Long contactId = null;
				for (String id : update.getContactId()) {
					contactId = new Long(id.split("/")[1]);
					com.ericsson.ejb.CopyHolderContacts contact = (CopyHolderContacts) getContact(
							contactId, Type.COPYRIGHT_HOLDER);
					if (contact == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						com.ericsson.ejb.CopyHolderContacts newContactAssociation = (CopyHolderContacts) copyContact(
								contact, Type.COPYRIGHT_HOLDER);
						newContactAssociation.setCopyrightHolder(fullCopyright);
						cmCopyHolderContactManager.persist(newContactAssociation);
						if (!contactExists(new ArrayList<com.ericsson.ejb.Contact>(
								fullCopyright.getCopyHolderContacts()), contactId)) {
							fullCopyright.getCopyHolderContacts().add(
									newContactAssociation);
						}
					}
				}
			}
			if (update.getDocumentId() != null && update.getDocumentId().size() > 0) {
				Long documentId = null;
				for (String id : update.getDocumentId()) {
					documentId = new Long(id.split("/")[1]);
					CopyHolderDocuments document = (CopyHolderDocuments) getDocument(
							documentId, Type.COPYRIGHT_HOLDER);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						CopyHolderDocuments newDocument = (CopyHolderDocuments) copyDocuments(
								document, Type.COPYRIGHT_HOLDER);
						newDocument.setCopyrightHolder(fullCopyright);
						cmCopyHolderDocumentsManager.persist(newDocument);
						if (!documentExists(new ArrayList<com.ericsson.ejb.Document>(
								fullCopyright.getCopyHolderDocuments()), documentId)) {
							fullCopyright.getCopyHolderDocuments().add(
									newDocument);
						}
					}
				}
			}
			updateCustomField(fullCopyright, update.getCustomFieldValue(),
					Type.COPYRIGHT_HOLDER);
			cmCopyHolderManager.merge(fullCopyright);
			return convertCopyright(null, fullCopyright);
	}
	
	/**
	 * Builds an unsaved contact row of the class for type, with email, phones, name and notify
	 * flag copied. Owner links are left to the caller. It returns null for LICENSE and any other
	 * type, since no license contact class is used here.
	 */
	private Object copyContact(com.ericsson.ejb.Contact contact, Type type) {
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			com.ericsson.ejb.CopyHolderContacts newContact = new CopyHolderContacts();
			newContact.setEmail(contact.getEmail());
			newContact.setMobile(contact.getMobile());
			newContact.setName(contact.getName());
			newContact.setNotify(contact.getNotify());
			newContact.setOffice(contact.getOffice());
			newContact.setWork(contact.getWork());
			return newContact;
		} else if (Type.CONTRACT.equals(type)) {
			com.ericsson.ejb.ContractContacts newContact = new ContractContacts();
			newContact.setEmail(contact.getEmail());
			newContact.setMobile(contact.getMobile());
			newContact.setName(contact.getName());
			newContact.setNotify(contact.getNotify());
			newContact.setOffice(contact.getOffice());
			newContact.setWork(contact.getWork());
			return newContact;
		} else if (Type.DEAL.equals(type)) {
			com.ericsson.ejb.DealContacts newContact = new DealContacts();
			newContact.setEmail(contact.getEmail());
			newContact.setMobile(contact.getMobile());
			newContact.setName(contact.getName());
			newContact.setNotify(contact.getNotify());
			newContact.setOffice(contact.getOffice());
			newContact.setWork(contact.getWork());
			return newContact;
		}
		return null;
	}

	/**
	 * Copies file bytes and file name into an unsaved document row of the class for type; the id
	 * and owner link are left to the caller. Returns null for types other than the four entity
	 * kinds.
	 */
	private Object copyDocuments(com.ericsson.ejb.Document document, Type type) {
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			com.ericsson.ejb.CopyHolderDocuments newDocument = new CopyHolderDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		} else if (Type.CONTRACT.equals(type)) {
			com.ericsson.ejb.ContractDocuments newDocument = new ContractDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		} else if (Type.DEAL.equals(type)) {
			com.ericsson.ejb.DealDocuments newDocument = new DealDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		} else if (Type.LICENSE.equals(type)) {
			com.ericsson.ejb.LicenseDocuments newDocument = new LicenseDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		}
		return null;
	}

	/**
	 * Resolves the value row for field customFieldId on the given owner entity: the stored row
	 * from findByFieldIdEntityId with its value replaced, or a new unsaved row with field and
	 * value set. Returns null when the field id is unknown.
	 */
	private CustomLicFieldValue getCustomLicFieldValue(Long customFieldId,
			String value, Object object) throws NamingException {
		ICustomLicFieldValueManager cmCustomLicFieldValueManager = InjectionUtil
				.injectInstance("cms/CustomLicFieldValueManager/local",
						ICustomLicFieldValueManager.class);
		IFieldManager cmCustomFieldManager = InjectionUtil
				.injectInstance("cms/FieldManager/local", IFieldManager.class);
		com.ericsson.ejb.Field field = cmCustomFieldManager
				.findById(customFieldId);
		if (field != null) {
			com.ericsson.ejb.CustomLicFieldValue customLicFieldValue = cmCustomLicFieldValueManager
					.findByFieldIdEntityId(field.getIdField(), object);
			if (customLicFieldValue != null) {
				customLicFieldValue.setField(customLicFieldValue.getField());
				customLicFieldValue.setValue(value);
				return customLicFieldValue;
			} else {
				com.ericsson.ejb.CustomLicFieldValue newCustomLicFieldValue = new CustomLicFieldValue();
				newCustomLicFieldValue.setField(field);
				newCustomLicFieldValue.setValue(value);
				return newCustomLicFieldValue;
			}
		}
		return null;
	}

	/**
	 * Linear scan by document id; callers pass an ArrayList copy of the entity's collection.
	 */
	private boolean documentExists(ArrayList<com.ericsson.ejb.Document> documentList,
			Long documentId) {
		for (com.ericsson.ejb.Document document : documentList) {
			if (document.getIdDocument().longValue() == documentId.longValue())
				return true;
		}
		return false;
	}

	/**
	 * Compares each value's field id with the given id, so the second parameter is a Field id.
	 */
	private boolean customFieldExists(
			ArrayList<com.ericsson.ejb.CustomLicFieldValue> customLicFieldValueList,
			Long customLicFieldValueId) {
		for (com.ericsson.ejb.CustomLicFieldValue customLicFieldValue : customLicFieldValueList) {
			if (customLicFieldValue.getField().getIdField().longValue() == customLicFieldValueId
					.longValue())
				return true;
		}
		return false;
	}

	/**
	 * Fetches the document through the manager for type's document class and returns it as Object
	 * for the caller to cast. Returns null when the id is unknown or the type is not one of the
	 * four entity kinds.
	 */
	private Object getDocument(Long id, Type type) throws NamingException {
		ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = InjectionUtil
				.injectInstance("cms/CopyHolderDocumentsManager/local",
						ICopyHolderDocumentsManager.class);
		IContractDocumentsManager cmContractDocumentsManager = InjectionUtil
				.injectInstance("cms/ContractDocumentsManager/local",
						IContractDocumentsManager.class);
		IDealDocumentsManager cmDealDocumentsManager = InjectionUtil
				.injectInstance("cms/DealDocumentsManager/local",
						IDealDocumentsManager.class);
		ILicenseDocumentsManager cmLicenseDocumentsManager = InjectionUtil
				.injectInstance("cms/LicenseDocumentsManager/local",
						ILicenseDocumentsManager.class);
		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			com.ericsson.ejb.CopyHolderDocuments fullDocument = cmCopyHolderDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		} else if (type.equals(Type.CONTRACT)) {
			com.ericsson.ejb.ContractDocuments fullDocument = cmContractDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		} else if (type.equals(Type.DEAL)) {
			com.ericsson.ejb.DealDocuments fullDocument = cmDealDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		} else if (type.equals(Type.LICENSE)) {
			com.ericsson.ejb.LicenseDocuments fullDocument = cmLicenseDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		}
		return null;
	}

	/**
	 * Linear scan by contact id over a copy of the entity's contacts.
	 */
	private boolean contactExists(List<com.ericsson.ejb.Contact> contactList, Long id) {
		for (com.ericsson.ejb.Contact contact : contactList) {
			if (contact.getIdContact().longValue() == id.longValue())
				return true;
		}
		return false;
	}

    /**
     * Contact counterpart of getDocument for the three kinds that have contacts. It returns null
     * for an unknown id and for LICENSE or any other type.
     */
    private Object getContact(Long id, Type type) throws NamingException
    {
        ICopyHolderContactsManager cmCopyHolderContactManager = InjectionUtil
                .injectInstance("cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class);
        IContractContactsManager cmContractContactManager = InjectionUtil
                .injectInstance("cms/ContractContactsManager/local", IContractContactsManager.class);
        IDealContactsManager cmDealContactManager = InjectionUtil.injectInstance(
                "cms/DealContactsManager/local", IDealContactsManager.class);

        if (type.equals(Type.COPYRIGHT_HOLDER))
        {
            CopyHolderContacts fullcontact = cmCopyHolderContactManager.findById(id);
            if (fullcontact != null)
            {
                return fullcontact;
            }
        }
        else if (type.equals(Type.CONTRACT))
        {
            ContractContacts fullcontact = cmContractContactManager.findById(id);

            if (fullcontact != null)
            {
                return fullcontact;
            }
        }
        else if (type.equals(Type.DEAL))
        {
            DealContacts fullcontact = cmDealContactManager.findById(id);
            if (fullcontact != null)
            {
                return fullcontact;
            }
        }

        return null;
    }

    @SuppressWarnings(
    {
        "rawtypes", "unchecked"
    })
    @Override
    @Transactional
    public Response bulk(Request request, SecurityContext sec, ResourceList resources)
    {
        Response.ResponseBuilder builder = null;
        ResourceList response = new ResourceList();
        // Classification fills these lists in request order, which is also the save order within
        // each kind.
        List<CopyrightHolder> copyrightHolderList = new ArrayList<CopyrightHolder>(0);
        List<Contact> contactList = new ArrayList<Contact>(0);
        List<Document> documentList = new ArrayList<Document>(0);
        List<CustomField> customFieldList = new ArrayList<CustomField>(0);
        List<Contract> contractList = new ArrayList<Contract>(0);
        List<Deal> dealList = new ArrayList<Deal>(0);
        List<License> licenseList = new ArrayList<License>(0);
        List<com.ericsson.ejb.Field> fieldList = new ArrayList<Field>();
        List<com.ericsson.ejb.CopyrightHolder> copyrightEJBList = null;
        List<com.ericsson.ejb.Contract> contractEJBList = null;
        List<com.ericsson.ejb.Deal> dealEJBList = null;
        List<com.ericsson.ejb.License> licenseEJBList = null;

        Errors eResponse = new Errors();
        String errorMsg = null;

        Session session = getCurrentSession();
        // Resources of any other class are ignored.
        for (AbstractResource asset : resources.getResource())
        {
            try
            {
                if (asset instanceof Contact)
                {
                    Contact contact = (Contact) asset;
                    contactList.add(contact);
                }
                else if (asset instanceof Document)
                {
                    Document document = (Document) asset;
                    documentList.add(document);
                }
                else if (asset instanceof CustomField)
                {
                    CustomField customField = (CustomField) asset;
                    customFieldList.add(customField);
                }
                else if (asset instanceof CopyrightHolder)
                {
                    CopyrightHolder copy = (CopyrightHolder) asset;
                    copyrightHolderList.add(copy);
                }
                else if (asset instanceof Contract)
                {
                    Contract contract = (Contract) asset;
                    contractList.add(contract);
                }
                else if (asset instanceof Deal)
                {
                    Deal deal = (Deal) asset;
                    dealList.add(deal);
                }
                else if (asset instanceof License)
                {
                    License license = (License) asset;
                    licenseList.add(license);
                }
            }
            catch (Exception e)
            {
                log.error(e);
                eResponse.getError().add(e.toString());
            }
        }
        // Flags two fields with different ids but the same name, e.g. ids customField/a and
        // customField/b both named "Region"; the request is then rejected with 400.
        if (verifyDuplicatedNames(customFieldList))
        {
            eResponse.getError().add("Existing custom fields with duplicated names.");
            builder = Response.status(Response.Status.BAD_REQUEST);
        }
        try
        {
            // verifyCustomFields runs only on a clean request. It also removes unattached fields
            // from customFieldList, so the entity saves see only fields that some entity uses.
            if (eResponse.getError().size() == 0)
            {
                noParentCustomFieldList = verifyCustomFields(copyrightHolderList, contractList, dealList, licenseList,
                        customFieldList);
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            eResponse.getError().add(e.toString());
            builder = Response.status(Response.Status.BAD_REQUEST);
        }
        try
        {
            // The transaction begins after validation, so a rejected request never starts one; a
            // failure to begin is only logged.
            session.beginTransaction();
        }
        catch (HibernateException e)
        {
            log.error(e.getMessage());
        }
        // Unattached custom fields are stored as bare definitions before any entity, and their
        // converted forms join the response.
        if (noParentCustomFieldList != null && !noParentCustomFieldList.isEmpty() && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during update custom Field.";
            try
            {
                fieldList = saveNotAttachedCustomFields();

            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                // Each stage failure rolls back and closes the session, which also makes the
                // commit test before the response false.
                session.getTransaction().rollback();
                session.close();
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }

        if (copyrightHolderList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save copyright Holder.";
            try
            {
                copyrightEJBList = saveCopyrightHolders(copyrightHolderList, contractList, contactList, documentList,
                        customFieldList);
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }
        // saveContract likewise rewrites each deal's contractId before saveDeal runs.
        if (contractList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save Contract.";
            try
            {
                contractEJBList = saveContract(contractList, dealList, contactList, documentList, customFieldList);
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }
        // saveDeal rewrites each license's dealId before saveLicense runs, so licenses come last.
        if (dealList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save Deal.";
            try
            {
                dealEJBList = saveDeal(dealList, licenseList, contactList, documentList, customFieldList);
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }
        // Licenses reference deals only, so by this point every dealId that pointed at a new deal
        // names a stored one.
        if (licenseList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save License.";
            try
            {
                licenseEJBList = saveLicense(licenseList, documentList, customFieldList);
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }

        // The commit happens before the response entities are converted, so failures during
        // conversion below do not change what was stored.
        if (session.isOpen() && !session.getTransaction().wasCommitted())
        {
            session.getTransaction().commit();
        }

        if (eResponse.getError().size() > 0)
        {
            // Each collected error is logged separately after a count line, which ties a failed
            // bulk request to its causes in the log.
            log.error(new StringBuilder("Bulk POST Failed ").append(eResponse.getError().size()).toString());
            for (String err : eResponse.getError())
            {
                log.error(err.toString());
            }
            builder.entity(eResponse);
        }
        else
        {
            // Conversion receives response itself, so each saved entity's documents and contacts
            // are appended to the same list as separate resources next to the entity.
            if (copyrightEJBList != null && copyrightEJBList.size() > 0)
            {
                try
                {
                    buildResponse(response, copyrightEJBList, Type.COPYRIGHT_HOLDER);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }
            if (contractEJBList != null && contractEJBList.size() > 0)
            {
                try
                {
                    buildResponse(response, contractEJBList, Type.CONTRACT);
                    builder = Response.ok(response);

                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }
            if (dealEJBList != null && dealEJBList.size() > 0)
            {
                try
                {
                    buildResponse(response, dealEJBList, Type.DEAL);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }

            if (licenseList != null && licenseList.size() > 0)
            {
                try
                {
                    buildResponse(response, licenseEJBList, Type.LICENSE);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }
            if (fieldList != null && fieldList.size() > 0)
            {
                try
                {
                    buildResponse(response, fieldList, Type.CUSTOM_FIELD);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }

            builder = Response.ok(response);
        }

        return builder.build();
    }

    // Returns the custom fields no entity refers to and removes them from customFieldList.
    private List<CustomField> verifyCustomFields(List<CopyrightHolder> copyrightHolderList,
            List<Contract> contractList, List<Deal> dealList, List<License> licenseList,
            List<CustomField> customFieldList) throws ContractManagerValidationException
    {

        // Collect every field referenced by the request's entities: holders, contracts, deals and
        // licenses and, inside each license detail, asset enhancement, distribution and storage
        // metadata values. Pricing values are not scanned.
        List<CustomField> notAttachedCustomFieldList = new ArrayList<CustomField>();
        List<CustomField> attachedCustomFieldList = new ArrayList<CustomField>();

        for (int i = 0; i < copyrightHolderList.size(); i++)
        {
            List<CustomFieldValue> entityCustomFieldList = copyrightHolderList.get(i).getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
        }

        for (int i = 0; i < contractList.size(); i++)
        {
            List<CustomFieldValue> entityCustomFieldList = contractList.get(i).getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
        }

        for (int i = 0; i < dealList.size(); i++)
        {
            List<CustomFieldValue> entityCustomFieldList = dealList.get(i).getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
        }
        for (int i = 0; i < licenseList.size(); i++)
        {
            License license = licenseList.get(i);

            List<CustomFieldValue> entityCustomFieldList = license.getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
            for (LicenseDetail detail : license.getLicenseDetail())
            {
                if (detail.getAssetEnhancement() != null)
                {
                    if (detail.getAssetEnhancement().getCustomFieldValue() != null)
                    {
                        List<CustomFieldValue> assetCustomFieldList = detail.getAssetEnhancement()
                                .getCustomFieldValue();
                        addToAttachedCustomFieldList(assetCustomFieldList, customFieldList, attachedCustomFieldList);
                    }
                }
                if (detail.getDistributionManagement() != null)
                {
                    for (DistributionManagement dist : detail.getDistributionManagement())
                    {
                        List<CustomFieldValue> distributionCustomFieldList = dist.getCustomFieldValue();
                        addToAttachedCustomFieldList(distributionCustomFieldList, customFieldList,
                                attachedCustomFieldList);
                    }
                }

                if (detail.getStorageMetadata() != null)
                {
                    if (detail.getStorageMetadata().getCustomFieldValue() != null)
                    {
                        List<CustomFieldValue> storageCustomFieldList = detail.getStorageMetadata()
                                .getCustomFieldValue();
                        addToAttachedCustomFieldList(storageCustomFieldList, customFieldList, attachedCustomFieldList);
                    }
                }
            }
        }
        // The loop runs over a copy because customFieldList is modified inside it.
        List<CustomField> copyCustomField = new ArrayList<CustomField>();
        copyCustomField.addAll(customFieldList);

        for (CustomField customField : copyCustomField)
        {
            if (!attachedCustomFieldList.contains(customField))
            {
                notAttachedCustomFieldList.add(customField);
                customFieldList.remove(customField);
            }
        }
        // A pricing-management field cannot be stored alone. The stripped list is checked for that
        // target class in any letter case, and one match aborts the request.
        for (CustomField custom : notAttachedCustomFieldList)
        {
            if (custom.getTargetClass() != null)
            {
                if (custom.getTargetClass().toUpperCase().matches("PRICINGMANAGEMENT"))
                    throw new ContractManagerValidationException("Pricing Management does not have custom fields.");
            }
        }
        return notAttachedCustomFieldList;
    }

    /**
     * Adds each custom field that any given value refers to. The field id is tested against the
     * value's customFieldId as a regex, which works as equality for plain ids such as
     * "customField/3". A field used by several values is added more than once, which does not
     * affect the contains test that reads this list.
     */
    private void addToAttachedCustomFieldList(List<CustomFieldValue> entityCustomFieldList,
            List<CustomField> customFieldList, List<CustomField> attachedCustomFieldList)
    {
        for (CustomField customField : customFieldList)
        {
            for (CustomFieldValue entityCustomFieldValue : entityCustomFieldList)
            {
                if (customField.getId().matches(entityCustomFieldValue.getCustomFieldId()))
                {
                    attachedCustomFieldList.add(customField);
                }
            }
        }
    }

    /**
     * Converts the saved entities of one kind and appends them to response. The raw list is copied
     * into a typed list first, so elements of another class fail with ClassCastException during
     * the loop.
     */
    @SuppressWarnings(
    {
        "rawtypes", "unchecked"
    })
    private void buildResponse(ResourceList response, List list, Type type) throws DatatypeConfigurationException
    {
        if (Type.COPYRIGHT_HOLDER.equals(type))
        {
            List<com.ericsson.ejb.CopyrightHolder> copyrightList = new ArrayList<com.ericsson.ejb.CopyrightHolder>();
            copyrightList.addAll(list);
            for (com.ericsson.ejb.CopyrightHolder cp : copyrightList)
            {
                CopyrightHolder copyright = convertCopyright(response, cp);
                response.getResource().add(copyright);
            }
        }
        else if (Type.CONTRACT.equals(type))
        {
            List<com.ericsson.ejb.Contract> contractList = new ArrayList<com.ericsson.ejb.Contract>();
            contractList.addAll(list);
            for (com.ericsson.ejb.Contract cp : contractList)
            {
                Contract contract = convertContract(response, cp);
                response.getResource().add(contract);
            }
        }
        else if (Type.DEAL.equals(type))
        {
            List<com.ericsson.ejb.Deal> dealList = new ArrayList<com.ericsson.ejb.Deal>();
            dealList.addAll(list);
            for (com.ericsson.ejb.Deal cp : dealList)
            {
                Deal deal = convertDeal(response, cp);
                response.getResource().add(deal);
            }
        }
        else if (Type.LICENSE.equals(type))
        {
            List<com.ericsson.ejb.License> licenseList = new ArrayList<com.ericsson.ejb.License>();
            licenseList.addAll(list);
            for (com.ericsson.ejb.License cp : licenseList)
            {
                License license = convertLicense(response, cp);
                response.getResource().add(license);
            }

        }
        else if (Type.CUSTOM_FIELD.equals(type))
        {
            List<com.ericsson.ejb.Field> fieldList = new ArrayList<com.ericsson.ejb.Field>();
            fieldList.addAll(list);
            for (com.ericsson.ejb.Field field : fieldList)
            {
                CustomField customField = convertCustomField(field);
                response.getResource().add(customField);
            }

        }
    }

    /**
     * Builds the transfer form of a stored Field. For dropdown fields the stored default is a
     * FieldDropdown id, e.g. "14", and that option's display value is returned instead. Types
     * outside Text, Alphanumeric, Date, Number and Percentage leave type unset, though dataType
     * still carries the enum name. Screens without a case here, such as PRICING, leave targetClass
     * unset.
     */
    private CustomField convertCustomField(com.ericsson.ejb.Field field)
    {
        CustomField customField = new CustomField();

        customField.setDataType(field.getType().name());
        if (field.getDropdown())
        {
            IFieldDropdownManager dropDownManager = InjectionUtil.injectInstance(
                    "cms/FieldDropdownManager/local", IFieldDropdownManager.class);

            // new Long throws NumberFormatException when a dropdown field's default is not
            // numeric.
            FieldDropdown down = dropDownManager.findById(new Long(field.getDefaultValue()));
            customField.setDefaultValue(down.getValue());

        }
        else
        {
            customField.setDefaultValue(field.getDefaultValue());
        }
        customField.setMaximumLength(field.getMaxChars());
        customField.setMinimumLength(field.getMinChars());
        customField.setName(field.getName());
        customField.setRequired(field.getRequired());
        switch (field.getType())
        {
        case Text:
            customField.setType("Text");
            break;
        case Alphanumeric:
            customField.setType("Alphanumeric");
            break;
        case Date:
            customField.setType("Date");
            break;
        case Number:
            customField.setType("Number");
            break;
        case Percentage:
            customField.setType("Percentage");
            break;
        default:
            break;
        }

        customField.setOrder(field.getFieldOrder());
        // Ids take the "customField/<id>" form that the update and bulk paths split or match on.
        customField.setId("customField/" + field.getIdField());
        switch (field.getScreenName())
        {
        case ASSET_ENHANCEMENT:
            customField.setTargetClass("assetEnhancement");
            break;
        case CONTRACT:
            customField.setTargetClass("contract");
            break;
        case COPYRIGHTHOLDER:
            customField.setTargetClass("copyrightHolder");
            break;
        case DEAL:
            customField.setTargetClass("deal");
            break;
        case DISTRIBUTION:
            customField.setTargetClass("distributionManagement");
            break;
        case LICENSE:
            customField.setTargetClass("license");
            break;
        case STORAGE_METADATA:
            customField.setTargetClass("storageMetadata");
            break;
        default:
            break;
        }
        return customField;
    }

    /**
     * Turns a stored license into its transfer object. One GregorianCalendar is reused for every
     * date, each converted through a new DatatypeFactory, so every date read here must be set.
     * When response is non-null, the license's documents are also appended to it as resources.
     * Each stored detail is expanded into asset enhancement, storage metadata, pricing and
     * distribution sections, with custom values split by the screen of their field.
     */
    private License convertLicense(ResourceList response, com.ericsson.ejb.License fullLicense) throws DatatypeConfigurationException {
        License license = new License();
        license.setActive(fullLicense.getActive());
        license.setContentProvider(fullLicense.getContentProvider());

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(fullLicense.getCreationDate());
        XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        license.setCreationDate(xmlCalendar);
        calendar.setTime(fullLicense.getEffectiveDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        license.setEffectiveDate(xmlCalendar);
        calendar.setTime(fullLicense.getExpiryDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        license.setExpiryDate(xmlCalendar);
        // Parent reference in "deal/<id>" form, the shape updateLicense and saveLicense split.
        license.setDealId(new StringBuilder("deal/").append(fullLicense.getDeal().getIdDeal()).toString());

        license.setExternalId(fullLicense.getExternalId());
        license.setId(new StringBuilder("license/").append(fullLicense.getIdLicense()).toString());
        license.setName(fullLicense.getName());

        license.setType(fullLicense.getLicenseType().getType());
        license.setNotes(fullLicense.getNotes());
        for (LicenseDocuments fullDocument : fullLicense.getLicenseDocuments()) {

            if (response != null) {
                response.getResource().add(convertDocument(fullDocument, Type.LICENSE));
            }

            license.getDocumentId().add(new StringBuilder("document/").append(fullDocument.getIdDocument().toString()).toString());
        }

        // License-level custom values are converted as a whole; detail-level values are filtered
        // by screen further down.
        List<CustomLicFieldValue> lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
        lcustomLicFieldValue.addAll(fullLicense.getLicenseCustomLicFieldValues());
        license.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));
        for (LicenseDetails ld : fullLicense.getLicenseDetails()) {
            LicenseDetail licenseDetail = new LicenseDetail();
            if (ld.getDevice() != null) {
                licenseDetail.setDevice(ld.getDevice().getDeviceName());
            } else {
                licenseDetail.setDevice(null);
            }

            if (ld.getPlatform() != null) {
                licenseDetail.setPlatform(ld.getPlatform().getDescription());
            } else {
                licenseDetail.setPlatform(null);
            }

            if (ld.getDeliveryLocation() != null) {
                licenseDetail.setSite(ld.getDeliveryLocation());
            } else {
                licenseDetail.setSite(null);
            }

            AssetEnhancement assetEnhancement = new AssetEnhancement();
            assetEnhancement.setAdRemovalAllowed(ld.getAeAdRemoval());
            assetEnhancement.setContentEditAllowed(ld.getAeContentEdit());
            assetEnhancement.setContentSecurityRequired(ld.getAeContentSecurity());
            assetEnhancement.setFingerprintingRequired(ld.getAeFingerprinting());
            assetEnhancement.setQualityCheckRequired(ld.getAeQualityCheck());
            assetEnhancement.setTranscodingRequired(ld.getAeTranscoding());
            assetEnhancement.setWatermarkingRequired(ld.getAeWatermarking());

            lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
            // Only values owned by this detail whose field belongs to the asset-enhancement screen
            // go into this section. The storage and distribution sections filter the same
            // collection by their own screens.
            for (CustomLicFieldValue fullcustomLicFieldValue : ld.getLicenseDetailsCustomLicFieldValues()) {
                if (fullcustomLicFieldValue.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue() &&
                        fullcustomLicFieldValue.getField().getScreenName().equals(ScreenName.ASSET_ENHANCEMENT)) {
                    lcustomLicFieldValue.add(fullcustomLicFieldValue);
                }
            }

            assetEnhancement.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));
            licenseDetail.setAssetEnhancement(assetEnhancement);

            StorageMetadata storageMetadata = new StorageMetadata();
            // The inherited flags are derived, not stored: equal instants mean inherited. A detail
            // start equal to the license's effective date gives true, and one a day later gives
            // false.
            if (fullLicense.getEffectiveDate().equals(ld.getSmEffectiveDate())) {
                storageMetadata.setStartDateInheritedFromLicense(true);
            } else {
                storageMetadata.setStartDateInheritedFromLicense(false);
            }
            if (fullLicense.getExpiryDate().equals(ld.getSmExpiryDate())) {
                storageMetadata.setEndDateInheritedFromLicense(true);
            } else {
                storageMetadata.setEndDateInheritedFromLicense(false);
            }

            for (Language lang : ld.getLanguages()) {
                storageMetadata.getLanguage().add(lang.getLanguage());
            }

            calendar.setTime(ld.getSmEffectiveDate());
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            storageMetadata.setStartDate(xmlCalendar);

            calendar.setTime(ld.getSmExpiryDate());
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            storageMetadata.setEndDate(xmlCalendar);

            storageMetadata.setPostArtRequired(ld.getSmPosterArtRequired());
            storageMetadata.setPreviewRequired(ld.getSmPreviewRequired());

            lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
            for (CustomLicFieldValue fullcustomLicFieldValue : ld.getLicenseDetailsCustomLicFieldValues()) {
                if (fullcustomLicFieldValue.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue() &&
                        fullcustomLicFieldValue.getField().getScreenName().equals(ScreenName.STORAGE_METADATA)) {
                    lcustomLicFieldValue.add(fullcustomLicFieldValue);
                }
            }

            storageMetadata.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));

            licenseDetail.setStorageMetadata(storageMetadata);

            PricingManagement pricingManagement = new PricingManagement();

            // BigDecimal amounts are returned as Float through their decimal text, so values
            // beyond float precision are rounded, e.g. 1234567.89 comes back as 1234567.9.
            if (ld.getPrActualLicenseFee() != null) {
                pricingManagement.setActualLicenseFee(new Float(ld.getPrActualLicenseFee().toString()));
            } else {
                pricingManagement.setActualLicenseFee(null);
            }

            if (ld.getPrActualRetailPrice() != null) {
                pricingManagement.setActualRetailPrice(new Float(ld.getPrActualRetailPrice().toString()));
            } else {
                pricingManagement.setActualRetailPrice(null);
            }

            if (ld.getPrRevenueShare() != null) {
                pricingManagement.setBaseRevenueShare(new Float(ld.getPrRevenueShare().toString()));
            }
            if (ld.getPrGuaranteedBuyRate() != null) {
                pricingManagement.setBuyRate(new Float(ld.getPrGuaranteedBuyRate().toString()));
            } else {
                pricingManagement.setBuyRate(null);
            }
            if (ld.getPrDeemedRetailPrice() != null) {
                pricingManagement.setDeemedRetailPrice(new Float(ld.getPrDeemedRetailPrice().toString()));
            } else {
                pricingManagement.setDeemedRetailPrice(null);
            }
            if (ld.getPrGuaranteedSubscribers() != null) {
                pricingManagement.setGuaranteedSubscribers(new BigInteger(ld.getPrGuaranteedSubscribers().toString()));
            } else {
                pricingManagement.setGuaranteedSubscribers(null);
            }

            // Installment plan and overage are returned only when their Required flag is set,
            // matching how the save paths set those flags from presence.
            if (ld.getPrInstallmentPlanRequired()) {
                pricingManagement.setInstallmentPlan(new Float(ld.getPrInstallmentPlan().toString()));
            }

            if (ld.getPrLostBuys() != null) {
                pricingManagement.setLostBuys(new Float(ld.getPrLostBuys().toString()));
            } else {
                pricingManagement.setLostBuys(null);
            }

            if (ld.getPrMinimumLicenseFee() != null) {
                pricingManagement.setMinimumLicenseFee(new Float(ld.getPrMinimumLicenseFee().toString()));
            } else {
                pricingManagement.setMinimumLicenseFee(null);
            }

            if (ld.getPrOverageRequired()) {
                pricingManagement.setOverageAmounts(new Float(ld.getPrOverage().toString()));
            }

            if (ld.getCurrency() != null) {
                pricingManagement.setPaymentCurrency(ld.getCurrency().getName());
            } else {
                pricingManagement.setPaymentCurrency(null);
            }

            // Upfront payment is returned only when its flag is true and the amount is present; a
            // null flag counts as false.
            if (ld.getPrUpfrontPaymentRequired() != null && ld.getPrUpfrontPaymentRequired()) {
                if (ld.getPrUpfrontPayment() != null) {
                    pricingManagement.setUpfrontPayment(new Float(ld.getPrUpfrontPayment().toString()));
                } else {
                    pricingManagement.setUpfrontPayment(null);
                }
            } else {
                pricingManagement.setUpfrontPayment(null);
            }
            // RS rows become revenue shares, with price returned as the percentage; all other rows
            // are treated as tiered pricing.
            for (RevenuePricing pricing : ld.getRevenuePricings()) {
                if (pricing.getType().equals(RevenuePricingType.RS)) {
                    RevenueShare revenueShare = new RevenueShare();
                    revenueShare.setCurrency(pricing.getCurrency().getName());
                    calendar.setTime(pricing.getFromDt());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    revenueShare.setFrom(xmlCalendar);
                    calendar.setTime(pricing.getToDt());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    revenueShare.setTo(xmlCalendar);
                    if (pricing.getThreshold() != null) {
                        revenueShare.setThreshold(pricing.getThreshold().floatValue());
                    }

                    if (pricing.getPenalty() != null) {
                        revenueShare.setPenalty(pricing.getPenalty().floatValue());
                    }

                    revenueShare.setPercentage(pricing.getPrice().floatValue());

                    pricingManagement.getRevenueShare().add(revenueShare);
                } else {
                    TieredPricing tieredPricing = new TieredPricing();
                    tieredPricing.setCurrency(pricing.getCurrency().getName());
                    tieredPricing.setPrice(pricing.getPrice().floatValue());
                    if (pricing.getPenalty() != null) {
                        tieredPricing.setPenalty(pricing.getPenalty().floatValue());
                    }
                    // A tier with a threshold is typed "Threshold" and carries no dates; otherwise
                    // it is typed "Date" with from and to.
                    if (pricing.getThreshold() != null) {
                        tieredPricing.setThreshold(pricing.getThreshold().floatValue());
                        tieredPricing.setType("Threshold");
                    } else {
                        calendar.setTime(pricing.getFromDt());
                        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                        tieredPricing.setFrom(xmlCalendar);
                        calendar.setTime(pricing.getToDt());
                        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                        tieredPricing.setTo(xmlCalendar);
                        tieredPricing.setType("Date");
                    }

                    pricingManagement.getTieredPricing().add(tieredPricing);
                }
            }

            licenseDetail.setPricingManagement(pricingManagement);

            for (com.ericsson.ejb.DistributionManagement ds : ld.getDistributionManagements()) {
                DistributionManagement distributionManagement = new DistributionManagement();
                if (ds.getDeliveryCost() != null) {
                    distributionManagement.setCost(new Float(ds.getDeliveryCost().toString()));
                }
                if (ds.getDeliveryDate() != null) {
                    calendar.setTime(ds.getDeliveryDate());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    distributionManagement.setDeliveryDate(xmlCalendar);
                } else {
                    distributionManagement.setDeliveryDate(null);
                }
                if (ds.getDeliveryMethod() != null) {
                    distributionManagement.setDeliveryMethod(ds.getDeliveryMethod().getDeliveryMethod());
                } else {
                    distributionManagement.setDeliveryMethod(null);
                }
                if (ds.getDueDate() != null) {
                    calendar.setTime(ds.getDueDate());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    distributionManagement.setDueDate(xmlCalendar);
                } else {
                    distributionManagement.setDueDate(null);
                }
                if (ds.getMedia() != null) {
                    distributionManagement.setMediaType(ds.getMedia().getMediaType());
                } else {
                    distributionManagement.setMediaType(null);
                }
                distributionManagement.setMetaFormat(ds.getMetadataFormat());
                if (ds.getOwnership() != null) {
                    distributionManagement.setOwnership(ds.getOwnership().getOwnership());
                } else {
                    distributionManagement.setOwnership(null);
                }
                if (ds.getReturnDate() != null) {
                    calendar.setTime(ds.getReturnDate());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    distributionManagement.setReturnDate(xmlCalendar);
                } else {
                    distributionManagement.setReturnDate(null);
                }
                // The custom values given to each distribution are the detail's values on the
                // DISTRIBUTION screen, so every distribution of one detail carries the same list.
                if (ds.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue()) {
                    lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
                    for (CustomLicFieldValue fullcustomLicFieldValue : ld.getLicenseDetailsCustomLicFieldValues()) {
                        if (fullcustomLicFieldValue.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue() &&
                                fullcustomLicFieldValue.getField().getScreenName().equals(ScreenName.DISTRIBUTION)) {

                            lcustomLicFieldValue.add(fullcustomLicFieldValue);
                        }
                    }
                }
                distributionManagement.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));

                licenseDetail.getDistributionManagement().add(distributionManagement);
            }
            license.getLicenseDetail().add(licenseDetail);
        }

        // Asset ids are written as "<content provider>/<asset id>", with a single space used when
        // the provider is null, e.g. provider "prov" and asset 17 give "prov/17". saveLicense
        // reads the part after the slash back as a title id.
        if (fullLicense.getSmAssets() != null && !fullLicense.getSmAssets().isEmpty()) {
            for (SmAssets smAsset : fullLicense.getSmAssets()) {
                String cp = String.valueOf(fullLicense.getContentProvider() == null ? " " : fullLicense.getContentProvider());
                String AssetId = new StringBuilder(cp).append("/").append(smAsset.getId().getIdAsset()).toString();
                license.getAssetId().add(AssetId);
            }
        }

        return license;
    }

    /**
     * Maps stored custom values to transfer values with ids "customField/<field id>". For dropdown
     * fields with a non-blank value, the stored text is an id resolved to display text: a
     * FieldDropdown value for Text and Alphanumeric, a Frequency description, or a Currency name
     * and symbol. An id that finds nothing, or any other field type, leaves the value null.
     * Runtime failures, such as a non-numeric stored id, are logged and rethrown.
     */
    private List<CustomFieldValue> convertCustomFieldValues(List<CustomLicFieldValue> lcustomLicFieldValue) {
        List<CustomFieldValue> customfieldValues = new ArrayList<CustomFieldValue>();

        try {
            IFieldDropdownManager cmDropDownFieldManager =
                InjectionUtil.injectInstance("cms/FieldDropdownManager/local",
                                                                    IFieldDropdownManager.class);

            IFrequencyManager cmFrequencyManager =
                InjectionUtil.injectInstance("cms/FrequencyManager/local",
                                                                IFrequencyManager.class);

            ICurrencyManager cmCurrencyManager =
                InjectionUtil.injectInstance("cms/CurrencyManager/local",
                                                               ICurrencyManager.class);

            for (CustomLicFieldValue fullCustomFieldvalue : lcustomLicFieldValue) {
                CustomFieldValue customFieldvalue = new CustomFieldValue();
                customFieldvalue.setCustomFieldId(new StringBuilder("customField/").append(fullCustomFieldvalue.getField().getIdField()).toString());
                if ((fullCustomFieldvalue.getValue() != null) && !fullCustomFieldvalue.getValue().trim().isEmpty() &&
                    (fullCustomFieldvalue.getField() != null) && fullCustomFieldvalue.getField().getDropdown()) {
                    if (FieldType.Text.equals(fullCustomFieldvalue.getField().getType())) {

                        // Example: a Text dropdown value "5" returns the display value of
                        // FieldDropdown 5, not "5".
                        FieldDropdown dropDown = cmDropDownFieldManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (dropDown != null) {
                            customFieldvalue.setValue(dropDown.getValue());
                        }

                    } else if (FieldType.Alphanumeric.equals(fullCustomFieldvalue.getField().getType())) {

                        FieldDropdown dropDown = cmDropDownFieldManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (dropDown != null) {
                            customFieldvalue.setValue(dropDown.getValue());
                        }

                    } else if (FieldType.Frequency.equals(fullCustomFieldvalue.getField().getType())) {
                        Frequency freq = cmFrequencyManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (freq != null) {
                            customFieldvalue.setValue(freq.getDescription());
                        }

                    } else if (FieldType.Currency.equals(fullCustomFieldvalue.getField().getType())) {

                        Currency cur = cmCurrencyManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (cur != null) {
                            customFieldvalue.setValue(cur.getNameAndSymbol());
                        }

                    }
                } else {
                    // Values of non-dropdown fields, and blank values, are passed through
                    // unchanged.
                    customFieldvalue.setValue(fullCustomFieldvalue.getValue());
                }
                customfieldValues.add(customFieldvalue);
            }

            return customfieldValues;
        } catch (RuntimeException e) {
            log.error("Can not covert Custom Field value.", e);
            throw e;
        }
    }

    /**
     * Builds the Deal transfer object with its contract reference as "contract/<id>", the three
     * dates (which must be set), the reminder when present, document and contact ids, and custom
     * values. With a non-null response, the documents and contacts are also appended there as
     * resources.
     */
    private Deal convertDeal(ResourceList response, com.ericsson.ejb.Deal fullDeal) throws DatatypeConfigurationException {
        Deal cp = new Deal();

        cp.setContractId(new StringBuilder("contract/").append(fullDeal.getContract().getIdContract()).toString());

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(fullDeal.getCreationDate());
        XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        cp.setCreationDate(xmlCalendar);
        calendar.setTime(fullDeal.getEffectiveDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        cp.setEffectiveDate(xmlCalendar);
        calendar.setTime(fullDeal.getExpiryDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        cp.setExpiryDate(xmlCalendar);
        cp.setId(new StringBuilder("deal/").append(fullDeal.getIdDeal()).toString());
        if (fullDeal.getLicenseExpiryReminder() != null) {
            cp.setExpiryReminder(new BigInteger(fullDeal.getLicenseExpiryReminder().toString()));
        }

        cp.setName(fullDeal.getName());
        cp.setType(fullDeal.getDealType().getType());
        cp.setExternalId(fullDeal.getExternalId());

        for (DealDocuments fullDocument : fullDeal.getDealDocuments()) {

            if (response != null) {
                response.getResource().add(convertDocument(fullDocument, Type.DEAL));
            }

            cp.getDocumentId().add(new StringBuilder("document/").append(fullDocument.getIdDocument().toString()).toString());
        }

        for (DealContacts fullContact : fullDeal.getDealContacts()) {

            if (response != null) {
                response.getResource().add(convertContact(fullContact, Type.DEAL));
            }

            cp.getContactId().add(new StringBuilder("contact/").append(fullContact.getIdContact()).toString());
        }

        List<CustomLicFieldValue> lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
        lcustomLicFieldValue.addAll(fullDeal.getDealCustomLicFieldValues());
        cp.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));

        return cp;
    }

    // Object Conversion

    private Contract convertContract(ResourceList resources, com.ericsson.ejb.Contract exist) throws DatatypeConfigurationException {
        Contract contract = new Contract();

        contract.setCopyrightHolderId("copyrightHolder/" + exist.getCopyrightHolder().getIdCopyrightHolder());

        GregorianCalendar   calendar  = new GregorianCalendar();
        calendar.setTime(exist.getCreationDate());
        XMLGregorianCalendar xmlCalendar   = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        contract.setCreationDate(xmlCalendar);

        calendar.setTime(exist.getEffectiveDate());
        xmlCalendar   = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        contract.setEffectiveDate(xmlCalendar);

        calendar.setTime(exist.getExpiryDate());
        xmlCalendar   = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        contract.setExpiryDate(xmlCalendar);

        
        contract.setId("contract/" + exist.getIdContract());
        if (exist.getDealExpiryReminder() != null) {
        	contract.setExpiryReminder(new BigInteger(exist.getDealExpiryReminder().toString()));
        }
        contract.setName(exist.getName());
        contract.setType(exist.getContractType().getType());
        contract.setExternalId(exist.getExternalId());

        for (ContractDocuments document : exist.getContractDocuments()) {
            if(resources != null) {
                resources.getResource().add(convertDocument(document, Type.CONTRACT));
            }
            contract.getDocumentId().add("document/" + document.getIdDocument().toString());
        }

        for (ContractContacts contact : exist.getContractContacts()) {
            if(resources != null) {
                resources.getResource().add(convertContact(contact, Type.CONTRACT));
            }
            contract.getContactId().add("contact/" +contact.getIdContact());
        }


        List customFieldValuesList = new ArrayList();
        customFieldValuesList.addAll(exist.getContractCustomLicFieldValues());
        contract.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));

        return contract;
    }

    /**
     * No dates are involved, so unlike the other converters this one throws no
     * DatatypeConfigurationException. Documents and contacts are embedded only when resources is
     * non-null.
     */
    private CopyrightHolder convertCopyright(ResourceList resources, com.ericsson.ejb.CopyrightHolder exist) {
        CopyrightHolder copy = new CopyrightHolder();

        copy.setAddress(exist.getAddress());
        copy.setAffiliation(exist.getAffiliation());
        copy.setExternalId(exist.getExternalId());
        copy.setId("copyrightHolder/" + exist.getIdCopyrightHolder().toString());
        copy.setName(exist.getName());

        for (CopyHolderDocuments document : exist.getCopyHolderDocuments()) {
            if(resources != null) {
                resources.getResource().add(convertDocument(document, Type.COPYRIGHT_HOLDER));
            }
            copy.getDocumentId().add("document/" + document.getIdDocument().toString());
        }

        for (CopyHolderContacts contact : exist.getCopyHolderContacts()) {
            if(resources != null) {
                resources.getResource().add(convertContact(contact, Type.COPYRIGHT_HOLDER));
            }
            copy.getContactId().add("contact/" + contact.getIdContact());
        }

        List customFieldValuesList = new ArrayList();
        customFieldValuesList.addAll(exist.getCopyHolderCustomLicFieldValues());
        copy.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));

        return copy;
    }


    /**
     * Exposes only the file name, as filePath, with id "document/<id>" and a targetClass taken
     * from type; file bytes are not included. Types other than the four entity kinds leave
     * targetClass unset.
     */
    private Document convertDocument(com.ericsson.ejb.Document exist, Type type) {
        Document document = new Document();
        document.setFilePath(exist.getFileName());
        document.setId("document/" + exist.getIdDocument());

        if (Type.COPYRIGHT_HOLDER.equals(type)) {
            document.setTargetClass("copyrightHolder");
        } else if (Type.CONTRACT.equals(type)) {
            document.setTargetClass("contract");
        } else if (Type.DEAL.equals(type)) {
            document.setTargetClass("deal");
        } else if (Type.LICENSE.equals(type)) {
            document.setTargetClass("license");
        }

        return document;
    }


    /**
     * Maps mobile, office and work to the phone fields and sets targetClass from type. For other
     * types an empty Contact is returned. exist must be of the class matching type, or the cast
     * fails.
     */
    private Contact convertContact(Object exist, Type type) {
        Contact contact = new Contact();

        // Object may be one of three contact types that has the same fields
        if (Type.COPYRIGHT_HOLDER.equals(type)) {
            CopyHolderContacts cpContact = (CopyHolderContacts)exist;
            contact.setEmail(cpContact.getEmail());
            contact.setId("contact/" + cpContact.getIdContact());
            contact.setName(cpContact.getName());
            contact.setNotify(cpContact.getNotify());
            contact.setPhoneMobile(cpContact.getMobile());
            contact.setPhoneOffice(cpContact.getOffice());
            contact.setPhoneWork(cpContact.getWork());
            contact.setTargetClass("copyrightHolder");
        } else if (Type.CONTRACT.equals(type)) {
            ContractContacts contractContact = (ContractContacts)exist;
            contact.setEmail(contractContact.getEmail());
            contact.setId("contact/" + contractContact.getIdContact());
            contact.setName(contractContact.getName());
            contact.setNotify(contractContact.getNotify());
            contact.setPhoneMobile(contractContact.getMobile());
            contact.setPhoneOffice(contractContact.getOffice());
            contact.setPhoneWork(contractContact.getWork());
            contact.setTargetClass("contract");
        } else if (Type.DEAL.equals(type)) {
            DealContacts dealContact = (DealContacts)exist;
            contact.setEmail(dealContact.getEmail());
            contact.setId("contact/" + dealContact.getIdContact());
            contact.setName(dealContact.getName());
            contact.setNotify(dealContact.getNotify());
            contact.setPhoneMobile(dealContact.getMobile());
            contact.setPhoneOffice(dealContact.getOffice());
            contact.setPhoneWork(dealContact.getWork());
            contact.setTargetClass("deal");
        }

        return contact;
    }


    // License

  

    @Transactional
    private List<com.ericsson.ejb.License> saveLicense(List<License> ingestLicenseList, List<Document> documentList, List<CustomField> customFieldList) throws ContractManagerValidationException, NamingException, IOException {

        // Creates one new license per incoming License, in order, and returns them. Each must name
        // an existing deal as "deal/<id>", already rewritten by saveDeal when the deal is new in
        // this request, and a type of 1 to 50 characters. Custom values, documents and details are
        // attached before persist; asset ids are linked as titles afterwards because
        // associateTitle needs the generated license id. The first failure throws, and bulk rolls
        // back the whole request.
        IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
        ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
        ILicenseTypeManager cmLicenseTypeManager = InjectionUtil.injectInstance("cms/LicenseTypeManager/local", ILicenseTypeManager.class);

        com.ericsson.ejb.Deal fullDeal = null;
        com.ericsson.ejb.License fullLicense = null;
        Long id = null;
        List licenseEJBList = new ArrayList(0);

        for (License ingest : ingestLicenseList) {
            fullLicense = new com.ericsson.ejb.License();
            fullLicense.setActive(ingest.isActive());
            fullLicense.setContentProvider(ingest.getContentProvider());

            fullLicense.setCreationDate(getDateTime(ingest.getCreationDate()));
            id = new Long(ingest.getDealId().split("/")[1]);

            // Find deal associated with license.
            fullDeal = cmDealManager.findById(id);
            if(fullDeal == null)
                throw new ContractManagerValidationException("Deal is not found.");

            fullLicense.setDeal(fullDeal);
            fullLicense.setEffectiveDate(getDateTime(ingest.getEffectiveDate()));
            fullLicense.setExpiryDate(getDateTime(ingest.getExpiryDate()));
            fullLicense.setExternalId(ingest.getExternalId());
            fullLicense.setName(ingest.getName());
            fullLicense.setNotes(ingest.getNotes());

            LicenseType type = null;
            // The emptiness test trims but the length test does not, so "   ab" counts as 5
            // characters.
            if (ingest.getType() == null || ingest.getType().trim().isEmpty() || ingest.getType().length() > 50) {
                throw new ContractManagerValidationException("License Type is mandatory and must not be empty and must have 50 characters or less.");
            }
            else {
                type = cmLicenseTypeManager.findByName(ingest.getType());
                // If the license type does not exist, need to create it.
                if (type == null) {
                    type = new LicenseType();
                    type.setType(ingest.getType());

                    cmLicenseTypeManager.persist(type);
                }
            }
            fullLicense.setLicenseType(type);

            if (customFieldList != null && customFieldList.size() > 0) {
                // Slot 3 of saveCustomField's result holds the license-screen values.
                fullLicense.getLicenseCustomLicFieldValues().addAll(saveCustomField(Type.LICENSE, ingest.getCustomFieldValue(), customFieldList, fullLicense)[3]);
            }

            if(documentList != null && documentList.size() > 0) {
                // Document files are read from the paths given in the request when this license's
                // documents are created.
                saveDocument(Type.LICENSE, ingest.getDocumentId(), documentList, fullLicense);
            }

            if(ingest.getLicenseDetail() != null && ingest.getLicenseDetail().size() > 0) {
                saveLicenseDetails(ingest.getLicenseDetail(), customFieldList, fullLicense);
            }

            cmLicenseManager.persist(fullLicense);

            //Now associate each title with this license.
            List titleIds = new ArrayList();
            Long titleId = null;
            String[] contentProviderTitleId = null;

            // Each asset id must be "<provider>/<number>", and the number becomes a title id, e.g.
            // "prov/17" gives 17. A non-numeric part throws a validation exception; an id with no
            // slash throws ArrayIndexOutOfBoundsException instead.
            for(String asset : ingest.getAssetId()){
                contentProviderTitleId = asset.split("/");
                try{
                    titleId = new Long(contentProviderTitleId[1]);
                    titleIds.add(titleId);
                }catch(NumberFormatException e){
                    throw new ContractManagerValidationException("AssetId is not valid. Asset was not associated with license.");
                }
            }
            // Titles are associated only after every id has parsed, so one bad asset id links none
            // of this license's titles.
            for (Long tId : (List<Long>)titleIds) {
                cmLicenseManager.associateTitle(fullLicense.getIdLicense(), tId );
            }

            //Add newly created license to List
            licenseEJBList.add(fullLicense);
        }

        return licenseEJBList;
    }

    //Every license gets at least one default licenseDetail, even if it is not set by the user.
    private void saveLicenseDetails(List<LicenseDetail> ingestLicenseDetailList, List<CustomField> customFieldList, com.ericsson.ejb.License fullLicense)
    		throws ContractManagerValidationException, NamingException {

        // Example: details for sites A and B with no default give three rows: a default copy of A
        // with site, platform and device cleared, then A and B themselves.
        boolean existingDefaultLicenseDetail = existsDefaultLicenseDetail(ingestLicenseDetailList);

        /* If there is no default license detail, create the first licenseDetail as so. */
        if (!existingDefaultLicenseDetail){
            // The default copy reuses the first incoming detail's pricing, storage and
            // distribution settings but gets no custom values.
            saveSingleLicenseDetail(ingestLicenseDetailList.get(0), fullLicense, customFieldList, true);
        }

        for (Object obj : ingestLicenseDetailList) {
        	saveSingleLicenseDetail((LicenseDetail)obj, fullLicense, customFieldList, false);
        }
    }

    /**
     * A default detail has no site, platform or device; the first such entry found is enough.
     */
    private boolean existsDefaultLicenseDetail(List<LicenseDetail> ingestLicenseDetailList) {
        LicenseDetail licenseDetail = null;

        for (Object obj : ingestLicenseDetailList) {
            licenseDetail = (LicenseDetail)obj;
            if(licenseDetail.getSite() == null && licenseDetail.getPlatform() == null && licenseDetail.getDevice() == null) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Builds a new LicenseDetails from one incoming detail and adds it to the license. Each
	 * section is handled as in updateLicenseDetail, except that absent optional amounts are set to
	 * null explicitly and null distribution lookup names are skipped. With def set, location,
	 * platform and device are cleared after the lookup chain, and custom values are not saved.
	 */
	private void saveSingleLicenseDetail(LicenseDetail licenseDetail, com.ericsson.ejb.License fullLicense,
			List<CustomField> customFieldList, boolean def)
			throws ContractManagerValidationException, NamingException {
		ICurrencyManager cmCurrencyManager = InjectionUtil
				.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
		IDeviceManager cmDeviceManager = InjectionUtil.injectInstance("cms/DeviceManager/local",
				IDeviceManager.class);
		IPlatformManager cmPlatformManager = InjectionUtil.injectInstance(
				"cms/PlatformManager/local", IPlatformManager.class);
		IDeliveryMethodManager cmDeliveryMethodManager = InjectionUtil.injectInstance(
				"cms/DeliveryMethodManager/local", IDeliveryMethodManager.class);
		IMediaManager cmMediaManager = InjectionUtil.injectInstance("cms/MediaManager/local",
				IMediaManager.class);
		IOwnershipManager cmOwnershipManager = InjectionUtil.injectInstance(
				"cms/OwnershipManager/local", IOwnershipManager.class);
		ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
				ISiteManager.class);
		ILanguageManager cmLanguageManager = InjectionUtil.injectInstance(
				"cms/LanguageManager/local", ILanguageManager.class);
		LicenseDetails entityLicenseDetail = null;
		entityLicenseDetail = new LicenseDetails();
		if (licenseDetail.getAssetEnhancement() != null) {
			entityLicenseDetail.setAeAdRemoval(licenseDetail.getAssetEnhancement().isAdRemovalAllowed());
			entityLicenseDetail.setAeContentEdit(licenseDetail.getAssetEnhancement().isContentEditAllowed());
			entityLicenseDetail.setAeContentSecurity(licenseDetail.getAssetEnhancement().isContentSecurityRequired());
			entityLicenseDetail.setAeFingerprinting(licenseDetail.getAssetEnhancement().isFingerprintingRequired());
			entityLicenseDetail.setAeQualityCheck(licenseDetail.getAssetEnhancement().isQualityCheckRequired());
			entityLicenseDetail.setAeTranscoding(licenseDetail.getAssetEnhancement().isTranscodingRequired());
			entityLicenseDetail.setAeWatermarking(licenseDetail.getAssetEnhancement().isWatermarkingRequired());
		}
		if (licenseDetail.getPricingManagement() != null) {
			// An unknown payment currency is created with name and symbol both taken from the
			// request.
			Currency currency = cmCurrencyManager.findByName(licenseDetail.getPricingManagement().getPaymentCurrency());
			if (currency != null) {
				entityLicenseDetail.setCurrency(currency);
			} else if (licenseDetail.getPricingManagement().getPaymentCurrency() != null) {
				currency = new Currency();
				currency.setName(licenseDetail.getPricingManagement().getPaymentCurrency());
				currency.setSymbol(licenseDetail.getPricingManagement().getPaymentCurrency());
				cmCurrencyManager.persist(currency);
				entityLicenseDetail.setCurrency(currency);
			}
			if (licenseDetail.getPricingManagement().getActualLicenseFee() != null)
				entityLicenseDetail.setPrActualLicenseFee(
						new BigDecimal(licenseDetail.getPricingManagement().getActualLicenseFee().toString()));
			else
				entityLicenseDetail.setPrActualLicenseFee(null);
			if (licenseDetail.getPricingManagement().getActualRetailPrice() != null)
				entityLicenseDetail.setPrActualRetailPrice(
						new BigDecimal(licenseDetail.getPricingManagement().getActualRetailPrice().toString()));
			else
				entityLicenseDetail.setPrActualRetailPrice(null);
			if (licenseDetail.getPricingManagement().getDeemedRetailPrice() != null)
				entityLicenseDetail.setPrDeemedRetailPrice(
						new BigDecimal(licenseDetail.getPricingManagement().getDeemedRetailPrice().toString()));
			else
				entityLicenseDetail.setPrDeemedRetailPrice(null);
			if (licenseDetail.getPricingManagement().getBuyRate() != null)
				entityLicenseDetail.setPrGuaranteedBuyRate(
						new BigDecimal(licenseDetail.getPricingManagement().getBuyRate().toString()));
			else
				entityLicenseDetail.setPrGuaranteedBuyRate(null);
			if (licenseDetail.getPricingManagement().getGuaranteedSubscribers() != null)
				entityLicenseDetail.setPrGuaranteedSubscribers(
						new Long(licenseDetail.getPricingManagement().getGuaranteedSubscribers().toString()));
			else
				entityLicenseDetail.setPrGuaranteedSubscribers(null);
			if (licenseDetail.getPricingManagement().getUpfrontPayment() != null) {
				entityLicenseDetail.setPrUpfrontPaymentRequired(true);
				entityLicenseDetail.setPrUpfrontPayment(
						new BigDecimal(licenseDetail.getPricingManagement().getUpfrontPayment().toString()));
			} else
				entityLicenseDetail.setPrUpfrontPaymentRequired(false);
			if (licenseDetail.getPricingManagement().getInstallmentPlan() != null) {
				entityLicenseDetail.setPrInstallmentPlan(
						new BigDecimal(licenseDetail.getPricingManagement().getInstallmentPlan().toString()));
				entityLicenseDetail.setPrInstallmentPlanRequired(true);
			} else
				entityLicenseDetail.setPrInstallmentPlanRequired(false);
			if (licenseDetail.getPricingManagement().getLostBuys() != null)
				entityLicenseDetail
						.setPrLostBuys(new BigDecimal(licenseDetail.getPricingManagement().getLostBuys().toString()));
			else
				entityLicenseDetail.setPrLostBuys(null);
			if (licenseDetail.getPricingManagement().getMinimumLicenseFee() != null)
				entityLicenseDetail.setPrMinimumLicenseFee(
						new BigDecimal(licenseDetail.getPricingManagement().getMinimumLicenseFee().toString()));
			else
				entityLicenseDetail.setPrMinimumLicenseFee(null);
			if (licenseDetail.getPricingManagement().getOverageAmounts() != null) {
				entityLicenseDetail.setPrOverage(
						new BigDecimal(licenseDetail.getPricingManagement().getOverageAmounts().toString()));
				entityLicenseDetail.setPrOverageRequired(true);
			} else
				entityLicenseDetail.setPrOverageRequired(false);
			if (licenseDetail.getPricingManagement().getBaseRevenueShare() != null)
				entityLicenseDetail.setPrRevenueShare(
						new BigDecimal(licenseDetail.getPricingManagement().getBaseRevenueShare().toString()));
			else
				entityLicenseDetail.setPrRevenueShare(null);
			if (licenseDetail.getPricingManagement().getRevenueShare() != null
					&& licenseDetail.getPricingManagement().getRevenueShare().size() > 0) {
				entityLicenseDetail.setPrRevenueShareRequired(true);
				for (RevenueShare revenue : licenseDetail.getPricingManagement().getRevenueShare()) {
					RevenuePricing revenuePricing = new RevenuePricing();
					// An unknown share currency is created under the share's own currency name.
					currency = null;
					currency = cmCurrencyManager.findByName(revenue.getCurrency());
					if (currency == null) {
						currency = new Currency();
						currency.setName(revenue.getCurrency());
						currency.setSymbol(revenue.getCurrency());
						cmCurrencyManager.persist(currency);
						revenuePricing.setCurrency(currency);
					} else
						revenuePricing.setCurrency(currency);
					revenuePricing.setFromDt(getDateTime(revenue.getFrom()));
					revenuePricing.setLicenseDetails(entityLicenseDetail);
					if (revenue.getPenalty() != null)
						revenuePricing.setPenalty(new BigDecimal(revenue.getPenalty().toString()));
					else
						revenuePricing.setPenalty(null);
					if (revenue.getThreshold() != null)
						revenuePricing.setThreshold(new BigDecimal(revenue.getThreshold().toString()));
					else
						revenuePricing.setThreshold(null);
					if (revenue.getPercentage() != null)
						revenuePricing.setPrice(new BigDecimal(revenue.getPercentage().toString()));
					else
						revenuePricing.setPrice(null);
					revenuePricing.setToDt(getDateTime(revenue.getTo()));
					revenuePricing.setType(RevenuePricingType.RS);
					entityLicenseDetail.getRevenuePricings().add(revenuePricing);
				}
			} else {
				entityLicenseDetail.setPrRevenueShareRequired(false);
			}
			if (licenseDetail.getPricingManagement().getTieredPricing() != null
					&& licenseDetail.getPricingManagement().getTieredPricing().size() > 0) {
				entityLicenseDetail.setPrTieredPricingRequired(true);
				for (TieredPricing tieredPricing : licenseDetail.getPricingManagement().getTieredPricing()) {
					RevenuePricing pricing = new RevenuePricing();
					currency = null;
					currency = cmCurrencyManager.findByName(tieredPricing.getCurrency());
					if (currency == null) {
						currency = new Currency();
						currency.setName(tieredPricing.getCurrency());
						currency.setSymbol(tieredPricing.getCurrency());
						cmCurrencyManager.persist(currency);
						pricing.setCurrency(currency);
					} else
						pricing.setCurrency(currency);
					// The threshold is converted through toString here, which keeps its decimal
					// text.
					if ("Threshold".equals(tieredPricing.getType()))
						pricing.setThreshold(new BigDecimal(tieredPricing.getThreshold().toString()));
					else {
						pricing.setFromDt(getDateTime(tieredPricing.getFrom()));
						pricing.setToDt(getDateTime(tieredPricing.getTo()));
					}
					if (tieredPricing.getPenalty() != null)
						pricing.setPenalty(new BigDecimal(tieredPricing.getPenalty().toString()));
					else
						pricing.setPenalty(null);
					if (tieredPricing.getPrice() != null)
						pricing.setPrice(new BigDecimal(tieredPricing.getPrice().toString()));
					else
						pricing.setPrice(null);
					pricing.setLicenseDetails(entityLicenseDetail);
					pricing.setType(RevenuePricingType.TP);
					entityLicenseDetail.getRevenuePricings().add(pricing);
				}
			} else {
				entityLicenseDetail.setPrTieredPricingRequired(false);
			}
		}
		// The same site, platform and device chain as in updateLicenseDetail: each lookup runs
		// only when the one before it found something.
		Site site = siteManager.getSiteByName(licenseDetail.getSite());
		if (site != null) {
			entityLicenseDetail.setDeliveryLocation(site.getName());
			entityLicenseDetail.setDeliveryLocationId(site.getId().longValue());
		}
		Platform platform = null;
		if (site != null) {
			platform = cmPlatformManager.findByName(licenseDetail.getPlatform());
		}
		Device device = null;
		if (platform != null) {
			device = cmDeviceManager.findByNameAndPlatform(licenseDetail.getDevice(), platform.getIdPlatform());
		}
		entityLicenseDetail.setDevice(device);
		entityLicenseDetail.setPlatform(platform);
		entityLicenseDetail.setLicense(fullLicense);
		if (licenseDetail.getStorageMetadata() != null) {
			if (licenseDetail.getStorageMetadata().isStartDateInheritedFromLicense())
				entityLicenseDetail.setSmEffectiveDate(fullLicense.getEffectiveDate());
			else
				entityLicenseDetail.setSmEffectiveDate(getDateTime(licenseDetail.getStorageMetadata().getStartDate()));
			if (licenseDetail.getStorageMetadata().isEndDateInheritedFromLicense())
				entityLicenseDetail.setSmExpiryDate(fullLicense.getExpiryDate());
			else
				entityLicenseDetail.setSmExpiryDate(getDateTime(licenseDetail.getStorageMetadata().getEndDate()));
			for (String lang : licenseDetail.getStorageMetadata().getLanguage()) {
				Language language = cmLanguageManager.findByName(lang);
				if (language != null) {
					entityLicenseDetail.getLanguages().add(language);
				} else {
					language = new Language();
					language.setLanguage(lang);
					cmLanguageManager.persist(language);
					entityLicenseDetail.getLanguages().add(language);
				}
			}
			entityLicenseDetail.setSmPosterArtRequired(licenseDetail.getStorageMetadata().isPostArtRequired());
			entityLicenseDetail.setSmPreviewRequired(licenseDetail.getStorageMetadata().isPreviewRequired());
		}
		if (licenseDetail.getDistributionManagement() != null && licenseDetail.getDistributionManagement().size() > 0) {
			for (DistributionManagement vendor : licenseDetail.getDistributionManagement()) {
				com.ericsson.ejb.DistributionManagement distributionManagement = new com.ericsson.ejb.DistributionManagement();
				if (vendor.getCost() != null)
					distributionManagement.setDeliveryCost(new BigDecimal(vendor.getCost().toString()));
				else
					distributionManagement.setDeliveryCost(null);
				distributionManagement.setDeliveryDate(getDateTime(vendor.getDeliveryDate()));
				DeliveryMethod deliveryMethod = null;
				// A null delivery method name skips both the lookup and the not-found check and
				// leaves the distribution without a method; media and ownership below follow the
				// same rule.
				if (vendor.getDeliveryMethod() != null) {
					deliveryMethod = cmDeliveryMethodManager.findByName(vendor.getDeliveryMethod());
					if (deliveryMethod == null && !vendor.isDeliveryMethodCreate()) {
						throw new ContractManagerValidationException("Delivery Method not found.");
					} else if (deliveryMethod == null && vendor.isDeliveryMethodCreate()) {
						deliveryMethod = new DeliveryMethod();
						deliveryMethod.setDeliveryMethod(vendor.getDeliveryMethod());
						cmDeliveryMethodManager.persist(deliveryMethod);
					}
				}
				distributionManagement.setDeliveryMethod(deliveryMethod);
				distributionManagement.setDueDate(getDateTime(vendor.getDueDate()));
				distributionManagement.setLicenseDetails(entityLicenseDetail);
				Media media = null;
				if (vendor.getMediaType() != null) {
					media = cmMediaManager.findByName(vendor.getMediaType());
					if (media == null && !vendor.isMediaTypeCreate()) {
						throw new ContractManagerValidationException("Media not found.");
					} else if (media == null && vendor.isMediaTypeCreate()) {
						media = new Media();
						media.setMediaType(vendor.getMediaType());
						cmMediaManager.persist(media);
					}
				}
				distributionManagement.setMedia(media);
				distributionManagement.setMetadataFormat(vendor.getMetaFormat());
				Ownership ownership = null;
				if (vendor.getOwnership() != null) {
					ownership = cmOwnershipManager.findByName(vendor.getOwnership());
					if (ownership == null && !vendor.isOwnershipCreate()) {
						throw new ContractManagerValidationException("Ownership not found.");
					} else if (ownership == null && vendor.isOwnershipCreate()) {
						ownership = new Ownership();
						ownership.setOwnership(vendor.getOwnership());
						cmOwnershipManager.persist(ownership);
					}
				}
				distributionManagement.setOwnership(ownership);
				distributionManagement.setReturnDate(getDateTime(vendor.getReturnDate()));
				entityLicenseDetail.getDistributionManagements().add(distributionManagement);
			}
		}
		// The detail joins the license before def is applied, so the clearing below changes the
		// object already in the collection.
		fullLicense.getLicenseDetails().add(entityLicenseDetail);
		if (def) {
			entityLicenseDetail.setDeliveryLocation(null);
			entityLicenseDetail.setDeliveryLocationId(null);
			entityLicenseDetail.setPlatform(null);
			entityLicenseDetail.setDevice(null);
		} else {
			// Each section's custom values are taken from saveCustomField's result by screen slot:
			// 6 for asset enhancement, 5 for storage metadata, 4 for distribution.
			if (licenseDetail.getAssetEnhancement() != null
					&& licenseDetail.getAssetEnhancement().getCustomFieldValue() != null
					&& licenseDetail.getAssetEnhancement().getCustomFieldValue().size() > 0)
				entityLicenseDetail.getLicenseDetailsCustomLicFieldValues().addAll(
						saveCustomField(Type.ASSET_ENHANCEMENT,
								licenseDetail.getAssetEnhancement().getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[6]);
			if (licenseDetail.getStorageMetadata() != null
					&& licenseDetail.getStorageMetadata().getCustomFieldValue() != null
					&& licenseDetail.getStorageMetadata().getCustomFieldValue().size() > 0)
				entityLicenseDetail.getLicenseDetailsCustomLicFieldValues().addAll(
						saveCustomField(Type.STORAGE_METADATA,
								licenseDetail.getStorageMetadata().getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[5]);
			if (licenseDetail.getDistributionManagement() != null) {
				for (DistributionManagement vendor : licenseDetail.getDistributionManagement()) {
					if (vendor.getCustomFieldValue() != null && vendor.getCustomFieldValue().size() > 0)
						entityLicenseDetail.getLicenseDetailsCustomLicFieldValues().addAll(
								saveCustomField(Type.DISTRIBUTION, vendor.getCustomFieldValue(), customFieldList,
										entityLicenseDetail)[4]);
				}
			}
		}

	}


    /**
     * Save Deal. It also validates some fields during construction and save
     * of the object tree at application level.
     * 
     * @param dealList
     *            List of objects received by REST
     * @param licenseList
     *            of objects received by REST
     * @param contactList
     *            of objects received by REST
     * @param documentList
     *            of objects received by REST
     * @param customFieldList
     *            List of objects received by REST
     * @return List
     * @throws NamingException
     *             the naming exception
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Transactional
    private List<com.ericsson.ejb.Deal> saveDeal(List<ContractManagerResource.Deal> dealList, List<ContractManagerResource.License> licenseList, List<ContractManagerResource.Contact> contactList,
            List<ContractManagerResource.Document> documentList, List<ContractManagerResource.CustomField> customFieldList) throws NamingException, ContractManagerValidationException, IOException {

        IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local",
                IDealManager.class);
        IContractManager cmContractrManager = InjectionUtil.injectInstance("cms/ContractManager/local",
                IContractManager.class);
        IDealTypeManager cmDealTypeManager = InjectionUtil.injectInstance("cms/DealTypeManager/local",
                IDealTypeManager.class);

        com.ericsson.ejb.Deal fullDeal = null;
        List<com.ericsson.ejb.Deal> fullDealList = new ArrayList<com.ericsson.ejb.Deal>(0);

        // Get Contract from contractId and build the deal
        for (int i = 0; i < dealList.size(); i++) {
            ContractManagerResource.Deal deal = dealList.get(i);
            fullDeal = new com.ericsson.ejb.Deal();
            fullDeal.setActive(true);
            // contractId must be "contract/<number>" by now, since saveContract rewrites
            // references to contracts created in the same request, e.g. client id "contract/c1"
            // becomes "contract/57".
            Long contractId = new Long(deal.getContractId().split("/")[1]);
            com.ericsson.ejb.Contract fullContract = cmContractrManager.findById(contractId.intValue());
            if (fullContract == null) {
                throw new ContractManagerValidationException("Contract is not found.");
            }
            fullDeal.setContract(fullContract);

            // Get or create DealType
            DealType type = null;
            // The emptiness test trims and the 50-character limit counts untrimmed characters, the
            // same rule as for license and contract types.
            if (deal.getType() == null || deal.getType().trim().isEmpty() || deal.getType().length() > 50) {
                throw new ContractManagerValidationException("Deal Type is mandatory and must not be empty and must have 50 characters or less.");
            }

            type = cmDealTypeManager.findByName(deal.getType());
            if (type == null) {
                type = new DealType();
                type.setType(deal.getType());
                cmDealTypeManager.persist(type);
            }
            fullDeal.setDealType(type);

            fullDeal.setName(deal.getName());
            fullDeal.setCreationDate(getDateTime(deal.getCreationDate()));
            // The reminder must be between 1 and 2147483647 (Integer.MAX_VALUE). Absent is
            // allowed; 0, negatives and larger numbers throw.
            if (deal.getExpiryReminder() != null && deal.getExpiryReminder().longValue() <= 2147483647L && deal.getExpiryReminder().longValue() > 0L) {
                fullDeal.setLicenseExpiryReminder(deal.getExpiryReminder().longValue());
            } else if (deal.getExpiryReminder() != null) {
                throw new ContractManagerValidationException("Invalid value for Expiry Reminder.");
            }
            fullDeal.setEffectiveDate(getDateTime(deal.getEffectiveDate()));
            fullDeal.setExpiryDate(getDateTime(deal.getExpiryDate()));
            fullDeal.setExternalId(deal.getExternalId());

            // getting all Contact Information for Deal:
            if (contactList != null && contactList.size() > 0) {
                // Slot 2 of saveContact's result holds the deal contacts built for the ids this
                // deal lists.
                fullDeal.getDealContacts().addAll(saveContact(Type.DEAL, deal.getContactId(), contactList, fullDeal)[2]);
            }

            // getting all Custom Field information for Deal:
            if (customFieldList != null && customFieldList.size() > 0) {
                fullDeal.getDealCustomLicFieldValues().addAll(saveCustomField(Type.DEAL, deal.getCustomFieldValue(), customFieldList, fullDeal)[2]);
            }

            // getting all Document Information for Deal:
            if (documentList != null && documentList.size() > 0) {
                saveDocument(Type.DEAL, deal.getDocumentId(), documentList, fullDeal);
            }

            cmDealManager.persist(fullDeal);

            // Set License.dealId
            if (licenseList != null && licenseList.size() > 0) {
                // Licenses that referenced this deal's client id are rewritten to the persisted id
                // for saveLicense, using exact string equality.
                for (ContractManagerResource.License license : licenseList) {
                    if (deal.getId().equals(license.getDealId())) {
                        license.setDealId("deal/" + fullDeal.getIdDeal());
                    }
                }
            }
            fullDealList.add(fullDeal);
        }
        return fullDealList;
    }

    /**
     * Validate custom field.
     * 
     * @param customLicFieldValue
     *            the custom lic field value
     * @return true, if successful
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     */
    private boolean validateCustomField(CustomLicFieldValue customLicFieldValue) throws ContractManagerValidationException {
        // Collects every problem and then throws one exception listing them, rather than stopping
        // at the first; with no problems it returns true.
        List<String> validationMessages = new ArrayList<String>();
        String value = customLicFieldValue.getValue();
        Field field = customLicFieldValue.getField();
        if (field != null) {
            FieldType type = field.getType();
            if (type != null) {
                String defaultValue = field.getDefaultValue();
                Integer maxChars = field.getMaxChars();
                Integer minChars = field.getMinChars();
                String name = field.getName();
                // A value that is empty after trimming is checked through the field's default
                // instead, e.g. value "  " with default "42" checks "42". When both are null,
                // nothing is checked.
                String val = value != null && value.trim().length() >= 1 ? value : defaultValue;
                if (val != null) {
                    // Length limits are only checked for alphanumeric and date fields
                    switch (type) {
                    case Alphanumeric:
                        if (!val.matches("[0-9a-zA-Z ]*")) {
                            validationMessages.add("Value is not alphanumeric: " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        // falls through to the length checks
                    case Date:
                        if (maxChars != null && val.length() > maxChars) {
                            validationMessages.add("Value has more characters than allowed (" + maxChars + "): " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        if (minChars != null && val.length() < minChars) {
                            validationMessages.add("Value has less characters than minimum allowed (" + minChars + "): " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        break;
                    // Number accepts whatever Long.parseLong accepts, so "-3" passes and "12.5"
                    // fails.
                    case Number:
                        try {
                            Long.parseLong(val);
                        } catch (Exception e) {
                            validationMessages.add("Invalid integer value: " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        break;
                    // Percentage accepts any float text, e.g. "150" or "1e2"; no range is
                    // enforced.
                    case Percentage:
                        try {
                            Float.parseFloat(val);
                        } catch (Exception e) {
                            validationMessages.add("Invalid percentage value: " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        if (validationMessages.size() > 0) {
            throw new ContractManagerValidationException(validationMessages.toString());
        }
        return true;
    }

    /**
     * Verify duplicated names.
     * 
     * @param customFieldList
     *            the custom field list
     * @return true, if successful
     */
    private boolean verifyDuplicatedNames(List<ContractManagerResource.CustomField> customFieldList) {
        // Compares every ordered pair, so n fields take n*n comparisons. Ids are compared first,
        // so a field is not compared with itself, and two entries with the same id and name are
        // not reported.
        for (CustomField custom1 : customFieldList) {
            for (CustomField custom2 : customFieldList) {
                if (!custom1.getId().equals(custom2.getId()) && custom1.getName().equals(custom2.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Save contract. It also validates some fields during construction and
     * save of the object tree at application level.
     * 
     * @param contractList
     *            of objects received by REST
     * @param dealList
     *            of objects received by REST
     * @param contactList
     *            of objects received by REST
     * @param documentList
     *            of objects received by REST
     * @param customFieldList
     *            List of objects received by REST
     * @return List
     * @throws NamingException
     *             the naming exception
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Transactional
    private List<com.ericsson.ejb.Contract> saveContract(List<Contract> contractList, List<Deal> dealList, List<Contact> contactList, List<Document> documentList,
            List<CustomField> customFieldList) throws NamingException, ContractManagerValidationException, IOException {
        IContractManager cmContractManager = InjectionUtil.injectInstance("cms/ContractManager/local",
                IContractManager.class);

        ICopyrightHolderManager cmCopyHolderManager = InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",
                ICopyrightHolderManager.class);

        IContractTypeManager cmContractTypeManager = InjectionUtil.injectInstance("cms/ContractTypeManager/local",
                IContractTypeManager.class);

        com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
        com.ericsson.ejb.Contract fullContract = null;
        List<com.ericsson.ejb.Contract> fullContractList = new ArrayList<com.ericsson.ejb.Contract>(0);

        // Get CopyrightHolder from copyrightHolderId and build the contract
        for (int i = 0; i < contractList.size(); i++) {
            ContractManagerResource.Contract contract = contractList.get(i);
            fullContract = new com.ericsson.ejb.Contract();
            fullContract.setActive(true);
            Long copyrightId = new Long(contract.getCopyrightHolderId().split("/")[1]);
            fullCopyrightHolder = cmCopyHolderManager.findById(copyrightId.intValue());
            if (fullCopyrightHolder == null) {
                throw new ContractManagerValidationException("Copyright Holder not found.");
            }
            fullContract.setCopyrightHolder(fullCopyrightHolder);

            // Get or create ContractType
            ContractType type = null;
            if (contract.getType() == null || contract.getType().trim().isEmpty() || contract.getType().length() > 50) {
                throw new ContractManagerValidationException("Contract Type is mandatory and must not be empty and must have 50 characters or less.");
            }

            type = cmContractTypeManager.findByName(contract.getType());
            if (type == null) {
                type = new ContractType();
                type.setType(contract.getType());
                cmContractTypeManager.persist(type);
            }
            fullContract.setContractType(type);

            fullContract.setName(contract.getName());
            fullContract.setCreationDate(getDateTime(contract.getCreationDate()));
            // The same reminder range as for deals: 1 to 2147483647, or absent.
            if (contract.getExpiryReminder() != null && contract.getExpiryReminder().longValue() <= 2147483647L && contract.getExpiryReminder().longValue() > 0L) {
                fullContract.setDealExpiryReminder(contract.getExpiryReminder().longValue());
            } else if (contract.getExpiryReminder() != null) {
                throw new ContractManagerValidationException("Invalid value for Expiry Reminder.");
            }
            fullContract.setEffectiveDate(getDateTime(contract.getEffectiveDate()));
            fullContract.setExpiryDate(getDateTime(contract.getExpiryDate()));
            fullContract.setExternalId(contract.getExternalId());

            // getting all Contact Information for Contract:
            if (contactList != null && contactList.size() > 0) {
                // Slot 1 of saveContact's result holds the contract contacts.
                fullContract.getContractContacts().addAll(saveContact(Type.CONTRACT, contract.getContactId(), contactList, fullContract)[1]);
            }

            // getting all Custom Field information for contract:
            if (customFieldList != null && customFieldList.size() > 0) {
                fullContract.getContractCustomLicFieldValues().addAll(saveCustomField(Type.CONTRACT, contract.getCustomFieldValue(), customFieldList, fullContract)[1]);
            }

            // getting all Document Information for Contract:
            if (documentList != null && documentList.size() > 0) {
                saveDocument(Type.CONTRACT, contract.getDocumentId(), documentList, fullContract);
            }

            cmContractManager.persist(fullContract);

            // Set Deal.contractId
            if (dealList != null && dealList.size() > 0) {
                for (ContractManagerResource.Deal deal : dealList) {
                    // Deals that referenced this contract's client id are rewritten to
                    // "contract/<new id>" for saveDeal.
                    if (contract.getId().equals(deal.getContractId())) {
                        deal.setContractId("contract/" + fullContract.getIdContract());
                    }
                }
            }
            fullContractList.add(fullContract);
        }
        return fullContractList;
    }

    /**
     * Gets the date time.
     * 
     * @param cal
     *            the cal
     * @return the date time
     */
    private Date getDateTime(XMLGregorianCalendar cal) {
        // Null passes through, so optional XML dates become null entity dates; non-null dates keep
        // their instant through the conversion to GregorianCalendar.
        if (cal != null) {
            return cal.toGregorianCalendar().getTime();
        }
        return null;
    }

    /**
     * Save copyright holders. It also validates some fields during
     * construction and save of the object tree at application level.
     * 
     * @param copyrightHolderList
     *            of objects received by REST
     * @param contractList
     *            of objects received by REST
     * @param contactList
     *            of objects received by REST
     * @param documentList
     *            of objects received by REST
     * @param customFieldList
     *            List of objects received by REST
     * @return List
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     * @throws NamingException
     *             the naming exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Transactional
    private List<com.ericsson.ejb.CopyrightHolder> saveCopyrightHolders(List<CopyrightHolder> copyrightHolderList, List<Contract> contractList, List<Contact> contactList,
            List<Document> documentList, List<CustomField> customFieldList) throws ContractManagerValidationException, NamingException, IOException {
        ICopyrightHolderManager cmCopyHolderManager = InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",
                ICopyrightHolderManager.class);

        com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
        List<com.ericsson.ejb.CopyrightHolder> fullCopyrightHolderList = new ArrayList<com.ericsson.ejb.CopyrightHolder>(0);

        // For each copyrightHolder:
        for (int i = 0; i < copyrightHolderList.size(); i++) {
            ContractManagerResource.CopyrightHolder copyright = copyrightHolderList.get(i);
            fullCopyrightHolder = new com.ericsson.ejb.CopyrightHolder();
            fullCopyrightHolder.setAddress(copyright.getAddress());
            fullCopyrightHolder.setAffiliation(copyright.getAffiliation());
            fullCopyrightHolder.setName(copyright.getName());
            fullCopyrightHolder.setExternalId(copyright.getExternalId());

            // getting all Contact Information for CopyrightHolder:
            if (contactList != null && contactList.size() > 0) {
                fullCopyrightHolder.getCopyHolderContacts().addAll(saveContact(Type.COPYRIGHT_HOLDER, copyright.getContactId(), contactList, fullCopyrightHolder)[0]);
            }

            // getting all Custom Field information for CopyrightHolder:
            if (customFieldList != null && customFieldList.size() > 0) {
                fullCopyrightHolder.getCopyHolderCustomLicFieldValues().addAll(saveCustomField(Type.COPYRIGHT_HOLDER, copyright.getCustomFieldValue(), customFieldList, fullCopyrightHolder)[0]);
            }

            // getting all Document Information for CopyrightHolder:
            if (documentList != null && documentList.size() > 0) {
                saveDocument(Type.COPYRIGHT_HOLDER, copyright.getDocumentId(), documentList, fullCopyrightHolder);
            }
            cmCopyHolderManager.persist(fullCopyrightHolder);

            // Set copyRightHolderId
            if (contractList != null && contractList.size() > 0) {
                for (Contract contract : contractList) {
                    // Contracts that referenced this holder's client id are rewritten to the
                    // persisted id for saveContract.
                    if (copyright.getId().equals(contract.getCopyrightHolderId())) {
                        contract.setCopyrightHolderId("copyrightHolder/" + fullCopyrightHolder.getIdCopyrightHolder());
                    }
                }
            }
            fullCopyrightHolderList.add(fullCopyrightHolder);
        }
        return fullCopyrightHolderList;
    }

	/*
	 * Matches custom field definitions against the entity's field values, validates them,
	 * persists or merges the field definitions and returns the values sorted per screen:
	 * copyright holder, contract, deal, license, distribution, storage metadata, asset enhancement.
	 */
	private List[] saveCustomField(Type type, List<CustomFieldValue> entityCustomFieldList, List<CustomField> ingestCustomFieldList, Object object) throws NamingException, ContractManagerValidationException {
				
		IFieldManager cmFieldManager = InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class);

		List[] allFields = new List[7];

		ArrayList copyrightHolderCustomFields = new ArrayList();
		ArrayList contractCustomFields = new ArrayList();
		ArrayList dealCustomFields = new ArrayList();
		ArrayList licenseCustomFields = new ArrayList();
		ArrayList distributionCustomFields = new ArrayList();
		ArrayList storageMetadataCustomFields = new ArrayList();
		ArrayList assetEnhCustomFields = new ArrayList();

		// Every incoming field is compared with every value of the entity. A match tests the field
		// id against the value's customFieldId as a regex, which works as equality for plain ids
		// such as "customField/3".
		for (int i = 0; i < ingestCustomFieldList.size(); i++) {

			CustomField customField = ingestCustomFieldList.get(i);

			for (CustomFieldValue entityCustomField : entityCustomFieldList) {

				boolean isValidCustomField = true;
				if (customField.getId().matches(entityCustomField.getCustomFieldId())) {

					// A new Field definition is built from the request for each match, even when
					// one with the same name and screen is stored; the end of the loop either
					// persists it or merges it onto the stored id.
					com.ericsson.ejb.Field cFiled = new com.ericsson.ejb.Field();
					CustomLicFieldValue cFile;

					cFiled.setName(customField.getName());
					cFiled.setDropdown(false);
					cFiled.setFieldOrder(customField.getOrder());
					cFiled.setRequired(customField.isRequired());
	
					if(customField.getDefaultValue() != null) {
						// A default longer than 50 characters rejects the whole request.
						if(customField.getDefaultValue().length() > 50) {
							throw new ContractManagerValidationException("Default Value maximum size is 50 characters");
						}
					}
	
					cFiled.setDefaultValue(customField.getDefaultValue());
	
					if (customField.getMaximumLength() != null) {
						cFiled.setMaxChars(customField.getMaximumLength());
					}
	
					if (customField.getMinimumLength() != null) {
						cFiled.setMinChars(customField.getMinimumLength());
					}
	
					// The screen is set only when the call's type agrees with the field's target
					// class. The screen's stored fields are then loaded into its list with their
					// defaults, so the result also holds values for stored fields the request did
					// not mention.
					if (type.equals(Type.COPYRIGHT_HOLDER) && "COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.COPYRIGHTHOLDER);
						saveScreenCustomFields(Type.COPYRIGHT_HOLDER, copyrightHolderCustomFields, object);
					} else if (type.equals(Type.CONTRACT) && "CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.CONTRACT);
						saveScreenCustomFields(Type.CONTRACT, contractCustomFields, object);
					} else if (type.equals(Type.DEAL) && "DEAL".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.DEAL);
						saveScreenCustomFields(Type.DEAL, dealCustomFields, object);
					} else if (type.equals(Type.LICENSE) && "LICENSE".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.LICENSE);
						saveScreenCustomFields(Type.LICENSE, licenseCustomFields, object);
					} else if (type.equals(Type.ASSET_ENHANCEMENT) && "ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.ASSET_ENHANCEMENT);
						saveScreenCustomFields(Type.ASSET_ENHANCEMENT, assetEnhCustomFields, object);
					} else if (type.equals(Type.DISTRIBUTION) && "DISTRIBUTIONMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.DISTRIBUTION);
						saveScreenCustomFields(Type.DISTRIBUTION, distributionCustomFields, object);
					} else if (type.equals(Type.STORAGE_METADATA) && "STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.STORAGE_METADATA);
						saveScreenCustomFields(Type.STORAGE_METADATA, storageMetadataCustomFields, object);
					}

					// dataType must equal the FieldType name exactly; any other name, including
					// Currency and Frequency, leaves the type unset.
					if (customField.getDataType().equals(FieldType.Alphanumeric.toString())) {
						cFiled.setType(FieldType.Alphanumeric);
					} else if (customField.getDataType().equals(FieldType.Percentage.toString())) {
						cFiled.setType(FieldType.Percentage);
					} else if (customField.getDataType().equals(FieldType.Date.toString())) {
						cFiled.setType(FieldType.Date);
					} else if (customField.getDataType().equals(FieldType.Number.toString())) {
						cFiled.setType(FieldType.Number);
					} else if (customField.getDataType().equals(FieldType.Text.toString())) {
						cFiled.setType(FieldType.Text);
					}

					// Value rows are built only for fields with a default; a field without one is
					// still saved as a definition below but gets no value on the entity.
					if (customField.getDefaultValue() != null) {
						if ("COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.CopyrightHolder copyrightHolderObj = (com.ericsson.ejb.CopyrightHolder) object;
							cFile.setCopyrightHolder(copyrightHolderObj);
							cFile.setField(cFiled);
							// A null entity value falls back to the field's default.
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							// validateCustomField throws on invalid data, so reaching the next
							// step means the value passed.
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								copyrightHolderCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<copyrightHolderCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)copyrightHolderCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.Contract contractObj = (com.ericsson.ejb.Contract) object;
							cFile.setContract(contractObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								contractCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<contractCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)contractCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("DEAL".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.Deal dealObj = (com.ericsson.ejb.Deal) object;
							cFile.setDeal(dealObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								dealCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<dealCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)dealCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("LICENSE".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.License licenseObj = (com.ericsson.ejb.License) object;
							cFile.setLicense(licenseObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								licenseCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<licenseCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)licenseCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("DISTRIBUTIONMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.LicenseDetails distributionObj = (com.ericsson.ejb.LicenseDetails) object;
							cFile.setLicenseDetails(distributionObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								distributionCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<distributionCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)distributionCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.LicenseDetails storageMetadataObj = (com.ericsson.ejb.LicenseDetails) object;
							cFile.setLicenseDetails(storageMetadataObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								storageMetadataCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<storageMetadataCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)storageMetadataCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.LicenseDetails assetEnhObj = (com.ericsson.ejb.LicenseDetails) object;
							cFile.setLicenseDetails(assetEnhObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isValidCustomField = this.validateCustomField (cFile);
							if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
								assetEnhCustomFields.add(cFile);
							} else if(isValidCustomField && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<assetEnhCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)assetEnhCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						}
					}
					// A new definition is persisted. Otherwise the request's definition is merged
					// onto the stored field found by name and screen, so the request's attributes
					// replace the stored ones.
					if(isValidCustomField && (! cmFieldManager.exists (cFiled))) {
						cmFieldManager.persist(cFiled);
					} else {
						com.ericsson.ejb.Field field = cmFieldManager.findByNameAndScreen(cFiled.getName(), cFiled.getScreenName());
						cFiled.setIdField(field.getIdField());
						cmFieldManager.merge(cFiled);
					}
				}
			}
		}

		// Callers take the slot for their own kind directly, e.g. saveDeal reads slot 2.
		allFields[0] = copyrightHolderCustomFields;
		allFields[1] = contractCustomFields;
		allFields[2] = dealCustomFields;
		allFields[3] = licenseCustomFields;
		allFields[4] = distributionCustomFields;
		allFields[5] = storageMetadataCustomFields;
		allFields[6] = assetEnhCustomFields;

		return allFields;
	}

	/**
	 * Field ids are compared as ints. Values whose field or field id is null never count as added,
	 * so unsaved fields can appear more than once.
	 */
	private boolean isAlreadyAdded(CustomLicFieldValue customLicFieldValue, List<CustomLicFieldValue> fields) {
		for (CustomLicFieldValue ff : fields){
			if (ff.getField() != null && ff.getField().getIdField() != null && 
					customLicFieldValue.getField() != null && customLicFieldValue.getField().getIdField() != null && 
					ff.getField().getIdField().intValue() == customLicFieldValue.getField().getIdField().intValue()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Seeds cfVlist with one value per stored field of clazz's screen, each holding the field's
	 * default and linked to owner o, and skips fields already present by id. The stored fields are
	 * read sorted on fieldOrder. Types with no case here, such as PRICING, add nothing.
	 */
	private void saveScreenCustomFields(Type clazz, List<CustomLicFieldValue> cfVlist, Object o)
			throws NamingException {

		IFieldManager cmFieldManager = InjectionUtil.injectInstance("cms/FieldManager/local",
				IFieldManager.class);
		List<Field> list = null;
		switch (clazz) {

		case COPYRIGHT_HOLDER:
			list = cmFieldManager.findByScreenName(ScreenName.COPYRIGHTHOLDER, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
				cfv.setCopyrightHolder(holder);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());

				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}

			}
			break;

		case CONTRACT:
			list = cmFieldManager.findByScreenName(ScreenName.CONTRACT, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) o;
				cfv.setContract(contract);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case DEAL:
			list = cmFieldManager.findByScreenName(ScreenName.DEAL, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) o;
				cfv.setDeal(deal);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());

				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case LICENSE:
			list = cmFieldManager.findByScreenName(ScreenName.LICENSE, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.License license = (com.ericsson.ejb.License) o;
				cfv.setLicense(license);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case ASSET_ENHANCEMENT:
			list = cmFieldManager.findByScreenName(ScreenName.ASSET_ENHANCEMENT, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				LicenseDetails ld = (LicenseDetails) o;
				cfv.setLicenseDetails(ld);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case DISTRIBUTION:
			list = cmFieldManager.findByScreenName(ScreenName.DISTRIBUTION, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				LicenseDetails ld = (LicenseDetails) o;
				cfv.setLicenseDetails(ld);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case STORAGE_METADATA:
			list = cmFieldManager.findByScreenName(ScreenName.STORAGE_METADATA, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				LicenseDetails ld = (LicenseDetails) o;
				cfv.setLicenseDetails(ld);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		}

	}

	/**
	 * Stores each custom field definition that no entity referenced, taken from the list bulk left
	 * in noParentCustomFieldList, and returns the persisted or merged Field objects for the
	 * response.
	 */
	private List<Field> saveNotAttachedCustomFields() throws ContractManagerValidationException, NamingException {

		IFieldManager cmFieldManager = InjectionUtil.injectInstance("cms/FieldManager/local",
				IFieldManager.class);

		List<Field> cfVlist = new ArrayList<Field>();
		List<CustomField> noParentCustomFieldListCopy = new ArrayList<CustomField>();
		noParentCustomFieldListCopy.addAll(noParentCustomFieldList);
		boolean isValidCustomField = true;

		if (noParentCustomFieldList != null && noParentCustomFieldList.isEmpty() == false) {
			for (CustomField cf : noParentCustomFieldListCopy) {
				Field f = new Field();
				f.setName(cf.getName());
				f.setDropdown(false);
				f.setFieldOrder(cf.getOrder());
				f.setRequired(cf.isRequired());
				f.setDefaultValue(cf.getDefaultValue());

				// set maximumLength
				if (cf.getMaximumLength() != null) {
					f.setMaxChars(cf.getMaximumLength());

				}

				// setMinimumLength
				if (cf.getMinimumLength() != null) {
					f.setMinChars(cf.getMinimumLength());

				}
				// setTargetClass
				if (cf.getTargetClass() != null) {

					// The target class is matched case-insensitively. DISTRIBUTIONMANAGEMENT has
					// no case here, so such a field gets no screen.
					if ("COPYRIGHTHOLDER".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.COPYRIGHTHOLDER);

					} else if ("CONTRACT".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.CONTRACT);

					} else if ("DEAL".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.DEAL);

					} else if ("LICENSE".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.LICENSE);

					} else if ("ASSETENHANCEMENT".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.ASSET_ENHANCEMENT);

					} else if ("PRICINGMANAGEMENT".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.PRICING);

					} else if ("STORAGEMETADATA".equals(cf.getTargetClass().toUpperCase())) {

						f.setScreenName(ScreenName.STORAGE_METADATA);
					}

				}

				// setDataType
				if (FieldType.Alphanumeric.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Alphanumeric);

				} else if (FieldType.Percentage.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Percentage);

				} else if (FieldType.Date.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Date);

				} else if (FieldType.Number.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Number);

				} else if (FieldType.Text.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Text);

				} else if (FieldType.Currency.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Currency);

				} else if (FieldType.Frequency.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Frequency);
				}

				// The check runs on a row with no value, so validateCustomField tests the default
				// against the field's type and length limits.
				CustomLicFieldValue cfV = new CustomLicFieldValue();
				cfV.setField(f);
				isValidCustomField = this.validateCustomField(cfV);

				if (isValidCustomField == true && cmFieldManager.exists(f) == false) {
					cmFieldManager.persist(f);
					cfVlist.add(f);

				} else {
					// An existing definition with the same name and screen is replaced by merging
					// the new one under its id.
					Field fi = cmFieldManager.findByNameAndScreen(f.getName(), f.getScreenName());

					f.setIdField(fi.getIdField());
					cmFieldManager.merge(f);
					cfVlist.add(f);

				}

			}
		}

		return cfVlist;
	}

	private List[] saveContact(Type clazz, List<String> refIdList, List<Contact> contactList, Object o)
			throws NamingException, ContractManagerValidationException {

		List list[] = new List[3];
		ArrayList<CopyHolderContacts> chcList = new ArrayList<CopyHolderContacts>();
		ArrayList<ContractContacts> ccList = new ArrayList<ContractContacts>();
		ArrayList<DealContacts> dcList = new ArrayList<DealContacts>();

		for (int i = 0; i < contactList.size(); i++) {
			Contact contact = contactList.get(i);
			for (String refId : refIdList) {
				if (contact.getId().matches(refId)) {

					if (clazz.equals(Type.COPYRIGHT_HOLDER)) {
						com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
						CopyHolderContacts fullcontact = new CopyHolderContacts();
						fullcontact.setCopyrightHolder(holder);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());
						chcList.add(fullcontact);
					} else if (clazz.equals(Type.CONTRACT)) {
						com.ericsson.ejb.Contract contractObj = (com.ericsson.ejb.Contract) o;
						ContractContacts fullcontact = new ContractContacts();
						fullcontact.setContract(contractObj);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());

						ccList.add(fullcontact);
					} else if (clazz.equals(Type.DEAL)) {
						com.ericsson.ejb.Deal dealObj = (com.ericsson.ejb.Deal) o;
						DealContacts fullcontact = new DealContacts();
						fullcontact.setDeal(dealObj);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());
						dcList.add(fullcontact);
					}
				}

			}

		}
		list[0] = chcList;
		list[1] = ccList;
		list[2] = dcList;
		return list;
	}

	/**
	 * Unlike saveContact, adds the created documents straight to the owner's collection. A matched
	 * document whose targetClass does not name the owner's kind throws a validation exception;
	 * matching uses the same regex test.
	 */
	private void saveDocument(Type clazz, List<String> refIdList, List<Document> documentList, Object o)
			throws NamingException, IOException, ContractManagerValidationException {

		for (int i = 0; i < documentList.size(); i++) {
			Document document = documentList.get(i);
			for (String refId : refIdList) {
				if (document.getId().matches(refId)) {

					if (clazz.equals(Type.COPYRIGHT_HOLDER)
							&& document.getTargetClass().toUpperCase().equals("COPYRIGHTHOLDER")) {
						com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
						CopyHolderDocuments fullDocument = (CopyHolderDocuments) this
								.createDocument(Type.COPYRIGHT_HOLDER, document.getFilePath(), holder);
						holder.getCopyHolderDocuments().add(fullDocument);
					} else if (clazz.equals(Type.CONTRACT) && document.getTargetClass().toUpperCase().equals("CONTRACT")) {
						com.ericsson.ejb.Contract contractObj = (com.ericsson.ejb.Contract) o;
						ContractDocuments fullDocument = (ContractDocuments) this.createDocument(Type.CONTRACT,
								document.getFilePath(), contractObj);
						contractObj.getContractDocuments().add(fullDocument);
					} else if (clazz.equals(Type.DEAL) && document.getTargetClass().toUpperCase().equals("DEAL")) {
						com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) o;
						DealDocuments fullDocument = (DealDocuments) this.createDocument(Type.DEAL,
								document.getFilePath(), deal);
						deal.getDealDocuments().add(fullDocument);
					} else if (clazz.equals(Type.LICENSE) && document.getTargetClass().toUpperCase().equals("LICENSE")) {
						com.ericsson.ejb.License license = (com.ericsson.ejb.License) o;
						LicenseDocuments fullDocument = (LicenseDocuments) this.createDocument(Type.LICENSE,
								document.getFilePath(), license);
						license.getLicenseDocuments().add(fullDocument);
					} else {
						throw new ContractManagerValidationException(
								"Document targetclass " + document.getTargetClass() + " is invalid");
					}
				}

			}

		}

	}

	/**
	 * Reads the whole file at filePath into memory and wraps it in an unsaved document row of the
	 * class for clazz, linked to o; only the file's base name is kept. A missing file throws
	 * FileNotFoundException before anything is built.
	 */
	private Object createDocument(Type clazz, String filePath, Object o) throws IOException {
		File documentFile = new File(filePath);
		FileInputStream fis = new FileInputStream(documentFile);
		// An initial buffer of 50 * 1024 * 1024 bytes is reserved on each call, whatever the file
		// size, and grows further when a file needs more.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024 * 1024);
		// At most 50 bytes are copied per loop pass; read returns -1 at end of file, which ends
		// the loop.
		byte[] temp = new byte[50];
		// Closing the buffered stream also closes fis, including when a read fails.
		try (BufferedInputStream bfis = new BufferedInputStream(fis)) {
			int read;
			while ((read = bfis.read(temp)) != -1) {
				bos.write(temp, 0, read);
			}
		}

		if (clazz.equals(Type.COPYRIGHT_HOLDER)) {
			com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
			CopyHolderDocuments document = new CopyHolderDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setCopyrightHolder(holder);
			document.setFileName(documentFile.getName());
			return document;
		} else if (clazz.equals(Type.CONTRACT)) {
			com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) o;
			ContractDocuments document = new ContractDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setContract(contract);
			document.setFileName(documentFile.getName());
			return document;
		} else if (clazz.equals(Type.DEAL)) {
			com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) o;
			DealDocuments document = new DealDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setDeal(deal);
			document.setFileName(documentFile.getName());
			return document;
		} else if (clazz.equals(Type.LICENSE)) {
			com.ericsson.ejb.License license = (com.ericsson.ejb.License) o;
			LicenseDocuments document = new LicenseDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setLicense(license);
			document.setFileName(documentFile.getName());
			return document;
		}
		// Types other than the four entity kinds return null, which the casts in saveDocument pass
		// on.
		return null;
	}

	protected void updateResource(String userPrincipal, AbstractResource update) throws EntityExistsException {
	}

	/**
	 * Collection listing is answered with 404 and a plain-text notice, whatever the parameters.
	 */
	@Override
	public Response getResources(String uri, int nResources, List<String> discriminatorValues, Long lastModifiedEpoch,
			String actionDetail, UriInfo uriInfo, Request request, SecurityContext sc) {

		// We are not ready to return collections yet.
		Response.ResponseBuilder bld = Response.status(Response.Status.NOT_FOUND);
		bld.entity("The list function is not ready yet!");
		bld.type("text/plain");
		return bld.build();
	}

	/**
	 * Prepares the query for a set of resources; the returned list is
	 * currently always empty.
	 * 
	 * @param uri
	 *            A start URI (can be null)
	 * @param nResources
	 *            The maximum number of returned resources
	 * @param lastModifiedEpoch
	 *            optional epoch time to filter from, assuming the objects have
	 *            a "modified" date field
	 * @param actionDetail
	 *            not used
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected ResourceList getResources(String uri, int nResources, List<String> discriminatorValues,
			Long lastModifiedEpoch, String actionDetail) {
		// Prepare the query associated with this resource
		StringBuffer sb = new StringBuffer("select a from Asset a");
		if (uri != null) {
			sb.append(" and a.uriId >= :start");
		}
		if (discriminatorValues.size() > 0) {
			sb.append(" and a.class IN (:discrimiators)");
		}
		if (lastModifiedEpoch != null) {
			sb.append(" and a.lastModifiedDateTime > :modifiedAfter");
		}
		sb.append(" order by a.uriId");
		Query query = em.createQuery(sb.toString());

		query.setMaxResults(nResources);
		if (uri != null) {
			query.setParameter("start", uri);
		}
		if (discriminatorValues.size() > 0) {
			ArrayList vals = new ArrayList();
			for (String dis : discriminatorValues) {
				ContractManagerTypeEnum typeEnum = ContractManagerTypeEnum.fromValue(dis);
				vals.add(typeEnum.value());
			}
			query.setParameter("discrimiators", vals);
		}
		if (lastModifiedEpoch != null) {
			query.setParameter("modifiedAfter", new Date(lastModifiedEpoch), TemporalType.TIMESTAMP);
		}

		return new ResourceList();
	}

	/**
	 * Answers 200 with an empty EnumerationList, whatever the context and paging arguments.
	 */
	@Override
	public Response getEnumerationValues(String context, String uri, int nResources, UriInfo uriInfo, Request request,
			SecurityContext sc) {

		EnumerationList list = new EnumerationList();
		Response.ResponseBuilder bld = Response.ok(list);

		return bld.build();
	}
}
