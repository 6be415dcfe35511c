/*
 * Handles the partner screens as Struts dispatch methods: creating a partner, listing top-level
 * partners with search and paging, showing and updating details, deleting a selection, listing a
 * partner's schedules, returning child partners as XML, and previewing thumbnails. Form beans are
 * filled from stored Partner entities by preparePartnerForm and copied back by preparePartner,
 * which both create and update use. The session carries state between requests. The last search
 * and page index are saved by getPartnersView. The notTriggerBySearch flag, set by
 * createPartnerSetup, getPartnerDetails and deletePartners, tells the next list request to restore
 * that search. The thumbnail bytes are stored by generateThumbnail and read by showThumbnail.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.cms.content_trafficking.authorization.licensing.IPlanningLicenseManager;
import com.sysavio.content.image.ThumbnailGeneratorFactory;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.SecurityInfo;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.pmm.util.IContextManager;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.util.ParterSearchCriteriaUtil;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerListForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleListForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.watchpoint.pmm.web.util.GUISearchHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.util.PageSizeHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DispatchAction chooses the public method to run from the request parameter configured on the
 * Struts mapping, so each public method here is one user operation.
 */
public class PartnerDispatchAction extends DispatchAction
{
    private static final String SEARCH_VALUE = "searchValue";
    private static final String SEARCH_BY = "searchBy";
    private static final String STARTING_RECORD_INDEX = "startingRecordIndex";
    private static final String PARTNERS = "partners";
    private static final Logger logger = Logger.getLogger(PartnerDispatchAction.class);
    private static final String FORWARD_POST_CREATE_PARTNER = "partners";
    private static final String FORWARD_PARTNER_DETAILS = "partnerDetails";
    private static final String SCHEDULES = "schedules";
    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    private static final String DISPLAY_MESSAGE = "partner.update.messages";
    private static final String DISPLAY_ERRORS = "partner.update.errors";
    private static final String THUMBNAIL = "thumbnail";
    private static final String PARTNER_ID = "partnerId";
    /**
     * Session flag meaning the next list request comes back from another page rather than from a
     * new search; getPartnersView restores the saved search while it is present and then removes
     * it.
     */
    private static final String NOT_TRIGGER_BY_SEARCH = "notTriggerBySearch";
    /**
     * Looked up once per action instance when the field is initialised, and shared by every
     * dispatch method.
     */
    private IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    /**
     * Starts null and is filled on first use by getCacheService.
     */
    private ICacheService<IContainer> cacheService;
    /**
     * Static, so every constructor run overwrites it for all instances; if the license check
     * throws, it keeps its previous value, which is false before any successful check.
     */
    private static boolean isLicensed;
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");

    public PartnerDispatchAction() 
    {
        // Each construction asks the planning license manager again and pushes the result into
        // PartnerForm's static licensed setting.
        IPlanningLicenseManager licenseManager = InjectionUtil.injectInstance(
                "cms/PlanningLicenseManager/local", IPlanningLicenseManager.class);

        try
        {
            isLicensed = licenseManager.isLicensed();
            PartnerForm.setLicensed(isLicensed);
        }
        catch (InvalidLicenseException e)
        {
            // Only logged, so construction still succeeds and PartnerForm keeps whatever licensed
            // value it held before.
            logger.error("Application not licensed. ", e);
        }

    }
    /*
     * method to inject values in the the PartnerForm before migrating to
     * the create partner page
     */

