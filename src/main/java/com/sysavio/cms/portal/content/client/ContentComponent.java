/*
 * Plugs content management into a portal shell by supplying dashboard portlets, title actions and
 * a menu tree, all built from configuration and the user's permissions. init reads the info map
 * into fields for the specification name, refresh rates, asset type lists and license flags, and
 * starts two asynchronous server calls: one sets hasMPWithTracking and one checks the metadata
 * identifier index. listPortlets, listServices and listTabs then gate each entry on a
 * ClientAuthorizationManager check. getTitleServices reads hasMPWithTracking, so pitch actions
 * appear only if the tracking reply has already come back true. init must run before the list
 * methods and getters, which read the fields it fills.
 */
package com.sysavio.cms.portal.content.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.contentclass.ContentClassLazyView;
import com.sysavio.cms.portal.content.client.customfield.view.CustomFieldLazyView;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.lookupkey.view.LookupKeysListPanel;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.portlet.activity.ActivityPortlet;
import com.sysavio.cms.portal.content.client.portlet.activity.ActivityPortletConfig;
import com.sysavio.cms.portal.content.client.portlet.cmsusage.CMSUsageMonitor;
import com.sysavio.cms.portal.content.client.portlet.cmsusage.CMSUsageMonitorConfig;
import com.sysavio.cms.portal.content.client.portlet.modified.LastModifiedPortlet;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleService;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleServiceAsync;
import com.sysavio.cms.portal.content.client.services.title.AddTitlesToOffer;
import com.sysavio.cms.portal.content.client.services.title.BulkEditService;
import com.sysavio.cms.portal.content.client.services.title.DeleteService;
import com.sysavio.cms.portal.content.client.services.title.Distribute;
import com.sysavio.cms.portal.content.client.services.title.RunNormalizationRuleService;
import com.sysavio.cms.portal.content.client.services.title.RunTemplate;
import com.sysavio.cms.portal.content.client.services.title.SatellitePitchBottom;
import com.sysavio.cms.portal.content.client.services.title.SatellitePitchTop;
import com.sysavio.cms.portal.content.client.services.title.TargetSites;
import com.sysavio.cms.portal.content.client.services.title.TerrestrialPitchBottom;
import com.sysavio.cms.portal.content.client.services.title.TerrestrialPitchTop;
import com.sysavio.cms.portal.content.client.services.title.TitleSearchResultsExportService;
import com.sysavio.cms.portal.content.client.services.titleprogress.TitleProgressService;
import com.sysavio.cms.portal.content.client.tab.create.ContentCreateLazyView;
import com.sysavio.cms.portal.content.client.tab.search.TitleSearchWidgetFactory;
import com.sysavio.cms.portal.content.client.title.model.UITitleMetadataPluginsSyncedResult;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This class is the Content management CMS component
 */

public class ContentComponent extends ComponentBase {

	/**
	 * Not what getName returns: that method returns "CONTENT", and getDisplayName comes from the
	 * localized constants.
	 */
	public static final String COMPONENT_NAME = "Content Management";

	/**
	 * Keys for the license flags read in init; a missing key reads as false because
	 * getBooleanValue uses Boolean.parseBoolean.
	 */
	private static final String VIDEO_PREVIEW_LIC_KEY = "VideoPreviewLicense";
	private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
	private static final String CATEGORY_MANAGER_LIC_KEY = "CategoryManagerLicense";
	private static final String METADATA_ENHANCEMENT_LIC_KEY = "MetadataEnhancementLicense";

	/**
	 * Wraps a portlet that is already built, so getInstance returns the same instance on every
	 * call until release.
	 */
	private static final class GenericPortletFactory implements PortletFactory {

		private Portlet portlet;
		private ContentComponent radiaNetComponent;
		
		public GenericPortletFactory(Portlet portlet, ContentComponent component) {
			this.portlet = portlet;
			this.radiaNetComponent = component;
		}

		@Override
		public Portlet getInstance() {
			return portlet;
		}

		@Override
		public void release(Portlet portletItem) {
			// Ignores its argument and drops the held portlet, so any later getInstance returns
			// null.
			portlet = null;
		}
		
