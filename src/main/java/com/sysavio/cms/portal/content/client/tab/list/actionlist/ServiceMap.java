package com.sysavio.cms.portal.content.client.tab.list.actionlist;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions offered on search results, by display name, in the order they were added.
 */
public class ServiceMap {

    private final Map<String, ITitleActionService> services = new LinkedHashMap<String, ITitleActionService>();

    public void put(String name, ITitleActionService service) {
        services.put(name, service);
    }

    /**
     * The action with the given display name, or null
     */
    public ITitleActionService getService(String name) {
        return services.get(name);
    }

    public List<ITitleActionService> listAllServices() {
        return new ArrayList<ITitleActionService>(services.values());
    }
}
