/*
 * Before passing a workflow message on to the wrapped command, adds the title's processing
 * priority from the rules engine as a command parameter. When the message lacks a provider id, it
 * also looks the id up from the title's partner and stores it in the message. Every path ends in
 * the superclass execute, so the inner command runs whether or not enrichment happened.
 */
package com.sysavio.cms.workflow;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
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

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddVariableCommand.class));

    public AddVariableCommand(ICommand command) {
        super(command);
    }

    public WorkflowMessage execute() {

        String titleId = message.getValue(TITLE_ID);
        // A missing or blank title id skips both lookups, so neither priority nor provider is
        // added.
        if (titleId == null || titleId.trim().length() == 0) {
            return super.execute(); //nothing we can do here
        }
        logger.debug("Title id " + titleId);

        // Long.valueOf throws NumberFormatException for a non-numeric title id, and that exception
        // leaves execute before the inner command runs.
        String priority = getPriority(Long.valueOf(titleId));
        message.getCommand().addParameter(PRIORITY, priority);
        
        //if we already have ProviderId, do not do another database call
        String providerId = message.getValue(PROVIDER_ID);
        if (providerId != null && providerId.trim().length() > 0) {
            return super.execute();
        }

        //other wise, add ProviderId
        providerId = getProviderId(Long.parseLong(titleId));
        logger.debug("Provider " + providerId);
        // providerId is null when no partner row matches the title; it is put into the message
        // regardless.
        message.putValue(PROVIDER_ID, providerId);

        return super.execute();
    }

    protected String getProviderId(long titleId) {

        String providerId = null;
        
        Session session = null;
        try {
            // Opens a separate session rather than using a current one, which the finally block
            // always closes.
            session = HibernateContext.getContext().openSession();

            Query query = session.createQuery("select p.providerId from Partner p, Title t where t.partnerId = p.id and t.id = :id");
            query.setParameter("id", titleId);

            providerId = (String) query.uniqueResult();

        }
        finally {
            if (session != null) {
                session.close();
            }
        }

        return providerId;
    }

    // returns the ProcessPriority of the given title from the rules engine, NORMAL if the lookup throws
    public String getPriority(Long titleId) {
        // Stays NORMAL if the facade throws; a null returned without throwing is passed through
        // unchanged.
        String processPriority = "NORMAL";
        try {
            processPriority = RulesEngineFacade.getPriority(titleId);
            logger.debug("From Rules Engine, got ProcessPriority : " + processPriority + " for titleId : " + titleId);
        } catch (Exception e) {
            logger.error("Exception occurred getting ProcessPriority for workflow message titleId : " + titleId + " : "  + e, e);
        }
        return processPriority;
    }
}