    public ActionForward createPartnerSetup(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception
            {
        // A new partner defaults to the SOURCE type in both its type name and its type id.
        PartnerForm partnerForm = (PartnerForm) actionForm;
        partnerForm.setTypeName(PartnerType.SOURCE.name());
        partnerForm.setTypeId(Integer.toString(PartnerType.SOURCE.getTypeId()));
        partnerForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
        // Removing the remembered partner id means a later detail request carrying neither a
        // context id nor an id falls through to the create page instead of reopening an old
        // partner.
        request.getSession().removeAttribute(PARTNER_ID);
        // Returning to the list from this page restores the previous search and page.
        request.getSession().setAttribute(NOT_TRIGGER_BY_SEARCH, true);
        return actionMapping.findForward("createPartner");
            }

    /**
     * Writes the values that mergeSearchInfoFromSession later reads back, with the starting index
     * stored as an Integer to match that method's cast.
     */
    private void storeBasicSearchCriterionInSession(HttpSession session, PartnerListForm form, int startingIndex)
    {
        session.setAttribute(SEARCH_BY, form.getSearchBy());
        session.setAttribute(SEARCH_VALUE, form.getSearchValue());
        session.setAttribute(STARTING_RECORD_INDEX, startingIndex);
    }

    public ActionForward createPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        IPartnerUserManager partnerUserManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
        PartnerForm partnerForm = (PartnerForm) actionForm;
        Partner partner = new Partner();
        // Passing a fresh Partner makes preparePartner take its create branch for properties
        // whenever the new entity's id is not positive.
        partner = preparePartner(partnerForm, partner);
        // The partner is stored first and its affiliation code is computed from the returned
        // entity. The second updatePartner call is what persists that code, so dropping it would
        // leave the stored partner without one.
        partner = partnerManager.createPartner(partner);
        String affiliationCode = partner.createAffiliationCode();
        partner.setAffiliationCode(affiliationCode);
        partner = partnerManager.updatePartner(partner);
        logger.debug("new partner id="+partner.getId());
        partnerForm.setId(String.valueOf(partner.getId()));
        partnerForm.setContextId(partner.getContainerContextId());

        // Add a PartnerUser for the current caller
        String userName = SecurityInfo.getCallerPrincipal().getName();
        PartnerUser partnerUser = new PartnerUser();
        partnerUser.setUserName(userName);
        partnerUser.setPartnerId(partner.getId());
        partnerUserManager.create(partnerUser);

        request.setAttribute("partnerCreated", "partnerCreated");
        request.setAttribute("OUTPUT", partnerForm);
        // Drops any preview thumbnail left in the session by generateThumbnail.
        request.getSession().removeAttribute(THUMBNAIL);
        return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
            }

    /**
     * Utility method to transfer all the values from the partnerForm object
     * to the new partner object
     *
     * @param partnerForm
     * @param partner
     * @return
     * @throws Exception
     */
    private Partner preparePartner(PartnerForm partnerForm, Partner partner)
            throws Exception
            {
        // Shared by createPartner and updatePartner; it overwrites the partner's fields from the
        // form and returns the same object.
        logger.debug(this + "preparePartner()---->Starting");

        partner.setName(partnerForm.getName());
        // The type id text is parsed as a long, so a missing or non-numeric value throws here
        // before anything is stored.
        partner.setType(PartnerType.getById(Long.parseLong(partnerForm.getTypeId())));
        partner.setProviderId(partnerForm.getProviderId());
        PartnerContact contact = createPartnerContact(partnerForm, partner);
        partner.setContact(contact);
        partner.setNotes(partnerForm.getNotes());
        // A null lookup key is stored as an empty string, and any other key is trimmed.
        String lookupKey = partnerForm.getLookupKey() != null ? partnerForm.getLookupKey().trim() : "";
        partner.setLookupKey(lookupKey);
        // A SELF partner is always a tenant, whatever the tenant checkbox says; other types take
        // the form value.
        if (partnerForm.getTypeId().equals(String.valueOf(PartnerType.SELF.getTypeId())))
        {
            partner.setIsTenant(true);
        }
        else
        {
            partner.setIsTenant(partnerForm.getTenant());
        }
        partner.setIsEmailNotify(partnerForm.getEmailNotify());
        partner.setIsSuccessNotify(partnerForm.getSuccessNotify());

        // A positive id marks a partner already stored, as in updatePartner. Its context is
        // reloaded from the form's context id and its properties are updated in place. A new
        // partner gets its properties created instead.
        if (partner.getId() > 0)
        {
            IContextManager ctxMgr = ContextManager.getInstance();
            partner.setContext(ctxMgr.getContext(partnerForm.getContextId()));
            ContainerPropertyUIHelper.updateProperties(partnerForm.getPropertyName(), partnerForm.getValue(), partner);
        }
        else
        {
            ContainerPropertyUIHelper.createProperties(partnerForm.getPropertyName(), partnerForm.getValue(), partner);
        }

        // set Thumbnail
        if ((partnerForm.getThumbnail() != null) && !"".equals(partnerForm.getThumbnail()))
        {
            byte[] bytes = (new Base64()).decode(partnerForm.getThumbnail().getBytes());
            ThumbnailGeneratorFactory factory = ThumbnailGeneratorFactory.getInstance();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            factory.createThumbnailGenerator().generateThumbnail(in, out);
            partner.setThumbnail(out.toByteArray());
            out.close();
        }
        else
        {
            partner.setThumbnail(null);
        }
        return partner;
            }

