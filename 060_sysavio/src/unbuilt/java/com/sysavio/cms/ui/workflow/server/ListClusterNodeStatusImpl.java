/*
 * Server-side remote service that summarizes cluster nodes by type for a status portlet. The
 * constructor builds a fixed map from lower-case type keys to display names. getData then fetches
 * every resource from the resource manager, assigns each one to a type by a substring of its name,
 * and counts it as online or error from its operational state. It returns one record per type with
 * both counts, the display name and a resource-group id taken from the resources' groups.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortletData;
import com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortletRecord;
import com.sysavio.cms.ui.workflow.client.clusterstatus.IListClusterNodeStatus;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListClusterNodeStatusImpl implements IListClusterNodeStatus,
                                                  NeptuneRemoteService {

    private ISettingsService m_settingsService = null;
    /**
     * Maps lower-case type keys, matched against resource names, to the display names placed in
     * records; it is filled once by loadSettings.
     */
    private HashMap<String, String> m_displayMap = null;

    public ListClusterNodeStatusImpl() {
        try {
            m_settingsService =
                (ISettingsService)InjectionUtil.injectInstance("cms/SettingsService/local",
                                                               ISettingsService.class);
        } catch (Exception ex) {
        }
        loadSettings();
    }

    /**
     * Parses the fixed list of key=Display pairs split on ';'. Empty pieces and pieces without '='
     * are skipped, and a piece with extra '=' keeps only its first two parts. For example,
     * "portal=Portal" maps "portal" to "Portal".
     */
    private void loadSettings() {

        String typeMap =
            "elasticsearch=Elasticsearch;" +
            "database=Database;" +
            "portal=Portal;" +
            "cluster services=Cluster Services;" +
            "application=Application";

        m_displayMap = new HashMap<String, String>();
        String[] aliases = typeMap.split(";");
        for (int i = 0; i < aliases.length; i++) {
            if (aliases[i].length() > 0) {
                String[] alias = aliases[i].split("=");
                if (alias.length > 1) {
                    m_displayMap.put(alias[0], alias[1]);
                }
            }
        }
    }

    @Override
    public ClusterNodeStatusPortletData getData() throws NeptuneException {
        List<ClusterNodeStatusPortletRecord> records =
            new ArrayList<ClusterNodeStatusPortletRecord>();
        ClusterNodeStatusPortletRecord record = new ClusterNodeStatusPortletRecord();

        HashMap<String, HashMap<String, Integer>> online_nodes =
            new HashMap<String, HashMap<String, Integer>>();

        String nodeType = null;
        // Seeds every known type with zero counts, so a type with no matching resource still
        // yields a record with 0 online and 0 error.
        for (String k : m_displayMap.keySet()) {
            HashMap<String, Integer> entry = new HashMap<String, Integer>();
            entry.put("online", 0);
            entry.put("error", 0);

            online_nodes.put(k, entry);
        }
        long resourceGroupId = 0l;
        HashMap<String, Long> groupIds = new HashMap<String, Long>();
        // getAllResources throws IllegalStateException when the resource manager fails, so getData
        // then returns no data.
        for (Resource n : getAllResources()) {
            nodeType = null;
            // A resource takes the first key, in HashMap order, contained in its lower-cased name.
            // A name containing two keys lands in whichever key comes first, and a name containing
            // none is not counted at all. For example, "Portal-01" matches "portal", while "DB-1"
            // matches nothing.
            for (String k : m_displayMap.keySet()) {
                if (n.getName().toLowerCase().contains(k)) {
                    nodeType = k;
                    break;
                }
            }

            if (nodeType != null) {
                HashMap<String, Integer> entry = online_nodes.get(nodeType);
                // Only the first group of the resource is read; a resource without groups leaves
                // the type's stored id unchanged.
                if (null != n.getResourceGroups()) {
                    for (Iterator it = n.getResourceGroups().iterator(); it.hasNext(); ) {
                        ResourceGroup rg = (ResourceGroup)it.next();
                        resourceGroupId = rg.getId();
                        groupIds.put(nodeType, resourceGroupId);
                        break;
                    }
                }
                // Determine the Operational State first
                if (n.getOperationalState().getId() == 2) {
                    /*Node Status Online*/
                    int onlineCount;

                    // Operational state id 2 counts as online and any other id as error; for
                    // example, two portal nodes in state 2 and one in state 5 give online 2 and
                    // error 1. Entries are pre-seeded with 0, so the fallback to 1 is not reached
                    // for known types.
                    if (null != entry.get("online")) {
                        onlineCount = entry.get("online") + 1;
                    } else {
                        onlineCount = 1;
                    }
                    entry.put("online", onlineCount);
                } else {
                    /*Node Status Error*/
                    int errorCount;

                    if (null != entry.get("error")) {
                        errorCount = entry.get("error") + 1;
                    } else {
                        errorCount = 1;
                    }
                    entry.put("error", errorCount);
                }

                online_nodes.put(nodeType, entry);
            }
        }

        // Emits one record per type, in HashMap order. Each record gets the resourceGroupId of
        // the last counted resource of its type that had one, or 0 if none did.
        for (String nt : online_nodes.keySet()) {
            record = new ClusterNodeStatusPortletRecord();
            record.setOnline(online_nodes.get(nt).get("online"));
            record.setError(online_nodes.get(nt).get("error"));
            record.setNodeType(m_displayMap.get(nt));
            record.setResourceGroupId(groupIds.containsKey(nt) ? groupIds.get(nt) : 0l);
            records.add(record);
        }

        return new ClusterNodeStatusPortletData(records);
    }

    public String getRelativePath() {
        return "service/watchpoint/IListClusterNodeStatus";
    }

    /**
     * Get all of the resources from the resource manager.
     * 
     * @return the resources; an IllegalStateException is thrown if the resource manager fails
     */
    private List<Resource> getAllResources() {
        // A null lookup result makes the call below throw inside the try, so that case also
        // surfaces as the IllegalStateException.
        ResourceManagement rm =
            (ResourceManagement)ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        List<Resource> rtn = new ArrayList<Resource>();
        try {
            rtn = rm.getAllResources();
        } catch (Exception ex) {
            throw new IllegalStateException("Resource manager is not available", ex);
        }
        return rtn;
    }

    @Override
    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports its own class rather than this one.
        return this.getClass();
    }
}
