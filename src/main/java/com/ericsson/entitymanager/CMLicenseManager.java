package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.LicenseValidator;
import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseValidator;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.rules.contract.LicensingRule;
import com.ericsson.service.ContractManagerEntityNotFoundException;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IPlatformManager;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless session bean implementation for the ICMLicenseManager local interface.
 * Responsible for carrying out CRUD operations for License instances, and other
 * related operations as defined on ICMLicenseManager
 *
 */
@Local( { ICMLicenseManager.class })
@Stateless
@TransactionAttribute // TransactionAttribute-REQUIRED is the default
public class CMLicenseManager implements ICMLicenseManager {

    // Custom-field validation, run as the last step of validate with the field manager, the entity
    // manager and this bean passed in.
    private final ILicenseValidator validator = new LicenseValidator();
    private static final Log log = LogFactory.getLog(CMLicenseManager.class);
    // A providerId of exactly this text (after trimming) makes the filtered getLicenses also match
    // licenses whose contentProvider is null.
    private static final String NULL = "null";

    @EJB
    private IFieldManager fieldManager;

    @EJB
    private ITitleSearchService searchService;

    @EJB
    private IAuditManager auditManager;

    @EJB
    private ISmAssetsManager smAssetsManager;

    @EJB
    private ILicensingRule licensingRuleManager;

    @EJB
    private ISiteManager siteManager;

    @EJB
    private IPlatformManager platformManager;

    // Not container-injected: the constructor looks it up once from the service registry, so each
    // bean instance holds it for its whole life.
    private final IPartnerManagement partnerManagement;

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    public CMLicenseManager() {
        partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }

    /**
     * Entity bean persist method. Persists the given transient License instance.
     *
     * @param transientInstance - the instance to be persisted
     * @exception RuntimeException if the persist operation fails
     */
    public void persist(final License transientInstance) throws ContractManagerValidationException {
        log.debug("persisting License instance");
        // Validation comes before any entity manager work, so an invalid license throws
        // ContractManagerValidationException and is never persisted, audited or mailed.
        validate(transientInstance);
        // Each language on a detail is replaced by a reference fetched by its id, so the stored
        // detail points at existing Language rows rather than the objects the caller built.
        // Clearing and refilling keeps the detail's own collection instance.
        for ( LicenseDetails ld : transientInstance.getLicenseDetails() ) {
            List<Language> persistentLanguages = new ArrayList<Language>();
            for ( Language language : ld.getLanguages() ) {
                persistentLanguages.add( entityManager.getReference(Language.class, language.getIdLanguage()) );
            }
            ld.getLanguages().clear();
            ld.getLanguages().addAll(persistentLanguages);
        }

        entityManager.persist(transientInstance);
        log.debug("persist successful");

        // Name and id are read after persist, so an id that is set during persist is the one that
        // gets logged.
        final Object[] values = { transientInstance.getName(), transientInstance.getIdLicense() };
        AuditMessages.logAudit(auditManager, AuditType.LICENSE, AuditAction.CREATE, "audit.license.create", values);

        // getRecipients reads license.getDeal().getIdDeal(), so a license passed here must carry a
        // deal with an id.
        sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
    }

    /**
     * Removes the given persistent License instance.
     *
     * @param persistentInstance - instance to be removed
     * @exception RuntimeException if the remove operation fails
     */
    public void remove(final License persistentInstance) throws ContractManagerValidationException {
        log.debug("removing License instance");
        Long licenseId = persistentInstance.getIdLicense();
        // canLicenseBeDeleted either returns true or throws, so the removal either runs or the
        // method exits with the validation exception.
        if (canLicenseBeDeleted(licenseId)) {
            // Recipients and name are captured before remove, while the license and its deal graph
            // can still be navigated.
            Set<String> recipients = getRecipients(persistentInstance);
            String name = persistentInstance.getName();
            entityManager.remove(persistentInstance);
            log.debug("remove successful");

            final Object[] values = { persistentInstance.getName(), persistentInstance.getIdLicense() };
            // The audit entry is written only after entityManager.remove has returned without
            // throwing.
            AuditMessages.logAudit(auditManager, AuditType.LICENSE, AuditAction.DELETE, "audit.license.delete", values);

            sendEmail(name, recipients, "deleted");
        }
    }

