/*
 * Serves the content classes available to the current user together with suggested values for
 * their fields. getContentClassInfo reads the user name, gets an id-to-name map from the injected
 * options provider, turns each entry into an integer option, and builds per-field string options
 * from the merged field options of the same class ids. The full options list is cached in static
 * fields that all instances share. The cache is refreshed under the class lock only when the
 * provider reports a newer update date.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIIntegerOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.content.contentclass.entities.ContentClassFieldOptions;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

/**
 * A UI service for content class widget to find the available content classes
 */
public class ContentClassProvider implements IContentClassProvider, NeptuneRemoteService
{
	private static final Logger logger = Logger.getLogger( ContentClassProvider.class );
	
	public ContentClassProvider()
	{
	}

	/**
	 * Resolved when each instance is built, while the options cache below is shared by every
	 * instance.
	 */
	private IContentClassOptionsProvider optionsProvider = 
			(IContentClassOptionsProvider) InjectionUtil.injectInstance(
					"cms/ContentClassOptionsProviderService/local", 
					IContentClassOptionsProvider.class);
	
	/**
	 * Both fields stay null until the first call, and they are read and written only inside the
	 * class lock in getSuggestedValues.
	 */
	private static Date lastUpdateDate = null;
	private static List<ContentClassFieldOptions> optionsCache = null;

	/**
	 * Get the basic info about all the content classes available to the current user,
	 * together with the merged suggested values of their fields.
	 */
	@Override
	public ContentClassInfo getContentClassInfo() throws NeptuneException 
	{
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		// This map's key set drives both the option list and the suggested values, so both cover
		// the same classes.
		Map<Long, String> contentClasses = getContentClasses(userName);
		List<UIValueOption> uiCC = convertContentClasses(contentClasses);
		Map<String, Collection<UIValueOption>> options = 
				getSuggestedValues(contentClasses.keySet());
		
		return new ContentClassInfo(uiCC, options);
	}
	
	private Map<Long, String> getContentClasses(String userName)
	{
		return optionsProvider.getContentClasses(userName);
	}
	
	private List<UIValueOption> convertContentClasses(Map<Long, String> contentClasses) throws NeptuneException 
	{
		List<UIValueOption> result = new ArrayList<UIValueOption>();
		for (Entry<Long, String> cc : contentClasses.entrySet())
		{
			// Each entry yields one option from the class name and id, in the order the provider's
			// map iterates.
			result.add(new UIIntegerOption(cc.getValue(), cc.getKey())); 
		}
		return result;
	}
	
	private Map<String, Collection<UIValueOption>> getSuggestedValues(Collection<Long> contentClasses)
	{
		// refresh the shared options cache when the provider reports newer data
		List<ContentClassFieldOptions> cache;
		synchronized (ContentClassProvider.class)
		{
			Date updateDate = optionsProvider.getLastUpdateDate();
			// A null lastUpdateDate forces the first load; after that, only a strictly later date
			// reloads, so an equal date reuses the cache.
			if (lastUpdateDate == null || updateDate.compareTo(lastUpdateDate) > 0)
			{
				optionsCache = optionsProvider.getOptions();
				lastUpdateDate = updateDate;
			}
			// The list reference is taken under the lock, so the loops below can run unlocked
			// while a later call swaps in a new list.
			cache = optionsCache;
		}
		List<com.sysavio.content.contentclass.entities.ContentClassFieldOptions> toMerge =
				new ArrayList<ContentClassFieldOptions>();
		for (Long id : contentClasses)
		{
			for (com.sysavio.content.contentclass.entities.ContentClassFieldOptions cfo: cache)
			{
				if (id.equals(cfo.getContentClassId()))
				{
					toMerge.add(cfo);
					// Only the first cache entry for each id is merged; an id with no entry adds
					// nothing.
					break;
				}
			}
		}
		HashMap<String, HashMap<String, String>> merged = ContentClassFieldOptions.merge(toMerge);

		Map<String, Collection<UIValueOption>> results = new HashMap<String, Collection<UIValueOption>>();
		for (Entry<String, HashMap<String,String>> fieldOptions : merged.entrySet())
		{
			String field = fieldOptions.getKey();
			Collection<UIValueOption> options = new ArrayList<UIValueOption>();
			// Every merged field gets a collection, so a field whose map is empty still appears
			// with no options.
			results.put(field, options);
			for (Entry<String,String> option : fieldOptions.getValue().entrySet())
			{
				options.add(new UIStringOption(option.getKey(), option.getValue()));
			}
		}
		return results;
	}
	
	
    public String getRelativePath()
    {
        return "service/title/contentClassProvider";
    }

    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }
}
