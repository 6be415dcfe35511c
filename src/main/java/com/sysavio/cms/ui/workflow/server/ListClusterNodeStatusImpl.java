/*
 * GWT remote service that summarises cluster nodes for a status portlet. getData fetches resources
 * of system CR page by page and assigns each one to the node type whose key appears in its
 * lowercased name. It counts online versus other states per type and keeps one resource group id
 * per type. One record is returned per displayMap key, including types with no matching resources,
 * which get zero counts and group id 0. Any failure while fetching or counting is rethrown as a
 * NeptuneException carrying only the message.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortletData;
import com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortletRecord;
import com.sysavio.cms.ui.workflow.client.clusterstatus.IListClusterNodeStatus;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListClusterNodeStatusImpl implements IListClusterNodeStatus, NeptuneRemoteService {
	/**
	 * System id passed to every resource query in getPage.
	 */
	private static final String CLUSTER = "CR";
	private ISettingsService settingsService = null;
	private HashMap<String, String> displayMap = null;

	public ListClusterNodeStatusImpl() {
		try {
			this.settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
		} catch (final Exception e) {
			// the settings service is optional
		}
		// displayMap must be filled before getData runs, since getData takes both the node types
		// and their display names from it.
		loadSettings();
	}

	/**
	 * Parses a fixed semicolon-separated list of key=display pairs into displayMap; e.g.
	 * portal=Portal maps portal to Portal. Empty segments and segments without an equals sign are
	 * skipped.
	 */
	private void loadSettings() {
		final String typeMap = "elasticsearch=Elasticsearch;database=Database;portal=Portal;cluster services=Cluster Services;application=Application";
		displayMap = new HashMap<String, String>();

		final String[] aliases = typeMap.split(";");
		for (int i = 0; i < aliases.length; i++) {
			if (aliases[i].length() > 0) {
				final String[] alias = aliases[i].split("=");
				if (alias.length > 1) {
					displayMap.put(alias[0], alias[1]);
				}
			}
		}
	}

	@Override
	public ClusterNodeStatusPortletData getData() throws NeptuneException {

		final List<ClusterNodeStatusPortletRecord> records = new ArrayList<ClusterNodeStatusPortletRecord>();
		ClusterNodeStatusPortletRecord record = new ClusterNodeStatusPortletRecord();
		// Every node type starts at zero online and zero error counts so it is reported even when
		// no resource matches it.
		final HashMap<String, HashMap<String, Integer>> onlineNodes = new HashMap<String, HashMap<String, Integer>>();
		String nodeType = null;
		for (final String key : this.displayMap.keySet()) {
			final HashMap<String, Integer> entry = new HashMap<String, Integer>();
			entry.put("online", 0);
			entry.put("error", 0);
			onlineNodes.put(key, entry);
		}

		long resourceGroupId = 0;
		final HashMap<String, Long> groupIds = new HashMap<String, Long>();

		try {
			final List<Resource> resources = getAllResources();
			for (final Resource resource : resources) {

				// Reset for each resource so a type matched by one resource does not carry over to
				// the next.
				nodeType = null;

				// Matching is by substring, and the first key hit wins; HashMap iteration order is
				// unspecified, so a name containing two keys, such as database portal, may be
				// counted under either type.
				for (final String key : this.displayMap.keySet()) {
				    if (resource.getName().toLowerCase().contains(key)) {
                        nodeType = key;
                        break;
                    }
				}

				if (nodeType != null) {
					final HashMap<String, Integer> entry = onlineNodes.get(nodeType);

					// Only the first group of a resource is used; resources without groups still
					// count toward their type.
					if (resource.getGroups() != null) {
                        // We just need one resource group.
                        for (final Object obj : resource.getGroups()) {

                            final ResourceGroup rg = (ResourceGroup) obj;
                            // Overwritten by each matched resource that has groups. The last one's
                            // first group ends up on the record of its type.
                            resourceGroupId = Integer.valueOf(rg.getId());
                            groupIds.put(nodeType, resourceGroupId);

                            break;
                        }
                    }

					// Any state other than online, compared case-insensitively and including null,
					// counts as an error.
					if ("online".equalsIgnoreCase(resource.getState())) {
						// The fallback to 1 covers a missing key, but every type was seeded with 0
						// above, so here the count simply increments.
						final int onlineCount = (entry.get("online") != null) ? entry.get("online") + 1 : 1;
						entry.put("online", onlineCount);
					} else {
						final int errorCount = (entry.get("error") != null) ? entry.get("error") + 1 : 1;
						entry.put("error", errorCount);
					}
					// entry is the same map already stored under nodeType, so this put only stores
					// it again.
					onlineNodes.put(nodeType, entry);
				}
			}

			// Records follow HashMap iteration order, not the order of the pairs in the
			// configuration string.
			for (final String nt : onlineNodes.keySet()) {
				record = new ClusterNodeStatusPortletRecord();
				record.setOnline(onlineNodes.get(nt).get("online"));
				record.setError(onlineNodes.get(nt).get("error"));
				// The record carries the display name, e.g. Cluster Services for the key cluster
				// services.
				record.setNodeType(this.displayMap.get(nt));
				// Types for which no matched resource had a group report group id 0.
				record.setResourceGroupId(groupIds.containsKey(nt) ? groupIds.get(nt) : 0);
				records.add(record);
			}
			return new com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortletData(records);
		} catch (final Exception e) {
			// Only the message is passed on; the original exception and its stack trace are not
			// attached.
			throw new NeptuneException(e.getMessage());
		}
	}

	/**
	 * Reads pages of 10 until a short page arrives or 100 resources are collected; e.g. 23
	 * resources take pages at 0, 10 and 20, and the last returns 3 and ends the loop. With 100 or
	 * more, the tenth full page brings total to 100 and stops the loop, so later resources are not
	 * counted.
	 */
	private List<Resource> getAllResources() throws IOException {
		final List<Resource> resources = new ArrayList<Resource>();
		int start = 0;
		final int count = 10;

		for (int total = 0; total < 100;) {
			final List<Resource> data = getPage(start, count);
			resources.addAll(data);

			if (data.size() < count) {
				break;
			}

			start += count;
			total += data.size();
		}

		return resources;
	}

	private List<Resource> getPage(int start, int count) throws IOException {
		final Resources client = request();

		// Queries system CR with full detail, starting at start and returning up to count items,
		// using a fresh client for each page.
		client.query().systemId(CLUSTER).detail("full").start(start).count(count);

		final ResourceListResponse response = client.execute();
		return response.getItems();
	}

	/**
	 * A new API instance is built from a default builder on every call.
	 */
	private Resources request() {
		API api = new API.Builder().build();
		return api.resources();
	}

	@Override
	public String getRelativePath() {
		return "service/watchpoint/IListClusterNodeStatus";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

}