    /**
     * @param licenseId - given License id to check for delete operation.
     * @return true if given License Id is not associated with any Rule.
     * @throws ContractManagerValidationException if the License is associated with a Rule
     */
    private boolean canLicenseBeDeleted(Long licenseId) throws ContractManagerValidationException {
        List<String> validationMessages = new ArrayList<String>();
        boolean canDelete = true;
        // Any rule returned for this license id blocks deletion.
        LicensingRule rule = licensingRuleManager.getLicensingRule(licenseId);
        if (rule != null) {
            canDelete = false;
            log.debug("Rule[" + rule.getRuleName() + "(" + rule.getRuleId() + ")] associated with licenseId[" + licenseId
                    + "]. Cannot delete license.");
            String message = ValidationMessages.getString("license.delete.associated.rule", rule.getRuleName(), rule.getRuleId(),
                    licenseId);
            validationMessages.add(message);
            // The caller receives a validation exception whose message names the rule, its id and
            // the license id, instead of a false result.
            throw new ContractManagerValidationException(validationMessages);
        }
        return canDelete;
    }

    /**
     * Merges the state of the given detached License instance into its persistent counter part.
     *
     * @param detachedInstance - detached License instance with state to be merged
     * @return License - the persistent instance that has had its state updated to match the state of the detached instance
     * @exception RuntimeException if the merge operation fails
     */
    public License merge(final License detachedInstance) throws ContractManagerValidationException {
        log.debug("merging License instance");
        // Public updates are validated here; associateTitle calls mergeAndNotify directly and so
        // skips validate.
        validate(detachedInstance);
        return mergeAndNotify(detachedInstance);
    }

    private License mergeAndNotify(final License detachedInstance) {
        // Get a managed Language object for each of the entries in each LicenseDetail
        for ( LicenseDetails ld : detachedInstance.getLicenseDetails() ) {
            List<Language> persistentLanguages = new ArrayList<Language>();
            for ( Language language : ld.getLanguages() ) {
                persistentLanguages.add( entityManager.getReference(Language.class, language.getIdLanguage()) );
            }
            ld.getLanguages().clear();
            ld.getLanguages().addAll(persistentLanguages);
        }

        // merge returns the managed copy; the argument stays detached, which is why the audit
        // values and mail below read from the argument.
        License result = entityManager.merge(detachedInstance);
        log.debug("merge successful");

        final Object[] values = { detachedInstance.getName(), detachedInstance.getIdLicense() };
        AuditMessages.logAudit(auditManager, AuditType.LICENSE, AuditAction.UPDATE, "audit.license.update", values);

        // Mail activity word is "modified", giving the subject "License modified".
        sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");

        return result;
    }

    /**
     * Returns the persistent License instance with the given identifier, or null if there is no such persistent instance.
     *
     * @param id - the identifier of the instance to return
     * @return License - the persistent instance with the given id
     */
    public License findById(final Long id) {
        log.debug("getting License instance with id: " + id);
        // find returns null when no row has this id, so callers such as addAssets and
        // associateTitle must handle null.
        License license = entityManager.find(License.class, id);
        log.debug("get successful");
        return license;
    }

    public License findByName(String name) {
        log.debug("getting License instance with name: " + name);
        // When several licenses share a name, the first one in the result list is returned; when
        // none match, null is returned.
        final Query query = entityManager.createQuery("SELECT license FROM License license WHERE license.name=:NAME");
        query.setParameter("NAME", name);
        List<License> licenses = query.getResultList();
        return licenses.isEmpty() ? null : licenses.get(0);
    }