    /**
     * Create a new PartnerContact and set all the corresponding values
     * provided by the users
     *
     * @param partnerForm
     * @param partner
     * @return
     */
    private PartnerContact createPartnerContact(PartnerForm partnerForm, Partner partner)
    {
        // A new contact object is built on every call; copying the form's contact id lets an
        // update keep the identity of the contact the form was loaded with.
        PartnerContact contact = new PartnerContact();
        contact.setId(partnerForm.getContactId());
        contact.setEmail(partnerForm.getEmail());
        contact.setFirstName(partnerForm.getFirstName());
        contact.setLastName(partnerForm.getLastName());
        contact.setPartner(partner);
        return contact;
    }

    /**
     * This is the action needed in order return the Partner view
     * as well as populate it with the expected details upon return by another
     * action.
     */
    public ActionForward getPartnersView(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        // Entry point for the partner list; after the search the form is exposed as
        // "Search_Criteria" and the search is remembered for later returns.
        PartnerListForm partnerListForm = (PartnerListForm) actionForm;
        updatePageSize(partnerListForm, request, response);

        SearchCriteria searchCriteria = partnerListForm.getSearchCriteria();
        HttpSession session = request.getSession();

        // Only when the flag is set are the saved search fields and starting index copied back; a
        // normal search request keeps the values it submitted.
        if (session.getAttribute(NOT_TRIGGER_BY_SEARCH) != null)
        {
            mergeSearchInfoFromSession(request, partnerListForm, searchCriteria);
        }
        // Runs after the merge so a restored search column and value become part of the criteria.
        createSearchCondition(partnerListForm, searchCriteria);

        logger.debug("The Search Criteria--->" + searchCriteria);

        // The optional spec parameter is copied onto every PartnerForm built for the list and for
        // expanded children.
        String spec = request.getParameter("spec");
        searchPartner(partnerListForm, searchCriteria, spec);

        // Stored after searchPartner, so the saved index is the one adjusted to fit the current
        // result count.
        storeBasicSearchCriterionInSession(session, partnerListForm, searchCriteria.getStartingRecordNumber());
        request.setAttribute("Search_Criteria", partnerListForm);
        // Clearing the flag makes the next list request use its own parameters unless another
        // action sets it again.
        session.removeAttribute(NOT_TRIGGER_BY_SEARCH);
        session.removeAttribute(THUMBNAIL);
        return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
            }

    private void searchPartner(PartnerListForm form, SearchCriteria searchCriteria, String spec)
    {
        // Only SOURCE and SELF partners are listed at the top level.
        PartnerType[] seachTypes = new PartnerType[] { PartnerType.SOURCE, PartnerType.SELF };
        // The total is counted before fetching, so that adjustCurrentPageNumber can pull an
        // out-of-range starting index back onto the last page before the page query runs.
        int topPartnersCnt = partnerManager.getTopLevelPartnersCountBySearchCriteriaForCurrentUser(searchCriteria, seachTypes);
        adjustCurrentPageNumber(searchCriteria, form, topPartnersCnt);
        // start to query data
        List<Partner> topPartnersInCurrentPage = partnerManager.getActiveTopPartnersForCurrentUser(searchCriteria, seachTypes);
        List<Partner> topPartnersHasMatchedChildrenInCurrentPage = new ArrayList<>();

        // With a basic search, some top partners on the page may be listed because of matching
        // children. Those partners are found so their children can be shown expanded.
        boolean hasBasicSearch = ParterSearchCriteriaUtil.hasBasicSearchCriteria(searchCriteria);
        if (hasBasicSearch)
        {
            topPartnersHasMatchedChildrenInCurrentPage = partnerManager.getActiveTopPartnersForCurrentUserInSpecificList(searchCriteria,
                    topPartnersInCurrentPage, seachTypes);
        }
        form.setPartnerList(preparePartnerForms(topPartnersInCurrentPage, spec));

        // set total records of current search
        form.setTotalRecords(topPartnersCnt);

        // set child partners
        Map<Long, List<PartnerForm>> expandPartners = form.getExpandPartners();
        // The map belongs to the form, so entries from an earlier request are cleared before this
        // page's children are added.
        expandPartners.clear();
        if (hasBasicSearch)
        {
            // Makes one child lookup per matching top partner and stores the converted children
            // under that partner's id.
            topPartnersHasMatchedChildrenInCurrentPage.stream().forEach(p -> {
                List<Partner> childPartners = partnerManager.findAllChildPartners(p.getId());
                expandPartners.put(p.getId(), preparePartnerForms(childPartners, spec));
            });
        }
    }
    /**
     * Clamps the starting index to the last page when it is past the end, then sets the 1-based
     * page number from the index.
     */
    private void adjustCurrentPageNumber(SearchCriteria searchCriteria, PartnerListForm form, int totalRecordCnt)
    {
        int currentRecordIndex = searchCriteria.getStartingRecordNumber();
        logger.debug(String.format("starting record index:%d, page number:%d", currentRecordIndex, form.getCurrentPageNo()));

        int cntPerPage = searchCriteria.getRecordsCount();

        // check start record index
        if (currentRecordIndex >= totalRecordCnt)
        {
            logger.debug(String.format("starting record index: %d, but totoal record cnt is:%d", currentRecordIndex, totalRecordCnt));
            // Moves the index to the first record of the last page: with 10 per page and 25
            // records, an index of 30 becomes (24 / 10) * 10 = 20.
            currentRecordIndex = ((totalRecordCnt - 1) / cntPerPage) * cntPerPage;
            // With no records the formula can go negative, for example (-1 / 1) * 1 = -1 with one
            // record per page, so the index is floored at 0.
            currentRecordIndex = currentRecordIndex < 0 ? 0 : currentRecordIndex;
            logger.debug(String.format("adjust starting record index to %d", currentRecordIndex));
            searchCriteria.setStartingRecordNumber(currentRecordIndex);
        }

        // Integer division gives a 1-based page: index 20 with 10 per page gives 20 / 10 + 1 = 3.
        int formPageNum = currentRecordIndex / cntPerPage + 1;
        logger.debug("set form page numer to:" + formPageNum);
        form.setCurrentPageNo(formPageNum);
    }

