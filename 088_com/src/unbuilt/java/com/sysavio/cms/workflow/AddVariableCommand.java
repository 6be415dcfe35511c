/*
 * Enriches a workflow message before the inherited execute runs. When the message carries a
 * non-blank title id, a rules engine supplies a priority that is added as a command parameter, and
 * the database supplies the provider id if the message lacks one. Every branch ends by returning
 * the inherited execute's result.
 */
package com.sysavio.cms.workflow;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.CompositeCommand;
import com.sysavio.workflow.message.command.ICommand;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class AddVariableCommand extends CompositeCommand {
    private static final String PROVIDER_ID = ReservedVariable.PROVIDER_ID.toString();
    private static final String TITLE_ID = ReservedVariable.TITLE_ID.toString();
    private static final String PRIORITY = "priority";
    private static final Logger logger = Logger.getLogger(AddVariableCommand.class);

    public AddVariableCommand(ICommand command) {
        super(command);
    }

    @Override
    public WorkflowMessage execute() {
        String titleId = this.message.getValue(TITLE_ID);
        if (titleId != null && titleId.trim().length() != 0) {
            logger.debug("Title id " + titleId);
            // A non-numeric title id makes parseLong throw NumberFormatException, which is not
            // caught here.
            String priority = getPriority(Long.valueOf(Long.parseLong(titleId)));
            message.getCommand().addParameter(PRIORITY, priority);
            String providerId = this.message.getValue(PROVIDER_ID);
            // A non-blank provider id already in the message is kept, and the database lookup is
            // skipped.
            if (providerId != null && providerId.trim().length() > 0) {
                return super.execute();
            }
            providerId = getProviderId(Long.parseLong(titleId));
            logger.debug("Provider " + providerId);
            // May store null when no partner row matches the title.
            this.message.putValue(PROVIDER_ID, providerId);
            return super.execute();
        }
        return super.execute();
    }

    protected String getProviderId(long titleId) {
        String providerId = null;
        Session session = null;
        try {
            session = HibernateContext.getContext().openSession();
            Query query = session.createQuery("select p.providerId from Partner p, Title t" + " where t.partnerId = p.id and t.id = :id");
            query.setParameter("id", Long.valueOf(titleId));
            // uniqueResult gives null for no row and throws if the join yields more than one.
            providerId = (String)query.uniqueResult();
        } finally {
            // Closing in finally releases the session even when the query throws.
            if (session != null)
                session.close();
        }
        return providerId;
    }

    public String getPriority(Long titleId) {
        // Stays "NORMAL" if the rules engine throws; the error is logged, not propagated.
        String processPriority = "NORMAL";
        try {
            processPriority = RulesEngineFacade.getPriority(titleId);
            logger.debug("From Rules Engine, got ProcessPriority : " + processPriority + " for titleId : " + titleId);
        } catch (Exception e) {
            logger.error("Exception occurred getting ProcessPriority for workflow message titleId : " + titleId + " : " + e, e);
        }
        return processPriority;
    }
}
