/*
 * Lists, prepares for editing and saves the set of content classes linked to a partner, as a
 * Struts action whose handler methods are chosen by the request mapping. Each handler finds the
 * partner from the form's context id through the partner management service, then reads the
 * partner's linked content classes from the content class service. The save handler runs inside a
 * JTA transaction with two phases. It first removes links missing from the submitted id list, and
 * it rolls back and returns to the input page if any removal is refused because titles still use
 * that class. Otherwise it adds links for newly listed ids and commits. Both services and the
 * transaction manager are looked up on first use and cached in static fields shared by every
 * instance.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.TitlesAssociatedException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationUpdateForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassesListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.UIContentClass;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.MappingDispatchAction;

/**
 * Dispatch action for partner content class management
 */
public class PartnerContentClassAction extends MappingDispatchAction {

    /**
     * Message key for removal failures; the localized text naming the blocked content class is
     * passed to it as its only argument.
     */
    private static final String ERROR = "partner.update.errors";
    private static final String SUCCESS = "success";

    private static TransactionManager transactionManager;
    private static IContentClassService contentClassService;
    private static IPartnerManagement partnerManagement;

    /**
     * Shared by all requests; builds the localized text placed inside ERROR messages.
     */
    private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner", "backendMessageResources", PartnerContentClassAction.class.getClassLoader());