    private List<PartnerForm> preparePartnerForms(List<Partner> partners, String spec)
    {
        // Converts each partner with the given spec and keeps the list order.
        return partners.stream().map(p -> {
            return preparePartnerForm(p, spec);
        }).collect(Collectors.toList());
    }

    private void mergeSearchInfoFromSession(HttpServletRequest request, PartnerListForm form, SearchCriteria sc)
    {
        HttpSession session = request.getSession();
        Object searchBy = session.getAttribute(SEARCH_BY);
        Object searchValue = session.getAttribute(SEARCH_VALUE);
        // The search column and value are restored only as a pair; the starting index is restored
        // on its own whenever present.
        if (searchBy != null && searchValue != null)
        {
            form.setSearchBy((String) searchBy);
            form.setSearchValue((String) searchValue);
        }
        Object startingRecordIndex = session.getAttribute(STARTING_RECORD_INDEX);
        if (startingRecordIndex != null)
        {
            sc.setStartingRecordNumber((Integer) startingRecordIndex);
        }
    }

    private void createSearchCondition(PartnerListForm form, SearchCriteria searchCriteria)
    {
        String searchBy = form.getSearchBy();
        // With no search column chosen, no condition is added and the search covers all visible
        // top partners.
        if (!StringUtils.isEmpty(searchBy))
        {
            PartnerSearchColumn searchColumn = PartnerSearchColumn.parse(searchBy);
            // basic search
            ParterSearchCriteriaUtil.addBasicSearch(searchCriteria, searchColumn, form.getSearchValue());
        }
    }

