/*
 * Builds the entries for an action selection list from the services that the service loader
 * returns for one interface type, and records each shown entry's service in a ServiceMap under its
 * name. getItems loads the services, puts a blank entry first, leaves some out for series, and
 * fills both the item list and the map. getSelectedItemIndex then asks each mapped service whether
 * it is selected for a view input, and turns the first match into a position in the item list. The
 * item list is kept in a field across calls, and each call to getItems appends to that same list.
 */
package com.sysavio.cms.portal.content.client.tab.list.actionlist;

import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;

import java.util.ArrayList;
import java.util.List;

public class ActionListDataProvider<S extends ITitleActionService> {
    private ServiceLoader serviceLoader;
    private Class<S> serviceClass;
    private boolean isSeries;
    /**
     * Entries in display order; once getItems has run, index 0 is the blank entry, and
     * getUiItemIndex searches this list by name.
     */
    List<UiServiceItem> items;

    /**
     * @param serviceClass
     * @param serviceLoader
     * @param isSeries
     */
    public ActionListDataProvider(Class<S> serviceClass, ServiceLoader serviceLoader, boolean isSeries) {
        this.serviceLoader = serviceLoader;
        this.serviceClass = serviceClass;
        this.isSeries = isSeries;
        items = new ArrayList<UiServiceItem>();
    }

    public List<UiServiceItem> getItems(ServiceMap map) {
        List<S> titleServices = serviceLoader.loadServices(serviceClass);
        
        // add an empty item as the first item in the list
        items.add(new UiServiceItem("", "", ""));
        // For series, named actions other than "Delete" are left out.
        for (S service : titleServices) {
            ITitleActionService s = service;
            // Null or blank names still pass this test, and "Delete" is matched after trimming and
            // ignoring case, so a service named " delete " is kept for a series.
            if (isSeries && ((s.getName() != null && !s.getName().trim().isEmpty()) && !"Delete".equalsIgnoreCase(s.getName().trim())))   {
                continue;
            }
            items.add(new UiServiceItem(s.getName(), s.getDescription(), s.getClass().getName()));
            // Only services that reach this line go into the map, so getSelectedItemIndex never
            // considers a service that was left out; the key is the untrimmed name.
            map.put(s.getName(), s);
        }
        
        return items;
    }

    public int getSelectedItemIndex(ServiceMap map, ViewInput inputData) {
        // The map's list order decides which service wins when more than one reports itself
        // selected; if none does, the result is 0, the blank entry.
        for (int i = 0; i < map.listAllServices().size(); i++) {
            ITitleActionService service = (ITitleActionService) map.listAllServices().get(i);
            if (service.isSelected(inputData)) {
                return getUiItemIndex(service);
            }
        }
        return 0;
    }

    private int getUiItemIndex(ITitleActionService service) {
        for (int i = 0; i < items.size(); i++) {
            UiServiceItem item = items.get(i);
            // Names are compared ignoring case, and the first match wins; with no match the blank
            // entry at 0 is returned.
            if (item.getName().equalsIgnoreCase(service.getName())) {
                return i;
            }
        }
        return 0;
    }
}
