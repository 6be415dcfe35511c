/*
 * A step in the job callback chain. When the data names a non-blank template, it builds a PM0111
 * control message with a WPCL create command carrying the template and optional priority. It
 * copies each job parameter and the run's title id into the payload and sends the message. After
 * sending, or skipping, it passes the same data on to the next step. The title comes from
 * MultipleTitleEvaluator's TITLE key, so when that step runs first, one work order is created per
 * title.
 */
package com.sysavio.watchpoint.pmm.job.execution;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.callback.AbstractJobCallback;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.callback.MultipleTitleEvaluator;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates the job's work order in the workflow engine: the job's template and priority, its
 * (resolved) parameters as variables, and the title of the run if there is one.
 */
public class WorkOrderCreator extends AbstractJobCallback {

	private static final Logger logger = Logger.getLogger(WorkOrderCreator.class);

	private static final String CREATE_WORK_ORDER_UID = "PM0111";
	private static final String TITLE_ID = "titleId";

	public WorkOrderCreator(IJobCallback next) {
		super(next);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
		String templateName = (String) data.get(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME);
		// A missing or blank template skips creating the work order, but the chain still
		// continues.
		if (templateName != null && templateName.trim().length() > 0) {
			try {
				WorkflowMessage message = WorkflowMessageFactory.createControlMessage(CREATE_WORK_ORDER_UID);
				WPCLCommand command = new WPCLCommand("create");
				command.addParameter("_template", templateName);
				Object priority = data.get(JobScheduleInfoConstants.JOB_PRIORITY);
				// Priority is optional. toString accepts whatever type was stored.
				if (priority != null) {
					command.addParameter("priority", priority.toString());
				}
				message.setCommand(command);
				Collection<JobParameter> parameters = (Collection<JobParameter>) data.get(JobScheduleInfoConstants.JOB_PARAMETERS);
				if (parameters != null) {
					for (JobParameter parameter : parameters) {
						message.getPayload().putValue(parameter.getName(), parameter.getValue());
					}
				}
				Title title = (Title) data.get(MultipleTitleEvaluator.TITLE);
				if (title != null) {
					// The id is written as text, so 42 becomes "42".
					message.getPayload().putValue(TITLE_ID, String.valueOf(title.getId()));
				}
				WorkflowCreationSender.send(message);
				logger.info("Created work order [" + templateName + "] for job " + data.get(JobScheduleInfoConstants.JOB_NAME));
			} catch (Exception e) {
				// Any failure, including the send, is wrapped and rethrown, so the next step does
				// not run for this data.
				throw new RuntimeException("Failed to create work order [" + templateName + "] for job "
						+ data.get(JobScheduleInfoConstants.JOB_NAME), e);
			}
		}
		// This is reached after a successful send or when there is no template.
		super.executeJob(data, jobExecutionDate);
	}
}
