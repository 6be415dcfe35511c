/*
 * Builds the list of title actions shown for one criteria mode. getItems loads every service of
 * the given class and keeps those whose TITLE_TYPE and UPDATE_TYPE parameters match the mode and
 * the single or multiple update flag. Each kept service is recorded both as a UI item and in the
 * ServiceMap under its name. getSelectedItemIndex then uses the map and the item list to find the
 * position of the first service that reports itself selected, with the blank entry at position 0
 * as the fallback.
 */
package com.sysavio.cms.portal.content.client.tab.list.actionlist;

import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ActionListDataProvider<S extends ITitleActionService> {
	
	private ServiceLoader serviceLoader;
	private Class<S> serviceClass;
	private UiCriteriaMode criteriaMode;
	private boolean isMultipleUpdate;
	private boolean isSeries;
	private boolean isSiteTitle;
	
	List<UiServiceItem> items;

	/**
	 * Defaults to multiple-update mode.
	 */
	public ActionListDataProvider(Class<S> serviceClass, ServiceLoader serviceLoader, UiCriteriaMode criteriaMode) {
		this(serviceClass, serviceLoader, criteriaMode, true);
	}
	public ActionListDataProvider(Class<S> serviceClass, ServiceLoader serviceLoader, UiCriteriaMode criteriaMode, boolean isMultipleUpdate) {
		this.serviceLoader = serviceLoader;
		this.serviceClass = serviceClass;
		this.criteriaMode = criteriaMode;
		this.isMultipleUpdate = isMultipleUpdate;
		
			 // Any mode other than SERIES or SITE is treated as master.
			 isSeries = (this.criteriaMode == UiCriteriaMode.SERIES);
			 isSiteTitle = (this.criteriaMode == UiCriteriaMode.SITE);
		
		this.items = new ArrayList<UiServiceItem>();
	}
	

	public List<UiServiceItem> getItems(ServiceMap map) {
		List<S> titleServices = serviceLoader.loadServices(serviceClass);
		// This blank first entry makes index 0 stand for no action.
		items.add(new UiServiceItem("", "", ""));
		for (S service : titleServices) {
			Map<String, String> serviceActionParameters = service.getServiceActionParameters();
			String titleType  = serviceActionParameters.get("TITLE_TYPE");
			String updateType = serviceActionParameters.get("UPDATE_TYPE");

			// Matching is by substring. For example, "MASTER, SERIES, SITE" with "MULTIPLE" passes
			// in every mode when isMultipleUpdate is true and is skipped when it is false. A
			// missing key always skips the service.
			if (titleType == null || updateType == null ||
				(isMultipleUpdate && !updateType.contains("MULTIPLE")) ||
				(!isMultipleUpdate && !updateType.contains("SINGLE")) ||
				(isSeries && !titleType.contains("SERIES")) ||
				(isSiteTitle && !titleType.contains("SITE")) ||
				(!isSeries && !isSiteTitle  && !titleType.contains("MASTER"))) {
				continue;
			}
			items.add(new UiServiceItem(service.getName(), service.getDescription(), service.getClass().getName()));
			map.put(service.getName(), service);
		}
		return items;
	}

	/**
	 * Checks services in the map's listing order and returns at the first selected one, or 0 when
	 * none is selected.
	 */
	public int getSelectedItemIndex(ServiceMap map, ViewInput inputData){
		for(int i = 0 ; i < map.listAllServices().size();i++){
			ITitleActionService service = map.listAllServices().get(i);
			if(service.isSelected(inputData)){
				return getUiItemIndex(service);
			}
		}
		
		return 0;
	}
	
	private int getUiItemIndex(ITitleActionService service){
		for(int i = 0; i < items.size(); i++ ){
			UiServiceItem item = items.get(i);
			// Names are compared ignoring case, and a service with no matching item also yields 0.
			if(item.getName().equalsIgnoreCase(service.getName())){
				return i;
			}
		}
		
		return 0;
	}
}