    /**
     * Returns the persistent License instance for the given identifier. The returned License
     * instance will be eagerly fetched with its Deal, Contract, CopyrightHolder, LicenseDetails
     * and their associations.
     *
     * @param key - the identifier of the instance to return
     * @return License - the persistent instance with the given id fully populated
     */
    @Override
    public License getFullLicense(final Long key) {
        // DISTINCT removes the repeated license rows caused by fetching several collections in one
        // query. getSingleResult throws NoResultException when no license has the id.
        final Query query = entityManager.createQuery("SELECT DISTINCT license from License license "
                + "LEFT JOIN FETCH license.deal d " + "LEFT JOIN FETCH d.contract c " + "LEFT JOIN FETCH c.copyrightHolder ch "
                + "LEFT JOIN FETCH license.licenseDetails ld " // Get LicenseDetails
                + "LEFT JOIN FETCH ld.distributionManagements " // Get DistributionManagements
                + "LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues " // Get LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH ld.revenuePricings " // Get RevenuePricings
                + "LEFT JOIN FETCH ld.languages " // Get Languages
                + "LEFT JOIN FETCH ld.platform " // Get Platforms
                + "LEFT JOIN FETCH ld.device " // Get Devices
                + "LEFT JOIN FETCH license.licenseCustomLicFieldValues " // Get LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH license.licenseType " // Get LicenseTypes
                + "LEFT JOIN FETCH license.smAssets " // Get Sm Assets
                + "WHERE license.idLicense = :ID");
        query.setParameter("ID", key);
        log.debug("get successful");
        return (License) query.getSingleResult();
    }

    /**
     * Returns the persistent License instance for the given identifier. The returned License
     * instance will be eagerly fetched with its Deal, LicenseDetails and their associations,
     * custom field values and assets.
     *
     * @param key - the identifier of the instance to return
     * @return License - the persistent instance with the given id fully populated
     */
    public License getFullLicenseForXml(final Long key) {
        final Query query = entityManager.createQuery("SELECT DISTINCT license from License license "
                
                + "LEFT JOIN FETCH license.deal d " // Get Deal
                
                + "LEFT JOIN FETCH license.licenseDetails ld " // Get LicenseDetails
                + "LEFT JOIN FETCH ld.currency " // Get Currency
                + "LEFT JOIN FETCH ld.distributionManagements dm " // Get DistributionManagements
                + "LEFT JOIN FETCH dm.deliveryMethod " // Get DeliveryMethod
                + "LEFT JOIN FETCH dm.ownership " // Get Ownership
                + "LEFT JOIN FETCH dm.media " // Get Media
                + "LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf " // Get LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH ldcf.field fld " // Get field of LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH fld.fieldDropdowns " // Get field dropdowns of LicenseDetailsCustomLicFieldValues
                
                + "LEFT JOIN FETCH ld.revenuePricings rp " // Get RevenuePricings
                + "LEFT JOIN FETCH rp.currency " // Get Currency
                
                + "LEFT JOIN FETCH ld.languages " // Get Languages
                + "LEFT JOIN FETCH ld.platform " // Get Platforms
                + "LEFT JOIN FETCH ld.device " // Get Devices
                
                + "LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf " // Get LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH lcf.field fld " // Get field of LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH fld.fieldDropdowns " // Get field dropdowns of LicenseCustomLicFieldValues
                
                + "LEFT JOIN FETCH license.licenseType " // Get LicenseType
                
                + "LEFT JOIN FETCH license.smAssets " // Get Sm Assets
                + "WHERE license.idLicense = :ID");
        query.setParameter("ID", key);
        log.debug("get successful");
        // No match raises NoResultException here, unlike getFullLicenseForIngest, which returns
        // null.
        return (License) query.getSingleResult();
    }

