package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the steps of a job chain.
 */
public final class CallbackHelper {

	private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	private CallbackHelper() {
	}

	/**
	 * @return the container (partner or service) that owns the job, from the container cache.
	 */
	@SuppressWarnings("unchecked")
	public static IContainer getContainer(Map<String, Object> data) {
		ICacheService<IContainer> cache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		Object contextId = data.get(JobScheduleInfoConstants.CONTEXTID);
		if (cache == null || contextId == null) {
			return null;
		}
		return cache.get(Long.valueOf(contextId.toString()));
	}

	/**
	 * A copy of the job data in which the job parameters are copies too, so that resolving their
	 * references for one run leaves the job's own values as they were.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> clone(Map<String, Object> data) {
		Map<String, Object> copy = new HashMap<String, Object>(data);
		Object parameters = data.get(JobScheduleInfoConstants.JOB_PARAMETERS);
		if (parameters instanceof Collection) {
			List<JobParameter> copied = new ArrayList<JobParameter>();
			for (JobParameter parameter : (Collection<JobParameter>) parameters) {
				copied.add(parameter.clone());
			}
			copy.put(JobScheduleInfoConstants.JOB_PARAMETERS, copied);
		}
		return copy;
	}

}