    /**
     * Display partner associated content class list
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getContentClassesForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                                                HttpServletResponse response) throws Exception {
        ContentClassesListForm formBean = (ContentClassesListForm)actionForm;

        long contextId = formBean.getContextId();

        Partner partner = getPartnerManagement().getPartnerByContextId(contextId);

        formBean.setPartnerId(partner.getId());
        formBean.setPartnerName(partner.getName());

        // A null result is treated the same as an empty one, so the form simply lists no
        // associated classes.
        Collection<ContentClass> associatedContentClasses = getContentClassService().getPartnerContentClassesWithoutMetadata(partner.getId());

        if (associatedContentClasses != null) {
            for (ContentClass cc : associatedContentClasses) {
                formBean.addAssociatedContentClass(convertToUIContentClass(cc));
            }
        }

        return actionMapping.findForward(SUCCESS);
    }

    /**
     * Setup for partner content class association including both associated and un-associated content classes
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward showEditContentClassAssociation(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                                                HttpServletResponse response) throws Exception {
        ContentClassAssociationListForm formBean = (ContentClassAssociationListForm)actionForm;

        long contextId = formBean.getContextId();

        Partner partner = getPartnerManagement().getPartnerByContextId(contextId);

        formBean.setPartnerId(partner.getId());
        formBean.setPartnerName(partner.getName());

        Collection<ContentClass> associatedContentClasses = getContentClassService().getPartnerContentClassesWithoutMetadata(partner.getId());

        if (associatedContentClasses != null) {
            for (ContentClass cc : associatedContentClasses) {
                formBean.addAssociatedContentClass(convertToUIContentClass(cc));
                // If more than one linked class reports itself as default, the last one iterated
                // wins.
                if (cc.isDefault()) {
                    formBean.setDefaultContentClassId(cc.getId());
                }
            }
        }

        Collection<ContentClass> allContentClasses = getContentClassService().getAllContentClassesWithoutMetadata();

        if (allContentClasses != null) {
            for (ContentClass allCC : allContentClasses) {
                // The probe is an id-only UIContentClass, so this check depends on how
                // UIContentClass defines equality. For example, with linked ids {3, 7} and all ids
                // {3, 5, 7}, only class 5 should land in the unassociated list.
                if (!formBean.getAssociatedContentClasses().contains(new UIContentClass(allCC.getId()))) {
                    formBean.addUnassociatedContentClass(convertToUIContentClass(allCC));
                }
            }
        }

        // Exposes the filled form to the view under the shared "Search_Criteria" request
        // attribute.
        request.setAttribute("Search_Criteria", formBean);

        return actionMapping.findForward(SUCCESS);
    }

    private UIContentClass convertToUIContentClass(ContentClass cc) {
        // The special usage enum is passed by its constant name, so it must not be null here or a
        // NullPointerException is thrown.
        return new UIContentClass(cc.getId(), cc.getName(), cc.getDescription(),
                cc.getSpecialUsage().name());
    }

    /**
     * Update partner content class association
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward updateContentClassAssociation(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                                                HttpServletResponse response) throws Exception {
        // The transaction starts before the try block, so a failure in begin() propagates without
        // any rollback call.
        getTransactionManager().begin();

        try {
            ContentClassAssociationUpdateForm formBean = (ContentClassAssociationUpdateForm)actionForm;

            ActionMessages errorMessages = new ActionMessages();
            ActionMessages messages = new ActionMessages();

            Partner partner = getPartnerManagement().getPartnerByContextId(formBean.getContextId());

            // Checked inside the transaction, so this RuntimeException reaches the outer catch,
            // which rolls back and rethrows it.
            if (partner.getType() != PartnerType.SELF && partner.getType() != PartnerType.SOURCE) {
                throw new RuntimeException("Only partners of type self or source can have content classes");
            }

            Collection<ContentClass> associatedContentClasses = getContentClassService().getPartnerContentClassesWithoutMetadata(partner.getId());

            boolean failed = false;
            if (associatedContentClasses != null) {
                for (ContentClass cc : associatedContentClasses) {
                    // Removal phase: every linked class whose id was not submitted is unlinked. A
                    // refusal is recorded and the loop keeps going, so all blocked classes are
                    // reported together.
                    if (!isPresent(cc.getId(), formBean.getAssociatedList())) {
                        try {
                            getContentClassService().deleteContentClassPartner(new ContentClassPartner(cc.getId(), partner.getId()));
                        } catch (TitlesAssociatedException e) {
                            failed = true;
                            errorMessages.add("errorMessages", new ActionMessage(ERROR, messageUtil.getMessageValue("cc.title.associated", new Object[]{cc.getName()})));
                        }
                    }
                }
            }

            // One refusal rolls back every removal in this request, including the ones that
            // succeeded, and the addition phase is skipped. The info message list saved here is
            // always empty.
            if (failed) {
                saveErrors(request, errorMessages);
                saveMessages(request, messages);
                getTransactionManager().rollback();
                return actionMapping.getInputForward();
            }

            // Addition phase: ids are compared with the links read before the removals. For
            // example, linked {1, 2} with submitted {2, 4} deletes link 1, saves link 4 and leaves
            // link 2 untouched.
            if (formBean.getAssociatedList() != null) {
                for (long associatedId : formBean.getAssociatedList()) {
                    if (!isPresent(associatedId, associatedContentClasses)) {
                        getContentClassService().saveContentClassPartner(new ContentClassPartner(associatedId, partner.getId()));
                    }
                }
            }

            getTransactionManager().commit();

            return actionMapping.findForward(SUCCESS);
        } catch (Exception e) {
            getTransactionManager().rollback();
            throw e;
        }
    }

    /**
     * Linear scan; a null array counts as "not present", so submitting no ids unlinks every
     * current content class.
     */
    private boolean isPresent(long element, long[] array) {
        if (array != null) {
            for (long arrayElement : array) {
                if (arrayElement == element) return true;
            }
        }
        return false;
    }

    /**
     * Matches by id only; a null collection means nothing is present, so every submitted id is
     * saved as a new link.
     */
    private boolean isPresent(long ccId, Collection<ContentClass> contentClasses) {
        if (contentClasses != null) {
            for (ContentClass cc : contentClasses) {
                if (cc.getId() == ccId) return true;
            }
        }
        return false;
    }

    /**
     * The JNDI lookup happens once, and later calls reuse the cached static reference.
     */
    private static IContentClassService getContentClassService() throws NamingException {
        if (contentClassService == null) {
            contentClassService = InjectionUtil.injectInstance("/cms/ContentClassService/local", IContentClassService.class);
        }

        return contentClassService;
    }

    /**
     * Resolved from the default service registry by interface type on first use.
     */
    private static IPartnerManagement getPartnerManagement() {
        if (partnerManagement == null) {
            partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        }

        return partnerManagement;
    }

    /**
     * Looked up from JNDI on first use and reused by all later save requests.
     */
    private static TransactionManager getTransactionManager() throws NamingException {
        if (transactionManager == null) {
            transactionManager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
        }

        return transactionManager;
    }
}