    // Same fetch graph as getFullLicenseForXml plus the license documents. A missing license
    // yields null rather than an exception.
    public License getFullLicenseForIngest(final Long key) {
        License license = null;
        final Query query = entityManager.createQuery("SELECT DISTINCT license from License license "
        		
                + "LEFT JOIN FETCH license.deal d " // Get Deal
                
                + "LEFT JOIN FETCH license.licenseDetails ld " // Get LicenseDetails
                + "LEFT JOIN FETCH ld.currency " // Get Currency
                + "LEFT JOIN FETCH ld.distributionManagements dm " // Get DistributionManagements
                + "LEFT JOIN FETCH dm.deliveryMethod " // Get DeliveryMethod
                + "LEFT JOIN FETCH dm.ownership " // Get Ownership
                + "LEFT JOIN FETCH dm.media " // Get Media
                + "LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf " // Get LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH ldcf.field fld " // Get field of LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH fld.fieldDropdowns " // Get field dropdowns of LicenseDetailsCustomLicFieldValues
                
                + "LEFT JOIN FETCH ld.revenuePricings rp " // Get RevenuePricings
                + "LEFT JOIN FETCH rp.currency " // Get Currency
                
                + "LEFT JOIN FETCH ld.languages " // Get Languages
                + "LEFT JOIN FETCH ld.platform " // Get Platforms
                + "LEFT JOIN FETCH ld.device " // Get Devices
                
                + "LEFT JOIN FETCH license.licenseDocuments " // Get LicenseDocuments
                
                + "LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf " // Get LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH lcf.field fld " // Get field of LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH fld.fieldDropdowns " // Get field dropdowns of LicenseCustomLicFieldValues
                
                + "LEFT JOIN FETCH license.licenseType " // Get LicenseType
                
                + "LEFT JOIN FETCH license.smAssets " // Get Sm Assets
                + "WHERE license.idLicense = :ID");
        query.setParameter("ID", key);
        log.debug("get successful");
        try
        {
        	license = (License) query.getSingleResult();
        }catch (NoResultException e){
        	// NoResultException is only logged at error level, and the method falls through to
        	// return null.
        	log.error("the license is not exists. ", e);
        }

        return license;
    }

    // Same graph as getFullLicenseForIngest, but matched on externalId. getSingleResult throws
    // NoResultException on no match and NonUniqueResultException when several licenses share the
    // external id.
    public License getFullLicenseForIngestByExternalId(final String key) {
        final Query query = entityManager.createQuery("SELECT DISTINCT license from License license "
        		
                + "LEFT JOIN FETCH license.deal d " // Get Deal
                
                + "LEFT JOIN FETCH license.licenseDetails ld " // Get LicenseDetails
                + "LEFT JOIN FETCH ld.currency " // Get Currency
                + "LEFT JOIN FETCH ld.distributionManagements dm " // Get DistributionManagements
                + "LEFT JOIN FETCH dm.deliveryMethod " // Get DeliveryMethod
                + "LEFT JOIN FETCH dm.ownership " // Get Ownership
                + "LEFT JOIN FETCH dm.media " // Get Media
                + "LEFT JOIN FETCH ld.licenseDetailsCustomLicFieldValues ldcf " // Get LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH ldcf.field fld " // Get field of LicenseDetailsCustomLicFieldValues
                + "LEFT JOIN FETCH fld.fieldDropdowns " // Get field dropdowns of LicenseDetailsCustomLicFieldValues
                
                + "LEFT JOIN FETCH ld.revenuePricings rp " // Get RevenuePricings
                + "LEFT JOIN FETCH rp.currency " // Get Currency
                
                + "LEFT JOIN FETCH ld.languages " // Get Languages
                + "LEFT JOIN FETCH ld.platform " // Get Platforms
                + "LEFT JOIN FETCH ld.device " // Get Devices
                
                + "LEFT JOIN FETCH license.licenseDocuments " // Get LicenseDocuments
                
                + "LEFT JOIN FETCH license.licenseCustomLicFieldValues lcf " // Get LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH lcf.field fld " // Get field of LicenseCustomLicFieldValues
                + "LEFT JOIN FETCH fld.fieldDropdowns " // Get field dropdowns of LicenseCustomLicFieldValues
                
                + "LEFT JOIN FETCH license.licenseType " // Get LicenseType
                
                + "LEFT JOIN FETCH license.smAssets " // Get Sm Assets
                + "WHERE license.externalId = :ID");
        query.setParameter("ID", key);
        log.debug("get successful");
        return (License) query.getSingleResult();
    }

