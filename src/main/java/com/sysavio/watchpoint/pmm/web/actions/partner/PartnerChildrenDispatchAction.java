/*
 * Handles the child-partner list page of the partner in context. getChildrenForPartner and
 * disassociatePartners both resolve the parent from the form's context id, fetch its direct
 * children by affiliation code and store them on the form as PartnerForm rows. The form is then
 * exposed to the view as the "Search_Criteria" request attribute. preparePartnerAssociate instead
 * puts a fresh ChildSearchForm into the session and the request, which hands over to the search
 * view. In every public method the form's context id must parse as a long.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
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
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Served all urls with actionparameter
 *
 * @see PartnerForm
 * @see ActionForm
 * @see DispatchAction
 */
public class PartnerChildrenDispatchAction extends DispatchAction {
    /**
     * Looked up once per action instance and used for child queries and disassociation. Each
     * method fetches the parent partner through a separate registry lookup.
     */
    private IPartnerManagement partnerManager = 
            ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    /**
     * Shared by all instances. It resolves keys from the "partner" bundle into text, and
     * ActionMessage then receives that text as a literal rather than as a key.
     */
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");

    /**
     * Get children for a partner in context by looking at the partner's {@link Partner#getAffiliationCode()}
     *
     * @return the 'childList' action.
     */
    public ActionForward getChildrenForPartner(ActionMapping actionMapping, ActionForm actionForm,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        ChildListForm formBean = (ChildListForm) actionForm;
        long contextId = Long.valueOf(formBean.getContextId());
        Partner partner = (
                ServiceRegistry.getDefault().lookup(IPartnerManagement.class)).getPartnerByContextId(contextId);
        formBean.setName(partner.getName());
        // Marks the partner in context as not self for the child list view.
        formBean.setSelf("false");
        List<Partner> childList = partnerManager.findDirectChildPartners(partner.getAffiliationCode());
        // With no children, the form's child list is left untouched rather than set to an empty
        // collection.
        if (childList != null && !childList.isEmpty()) {
            formBean.setChildList(convertToPartnerForm(childList));
        }

        request.setAttribute("Search_Criteria", formBean);
        return actionMapping.findForward("childList");
    }

    /**
     * Switches the user from the parent view to the child view.
     * <p/>
     * Clear the search form and send them to the child view.
     *
     * @return the 'childSearch' action.
     */
    public ActionForward preparePartnerAssociate(ActionMapping actionMapping,
                                                 ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ChildListForm formBean = (ChildListForm) actionForm;
        long contextId = Long.valueOf(formBean.getContextId());
        Partner partner = (
                ServiceRegistry.getDefault().lookup(IPartnerManagement.class)).getPartnerByContextId(contextId);
        formBean.setName(partner.getName());
        //Clear out the child search form
        ChildSearchForm childSearchForm = new ChildSearchForm();
        childSearchForm.setContextId(formBean.getContextId());
        childSearchForm.setName(formBean.getName());
        HttpSession session = request.getSession(true);
        // Stored in the session so later search requests see the same context id and parent name;
        // the request attribute serves the page rendered by this forward.
        session.setAttribute("childSearchForm", childSearchForm);
        request.setAttribute("Search_Criteria", childSearchForm);
        return actionMapping.findForward("childSearch");
    }

    /**
     * Disassociate the children partners.
     *
     * @return Navigate to the 'childList' action.  This will return the user back to their children page.
     */
    public ActionForward disassociatePartners(ActionMapping actionMapping,
                                              ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();
        ChildListForm formBean = (ChildListForm) actionForm;
        long contextId = Long.valueOf(formBean.getContextId());
        // The parent is read before disassociation so its affiliation code can be used afterwards
        // to list the remaining children.
        Partner partner = ServiceRegistry.getDefault().lookup(IPartnerManagement.class)
                .getPartnerByContextId(contextId);
        String selectedPartners[] = formBean.getSelectedPartners();

        try {
            // With nothing selected, no call is made, and the success message still appears
            // because no error was recorded.
            if (selectedPartners != null) {
                partnerManager.disassociateChildrenPartners(selectedPartners, formBean.getContextId());
            }
        } catch (Exception e) {
            // Any failure from the partner service becomes a single generic error message, without
            // the exception's details.
            errorMessages.add("errorMessages",
                    new ActionMessage(messageUtil.getMessageValue("partner.failed.disassociate"), false));
        }

        formBean.setName(partner.getName());
        // The list is rebuilt after the attempt, so it reflects whatever the service actually
        // changed, even when an error was reported.
        List<Partner> childList = partnerManager
                .findDirectChildPartners(partner.getAffiliationCode());

        if (childList != null && !childList.isEmpty()) {
            formBean.setChildList(convertToPartnerForm(childList));
        }

        // Success is reported only when the disassociation raised nothing.
        if (errorMessages.isEmpty()) {
            messages.add("infoMessages", new ActionMessage(messageUtil.getMessageValue("partner.success.disassociate"), false));
        }

        saveErrors(request, errorMessages);
        saveMessages(request, messages);

        request.setAttribute("Search_Criteria", formBean);

        return actionMapping.findForward("childList");
    }

    /**
     * Builds one view row per child, carrying the type name, the name, the id as text and the
     * provider id. A missing contact, a missing email or an email of only whitespace all become an
     * empty string, so the view never gets null for the email.
     */
    private Collection<PartnerForm> convertToPartnerForm(List<Partner> childList) {
        List<PartnerForm> pFormList = new ArrayList<PartnerForm>();
        for (Partner partner : childList) {
            PartnerForm pForm = new PartnerForm();
            pForm.setTypeName(partner.getType().name());
            pForm.setName(partner.getName());
            pForm.setId(String.valueOf(partner.getId()));
            pForm.setProviderId(partner.getProviderId());
            if (partner.getContact() != null && partner.getContact().getEmail() != null
                    && !partner.getContact().getEmail().trim().isEmpty()) {
                pForm.setEmail(partner.getContact().getEmail());
            } else {
                pForm.setEmail("");
            }

            pFormList.add(pForm);
        }
        return pFormList;
    }
}
