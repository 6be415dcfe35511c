/*
 * Background thread that sends one control message to the workflow engine. run builds a message
 * with UID CM0108 and a task-complete command keyed by the request id, converts it with
 * WPCLConverter and sends it through a newly created routing service. Failures are only logged.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

/**
 * Tells the workflow engine, in the background, that the task waiting on a request (e.g. manual
 * asset mapping) is complete.
 */
public class WorkflowNotifier extends Thread
{
	private static final Logger logger = Logger.getLogger(WorkflowNotifier.class);

	private static final String TASK_COMPLETE_UID = "CM0108";

	private final Long requestId;

	public WorkflowNotifier(Long requestId)
	{
		// The thread name carries the request id, so the request can be identified in thread
		// dumps.
		super("WorkflowNotifier-" + requestId);
		this.requestId = requestId;
	}

	@Override
	public void run()
	{
		// Any Exception, from building the message to sending it, is caught below, so none leaves
		// the thread.
		try
		{
			WorkflowMessage message = WorkflowMessageFactory.createControlMessage(TASK_COMPLETE_UID);
			message.setCommand(new WPCLCommand("task-complete"));
			// The key ties the completion message to the waiting request.
			message.setKey(new MessageKeyImpl(requestId));
			IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
			router.send(new WPCLConverter().convert(message));
			logger.debug("Sent task-complete for request " + requestId);
		}
		catch (Exception e)
		{
			logger.error("Failed to notify the workflow engine of request " + requestId, e);
		}
	}
}
