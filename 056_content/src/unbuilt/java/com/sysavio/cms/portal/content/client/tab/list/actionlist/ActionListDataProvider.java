/*
 * Loads the title action services of one type through the service loader, turns each one into a
 * UiServiceItem for a list, and records each in the ServiceMap under its name. getItems must run
 * before getSelectedItemIndex, because the index is looked up in the items it built, matched by
 * name without regard to case. If no service reports itself selected, or no item matches its name,
 * the index is 0, the same as the first item.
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
	/**
	 * Kept across calls: each getItems call appends to this same list, so a second call adds every
	 * service again.
	 */
	List<UiServiceItem> items;
	public ActionListDataProvider(Class<S> serviceClass, ServiceLoader serviceLoader){
		this.serviceLoader = serviceLoader;
		this.serviceClass = serviceClass;
		items = new ArrayList<UiServiceItem>();
	}
	public List<UiServiceItem> getItems(ServiceMap map) {
		List<S> titleServices = serviceLoader.loadServices(serviceClass);
		for (S service : titleServices) {
			ITitleActionService s = (ITitleActionService) service;
			items.add(new UiServiceItem(s.getName(), s.getDescription(), s.getClass().getName()));
			map.put(s.getName(), s);
		}
		return items;
	}
	
	/**
	 * Fetches the index of selected item in list of items
	 * @param map
	 * @param inputData
	 * @return
	 */
	public int getSelectedItemIndex(ServiceMap map, ViewInput inputData) {
		// Services are tried in the order the map lists them, and the first whose isSelected
		// returns true decides the index.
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
			if (item.getName().equalsIgnoreCase(service.getName())) {
				return i;
			}
		}
		return 0;
	}
	
	
}