    @Override
    public List<License> findByDealId(final Long dealId) {
        // Returns every license whose deal has this id, in no specified order.
        final Query query = entityManager.createQuery("SELECT license from License license WHERE license.deal.idDeal = " + dealId);
        log.debug("get successful");
        return query.getResultList();
    }

    public int count() {
        // Builds a count query for the License entity with alias lic through QueryBuilder; the
        // long result is narrowed to int.
        final SearchCriteria criteria = new SearchCriteria();
        final Entity e = new Entity("license", License.class, "lic");
        criteria.addParameter(e);
        final String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        final Query query = entityManager.createQuery(s);
        long count = (Long) query.getSingleResult();
        return (int) count;
    }

    @Override
    public List<License> getAllLicenses() {
        // The inner JOIN FETCH loads each license's type in the same query, and it leaves out
        // licenses that have no type.
        final Query query = entityManager.createQuery("SELECT license from License license JOIN FETCH license.licenseType");
        List<License> licenses = query.getResultList();
        log.debug("get successful");
        return licenses;
    }

    public List<License> getLicenses(final int start, final int length, final String sortProperty, final boolean isAscending) {
        final SearchCriteria criteria = new SearchCriteria();
        final Entity e = new Entity("license", License.class, "lic");

        // Ascending unless isAscending is false. sortProperty is passed unchanged into the
        // SortParameter that QueryBuilder turns into the ordering.
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (isAscending == false)
            sortOrder = SortingOrder.DESCENDING;

        e.addParameter(new SortParameter(sortProperty, sortOrder));

        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);

        final String s = getQuery(criteria);
        final Query query = entityManager.createQuery(s);
        query.setFirstResult(start);
        // A length of 0 means no limit. For example, start 20 with length 0 returns every license
        // from the 21st onward in sort order.
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

