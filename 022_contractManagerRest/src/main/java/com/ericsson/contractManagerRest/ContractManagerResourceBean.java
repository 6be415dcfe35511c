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

/**
 * REST resource implementation using JAX-RS
 */

public class ContractManagerResourceBean implements
        ContractManagerResource {

    private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class
            .getName());
    @PersistenceContext
    protected EntityManager em;
    protected EntityTransaction tx;
    private ApplicationContextHelper helper = null;

    /**
     * 52428800 bytes = 50 × 1024 × 1024, i.e. 50 MiB.
     */
    private static final int MAX_FILE_SIZE  = 52428800;    

    /**
     * Kinds of resource a request path can name, grouped by parent entity. The *_DOCUMENT,
     * *_CONTACT and *_CUSTOM_FIELD constants are sub-resources reached through a second path
     * segment. The name LICENSE_CUSTOM_FILED is matched by that exact spelling in the switch
     * below.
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
        LICENSE_CUSTOM_FILED
    }

    public void setEntityManager(EntityManager em) {
        this.em = em;
    }

    private List<CustomField> noParentCustomFieldList = null;
    // config
    public static boolean ETAG_OPTIONAL = true;
    public static boolean LASTMODIFIED_OPTIONAL = true;
    // error messages
    private static final String ERROR_MSG = "Internal Server error during convert %s.";
    private static final String INVALID_PATH = "Invalid request. Check if the path is correct.";
    /**
     * Cache-Control max-age is measured in seconds, so responses may be cached for 5 seconds.
     */
    public static int MAX_AGE = 5;

    /**
     * JAX-RS returns null when the preconditions are met and the request should proceed. Otherwise
     * it returns a builder already holding the conditional response, such as 304 or 412.
     */
    protected Response.ResponseBuilder evaluatePreconditions(Request request,
            Date lastModified, EntityTag tag) {
        return request.evaluatePreconditions(lastModified, tag);
    }

    /**
     * A new CacheControl is built on each call, so a change to MAX_AGE applies to the next
     * response.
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
     * Builds a fresh ApplicationContextHelper from the Spring-style context file on every call. It
     * then initializes the Hibernate context before asking it for a session.
     */
    private Session getCurrentSession() {
        String[] contextConfigFiles = { "com/ericsson/contractManagerRest/hibernate/Context.xml" };
        helper = new ApplicationContextHelper(contextConfigFiles);

        HibernateContext.getContext().initializeContext();

        Session session = null;
        // When no current session can be obtained, the failure is logged and a newly opened
        // session is returned instead. The caller then owns that session and must close it.
        try {
            session = HibernateContext.getContext().getCurrentSession();
        } catch (Exception e) {
            log.error("Can not get current context session.", e);
            if (session == null) {
                session = HibernateContext.getContext().openSession();
            }
        }

        return session;
    }

    /**
     * Maps the request path to a resource type, or returns null when nothing matches. It assumes a
     * leading slash, so "/contract/5" splits into ["", "contract", "5"] (length 3, the entity
     * itself) and "/contract/document/7" into ["", "contract", "document", "7"] (length 4, a
     * sub-resource named by idUrl[2]). Any other segment count yields null.
     */
    private ResourceType getResouceType(UriInfo uriInfo) {
        ResourceType rt = null;
        String path = uriInfo.getPath();
        String[] idUrl = path.split("/");
        // The entity name is found anywhere in the path, not only in the first segment, so the
        // order of these checks decides which type wins when a path contains two names. The
        // comparison is case-sensitive against the lower-case names.
        if (path.contains("copyrightHolder".toLowerCase())) {
            if (idUrl.length == 3) {
                rt = ResourceType.COPYRIGHT_HOLDER;
            } else if (idUrl.length == 4) {
                // matches() takes a regular expression, but a plain word with no metacharacters
                // must equal the whole segment, so this acts as an exact comparison.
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
            // License has no contact sub-resource, so "/license/contact/3" falls through and
            // yields null.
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
     * Reads the numeric id from the same positions getResouceType relies on: idUrl[2] for three
     * segments and idUrl[3] for four. Those two rules must change together.
     */
    private long getResourceId(UriInfo uriInfo) {
        // 0 is the "no id" marker, returned for any other segment count. An explicit id of 0 in
        // the path is therefore indistinguishable from a missing one.
        long resourceId = 0;
        String path = uriInfo.getPath();
        String[] idUrl = path.split("/");

        if (idUrl.length == 3) {
            // Long.parseLong throws NumberFormatException for a non-numeric or out-of-range
            // segment. Nothing here catches it.
            resourceId = Long.parseLong(idUrl[2]);
        } else if (idUrl.length == 4) {
            resourceId = Long.parseLong(idUrl[3]);
        }
        return resourceId;

    }

    /**
     * Deletes the entity or sub-resource named by the path. It answers 400-style invalid-path
     * responses for an unknown type or a zero id, and otherwise returns whatever status the
     * matching remove method chose.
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
        // Every remove method looks up its manager through this naming context. A NamingException
        // from any of them ends up in the catch below as a 500.
        InitialContext ctx;

        try {
            ctx = new InitialContext();
            // Every ResourceType constant has a case here. A new constant needs its own case, or
            // builder stays null and build() fails.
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
            // Custom fields are addressed by id alone, so all four parent kinds share one removal
            // path.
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
     * Each remove method follows the same pattern. It begins a transaction, looks the entity up by
     * id, and answers 404 when it is absent. Otherwise it removes the entity, commits, and answers
     * 200. Any exception rolls back and answers 500. The session is closed in finally on every
     * path, including the early returns.
     */
    private Response.ResponseBuilder removeCustomFieldById(InitialContext ctx, long resourceId)
            throws NamingException {
        Response.ResponseBuilder builder = null;
        Errors eResponse = new Errors();

        Session session = beginSessionTransaction();
        // A null session means the transaction could not be started. The method answers 500
        // without touching any manager.
        if (session == null) {
            eResponse.getError().add("can not start session transaction.");
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            return builder;
        }
        try {
            IFieldManager fieldManager = (IFieldManager) InjectionUtil.injectInstance(
                    "cms/FieldManager/local", IFieldManager.class, ctx);
            Field field = fieldManager.findById(resourceId);
            // No commit happens on the not-found path, so nothing has been changed before the
            // session is closed.
            if (field == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
            } else {
                fieldManager.remove(field);
                // Commit only after remove() returns. If remove throws, the catch rolls the same
                // transaction back instead.
                session.getTransaction().commit();
                builder = Response.ok();
            }

        } catch (Exception e) {
            builder = builderResponse("Exception", e, builder, eResponse,
                    Response.Status.INTERNAL_SERVER_ERROR);
            session.getTransaction().rollback();
            // The return inside catch still runs the finally block, so the session is closed
            // exactly once.
            return builder;
        } finally {
            session.close();
        }

        return builder;
    }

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
            // This lookup uses the overload without the naming context.
            ILicenseDocumentsManager cmLicenseDocumentsManager = (ILicenseDocumentsManager) InjectionUtil
                    .injectInstance("cms/LicenseDocumentsManager/local",
                            ILicenseDocumentsManager.class);
            LicenseDocuments document = cmLicenseDocumentsManager.findById(resourceId);
            if (document == null) {
                builder = Response.status(Response.Status.NOT_FOUND);
                // This early return from inside try still passes through finally, which closes the
                // session.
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
            ICMLicenseManager cmLicenseManager = (ICMLicenseManager) InjectionUtil.injectInstance(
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
            IDealContactsManager dealContactManager = (IDealContactsManager) InjectionUtil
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
            IDealDocumentsManager cmDealDocumentsManager = (IDealDocumentsManager) InjectionUtil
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
            IDealManager cmDealManager = (IDealManager) InjectionUtil.injectInstance(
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
            IContractContactsManager contractContactManager = (IContractContactsManager) InjectionUtil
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
            IContractDocumentsManager cmContractDocumentsManager = (IContractDocumentsManager) InjectionUtil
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
            IContractManager cmContractManager = (IContractManager) InjectionUtil.injectInstance(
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

}
