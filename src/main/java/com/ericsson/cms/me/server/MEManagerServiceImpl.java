/*
 * Serves the console's metadata enhancement calls on the server side: each public method first
 * checks a permission, then either asks the enhancement manager bean or reads the plug-ins found
 * by java.util.ServiceLoader. The manager bean is looked up again on every call and plug-ins are
 * loaded again on every lookup, so the class itself holds no state. Plug-in names and field
 * identifiers are returned sorted. UI settings come from a properties file below the product
 * directory and are returned as a plain map.
 */
package com.ericsson.cms.me.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import com.ericsson.cms.me.client.Permissions;
import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiFieldDefinition;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.plugin.IMetadataEnhancementPlugin;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

/**
 * The console's metadata enhancement service (service/me/meManagerService): subscription
 * profiles, plug-ins, and the candidates of enhancement requests to deconflict, through the
 * MEManager EJB (cms/MEManager/local). UI settings come from
 * ${com.sysavio.cms.product.dir}/conf/me/ui.properties.
 */
public class MEManagerServiceImpl implements NeptuneRemoteService, IMEManagerService {

	private static final Logger logger = Logger.getLogger(MEManagerServiceImpl.class);

	private static final String RELATIVE_PATH = "service/me/meManagerService";
	/**
	 * Built with File.separator, so the path works on any platform.
	 */
	private static final String UI_PROPERTIES = "conf" + File.separator + "me" + File.separator + "ui.properties";

	@Override
	public String getRelativePath() {
		return RELATIVE_PATH;
	}

	@Override
	public Class<?> getServiceImplementation() {
		// getClass returns the runtime class, so a subclass registers itself.
		return getClass();
	}

	/**
	 * A fresh lookup on each call; nothing is cached between calls.
	 */
	private IMEManagerLocal getManager() {
		return InjectionUtil.injectInstance("cms/MEManager/local", IMEManagerLocal.class);
	}

	/**
	 * Any NeptuneException from the permission check is rethrown as an unchecked
	 * SecurityException, so methods that declare no checked exception can still refuse the call.
	 */
	private static void authorize(String role) {
		try {
			NeptuneAuthorizationManager.isAuthorized(role);
		} catch (NeptuneException e) {
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * ServiceLoader reads the registrations and instantiates the plug-ins anew on each call, using
	 * the class loader of the plug-in interface.
	 */
	private static List<IMetadataEnhancementPlugin> getPlugins() {
		List<IMetadataEnhancementPlugin> plugins = new ArrayList<IMetadataEnhancementPlugin>();
		for (IMetadataEnhancementPlugin plugin : ServiceLoader.load(IMetadataEnhancementPlugin.class,
				IMetadataEnhancementPlugin.class.getClassLoader())) {
			plugins.add(plugin);
		}
		return plugins;
	}

	/**
	 * The first plug-in whose name equals the given one exactly, case included; null when none
	 * matches, a null name included.
	 */
	private static IMetadataEnhancementPlugin getPlugin(String name) {
		for (IMetadataEnhancementPlugin plugin : getPlugins()) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	@Override
	public SubscriptionProfileSearchResult getSubscriptionProfileList() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(Permissions.ME_VIEW);
		List<UiSubscriptionProfile> profiles = getManager().getProfiles();
		// The total reported with the result is simply the size of the returned list.
		return new SubscriptionProfileSearchResult(profiles, profiles.size());
	}

	@Override
	public UiSubscriptionProfile getSubscriptionProfile(long subscriptionProfileId) {
		authorize(Permissions.ME_VIEW);
		return getManager().getProfile(subscriptionProfileId);
	}

	@Override
	public List<String> getPluginsList() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(Permissions.ME_VIEW);
		List<String> names = new ArrayList<String>();
		for (IMetadataEnhancementPlugin plugin : getPlugins()) {
			names.add(plugin.getName());
		}
		// Natural String order, so upper-case names sort before lower-case ones.
		Collections.sort(names);
		return names;
	}

	@Override
	public List<UiEnhancedField> getEnhancedFields(String pluginName) {
		authorize(Permissions.ME_VIEW);
		List<UiEnhancedField> fields = new ArrayList<UiEnhancedField>();
		IMetadataEnhancementPlugin plugin = getPlugin(pluginName);
		if (plugin == null) {
			// An unknown plug-in name fails the call instead of returning an empty list.
			throw new IllegalArgumentException("No metadata enhancement plug-in " + pluginName);
		}
		// The TreeSet sorts and removes duplicates, for example {"year", "actors"} gives actors
		// then year; each field carries only its name.
		for (String identifier : new TreeSet<String>(plugin.getFieldIdentifiers())) {
			UiFieldDefinition definition = new UiFieldDefinition();
			definition.setName(identifier);
			UiEnhancedField field = new UiEnhancedField();
			field.setFieldDefinition(definition);
			fields.add(field);
		}
		return fields;
	}

	/** The profiles of the enhancement request (its key) whose candidates must be chosen. */
	@Override
	public List<UiSubscriptionProfile> getProfilesToDeconflict(String requestKey) {
		authorize(Permissions.ME_ENHANCE);
		return getManager().getProfilesToDeconflict(requestKey);
	}

	/** The candidates that the profile found in the request. */
	@Override
	public List<UiCacheResult> getConflictsToResolve(Long profileId, String requestKey) {
		authorize(Permissions.ME_ENHANCE);
		return getManager().getCacheResults(profileId, requestKey);
	}

	@Override
	public UiTitle getOriginalTitle(String titleId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(Permissions.ME_VIEW);
		Title title;
		try {
			title = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class)
					.get(Long.valueOf(titleId));
		} catch (Exception e) {
			logger.error("Cannot read title " + titleId, e);
			throw new NeptuneException(e.getMessage());
		}
		if (title == null) {
			throw new NeptuneException("Title not found: " + titleId);
		}
		UiTitle uiTitle = new UiTitle();
		uiTitle.setId(title.getId());
		uiTitle.setVersion(title.getVersion());
		uiTitle.setMetadataContent(title.getMetadataContent());
		return uiTitle;
	}

