/*
 * Exposes rating configuration (rating, rating system and description) to the UI as a remote
 * service. Each public operation first calls the authorization check with a permission name. It
 * then calls the configuration reader or the configurator, both injected in the constructor, and
 * copies the returned Rating entities field by field into UiRating objects. Backend failures are
 * rethrown as NeptuneException. Delete and update pass on the message of a
 * MetadataConfigException, and every other case uses a fixed message. getRelativePath and
 * getServiceImplementation supply the path and class that NeptuneRemoteService asks for.
 */
package com.sysavio.cms.portal.content.server.metadataconfig;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiRatingConfigService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UiRatingConfigServiceImpl implements UiRatingConfigService, NeptuneRemoteService
{
	/**
	 * Used only by getAllRatings; single lookups, updates and deletes go through the configurator.
	 */
	private final IMetadataConfigurationReader metadataConfigReader;
	private final IMetadataConfigurator metadataConfigurator;

	public UiRatingConfigServiceImpl()
	{
		super();
		// Both collaborators are looked up by name once per instance and never replaced, since the
		// fields are final.
		metadataConfigReader = InjectionUtil.injectInstance("cms/MetadataConfigReaderProxy/local",
				IMetadataConfigurationReader.class);
		metadataConfigurator = InjectionUtil.injectInstance("cms/MetadataConfiguratorProxy/local",
				IMetadataConfigurator.class);
	}

	@Transactional
	public Boolean deleteRating(final Map<String, String> ratings) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[] { "MetadataConfiguration_Delete" });

		Boolean result = false;

		try
		{
			// The Boolean comes straight from the configurator; the initial false is only returned
			// if that call returns false itself.
			result = metadataConfigurator.deleteRating(ratings);
		}
		catch (MetadataConfigException me)
		{
			throw new NeptuneException(me.getMessage());
		}
		catch (Exception e)
		{
			throw new NeptuneException("Could not delete selected Rating(s)");
		}

		return result;
	}

	@Transactional
	public List<UiRating> getAllRatings(final String sortColumn, final Boolean descending) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[] { "MetadataConfiguration_View" });

		// Starting with an empty list means a null reply from the reader yields an empty list
		// rather than null.
		List<UiRating> results = new ArrayList<UiRating>();

		try
		{
			List<Rating> serverResult = metadataConfigReader.getAllRatings(sortColumn, descending);
			if (serverResult != null)
			{
				results = convertRatingsToUi(serverResult);
			}
		}
		catch (Exception e)
		{
			throw new NeptuneException("Could not retrieve Rating list");
		}

		return results;
	}

	@Transactional
	public UiRating getRating(final String rating, final String ratingSystem) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[] { "MetadataConfiguration_View" });

		UiRating result = null;

		try
		{
			// Looked up through the configurator, not the reader; a null reply makes this method
			// return null.
			Rating serverResult = metadataConfigurator.getRating(rating, ratingSystem);
			if (serverResult != null)
			{
				result = convertRatingToUi(serverResult);
			}
		}
		catch (Exception e)
		{
			throw new NeptuneException("Could not retrieve Rating");
		}

		return result;
	}

	@Transactional
	public UiRating updateRating(final UiRating rating) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[] { "MetadataConfiguration_Create" });

		UiRating result = null;
		// Converted outside the try, so a null argument becomes a null Rating handed to the
		// configurator.
		Rating updatedRating = convertUiToRating(rating);

		try
		{
			Rating serverResult = metadataConfigurator.updateRating(updatedRating);
			if (serverResult != null)
			{
				result = convertRatingToUi(serverResult);
			}
		}
		catch (MetadataConfigException me)
		{
			throw new NeptuneException(me.getMessage());
		}
		catch (Exception e)
		{
			throw new NeptuneException("Could not update Rating");
		}

		return result;
	}

	public String getRelativePath()
	{
		return "service/content/metadataconfig/UiRatingConfigService";
	}

	public Class<?> getServiceImplementation()
	{
		return this.getClass();
	}

	/**
	 * Null in gives null out; only rating, rating system and description are copied.
	 */
	private Rating convertUiToRating(final UiRating uiRating)
	{
		if (uiRating == null)
		{
			return null;
		}
		Rating retVal = new Rating();
		retVal.setRating(uiRating.getRating());
		retVal.setRatingSystem(uiRating.getRatingSystem());
		retVal.setDescription(uiRating.getDescription());
		return retVal;
	}

	private UiRating convertRatingToUi(final Rating rating)
	{
		if (rating == null)
		{
			return null;
		}
		UiRating retVal = new UiRating();
		retVal.setRating(rating.getRating());
		retVal.setRatingSystem(rating.getRatingSystem());
		retVal.setDescription(rating.getDescription());
		return retVal;
	}

	/**
	 * Keeps the input order and adds a null entry for each null element; the list itself must not
	 * be null, which getAllRatings ensures.
	 */
	private List<UiRating> convertRatingsToUi(final List<Rating> ratings)
	{
		List<UiRating> retVal = new ArrayList<UiRating>();
		for (Rating rating : ratings)
		{
			retVal.add(convertRatingToUi(rating));
		}
		return retVal;
	}

}
