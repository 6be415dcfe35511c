/*
 * Command decorator that enriches a workflow message carrying a title id before handing it to the
 * wrapped command. When the title id is set, it adds a priority parameter from the rules engine if
 * one is missing. It also fills a blank provider id variable from the partner that owns the title
 * in the database. Every path ends in super.execute(), so the wrapped command always runs.
 */
package com.sysavio.cms.workflow;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.CompositeCommand;
import com.sysavio.workflow.message.command.ICommand;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class AddVariableCommand extends CompositeCommand {

	private static final String PROVIDER_ID = ReservedVariable.PROVIDER_ID
			.toString();
	private static final String TITLE_ID = ReservedVariable.TITLE_ID
			.toString();
	private static final String PRIORITY = "priority";

	private static final Logger logger = Logger.getLogger(AddVariableCommand.class);

	public AddVariableCommand(ICommand command) {
		super(command);
	}

	@Override
	public WorkflowMessage execute() {
		String titleId = message.getValue(TITLE_ID);

		// Without a title id the message is passed on untouched.
		if ((titleId == null) || (titleId.trim().length() == 0)) {
			return super.execute();
		}
		logger.debug("Title id " + titleId);
		// An existing priority parameter is kept; only a missing one is computed.
		String priority = message.getCommand().getParameterValue(PRIORITY);
		if (priority == null) {
			ProcessPriority processPriority = getPriority(message);
			message.getCommand().addParameter(PRIORITY,
					processPriority.toString());
		}

		String providerId = message.getValue(PROVIDER_ID);
		// A provider id already present in the message is never overwritten, and no database query
		// is made.
		if ((providerId != null) && providerId.trim().length() > 0) {
			return super.execute();
		}

		// A non-numeric title id throws NumberFormatException here, after the priority parameter
		// has already been added.
		providerId = getProviderId(Long.parseLong(titleId));
		logger.debug("Provider " + providerId);

		message.putValue(PROVIDER_ID, providerId);

		return super.execute();
	}

	/**
	 * Joins title to partner by partner id. It returns null when no row matches, and uniqueResult
	 * throws if several rows do. The session is closed in every case.
	 */
	protected String getProviderId(long titleId) {
		String providerId = null;
		Session session = null;
		try {
			session = HibernateContext.getContext().openSession();
			Query query = session
					.createQuery("select p.providerId from Partner p, Title t where t.partnerId = p.id and t.id = :id");
			query.setParameter("id", titleId);
			providerId = (String) query.uniqueResult();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return providerId;
	}
	
	/**
	 * Falls back to NORMAL for a null message and for any failure, including a title id that will
	 * not parse.
	 */
	public ProcessPriority getPriority(WorkflowMessage wm) {
        logger.debug("Getting process priority for wm : " + wm);
        ProcessPriority processPriority = ProcessPriority.NORMAL;
        if (wm != null) {
            try {
                Long titleId = Long.valueOf(wm.getValue(TITLE_ID));
                processPriority = RulesEngineFacade.getPriority(titleId);
                logger.debug("From Rules Engine, got ProcessPriority : " + processPriority + " for titleId : " + titleId);
            } catch (Exception e) {
                logger.error("Exception occurred getting ProcessPriority for workflow message : " + wm + " : " + e, e);
            }
        }
        return processPriority;
    }
}