	@Override
	public UiSubscriptionProfile saveSubscriptionProfile(UiSubscriptionProfile profile) throws NeptuneException {
		// A null id means the profile is new, so create is required; otherwise modify.
		NeptuneAuthorizationManager.isAuthorized(profile.getId() == null ? Permissions.ME_CREATE : Permissions.ME_MODIFY);
		return getManager().saveProfile(profile);
	}

	/** Selects (SELECTED), ignores (IGNORED) or releases (AVAILABLE) the profile's candidates in the request. */
	@Override
	public void updateCacheResultStatus(String requestKey, Long profileId, Long selectedResultId, String status) {
		authorize(Permissions.ME_ENHANCE);
		getManager().updateCacheResultStatus(requestKey, profileId, selectedResultId, status);
	}

	@Override
	public Boolean isProfileResolved(Long profileId, String requestKey) {
		authorize(Permissions.ME_ENHANCE);
		return getManager().isProfileResolved(profileId, requestKey);
	}

	@Override
	public Boolean requiresConflictResolution(String profileId) {
		authorize(Permissions.ME_VIEW);
		// A non-numeric id throws NumberFormatException before the manager is asked.
		return getManager().requiresConflictResolution(Long.valueOf(profileId));
	}

	/** Sets the status to the candidates whose ids are listed, comma separated. */
	@Override
	public void updateCacheResultStatus(String resultIds, String status) {
		authorize(Permissions.ME_ENHANCE);
		List<Long> ids = new ArrayList<Long>();
		// Blank parts are skipped, for example " 4, ,7" gives [4, 7]; a non-numeric part throws
		// NumberFormatException before any status changes.
		for (String id : resultIds.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		getManager().updateCacheResultStatus(ids, status);
	}

	@Override
	public Boolean deleteSubscriptionProfiles(List<UiSubscriptionProfile> profiles) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(Permissions.ME_DELETE);
		List<Long> ids = new ArrayList<Long>();
		for (UiSubscriptionProfile profile : profiles) {
			// Profiles without an id were never stored, so they are left out; the reply is TRUE
			// whenever the manager call returns.
			if (profile.getId() != null) {
				ids.add(profile.getId());
			}
		}
		getManager().deleteProfiles(ids);
		return Boolean.TRUE;
	}

	@Override
	public Set<String> getProfilePluginParams(String pluginName) {
		authorize(Permissions.ME_VIEW_PROFILE_PARAMETER);
		IMetadataEnhancementPlugin plugin = getPlugin(pluginName);
		if (plugin == null) {
			throw new IllegalArgumentException("No metadata enhancement plug-in " + pluginName);
		}
		// A sorted copy of the plug-in's parameter names; an unknown plug-in fails as in
		// getEnhancedFields.
		return new TreeSet<String>(plugin.getParameterNames());
	}

	@Override
	public Map<String, String> getUIPropertiesMap() {
		Map<String, String> map = new HashMap<String, String>();
		// Without the system property the product directory defaults to ".", the working
		// directory.
		File file = new File(System.getProperty("com.sysavio.cms.product.dir", "."), UI_PROPERTIES);
		// A missing file yields an empty map rather than an error.
		if (file.isFile()) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				// A read error is only logged; keys Properties.load read before it are still
				// copied below.
				logger.warn("Cannot read " + file, e);
			}
			for (String key : properties.stringPropertyNames()) {
				map.put(key, properties.getProperty(key));
			}
		}
		return map;
	}
}
