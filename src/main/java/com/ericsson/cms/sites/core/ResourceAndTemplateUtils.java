package com.ericsson.cms.sites.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.ResourceGroups;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;

/**
 * Reads the resources and resource groups of the workflow server, that distribution sites
 * associate with or monitor.
 */
public final class ResourceAndTemplateUtils {

	private static final int PAGE_SIZE = 100;

	private ResourceAndTemplateUtils() {
	}

	/**
	 * All resources of the workflow server, keyed by name when byName is set, else by id.
	 */
	public static Map<String, Resource> getAllResources(boolean byName) throws IOException {
		Map<String, Resource> result = new HashMap<String, Resource>();
		int start = 0;
		while (true) {
			Resources resources = new API.Builder().build().resources();
			resources.query().detail("full").start(start).count(PAGE_SIZE);
			List<Resource> page = resources.execute().getItems();
			if (page == null) {
				break;
			}
			for (Resource resource : page) {
				result.put(byName ? resource.getName() : resource.getId(), resource);
			}
			if (page.size() < PAGE_SIZE) {
				break;
			}
			start += PAGE_SIZE;
		}
		return result;
	}

	/**
	 * All resource groups of the workflow server.
	 */
	public static List<ResourceGroup> getAllGroups() throws IOException {
		List<ResourceGroup> result = new ArrayList<ResourceGroup>();
		int start = 0;
		while (true) {
			ResourceGroups groups = new API.Builder().build().resourceGroups();
			groups.query().start(start).count(PAGE_SIZE);
			List<ResourceGroup> page = groups.execute().getItems();
			if (page == null) {
				break;
			}
			result.addAll(page);
			if (page.size() < PAGE_SIZE) {
				break;
			}
			start += PAGE_SIZE;
		}
		return result;
	}
}