		public Component getComponent() {
			return radiaNetComponent;
		}
	}
	
	/**
	 * The empty default is replaced in init by the raw map value, which is null when the key is
	 * absent.
	 */
	private String spec = "";
	/**
	 * Stays null when the property is absent or is not an integer; see getIntegerValue.
	 */
	private Integer titleHistoryRefreshRate = null;
	private Integer titleSitesRefreshRate = null;
	/**
	 * Null until init runs; isSitesFeatureActive unboxes it, so it must not be called before init.
	 */
	private Boolean sitesFeatureActive = null;
	/**
	 * These empty defaults survive when parsing in init fails.
	 */
	private List<String> imageAssetTypes = new ArrayList<String>();
	private List<String> videoAssetTypes = new ArrayList<String>();
	private boolean licensedForVideoPreview;
	private boolean licensedForImageEditing;
	private boolean licensedForCategoryManagement;
	private boolean licensedForMetadataEnhancement;
	private IPitchScheduleServiceAsync pitchService;
	private ITitleViewServiceAsync titleService;
	private final ContentComponentConstants constants;
	private final ContentMessages messages;
	/**
	 * False until the hasMPWithTrackingSites reply arrives; written by the callback in
	 * setPitchScheduleOptions.
	 */
	private Boolean hasMPWithTracking = false;
	/**
	 * The true default is replaced in init, and a missing key there gives false.
	 */
	private Boolean providerIdCaseSensitive = true;

	/**
	 * GWT deferred binding supplies the localized constants, messages and the two RPC proxies used
	 * later by init.
	 */
	public ContentComponent() {
		constants = GWT.create(ContentComponentConstants.class);
		messages = GWT.create(ContentMessages.class);
		pitchService = GWT.create(IPitchScheduleService.class);
		titleService = GWT.create(ITitleViewService.class);
	}

	@Override
	public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		// Only starts the request; init continues without waiting, and the flag changes whenever
		// the reply lands.
		setPitchScheduleOptions();
		spec = info.get("ContentComponent.Specification");
		titleHistoryRefreshRate = getIntegerValue("ContentComponent.TitleView.HistoryRefreshRate");
		titleSitesRefreshRate = getIntegerValue("ContentComponent.TitleView.SitesRefreshRate");
		sitesFeatureActive = getBooleanValue("ContentComponent.SitesFeatureActive");
		
		// One try covers both lists: if the image key is missing, split throws on null and the
		// video list is never parsed either, so both stay empty.
		try {
			String strImageAssetTypes = info.get("ContentComponent.imageAssetTypes");
			// Values are not trimmed, so "jpg, png" yields "jpg" and " png"; Arrays.asList gives a
			// fixed-size list.
			String[] imageAssetTypesArray = strImageAssetTypes.split(",");
			imageAssetTypes = Arrays.asList(imageAssetTypesArray);
			
			String strVideoAssetTypes = info.get("ContentComponent.videoAssetTypes");
			String[] videoAssetTypesArray = strVideoAssetTypes.split(",");
			videoAssetTypes = Arrays.asList(videoAssetTypesArray);
		}
		catch (Exception ex) {
			GWT.log("Unable to get image and video asset types", ex);
		}
		
		// Only the text "true", in any case, gives true; "yes", "1" or a missing key all give
		// false.
		licensedForVideoPreview = getBooleanValue(VIDEO_PREVIEW_LIC_KEY);
		licensedForImageEditing = getBooleanValue(EDIT_IMAGE_LIC_KEY);
		licensedForCategoryManagement = getBooleanValue(CATEGORY_MANAGER_LIC_KEY);
		licensedForMetadataEnhancement = getBooleanValue(METADATA_ENHANCEMENT_LIC_KEY);
		providerIdCaseSensitive = getBooleanValue("ContentComponent.TitleView.ProviderIdCaseSensitive");
		