    public ActionForward getChildPartners(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception
            {
        try
        {
            // A missing or non-numeric id throws, which the catch below only logs.
            long id = Long.parseLong(request.getParameter("id"));

            // Builds a small XML reply for the client: a root holding the parent id and one
            // childPartner element per child.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root element
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("root");
            doc.appendChild(rootElement);

            Element idElement = doc.createElement("id");
            idElement.appendChild(doc.createTextNode(String.valueOf(id)));
            rootElement.appendChild(idElement);

            List<Partner> childPartners = partnerManager.findAllChildPartners(id);

            for (Partner partner : childPartners)
            {
                Element childPartner = doc.createElement("childPartner");
                rootElement.appendChild(childPartner);

                Element tenant = doc.createElement("tenant");
                tenant.appendChild(doc.createTextNode(String.valueOf(partner.getIsTenant())));
                childPartner.appendChild(tenant);

                Element type = doc.createElement("type");
                type.appendChild(doc.createTextNode(String.valueOf(partner.getType())));
                childPartner.appendChild(type);

                Element name = doc.createElement("name");
                name.appendChild(doc.createTextNode(String.valueOf(partner.getName())));
                childPartner.appendChild(name);

                Element partnerId = doc.createElement("partnerId");
                partnerId.appendChild(doc.createTextNode(String.valueOf(partner.getId())));
                childPartner.appendChild(partnerId);

                // The tree depth comes from the affiliation code length divided by the minimum
                // code length: a code three minimum lengths long gives level 3.
                int partnerTreeLevelValue = partner.getAffiliationCode().length() / Partner.MIN_AFFILIATION_CODE_LEN;
                Element partnerTreeLevel = doc.createElement("partnerTreeLevel");
                partnerTreeLevel.appendChild(doc.createTextNode(String.valueOf(partnerTreeLevelValue)));
                childPartner.appendChild(partnerTreeLevel);

                Element providerId = doc.createElement("providerId");
                providerId.appendChild(doc.createTextNode(String.valueOf(partner.getProviderId())));
                childPartner.appendChild(providerId);

                Element email = doc.createElement("email");
                // String.valueOf writes the text "null" for any field without a value rather than
                // omitting the element.
                email.appendChild(doc.createTextNode(String.valueOf(partner.getContact().getEmail())));
                childPartner.appendChild(email);

                Element contextId = doc.createElement("contextId");
                contextId.appendChild(doc.createTextNode(String.valueOf(partner.getContainerContextId())));
                childPartner.appendChild(contextId);
            }

            // The XML is written straight to the response, which is why the method returns null:
            // Struts then performs no forward.
            response.setContentType("text/xml; charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.println(XMLDocumentUtility.convertToString(doc, "UTF-8"));
            out.flush();
        }
        catch (Exception e)
        {
            // Any failure is only logged; the client gets no error body, or whatever was already
            // written.
            logger.error("Error while getting child partners: " + e);
        }

        return null;
    }

    /**
     * Builds a fresh form for list rows so each row carries the request's spec value.
     */
    private PartnerForm preparePartnerForm(Partner partner, String spec)
    {
        PartnerForm partnerForm = new PartnerForm();
        partnerForm.setSpec(spec);
        return preparePartnerForm(partner, partnerForm);
    }

    /**
     * Fills the given form from the stored partner. getPartnerDetails passes the request's own
     * form, so fields not set here keep their submitted values.
     */
    private PartnerForm preparePartnerForm(Partner partner, PartnerForm partnerForm)
    {
        partnerForm.setId(String.valueOf(partner.getId()));
        partnerForm.setName(partner.getName());
        PartnerType partnerType = partner.getType();
        partnerForm.setTypeName(partnerType.name());
        partnerForm.setTypeId(String.valueOf(partnerType.getTypeId()));
        partnerForm.setProviderId(partner.getProviderId());
        PartnerContact contact = partner.getContact();
        partnerForm.setEmail(contact.getEmail());
        partnerForm.setFirstName(contact.getFirstName());
        partnerForm.setLastName(contact.getLastName());
        partnerForm.setContactId(contact.getId());
        partnerForm.setNotes(partner.getNotes());
        partnerForm.setLookupKey(partner.getLookupKey());
        partnerForm.setContextId(partner.getContext().getId());
        partnerForm.setProperties(ContainerPropertyUIHelper.getPropertyForms(partner.getProperties()));
        partnerForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());

        // Null flags on the entity leave the form's defaults untouched rather than forcing false.
        if (partner.getIsTenant() != null)
        {
            partnerForm.setTenant(partner.getIsTenant());
        }

        if (partner.getIsEmailNotify() != null)
        {
            partnerForm.setEmailNotify(partner.getIsEmailNotify());
        }

        if (partner.getIsSuccessNotify() != null)
        {
            partnerForm.setSuccessNotify(partner.getIsSuccessNotify());
        }
        // Applied after the stored tenant flag, so a SELF partner always shows as a tenant even if
        // false was stored.
        if (partnerType == PartnerType.SELF)
        {
            partnerForm.setTenant(true);
        }
        // Set Thumbnail
        if (partner.getThumbnail() != null)
        {
            // The stored bytes are turned back into base64 text, the same format preparePartner
            // decodes on save.
            Base64 base64 = new Base64();
            byte[] encoded = base64.encode(partner.getThumbnail());
            String thumbnail = new String(encoded);
            partnerForm.setThumbnail(thumbnail);
        }
        // tree level derives from the affiliation code length, defaulting to 1
        long treeLevel = 1;
        String affiliationCode = partner.getAffiliationCode();
        if ((affiliationCode != null) && (!affiliationCode.isEmpty()))
        {
            // Integer division drops any remainder: a code of length 2.5 times the minimum gives
            // level 2.
            treeLevel = affiliationCode.length() / Partner.MIN_AFFILIATION_CODE_LEN;
        }
        partnerForm.setTreeLevel(treeLevel);

        logger.debug("partner: " + partner.getId());
        return partnerForm;
    }
    /*
     * Method to delete the Partner
     */
    public ActionForward deletePartners(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        PartnerForm partnerForm = (PartnerForm) actionForm;
        // The ids of the checked rows; each is handled on its own, and one failure does not stop
        // the rest.
        String[] strPartnerIds = partnerForm.getSelectedPartners();
        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();
        // Insertion-ordered maps from message text to partner ids, so each outcome is reported
        // once, listing every id it applies to, in the order first met.
        Map<String, List<String>> messageMap = new LinkedHashMap<>();
        Map<String, List<String>> errorMessageMap = new LinkedHashMap<>();
        for (int i = 0; i < strPartnerIds.length; i++)
        {

            String idStr = strPartnerIds[i];
            try
            {
                long id = Long.parseLong(idStr);
                // Finds all child partners of the corresponding parent
                boolean canDelete = isAllPartnersInDeleteList(partnerManager.findAllChildPartners(id), strPartnerIds);
                if (!canDelete)
                {
                    addMessagesToMap(messageUtil.getMessageValue("partner.error.has.child.partners"), idStr, errorMessageMap);
                    // Skips the delete for this id and goes on to the next.
                    continue;
                }

                boolean isDeleted = partnerManager.deletePartner(id);
                if (isDeleted)
                {
                    addMessagesToMap(messageUtil.getMessageValue("partner.deleted.successfully"), idStr, messageMap);
                }
                else
                {
                    addMessagesToMap(messageUtil.getMessageValue("partner.cannot.deleted"), idStr, errorMessageMap);
                }
            }
            catch (Exception exception)
            {
                // When the cause is a DataOperationException, its error code is used as the
                // message key, giving a specific reason; any other failure is logged and reported
                // with a generic message.
                if (exception.getCause() instanceof DataOperationException)
                {
                    addMessagesToMap(messageUtil.getMessageValue(((DataOperationException) exception.getCause()).getErrorCode()), idStr,
                            errorMessageMap);
                }
                else
                {
                    logger.error("Partner [" + idStr + "] cannot be deleted since there are an unknown exception", exception);
                    addMessagesToMap(messageUtil.getMessageValue("partner.unknown.exception"), idStr, errorMessageMap);
                }
            }
        }

        // Errors and info messages are stored separately and use different resource keys.
        saveActionErrorMessages(request, errorMessages, errorMessageMap);
        saveActionMessages(request, messages, messageMap);
        // Sends the list view back to the search the user was on.
        request.getSession().setAttribute(NOT_TRIGGER_BY_SEARCH, true);
        return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
            }

    protected void addMessagesToMap(String msgTemplete, String partnerId, Map<String, List<String>> map)
    {
        // Groups ids under the message they share: two successful deletes of 5 and 7 give one
        // entry listing "5" and "7".
        map.computeIfAbsent(msgTemplete, k -> new ArrayList<>()).add(partnerId);
    }

    private void saveActionErrorMessages(HttpServletRequest request, ActionMessages messages, Map<String, List<String>> errorMessageMap)
    {
        for (Map.Entry<String, List<String>> entry : errorMessageMap.entrySet())
        {
            // MessageFormat fills the message's placeholder with the comma-joined ids, for example
            // "5,7", and the result becomes the argument of the partner.update.errors message.
            messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, MessageFormat.format(entry.getKey(), String.join(",", entry.getValue()))));
        }
        // Struts' saveErrors removes the request attribute when the collection is empty, so a run
        // with no errors leaves no stale errors.
        saveErrors(request, messages);
    }

    private void saveActionMessages(HttpServletRequest request, ActionMessages messages, Map<String, List<String>> messageMap)
    {
        for (Map.Entry<String, List<String>> entry : messageMap.entrySet())
        {
            // Formats success messages the same way, under the info key.
            messages.add("infoMessages", new ActionMessage(DISPLAY_MESSAGE, MessageFormat.format(entry.getKey(), String.join(",", entry.getValue()))));
        }
        saveMessages(request, messages);
    }

    private boolean isAllPartnersInDeleteList(List<Partner> partners, String[] deletePartnerIdStrs)
    {
        if (partners == null)
        {
            return true;
        }

        // Ids are compared as text, so a selected value such as "07" does not match a child whose
        // id is 7.
        List<String> deletePartnerIds = Arrays.asList(deletePartnerIdStrs);
        return partners.stream().allMatch(p -> {
            return deletePartnerIds.contains(String.valueOf(p.getId()));
        });
    }

    /*
     * This action gets all the Partner information in the PartnerForm object and passes this to
     * the partner details page where the details associated with a particular partnerId are displayed
     */
    public ActionForward getPartnerDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        logger.debug("Starting---->");
        PartnerForm partnerForm = (PartnerForm) actionForm;
        Long contextId = partnerForm.getContextId();
        logger.debug("Partner contextId------->" + contextId);
        Long partnerId;
        // The id is resolved in order: a non-zero context id is looked up first, then the form's
        // id, then the partner id remembered in the session.
        if (contextId != null && contextId != 0)
        {
            IPartnerManagement partnerManageMgr = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
            Partner partner = partnerManageMgr.getPartnerByContextId(contextId);
            partnerId = partner.getId();
        }
        else if (partnerForm.getId() != null)
        {
            partnerId = Long.valueOf(partnerForm.getId());
        }
        else
        {
            partnerId = (Long) request.getSession().getAttribute(PARTNER_ID);
        }
        logger.debug("Partner Id------->" + partnerId);
        if (partnerId == null)
        {
            // With no way to find a partner, the user is sent to the create page.
            return actionMapping.findForward("createPartner");
        }
        Partner partner = partnerManager.getPartner(partnerId);

        // Fills the request's own form, which is then exposed as "OUTPUT" for the details page.
        partnerForm = preparePartnerForm(partner, partnerForm);
        PartnerType type = partner.getType();
        // The session attribute "self" holds the text "true" or "false" for the page to branch on.
        if (type.equals(PartnerType.SELF))
        {
            request.getSession().setAttribute("self", "true");
        }
        else
        {
            request.getSession().setAttribute("self", "false");
        }
        request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        // Remembered so a later detail request without ids reopens this partner.
        request.getSession().setAttribute(PARTNER_ID, partner.getId());
        request.getSession().setAttribute(NOT_TRIGGER_BY_SEARCH, true);
        request.setAttribute("OUTPUT", partnerForm);
        logger.debug("Ending---->");
        return actionMapping.findForward(FORWARD_PARTNER_DETAILS);
            }

    /*
     * action to be invoked when the updates to the information on the
     * partner details page are saved by clicking the save button
     */
    public ActionForward updatePartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        try
        {
            PartnerForm partnerForm = (PartnerForm) actionForm;
            // The stored partner is loaded first so fields the form does not cover keep their
            // values. Its positive id makes preparePartner update existing properties.
            Partner partner = partnerManager.getPartner(Long.parseLong(partnerForm.getId()));
            preparePartner(partnerForm, partner);

            partner = partnerManager.updatePartner(partner);
            partnerForm.setId(String.valueOf(partner.getId()));

            request.setAttribute("partnerUpdated", "partnerUpdated");
            request.setAttribute("OUTPUT", partnerForm);
            request.getSession().removeAttribute(THUMBNAIL);
        }
        catch(Exception e)
        {
            //log and hand errors to the configured error handling.
            logger.error("Partner [" + ((PartnerForm) actionForm).getId() + "] cannot be updated", e);
            // Rethrown after logging so the configured Struts exception handling still applies.
            throw e;
        }

        return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
            }

    public ActionForward getCurrentSchedulesForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception
            {
        ScheduleListForm scheduleListForm = (ScheduleListForm) actionForm;
        // The context id arrives as text and is parsed with new Long below, so a missing or
        // non-numeric value throws.
        String contextId = scheduleListForm.getContextId();
        logger.debug("Partner Context id --->" + contextId);

        List<ScheduleForm> scheduleForms = new ArrayList<>();

        Collection<Schedule> lsSchedules = null;
        // The partner is read from the container cache by context id rather than through
        // partnerManager.
        IContainer container = getCacheService().get(new Long(contextId));
        if (container == null)
        {
            logger.debug("container is null for contextId="+contextId);
        }
        else if (container.getContainerType() == ContainerType.PARTNER)
        {
            Partner partner = (Partner) container;
            String partnerName = partner.getName();
            scheduleListForm.setName(partnerName);
            Long partnerId = partner.getId();
            scheduleListForm.setId(partnerId.toString());
            PartnerType partnerType = ((Partner)container).getType();

            // SOURCE partners look up planners by partner id, DISTRIBUTION partners look up pitch
            // schedules by context id, and any other type, shown as SELF, gets no schedules.
            if (partnerType  == PartnerType.SOURCE)
            {
                lsSchedules = GUISearchHelper.getCurrentPlanners(partnerId);
                scheduleListForm.setTypeName("SOURCE");
            }
            else if(partnerType == PartnerType.DISTRIBUTION)
            {
                lsSchedules = GUISearchHelper.getCurrentPitchSchedules(new Long(contextId));
                scheduleListForm.setTypeName("DISTRIBUTION");
            }
            else
            {
                scheduleListForm.setTypeName("SELF");
            }
        }
        // Stays 0 when no schedule collection was found.
        int iTotalRecords = 0;
        if (lsSchedules != null)
        {
            for (Iterator<Schedule> iter = lsSchedules.iterator(); iter.hasNext();)
            {
                Schedule schedule = iter.next();
                logger.debug("Schedule id is---->" + schedule.getId());
                ScheduleForm scheduleForm = new ScheduleForm();
                scheduleForm = prepareScheduleForm(schedule, scheduleForm);
                scheduleForms.add(scheduleForm);
            }

            iTotalRecords = lsSchedules.size();
        }

        logger.debug("Total number of records -->" + iTotalRecords);
        scheduleListForm.setTotalRecords(iTotalRecords);
        scheduleListForm.setScheduleList(scheduleForms);
        request.setAttribute("Search_Criteria", scheduleListForm);
        request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        return actionMapping.findForward(SCHEDULES);
            }

    private ScheduleForm prepareScheduleForm(Schedule schedule, ScheduleForm scheduleForm)
    {
        // Copies only the id, the status name and the formatted date, which are what the schedule
        // list shows.
        scheduleForm.setScheduleId(Long.toString(schedule.getId()));
        scheduleForm.setStatus(schedule.getStatus().name());
        scheduleForm.setDate(GlobalDateFormatUtil.formatDate(schedule.getDate()));

        return scheduleForm;
    }

    public ActionForward generateThumbnail(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        PartnerForm form = (PartnerForm) actionForm;
        // Turns uploaded base64 image text into a generated thumbnail kept in the session for
        // showThumbnail. Returning null writes no page, and create or update later remove the
        // attribute.
        byte[] bytes = (new Base64()).decode(form.getThumbnail().getBytes());
        ThumbnailGeneratorFactory factory = ThumbnailGeneratorFactory.getInstance();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        factory.createThumbnailGenerator().generateThumbnail(in, out);
        request.getSession().setAttribute(THUMBNAIL, out.toByteArray());
        return null;
            }
    public ActionForward showThumbnail(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        response.setContentType("image");
        // Reads the bytes stored by generateThumbnail in this session.
        byte[] bytes = (byte[]) request.getSession().getAttribute(THUMBNAIL);
        OutputStream outStream = response.getOutputStream();
        try
        {
            // With a "random" parameter the raw image bytes are sent; otherwise the body is a PNG
            // data URI text made of the prefix and the base64 bytes.
            if (request.getParameter("random") != null)
            {
                outStream.write(bytes);
            }
            else
            {
                Base64 encoder = new Base64();
                String imageHeader = "data:image/png;base64,";
                outStream.write(imageHeader.getBytes());
                outStream.write(encoder.encode(bytes));
            }
            response.getOutputStream().flush();
        }
        finally
        {
            // The stream is closed in finally, so it is released even when writing fails.
            response.getOutputStream().close();
        }
        return null;
            }

    private void updatePageSize(PartnerListForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // The handler resolves the page size stored under the PartnersList_pageSize name; a
        // non-positive result leaves the form's current page size unchanged.
        PageSizeHandler handler = new PageSizeHandler("PartnersList_pageSize");
        int pageSize = handler.getPageSize(request, response);

        if (pageSize > 0)
        {
            form.setPageSize(pageSize);
        }
    }

    private ICacheService<IContainer> getCacheService()
    {
        // Looked up by service name on first use and kept in the field for later calls on this
        // instance.
        if (cacheService == null)
        {
            cacheService = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
        }
        return cacheService;
    }
}
