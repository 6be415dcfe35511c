package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Processes;
import com.sysavio.workflow.api.model.process.Process;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jbpm.graph.def.Node;

/**
 * The activity of titles: their work orders in the workflow engine, read through its REST client.
 * A work order without an end date is CURRENT, one with an end date HISTORICAL. Registered by
 * TitleActivator; the EJB facade TitleActivityServiceProxy forwards to it.
 */
public class TitleActivityService implements ITitleActivityService {

	@Override
	public String getServiceName() {
		return "Title Activity Service";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public List<ITitleActivity> getActivity(long titleId) {
		throw new UnsupportedOperationException("getActivity(titleId) has no caller");
	}

	@Override
	public List<ITitleActivity> getActivity(long titleId, TitleActivityType type) {
		List<ITitleActivity> activities = new ArrayList<ITitleActivity>();
		for (Process process : read(String.valueOf(titleId))) {
			ITitleActivity activity = toActivity(process);
			if (activity.getActivityType() == type) {
				activities.add(activity);
			}
		}
		return activities;
	}

	@Override
	public List<ITitleActivity> getActivity(long titleId, TitleActivityType type, int maxWorkOrderCount) {
		throw new UnsupportedOperationException("getActivity(titleId, type, count) has no caller");
	}

	/** One page (start record, record count) of the activities of the criteria's types and providers. */
	@Override
	public List<ITitleActivity> getActivity(ITitleActivitySearchCriteria criteria) {
		List<ITitleActivity> found = find(criteria);
		int from = Math.min(criteria.getStartRecord(), found.size());
		int to = (int) Math.min((long) from + criteria.getRecordCount(), found.size());
		return new ArrayList<ITitleActivity>(found.subList(from, to));
	}

	@Override
	public Long countActivity(long titleId) {
		throw new UnsupportedOperationException("countActivity(titleId) has no caller");
	}

	@Override
	public Long countActivity(long titleId, TitleActivityType type) {
		throw new UnsupportedOperationException("countActivity(titleId, type) has no caller");
	}

	@Override
	public Long countActivity(ITitleActivitySearchCriteria criteria) {
		return Long.valueOf(find(criteria).size());
	}

	/** The activities of the criteria's types on work orders of the criteria's providers (none: all). */
	private List<ITitleActivity> find(ITitleActivitySearchCriteria criteria) {
		List<String> providerIds = criteria.getProviderIds();
		List<ITitleActivity> found = new ArrayList<ITitleActivity>();
		for (Process process : read(null)) {
			// work orders of no title (or not of a title id) are no title activity
			if (process.getTitleId() == null || !process.getTitleId().matches("\\d+")) {
				continue;
			}
			ITitleActivity activity = toActivity(process);
			if (criteria.getActivityTypes().contains(activity.getActivityType())
					&& (providerIds == null || providerIds.isEmpty() || providerIds.contains(process.getProviderId()))) {
				found.add(activity);
			}
		}
		return found;
	}

	/** The work orders of the title (of all titles for null). */
	private List<Process> read(String titleId) {
		Processes processes = new API.Builder().build().processes();
		if (titleId != null) {
			processes.query().titleId(titleId);
		}
		try {
			return processes.execute().getItems();
		} catch (IOException e) {
			throw new TitleServiceException("Cannot read the work orders of title " + titleId + ": " + e.getMessage(), e);
		}
	}

	private ITitleActivity toActivity(Process process) {
		WorkflowProcess workflowProcess = new WorkflowProcess(new WorkflowTemplate(process.getTemplate()));
		workflowProcess.setId(Long.parseLong(process.getId()));
		workflowProcess.setStart(process.getStartDate());
		workflowProcess.setEnd(process.getEndDate());
		CustomToken token = workflowProcess.getRootToken();
		token.setStatus(ProcessStatus.valueOf(process.getStatus()));
		token.setNode(new Node(process.getCurrent()));
		Long titleId = process.getTitleId() == null ? null : Long.valueOf(process.getTitleId());
		return new TitleActivity(titleId, new WFSearchResult(token),
				process.getEndDate() == null ? TitleActivityType.CURRENT : TitleActivityType.HISTORICAL);
	}
}