		// Runs on every init, so each initialization can raise the sync and duplicate-identifier
		// alerts again.
		checkSpecIdentifiers();
	}

	/**
	 * Returns an empty list without AssetManagement_View; otherwise it returns three factories in
	 * this order: activity, last modified, CMS usage.
	 */
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();

		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"})) {	
			ActivityPortletConfig apConfig = new ActivityPortletConfig();
			// getRefreshRate is evaluated again for each portlet, so all three read the same
			// configured rate.
			apConfig.setRefreshRateSecs(getRefreshRate(info));
			apConfig.setRecordCount(getActivityPortletRecordCount(info));
			Portlet portlet = new ActivityPortlet(security, apConfig);		
			portletFactories.add(new GenericPortletFactory(portlet, this));
			
			// add last modified portlet
			portletFactories.add(addLastModifiedPortlet(security, info, getRefreshRate(info)));
			
			// add cms usage by offer portlet
			portletFactories.add(addCMSUsagePortlet(security, info, getRefreshRate(info)));
		}
		
		return portletFactories;
	}

	/**
	 * Passes the whole info map, so the last-modified portlet can read its own settings.
	 */
	private GenericPortletFactory addLastModifiedPortlet(NeptuneSecurity security, Map<String, String> info, int refresh) {
		LastModifiedPortlet portlet = new LastModifiedPortlet(security, info, refresh);
		
		return new GenericPortletFactory(portlet, this);
	}
	
	/**
	 * Takes the rate from getRefreshRate(info) for its config.
	 */
	private GenericPortletFactory addCMSUsagePortlet(NeptuneSecurity security, Map<String, String> info, int refresh) {
		CMSUsageMonitorConfig apConfig = new CMSUsageMonitorConfig();
		apConfig.setRefreshRateSecs(getRefreshRate(info));
		Portlet portlet = new CMSUsageMonitor(security, apConfig);		
		return new GenericPortletFactory(portlet, this);
	}

	/**
	 * Default is 300 seconds, and only values above 60 are accepted: "120" gives 120, while "45"
	 * or "60" gives 300. A missing or non-numeric value makes parseInt throw, and the empty catch
	 * keeps 300.
	 */
	private int getRefreshRate(Map<String, String> info) {
		int refreshRateSecs = 300;
		try {
			int configuredRate = Integer.parseInt(info.get("ContentComponent.portlets.refreshRate"));
			if (configuredRate > 60) {
				refreshRateSecs = configuredRate;
			}
		} catch (Exception e) {
		}
		return refreshRateSecs;
	}

	/**
	 * Clamps the configured count into 1..20: "15" gives 15, "25" gives 20, and "0" gives 10
	 * rather than 1. A missing or invalid value also gives 10.
	 */
	private int getActivityPortletRecordCount(Map<String, String> info) {
		int recordCount = 10;
		try {
			int configuredCount = Integer.parseInt(info.get("ContentComponent.portlets.activityPortlet.recordCount"));
			if (configuredCount < 1) {
				recordCount = 10;
			} else if (configuredCount > 20) {
				recordCount = 20;
			} else {
				recordCount = configuredCount;
			}
		} catch (Exception e) {
			recordCount = 10;
		}
		return recordCount;
	}

	/**
	 * Matches the requested interface by class name, ignoring case. Any other service type gets
	 * null, not an empty list, so callers must handle null.
	 */
	@SuppressWarnings("unchecked")
	public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {

		if (clazz.getName().equalsIgnoreCase(ITitleService.class.getName())) {
			return (List<E>)getTitleServices();

		} else if (clazz.getName().equalsIgnoreCase(ITitleProgressService.class.getName())) {
			List<ITitleProgressService> tpServices = new ArrayList<ITitleProgressService>();
			// A new TitleProgressService is created on every call.
			tpServices.add(new TitleProgressService());
			return (List<E>)tpServices;
		}

		return null;
	}

	/**
	 * Each check is independent, and the order of the checks fixes the order of actions in the
	 * returned list. A fresh action instance is created on every call.
	 */
	private List<ITitleService> getTitleServices() {
		List<ITitleService> assetServices = new ArrayList<ITitleService>();
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_Delete"})) {
			assetServices.add(new DeleteService());
		}

		// template service
		if (ClientAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"})) {
			assetServices.add(new RunTemplate());
		}

		// distribute service
		if (ClientAuthorizationManager.isAuthorized(new String[]{"Sites_Distribute"})) {
			assetServices.add(new Distribute());
		}
		
		// bulkedit service
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View", "AssetManagement_Modify"})) {
			assetServices.add(new BulkEditService());
		}
		
		// target sites service
		if (isSitesFeatureActive()) {
			if (ClientAuthorizationManager.isAuthorized(new String[]{"Sites_Target"})) {
				assetServices.add(new TargetSites());
			} 
		}
		
		// run normalization rule service
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View", "AssetManagement_Modify"})) {
			assetServices.add(new RunNormalizationRuleService());
		}
		
		// export search results service
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"})) {
			assetServices.add(new TitleSearchResultsExportService());
		}
		
		// The four pitch actions share one condition. If listServices runs before the tracking
		// reply arrives, hasMPWithTracking is still false and all four are left out.
		if (ClientAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"})
				&& hasMPWithTracking) {
			assetServices.add(new SatellitePitchTop());
		}
		
		if (ClientAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"})
				&& hasMPWithTracking) {
			assetServices.add(new SatellitePitchBottom());
		}
		
		if (ClientAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"})
				&& hasMPWithTracking) {
			assetServices.add(new TerrestrialPitchTop());
		}
		
		if (ClientAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"})
				&& hasMPWithTracking) {
			assetServices.add(new TerrestrialPitchBottom());
		}
		
		// add titles to offer service
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_Modify"})) {
			assetServices.add(new AddTitlesToOffer());
		}
		
		return assetServices;
	}

	/**
	 * Always returns exactly one root "Content" group, even when no child item passes its
	 * permission check.
	 */
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
		
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
		
		List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
		String displayName = constants.menuItemContent();
		final GroupMenuItem rootMenuItem = new GroupMenuItem("Content", displayName, childMenuItems);
		// The call order sets the child order under the root: title items, content class, lookup
		// keys, configuration.
		buildTitleMenuItems(rootMenuItem);
		buildContentClassMenuItems(rootMenuItem);
		buildLookupKeyMenuItem(rootMenuItem);
		buildMetadataConfigMenuItems(rootMenuItem);	
		
		tabs.add(rootMenuItem);
		return tabs;
	}
	
	private void buildTitleMenuItems(GroupMenuItem parentMenuItem) {
		
		// Both searches share one permission and differ only in criteria mode: EPISODE for
		// "Search" and SERIES for "SeriesSearch".
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"})) {
			parentMenuItem.getSubPanels().add(
					createSearchMenuItem("Search", constants.menuItemContentSearch(), UiCriteriaMode.EPISODE));
			parentMenuItem.getSubPanels().add(
					createSearchMenuItem("SeriesSearch", constants.menuItemContentSeriesSearch(), UiCriteriaMode.SERIES));
		}
		// The create item checks both AssetManagement_View and AssetManagement_Create.
		if (ClientAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View",
				"AssetManagement_Create"})) {
			LazyViewWidgetFactory factory = new LazyViewWidgetFactory(new ContentCreateLazyView());
			WidgetMenuItem.AnchorChangeListener listener = factory.getAnchorChangeListener();
			String displayName = constants.menuItemContentCreate();
			WidgetMenuItem menuItem = new WidgetMenuItem("Create", displayName, factory, listener);
			// Two-way wiring: the factory's listener goes into the menu item, and the item's
			// reverse listener goes back to the factory, so anchor changes can flow both ways.
			factory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
			parentMenuItem.getSubPanels().add(menuItem);
		}
	}

	/**
	 * Builds a new factory per search item, so the episode and series searches keep separate
	 * widgets and anchor state.
	 */
	private WidgetMenuItem createSearchMenuItem(String searchName, String displayName, UiCriteriaMode criteriaMode) {
		TitleSearchWidgetFactory factory = new TitleSearchWidgetFactory(criteriaMode);
		WidgetMenuItem.AnchorChangeListener listener = factory.getAnchorChangeListener();
		WidgetMenuItem menuItem = new WidgetMenuItem(searchName, displayName, factory, listener);
		factory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
		return menuItem;
	}
	
	
	private void buildContentClassMenuItems(GroupMenuItem parentMenuItem) {
		if (ClientAuthorizationManager.isAuthorized(new String[]{"ContentClassManagement_View"})) {
			LazyViewWidgetFactory factory = new LazyViewWidgetFactory(new ContentClassLazyView());
			WidgetMenuItem.AnchorChangeListener listener = factory.getAnchorChangeListener();
			String displayName = constants.menuItemContentClass();
			WidgetMenuItem menuItem = new WidgetMenuItem("ContentClass", displayName, factory, listener);
			factory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
			parentMenuItem.getSubPanels().add(menuItem);
		}
	}
	
	private void buildLookupKeyMenuItem(GroupMenuItem parentMenuItem) {
		if (ClientAuthorizationManager.isAuthorized(new String[]{"LookupKeyManagement_View"})) {
			// The panel is built eagerly here. The anonymous factory returns this same instance,
			// and its empty release keeps it alive between visits.
			final LookupKeysListPanel lookupKeysListPanel = new LookupKeysListPanel();
			String displayName = constants.menuItemLookupKey();
			WidgetMenuItem lookupKeysListView = new WidgetMenuItem("LookupKey", displayName, new WidgetFactory() {
				public Widget getInstance() {
					return lookupKeysListPanel;
				}

				public void release(Widget widget) {
				}
			}, lookupKeysListPanel.getAnchorChangeListener());
			// The reverse listener goes straight to the panel, because the anonymous factory has
			// no notifier of its own.
			lookupKeysListPanel.setReverseAnchorChangeListener(lookupKeysListView
					.getReverseAnchorChangeListener());
			parentMenuItem.getSubPanels().add(lookupKeysListView);
		}
	}

	private void buildMetadataConfigMenuItems(GroupMenuItem parentMenuItem) {
		final List<MenuItemBase> configGroup = new ArrayList<MenuItemBase>();
		// The Configuration group appears if either permission holds; each child below then needs
		// its own permission.
		if (ClientAuthorizationManager.isAuthorized(new String[]{"MetadataConfiguration_View"}) ||
			ClientAuthorizationManager.isAuthorized(new String[]{"CustomFieldsAdministration_View"})) {
			
			String displayName = constants.menuItemConfiguration();
			GroupMenuItem menuItem = new GroupMenuItem("Configuration", displayName, configGroup);
			parentMenuItem.getSubPanels().add(menuItem);
			
			// The custom field factory is built even when its permission check below fails; it is
			// then left unused.
			CustomFieldLazyView customFieldLazyView = new CustomFieldLazyView();
			LazyViewWidgetFactory factory = new LazyViewWidgetFactory(customFieldLazyView);
			if (ClientAuthorizationManager.isAuthorized(new String[]{"CustomFieldsAdministration_View"})) {
				String customFieldName = constants.menuItemCustomFields();
				WidgetMenuItem customFieldViewItem = new WidgetMenuItem("CustomField", customFieldName, factory, factory.getAnchorChangeListener());
				factory.setAnchorChangeNotifier(customFieldViewItem.getReverseAnchorChangeListener());
				configGroup.add(customFieldViewItem);
			}
			
			final MetadataConfigLazyView metadataLazyView = new MetadataConfigLazyView();
			LazyViewWidgetFactory matadataFactory = new LazyViewWidgetFactory(metadataLazyView);
			if (ClientAuthorizationManager.isAuthorized(new String[]{"MetadataConfiguration_View"})) {
				// The StandardFields item returns the lazy view directly rather than through
				// matadataFactory; only that factory's anchor listener is passed, and no reverse
				// notifier is set.
				WidgetMenuItem configItem = new WidgetMenuItem("StandardFields", constants.menuItemStandardFields(), new WidgetFactory() {
					public Widget getInstance() {
						return metadataLazyView;
					}

					public void release(Widget widget) {
					}
				}, matadataFactory.getAnchorChangeListener());	
				configGroup.add(configItem);
			}
		}
	}
	
	/**
	 * Null when "ContentComponent.Specification" was absent from the info map given to init.
	 */
	public String getSpecificationName() {
		return spec;
	}
	
	public Integer getTitleHistoryViewRefreshRate() {
		return titleHistoryRefreshRate;
	}
	
	public Integer getTitleSitesViewRefreshRate() {
		return titleSitesRefreshRate;
	}

	public List<String> getImageAssetTypes() {
		return imageAssetTypes;
	}
	
	public List<String> getVideoAssetTypes() {
		return videoAssetTypes;
	}
	
	/**
	 * Unboxes the field, so it must not be called before init has assigned it.
	 */
	public boolean isSitesFeatureActive() {
		return sitesFeatureActive;
	}
	
	public boolean isLicensedForVideoPreview() {
		return licensedForVideoPreview;
	}
	
	public boolean isLicensedForImageEditing() {
		return licensedForImageEditing;
	}

	public boolean isLicensedForCategoryManagement() {
		return licensedForCategoryManagement;
	}
	
	public boolean isLicensedForMetadataEnhancement() {
		return licensedForMetadataEnhancement;
	}
	
	/**
	 * False when the configuration key is missing, despite the field's true default.
	 */
	public boolean isProviderIdCaseSensitive() {
		return providerIdCaseSensitive;
	}

	/**
	 * Asks the server to sync the metadata spec id index with the metadata plugins and alerts the user
	 * if a resync is required or titles with duplicate identifiers are found.
	 */
	public void checkSpecIdentifiers() {
		// The call is asynchronous. On failure it shows one alert; on success it may show two
		// alerts in turn, one for a needed resync and one for duplicate identifiers.
		titleService.syncAllMetadataSpecIdIndexWithPlugins(new NeptuneAsyncCallback<UITitleMetadataPluginsSyncedResult>() {

			public void onNeptuneFailure(Throwable caught) {
				Window.alert(constants.failedToCreateUniqueIndex());
			}

			@Override
			public void onNeptuneSuccess(UITitleMetadataPluginsSyncedResult result) {

				// check to see if metadata need to be resynced
				if (result == null) {
					// A null result means there is nothing to report, so both checks are skipped.
					return;
				}
				if (result.isResyncRequired()) {
					Window.alert(constants.metadataIndexOutOfSyncWarning());
				}

				// alert user to any titles with duplicate spec id values
				String titleIds = result.getTitleIdsWithDuplicateIdentifiers();
				// Alerts only for a non-empty string; the message inserts the title IDs exactly as
				// the server returned them.
				if (titleIds != null && !titleIds.isEmpty()) {
					Window.alert(messages.titleWithDuplicateAssetIds(titleIds));
				}
			}
		});
	}
	
	/**
	 * Reads the inherited info field rather than a parameter. For example, "30" gives 30, and
	 * "abc" or a missing key gives null.
	 */
	private Integer getIntegerValue(String property) {
		String value = info.get(property);
		if (value != null) {
			try {
				return new Integer(value);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}
	
	/**
	 * Boolean.parseBoolean returns true only for "true" ignoring case, so "TRUE" gives true and
	 * null gives false.
	 */
	private boolean getBooleanValue(String property) {
		String value = info.get(property);
		return Boolean.parseBoolean(value);
	}

	/**
	 * A fixed internal name, distinct from COMPONENT_NAME and the localized display name.
	 */
	public String getName() {
		return "CONTENT";
	}

	public String getDisplayName() {
		return constants.componentDisplayName();
	}

	public Boolean getHasMPWithTracking() {
		return hasMPWithTracking;
	}

	/**
	 * Also called from the tracking callback, so the value may change after the service lists are
	 * first built.
	 */
	public void setHasMPWithTracking(Boolean hasMPWithTracking) {
		this.hasMPWithTracking = hasMPWithTracking;
	}
	
	/**
	 * A failed call is ignored, so hasMPWithTracking keeps its false default and the pitch actions
	 * stay hidden.
	 */
	private void setPitchScheduleOptions() {
		pitchService.hasMPWithTrackingSites(new NeptuneAsyncCallback<Boolean>(){
			public void onNeptuneFailure(Throwable caught) {
			}
			@Override
			public void onNeptuneSuccess(Boolean result) {
				setHasMPWithTracking(result);
			}});
	}

}
