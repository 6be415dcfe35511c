/*
 * Checks that a user may be assigned, or may assign, a set of workflow tokens. It maps each
 * token's TITLE_ID process variable to a partner through the title manager and requires that
 * partner to be among those linked to the user. Both public entry points run the same check, and
 * any runtime failure is converted to TaskAssignmentValidationException. Users the partner-user
 * manager reports as self partner users skip every check. Tokens that fail are gathered so one
 * exception names all refused work orders.
 */
package com.sysavio.cms.workflow;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.driver.task.ITaskAssignmentValidator;
import com.sysavio.workflow.driver.task.TaskAssignmentValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jbpm.context.exe.ContextInstance;

/**
 * This is responsible for ensuring that users only have access to work orders that are
 * associated with their own partner ID.
 *
 */
public class TaskAssignmentValidator implements ITaskAssignmentValidator {
    /**
     * {@inheritDoc}
     * @see com.sysavio.workflow.driver.task.ITaskAssignmentValidator#validateTaskAssignee(java.lang.String, java.util.Collection)
     */
    @Override
    public void validateTaskAssignee(String userName, Collection<CustomToken> tokens)
            throws TaskAssignmentValidationException {
        validateTaskAssignment(userName, tokens, true);
    }

    /**
     * {@inheritDoc}
     * @see com.sysavio.workflow.driver.task.ITaskAssignmentValidator#validateTaskAssigner(java.lang.String, java.util.Collection)
     */
    @Override
    public void validateTaskAssigner(String userName, Collection<CustomToken> tokens)
            throws TaskAssignmentValidationException {
        validateTaskAssignment(userName, tokens, false);
    }

    private void validateTaskAssignment(String userName, Collection<CustomToken> tokens, boolean isAssignee)
            throws TaskAssignmentValidationException {
        // A runtime exception whose cause is already a validation exception is unwrapped so its
        // message reaches the caller unchanged; any other runtime exception is wrapped, keeping it
        // as the cause.
        try {
            validateTaskAssignmentInternal(userName, tokens, isAssignee);
        } catch (RuntimeException e) {
            // Make sure we don't preclude our own runtime exceptions bubbling up
            if (e.getCause() instanceof TaskAssignmentValidationException) {
                throw (TaskAssignmentValidationException) e.getCause();
            } else {
                throw new TaskAssignmentValidationException(e.getLocalizedMessage(), e);
            }
        }
    }

    @Transactional
    private void validateTaskAssignmentInternal(String userName, Collection<CustomToken> tokens, boolean isAssignee)
            throws TaskAssignmentValidationException {
        IPartnerUserManager puMgr = getPartnerUserManager();
        if (puMgr.isSelfPartnerUser(userName)) {
            // No checks for these users
            //
            return;
        }

        // A user may be linked to several partners, and each link adds one authorized partner ID;
        // a null list yields none, so every token is then refused.
        List<PartnerUser> PartnerUsers = puMgr.getByUserName(userName);
        List<Long> authorizedPartnerIds = getAuthorizedPartnerIds(PartnerUsers);

        List<Long> unauthWorkOrderIds = new ArrayList<Long>();
        for (CustomToken token : tokens) {
            if (!isAuthorized(token, authorizedPartnerIds)) {
                // The process instance ID is the work order number reported in the error message.
                unauthWorkOrderIds.add(token.getProcessInstance().getId());
            }
        }

        if (unauthWorkOrderIds.size() > 0) {
            // Assemble an error message...
            //
            StringBuilder buf = new StringBuilder();

            buf.append("User '").append(userName).append("' is not authorized ");
            buf.append("to access work order");
            if (unauthWorkOrderIds.size() > 1) {
                // Plural
                buf.append("s");
            }
            buf.append(" ");

            // The IDs are joined with "and" before the last one: IDs 7, 9, 12 give "7, 9 and 12",
            // two IDs give "7 and 9", and one gives just "7".
            for (int i = 0; i < unauthWorkOrderIds.size(); i++) {
                buf.append(unauthWorkOrderIds.get(i));
                if (i == unauthWorkOrderIds.size() - 2) {
                    buf.append(" and ");
                } else if (i != unauthWorkOrderIds.size() - 1) {
                    buf.append(", ");
                }
            }

            // This is a checked exception, so it is not caught by the RuntimeException handler in
            // validateTaskAssignment and propagates unchanged.
            throw new TaskAssignmentValidationException(buf.toString());
        }
    }

    private List<Long> getAuthorizedPartnerIds(List<PartnerUser> PartnerUsers) {
        List<Long> authPartnerIds = new ArrayList<Long>();
        if (PartnerUsers != null) {
            for (PartnerUser pu : PartnerUsers) {
                authPartnerIds.add(pu.getPartnerId());
            }
        }

        return authPartnerIds;
    }

    /**
     * A token passes only when its title resolves to a partner ID in the authorized list; a
     * missing title ID or any exception from the title manager denies that token instead of
     * failing the whole validation.
     */
    private boolean isAuthorized(CustomToken token, List<Long> authorizedPartnerIds) {
        Long partnerId = null;

        Long titleId = getTitleId(token);
        if (titleId == null) {
            return false;
        }
        try {
            ITitleManager tmgr = getTitleManager();
            partnerId = tmgr.getPartnerId(titleId);
            return authorizedPartnerIds.contains(partnerId);
        } catch (Exception e) {
            return false;
        }
    }

    private Long getTitleId(CustomToken token) {
        // Check TITLE_ID variable.  No title ID means access is denied.
        //
        ContextInstance ci = token.getProcessInstance().getContextInstance();
        // The variable is looked up for this specific token rather than for the process instance
        // as a whole.
        Object titleIdObj = ci.getVariable(ReservedVariable.TITLE_ID.toString(), token);

        String titleIdStr = titleIdObj != null ? titleIdObj.toString() : null;
        if (titleIdStr == null || titleIdStr.trim().isEmpty()) {
            return null;
        }

        // A non-numeric value such as "abc" fails to parse and is treated like a missing title ID,
        // which denies access.
        try {
            return Long.parseLong(titleIdStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Managers are looked up by name on each call rather than held in fields.
     */
    private IPartnerUserManager getPartnerUserManager() {
        return InjectionUtil.injectInstance(
                "PartnerServices/PartnerUserManager", IPartnerUserManager.class);
    }

    private ITitleManager getTitleManager() {
        return InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
    }
}
