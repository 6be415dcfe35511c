/*
 * Drives the search and associate steps of the child-partner pages. searchPartners matches
 * top-level partners by the "partnerNameFilter" request parameter. It drops those inside the
 * context partner's own affiliation tree and the one named by the "name" parameter, then shows the
 * rest as candidates. associatePartners attaches the selected candidates to the partner in context
 * and rebuilds the child list into a new ChildListForm. The request then lands on the same
 * "childList" view the children dispatch action uses. Both methods expose their form as the
 * "Search_Criteria" request attribute.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.child.ChildListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.child.ChildSearchForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Served all urls with actionparameter
 *
 * @see PartnerForm
 * @see ActionForm
 * @see DispatchAction
 */
public class PartnerChildrenSearchAction extends DispatchAction {

    /**
     * One lookup per action instance, used for searching, associating and listing children. Each
     * method fetches the context partner through a separate registry lookup.
     */
    private IPartnerManagement partnerManager = 
            ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    /**
     * Resolves keys from the "partner" bundle into text, and ActionMessage then receives that text
     * as a literal rather than as a key.
     */
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");

    /**
     * Search the system for valid 'parentCandidate' partners.
     * <p/>
     * The search looks up top-level partners by name. If the partner in context has an
     * affiliation code, partners sharing its top-level affiliation code are left out.
     *
     * @return the 'childSearchResult' action
     */
    public ActionForward searchPartners(ActionMapping actionMapping, ActionForm actionForm,
                                        HttpServletRequest request, HttpServletResponse response) throws Exception {

        ChildSearchForm formBean = (ChildSearchForm) actionForm;
        long contextId = Long.valueOf(formBean.getContextId());
        Partner partner = (
                ServiceRegistry.getDefault().lookup(IPartnerManagement.class)).getPartnerByContextId(contextId);
        String partnerSearchName = request.getParameter("partnerNameFilter");
        String name = request.getParameter("name");

        // A null, empty or whitespace-only filter skips the search and reports instead that a name
        // is required.
        if (partnerSearchName != null && !partnerSearchName.trim().isEmpty()) {
            List<Partner> pList = partnerManager.searchTopLevelPartnersByName(partnerSearchName);

            String affiliationCode = partner.getAffiliationCode();
            if (affiliationCode != null) {
                // The first Partner.MIN_AFFILIATION_CODE_LEN characters of the context partner's
                // code identify its top-level tree. The code must be at least that long, or
                // substring throws.
                String topParentACode = affiliationCode.substring(0, Partner.MIN_AFFILIATION_CODE_LEN);

                // Candidates whose affiliation code contains that top-level code are removed
                // before display.
                List<Partner> updatedList = removeParentCandidates(topParentACode, pList);

                if (!CollectionUtils.isEmpty(updatedList)) {
                    formBean.setChildList(convertToPartnerForm(updatedList, name));
                }
            } else {
                // A context partner without an affiliation code has no tree to exclude, so every
                // search hit becomes a candidate.
                if (pList != null && !pList.isEmpty()) {
                    formBean.setChildList(convertToPartnerForm(pList, name));
                }
            }
        } else {
            ActionMessages messages = new ActionMessages();
            // The same collection is saved both as errors and as messages, so the required-name
            // notice reaches either kind of message tag on the page.
            messages.add("name", new ActionMessage(messageUtil.getMessageValue("partner.name.required"), false));
            saveErrors(request, messages);
            saveMessages(request, messages);
        }

        formBean.setContextId(formBean.getContextId());
        // The filter and the parent name are written back so the search page redisplays what the
        // user entered.
        formBean.setName(name);
        formBean.setPartnerNameFilter(partnerSearchName);

        request.setAttribute("Search_Criteria", formBean);

        return actionMapping.findForward("childSearchResult");
    }