        return query.getResultList();
    }

    public List<License> getLicenses(final int start, final int count, final Date modifiedAfter, final Long titleId,
            final String providerId, final Boolean active) throws ContractManagerEntityNotFoundException {
        // The LEFT JOIN keeps licenses that have no assets when titleId is not given. DISTINCT
        // collapses the repeated rows from licenses with several assets.
        String qry = "select distinct lic from License lic left JOIN lic.smAssets assets ";
        String orderBy = " order by lic.idLicense";
        String whereClause = "";
        boolean add = false;

        // The " where " prefix is used only when at least one filter is set. add records whether a
        // condition is already present, so later ones are joined with " and ". For example,
        // titleId and active alone give " where (assets.id.idAsset = :titleId ) and lic.active =
        // :isActive ".
        if ((modifiedAfter != null) || (titleId != null) || (providerId != null) || (active != null))
            whereClause = " where ";

        if (modifiedAfter != null) {
            qry = qry + whereClause + " lic.updateDate >= :modifiedAfter ";
            add = true;
        }

        if (titleId != null) {
            qry = qry + (add ? (" and ") : whereClause) + " (assets.id.idAsset = :titleId ) ";
            add = true;
        }

        if (providerId != null) {
            // The special "null" value widens the match to licenses with no provider, while any
            // other value must match exactly. The parameter is bound with the untrimmed
            // providerId.
            if (NULL.equals(providerId.trim())) {
                qry = qry + (add ? (" and ") : whereClause) + " (lic.contentProvider = :providerId or lic.contentProvider is null ) ";
            }
            else {
                qry = qry + (add ? (" and ") : whereClause) + " (lic.contentProvider = :providerId ) ";
            }
            add = true;
        }

        if (active != null) {
            qry = qry + (add ? (" and ") : whereClause) + " lic.active = :isActive ";
            add = true;
        }

        qry = qry + orderBy;

        // Parameters are bound only for the filters that were added to the text, so every named
        // parameter in the query has a value.
        final Query query = entityManager.createQuery(qry);

        if (active != null) {
            query.setParameter("isActive", active);
        }

        if (providerId != null) {
            query.setParameter("providerId", providerId);
        }

        if (titleId != null) {
            // Bound as a string because asset ids are kept as strings, as addSmAssetsToLicense
            // shows when it builds SmAssetsId from titleId.toString().
            query.setParameter("titleId", titleId.toString());
        }

        if (modifiedAfter != null) {
            // TIMESTAMP binding makes the comparison include the time of day, not only the date.
            query.setParameter("modifiedAfter", modifiedAfter, TemporalType.TIMESTAMP);
        }

        query.setFirstResult(start);
        // Unlike the sorted getLicenses, count is passed straight to setMaxResults, with no
        // zero-means-all rule.
        query.setMaxResults(count);

        final List<License> licenses = query.getResultList();
        log.debug("get successful");
        return licenses;
    }

    private String getQuery(final SearchCriteria criteria) {
        final String s = QueryBuilder.newInstance().buildQuery(criteria);
        return s;
    }

    private void validate(final License license) throws ContractManagerValidationException {
    	// A null license is rejected before any other check, with the "audit.license.null"
    	// message.
    	if(license == null)
    		throw new ContractManagerValidationException(ValidationMessages.getString("audit.license.null"));
        if (license.getContentProvider() != null) {
            try {
                // The returned partner is not used. The call only proves that the provider is
                // known, and a PMMException becomes a validation exception that keeps its message
                // and cause.
                partnerManagement.getSourceOrSelfPartner(license.getContentProvider());
            }
            catch (final PMMException e) {
                throw new ContractManagerValidationException(e.getMessage(), e);
            }
        }

        // Validate the delivery fields and custom fields in all LicenseDetail objects
        for ( LicenseDetails ld : license.getLicenseDetails() ) {
            // Validate site
            if (ld.getDeliveryLocation() != null && siteManager.getSiteByName(ld.getDeliveryLocation().trim()) == null) {
                // The delivery location is trimmed for the site lookup, but the message shows the
                // value as entered.
                throw new ContractManagerValidationException(ValidationMessages.getString("license.site.not.exist",
                        ld.getDeliveryLocation()));
            }

            // Validate the Platform/Device combination
            if (ld.getPlatform() != null) {
                // The platform is looked up by its trimmed description. The device list of the
                // stored platform, not of the detail's own platform object, then decides whether
                // the device is allowed. A device on a detail with no platform is not checked.
                Platform platform = platformManager.findByName(ld.getPlatform().getDescription().trim());
                if (platform == null) {
                    throw new ContractManagerValidationException(ValidationMessages.getString("license.platform.not.exist",
                            ld.getPlatform()));
                }
                else if (ld.getDevice() != null) {
                    // Is this a valid Device on the selected Platform?
                    boolean foundIt = false;
                    // Device names are compared after trimming both sides, so " Phone " matches
                    // "Phone". Null entries in the platform's list are skipped.
                    for (Device device : platform.getDevices()) {
                        if (device != null && device.getDeviceName().trim().equals(ld.getDevice().getDeviceName().trim())) {
                            foundIt = true;
                            break;
                        }
                    }
                    // Reached when no device of the stored platform has the detail's device name.
                    // The message names both the device and the platform description.
                    if (foundIt == false) {
                        throw new ContractManagerValidationException(ValidationMessages.getString("license.device.not.exist",
                                ld.getDevice(), platform.getDescription()));
                    }
                }
            }
        }

        // Validate custom fields
        validator.validate(license, fieldManager, entityManager, this);
    }

    // Titles that are already attached, that the search service returns no provider for, or whose
    // provider differs from a non-null license provider are skipped without error. If findById
    // returns null, merge(null) below makes validate throw the "audit.license.null" validation
    // exception.
    public void addAssets(final long licenseId, final List<Long> titleIds)
            throws ContractManagerValidationException {
        final License license = findById(licenseId);
        // The provider lookup runs before the null check on the license, so the search service is
        // called even for an unknown license id.
        Map<Long, String> titleProviderMap = getAssets(titleIds);
        List<Long> titleIdsToAdd = new ArrayList<Long>();

        if (license != null) {
            for (Long titleId : titleIds) {
                if (assetAlreadyAdded(license, titleId) == false) {
                    String providerId = titleProviderMap.get(titleId);
                    // verify if your provider is the same of content title
                    if ((providerId != null)
                            && ((license.getContentProvider() == null) || (providerId.equals(license.getContentProvider())))) {
                        titleIdsToAdd.add(titleId);
                    }
                }
            }

            // Ids are collected first and attached afterwards, so the loop in assetAlreadyAdded
            // never sees assets added during the same pass.
            for (Long titleId : titleIdsToAdd) {
                addSmAssetsToLicense(licenseId, license, titleId);
            }
        }

        // Going through merge means the whole license is validated again, and an audit entry and a
        // "modified" mail follow.
        merge(license);
    }

    private void addSmAssetsToLicense(final long licenseId, final License license, Long titleId) {
        // The composite key pairs the title id, as a string, with the license id. The new asset is
        // linked back to the license and added to its collection.
        SmAssetsId smAssetsId = new SmAssetsId(titleId.toString(), licenseId);
        final SmAssets smAssets = new SmAssets(smAssetsId, license);
        license.getSmAssets().add(smAssets);
    }

    private Map<Long, String> getAssets(final List<Long> assetIds) {
        List<SearchColumn> sc = new ArrayList<SearchColumn>();
        // A single column, the title's provider identifier, so each row's value at index 0 is that
        // provider id.
        sc.add(new SearchColumn("Package/Title", "/Fields/ProviderInfo/Identifier/Id", FieldType.ASSET, "string", false));

        Map<Long, String> titleProviderMap = new HashMap<Long, String>();

        // A null result leaves the map empty, so callers treat every requested title as having no
        // provider.
        final TitleSearchResult result = searchService.getMasterTitleSearchResults(assetIds, sc);

        if (result != null) {
            List<TitleSearchResult.SearchRow> searchResults = result.getRows();
            for (TitleSearchResult.SearchRow searchRow : searchResults) {
                // If the same id appears in more than one row, the later row's provider wins.
                titleProviderMap.put(searchRow.getId(), searchRow.getFirstValueAsString(0));
            }
        }

        return titleProviderMap;
    }

    // The title id is compared as a string against the stored asset id, the same form
    // addSmAssetsToLicense stores.
    private boolean assetAlreadyAdded(final License license, final Long id) {
        boolean alreadyAdded = false;
        for (SmAssets smAssets : license.getSmAssets()) {
            if (smAssets.getId().getIdAsset().equals(id.toString())) {
                alreadyAdded = true;
                break;
            }
        }
        return alreadyAdded;
    }

    private void sendEmail(final String name, final Set<String> recipients, final String activity) {
        // For a license named "Gold" deleted, this gives the subject "License deleted" and the
        // body "License Gold was deleted".
        final String subject = "License " + activity;
        final String body = "License " + name + " was " + activity;
        MailUtil.sendMail(subject, body, recipients);
    }

    private Set<String> getRecipients(final License license) {
        final Set<String> recipients = new HashSet<String>();
        final Deal deal = entityManager.getReference(Deal.class, license.getDeal().getIdDeal());
        final Contract contract = deal.getContract();
        final CopyrightHolder copyrightHolder = contract.getCopyrightHolder();

        for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts()) {
            // A null notify flag counts as not notifying. The same rule applies to the contract
            // and deal contacts below.
            if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify() == true) {
                recipients.add(copyrightHolderContact.getEmail());
            }
        }

        for (ContractContacts contractContact : contract.getContractContacts()) {
            if (contractContact.getNotify() != null && contractContact.getNotify() == true) {
                recipients.add(contractContact.getEmail());
            }
        }

        for (DealContacts dealContact : deal.getDealContacts()) {
            if (dealContact.getNotify() != null && dealContact.getNotify() == true) {
                recipients.add(dealContact.getEmail());
            }
        }

        return recipients;
    }

    public License associateTitle(final Long licenseId, final Long titleId) throws ContractManagerValidationException {
        // A null titleId does nothing and returns null, with no lookup, validation or merge.
        if (titleId != null) {

            List<String> validationMessages = new ArrayList<String>();

            final License license = findById(licenseId); // associated license
            List<Long> titleIds = new ArrayList<Long>(); // list of titleId for which we want to get Content Provider.
            titleIds.add(titleId);
            // Fetches the provider of this single title; an absent entry means the title has no
            // provider or the search returned nothing.
            Map<Long, String> titleProviderMap = getAssets(titleIds);
            String providerId = null;

            if (license != null) {
                providerId = titleProviderMap.get(titleId);

                if (providerId != null) {
                    // If the license Content Provider differs from the title's Content Provider, the title cannot be associated
                    if ((license.getContentProvider() != null) && (providerId.equals(license.getContentProvider()) == false)) {
                        // A license with a provider accepts only titles from that same provider. A
                        // license with no provider accepts a title from any provider.
                        validationMessages.add(ValidationMessages.getString("license.title.cannot.associated.error", titleId, licenseId));
                    }
                    else {
                        // Check whether the Title is already associated with a License.
                        if (assetAlreadyAdded(license, titleId) == false) {
                            // The title is not yet on this license, so any asset returned here for
                            // the same title id belongs to another license and blocks the
                            // association.
                            List<SmAssets> associatedAssets = smAssetsManager.getAssociatedAssetsList(titleId);
                            if (associatedAssets != null) {
                                boolean found = false;
                                for (SmAssets smAsset : associatedAssets) {
                                    // The string asset id is parsed and unboxed, so the comparison
                                    // is numeric. A title found on several other licenses adds one
                                    // message per match.
                                    if (new Long(smAsset.getId().getIdAsset()) == titleId.longValue()) {
                                        found = true;
                                        // if found and it belongs to another license we have to stop the operation throw an exception.
                                        validationMessages.add(ValidationMessages.getString("license.title.associated.already", titleId,
                                                smAsset.getId().getIdLicense()));
                                    }
                                }
                                // if not found update
                                if (found == false) {
                                    addSmAssetsToLicense(licenseId, license, titleId);
                                }
                            }
                            else {
                                // A null list from the assets manager is taken to mean no other
                                // license holds the title.
                                addSmAssetsToLicense(licenseId, license, titleId);
                            }
                        }
                        else {
                            // NON-BLOCKING ERROR
                            // The Title is associated already with this License; only logged, no exception is thrown.
                            log.info("Title with titleId: [" + titleId + "] is already associated with License [" + licenseId
                                    + "] and template is trying to re-associate.");
                        }
                    }

                }
                else {
                    // A title for which the search reports no provider cannot be associated at
                    // all.
                    validationMessages.add(ValidationMessages.getString("license.title.associated.noallow"));

                }
            }
            else {
                // The message takes titleId and licenseId for the license that findById could not
                // find.
                validationMessages.add(ValidationMessages.getString("license.title.associated.license.notfind", titleId, licenseId));
            }

            if (validationMessages.isEmpty() == false) {
                // All collected messages are thrown together, so the license is never merged when
                // any check failed.
                throw new ContractManagerValidationException(validationMessages);
            }

            // Saved without validate. This also runs when the title was already on the license, so
            // an audit entry and a "modified" mail are produced even though nothing changed.
            return mergeAndNotify(license);
        }

        return null;
    }

    public List<Long> getActiveLicenses(List<Long> licenseIds) {
        // Keeps only ids whose license is active and has an expiry date at or after the current
        // moment. Licenses with a null expiryDate fail the comparison and are left out.
        final Query query = entityManager
                .createQuery("SELECT distinct license.idLicense from License license WHERE license.expiryDate >= :currentDate AND license.active = :isActive AND license.idLicense IN (:licenseIds)");
        query.setParameter("currentDate", new Date(), TemporalType.TIMESTAMP);
        query.setParameter("isActive", Boolean.TRUE);
        query.setParameter("licenseIds", licenseIds);
        List<Long> activeLicenseIds = query.getResultList();
        log.debug("get successful");
        return activeLicenseIds;
    }

}
