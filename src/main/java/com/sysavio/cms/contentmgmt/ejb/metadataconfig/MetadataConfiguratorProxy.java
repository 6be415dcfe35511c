/*
 * Local EJB facade over IMetadataConfigurator, the write side of metadata configuration for app
 * types, content advisories, genres, products, ratings and studios. Each method obtains the
 * configurator from the default ServiceRegistry via getService and forwards its arguments
 * unchanged. It returns the result, or lets a MetadataConfigException propagate to the caller.
 * Deletes take collections of identifying strings, getters take the identifying string or strings,
 * and updates take and return the entity. No state is kept between calls.
 */
package com.sysavio.cms.contentmgmt.ejb.metadataconfig;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless
@Local(IMetadataConfigurator.class)
public class MetadataConfiguratorProxy extends ServiceProxy<IMetadataConfigurator> implements IMetadataConfigurator
{

	/**
	 * Deletes are batched: the whole list goes to the configurator in one call, and the Boolean it
	 * returns is passed back unchanged.
	 */
	@Override
	public Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException
	{
		return getService().deleteAppType(appTypes);
	}

	@Override
	public Boolean deleteContentAdvsory(List<String> contentAdvisories) throws MetadataConfigException
	{
		return getService().deleteContentAdvsory(contentAdvisories);
	}

	@Override
	public Boolean deleteGenre(List<String> genres) throws MetadataConfigException
	{
		return getService().deleteGenre(genres);
	}

	@Override
	public Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException
	{
		return getService().deleteProduct(productCodes);
	}

	/**
	 * Ratings are deleted by a Map rather than a List, matching getRating, which needs both a
	 * rating value and a rating system to identify one.
	 */
	@Override
	public Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException
	{
		return getService().deleteRating(ratings);
	}

	@Override
	public Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException
	{
		return getService().deleteStuido(displayNames);
	}

	/**
	 * Single-item getters declare no checked exception, so whatever the configurator returns for
	 * an unknown key reaches the caller as is.
	 */
	@Override
	public AppType getAppType(String appType)
	{
		return getService().getAppType(appType);
	}

	@Override
	public ContentAdvisory getContentAdvisory(String contentAdvisory)
	{
		return getService().getContentAdvisory(contentAdvisory);
	}

	@Override
	public Genre getGenre(String genre)
	{
		return getService().getGenre(genre);
	}

	@Override
	public Product getProduct(String productCode)
	{
		return getService().getProduct(productCode);
	}

	/**
	 * Two strings are needed here because a rating is identified together with its rating system.
	 */
	@Override
	public Rating getRating(String rating, String ratingSystem)
	{
		return getService().getRating(rating, ratingSystem);
	}

	@Override
	public Studio getStudio(String displayName)
	{
		return getService().getStudio(displayName);
	}

	/**
	 * Updates return the entity as handed back by the configurator, and callers should use that
	 * returned instance.
	 */
	@Override
	public AppType updateAppType(AppType appType) throws MetadataConfigException
	{
		return getService().updateAppType(appType);
	}

	@Override
	public ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory) throws MetadataConfigException
	{
		return getService().updateContentAdvisory(contentAdvisory);
	}

	@Override
	public Genre updateGenre(Genre genre) throws MetadataConfigException
	{
		return getService().updateGenre(genre);
	}

	@Override
	public Product updateProduct(Product product) throws MetadataConfigException
	{
		return getService().updateProduct(product);
	}

	@Override
	public Rating updateRating(Rating rating) throws MetadataConfigException
	{
		return getService().updateRating(rating);
	}

	@Override
	public Studio updateStudio(Studio studio) throws MetadataConfigException
	{
		return getService().updateStudio(studio);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.contentmgmt.ejb.ServiceProxy#getService()
	 */
	@Override
	protected IMetadataConfigurator getService()
	{
		// Resolved on every call, so each forwarding method reaches whichever configurator is
		// registered at that moment.
		return ServiceRegistry.getDefault().lookup(IMetadataConfigurator.class);
	}

}