    /**
     * Associate the children partners to the parent partner passed in via context id.
     *
     * @return navigate to childList which will display the list of children to the user.
     */
    public ActionForward associatePartners(ActionMapping actionMapping,
                                           ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();
        ChildSearchForm formBean = (ChildSearchForm) actionForm;
        long contextId = Long.valueOf(formBean.getContextId());
        String selectedPartners[] = formBean.getSelectedPartners();

        try {
            // With no partners selected, nothing is associated and no error is recorded.
            if (selectedPartners != null) {
                partnerManager.associateChildrenPartners(selectedPartners, formBean.getContextId());
            }
        } catch (Exception e) {

            // Any failure becomes one generic error message. The child list below is still rebuilt
            // from the current state.
            errorMessages.add("errorMessages",
                    new ActionMessage(messageUtil.getMessageValue("partner.failed.associate"), false));
        }

        // The parent is read after the association attempt, so the child list includes the newly
        // attached partners.
        Partner partner = (
                ServiceRegistry.getDefault().lookup(IPartnerManagement.class)).getPartnerByContextId(contextId);
        formBean.setName(partner.getName());
        List<Partner> childList = partnerManager
                .findDirectChildPartners(partner.getAffiliationCode());
        // The info message depends only on the refreshed child list being non-empty, so it is
        // added whenever the parent has children after the attempt.
        if (childList != null && !childList.isEmpty()) {
            formBean.setChildList(convertToPartnerForm(childList, partner.getName()));
            messages.add("infoMessages", new ActionMessage(messageUtil.getMessageValue("partner.success.associate"), false));
        }
        // A ChildListForm is built from the search form's values because the childList view
        // renders that form type. It is set under both "childListForm" and "Search_Criteria".
        ChildListForm listForm = new ChildListForm();
        listForm.setContextId(formBean.getContextId());
        listForm.setName(formBean.getName());
        listForm.setChildList(formBean.getChildList());

        saveErrors(request, errorMessages);
        saveMessages(request, messages);

        request.setAttribute("childListForm", listForm);

        request.setAttribute("Search_Criteria", listForm);

        return actionMapping.findForward("childList");
    }

    /**
     * Convert a list of partner objects to a partner form list, skipping the partner with the given name.
     */
    private Collection<PartnerForm> convertToPartnerForm(List<Partner> childList, String name) {
        List<PartnerForm> pFormList = new ArrayList<PartnerForm>();
        for (Partner partner : childList) {
            // A null name skips nothing, because equals(null) is false. When associatePartners
            // passes the parent's name, the parent never appears among its own children.
            if (!partner.getName().equals(name)) {
                PartnerForm pForm = new PartnerForm();
                pForm.setTypeName(partner.getType().name());
                pForm.setName(partner.getName());
                pForm.setId(String.valueOf(partner.getId()));
                pForm.setProviderId(partner.getProviderId());
                PartnerContact contact = partner.getContact();
                String mail = contact != null ? contact.getEmail() : null;
                // trimWhitespace returns null for a null email and isEmpty treats null as empty,
                // so a missing or whitespace-only email becomes "". A non-blank email is kept
                // untrimmed.
                pForm.setEmail(StringUtils.isEmpty(StringUtils.trimWhitespace(mail)) ? "" : mail);
                pFormList.add(pForm);
            }

        }
        return pFormList;
    }

    /**
     * Keeps only the partners whose affiliation code does not contain the given top-level code.
     */
    private List<Partner> removeParentCandidates(String topParentACode, List<Partner> childList) {
        // Builds a new list and leaves the search result unchanged. A null or empty input gives an
        // empty list.
        List<Partner> updatedList = new ArrayList<>();

        if (CollectionUtils.isEmpty(childList)) {
            return updatedList;
        }

        for (Partner childPartner : childList) {
            if (childPartner.getAffiliationCode() != null) {
                // The code can match anywhere, not only at the start. With top-level code "AB",
                // candidates coded "ABCD" or "XABY" are dropped while "XYZ" is kept.
                if (!childPartner.getAffiliationCode().contains(topParentACode)) {
                    updatedList.add(childPartner);
                }
            } else {
                // Partners with no affiliation code belong to no tree, so they are kept.
                updatedList.add(childPartner);
            }
        }

        return updatedList;
    }
}
