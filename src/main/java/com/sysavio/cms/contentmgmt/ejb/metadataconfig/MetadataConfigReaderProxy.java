/*
 * Read-only local EJB facade over IMetadataConfigurationReader for app types, content advisories,
 * genres, products, ratings and studios. Every call asks getService for the reader in the default
 * ServiceRegistry and returns the reader's answer unchanged. The list methods pass the sort column
 * and Boolean direction flag through as given. The option provider methods hand back the reader's
 * IVariableOptionProvider for one category each. No state is held between calls.
 */
package com.sysavio.cms.contentmgmt.ejb.metadataconfig;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The Class MetadataConfigReaderProxy.
 */
@Stateless
@Local(IMetadataConfigurationReader.class)
public class MetadataConfigReaderProxy extends ServiceProxy<IMetadataConfigurationReader> implements
		IMetadataConfigurationReader
{

	/**
	 * The sort column and descending flag are not checked here; a null Boolean reaches the reader
	 * as null, and how it is treated is up to the reader.
	 */
	@Override
	public List<AppType> getAllAppTypes(String sortColumn, Boolean descending)
	{
		return getService().getAllAppTypes(sortColumn, descending);
	}

	@Override
	public List<ContentAdvisory> getAllContentAdvisories(String sortColumn, Boolean descending)
	{
		return getService().getAllContentAdvisories(sortColumn, descending);
	}

	@Override
	public List<Genre> getAllGenre(String sortColumn, Boolean descending)
	{
		return getService().getAllGenre(sortColumn, descending);
	}

	@Override
	public List<Product> getAllProducts(String sortColumn, Boolean descending)
	{
		return getService().getAllProducts(sortColumn, descending);
	}

	@Override
	public List<Rating> getAllRatings(String sortColumn, Boolean descending)
	{
		return getService().getAllRatings(sortColumn, descending);
	}

	@Override
	public List<Studio> getAllStudios(String sortColumn, Boolean descending)
	{
		return getService().getAllStudios(sortColumn, descending);
	}

	/**
	 * Each of the six option provider getters returns the reader's own provider object for its
	 * category, untouched.
	 */
	@Override
	public IVariableOptionProvider getAppTypeOptionProvider()
	{
		return getService().getAppTypeOptionProvider();
	}

	@Override
	public IVariableOptionProvider getContentAdvisoryOptionProvider()
	{
		return getService().getContentAdvisoryOptionProvider();
	}

	@Override
	public IVariableOptionProvider getGenreOptionProvider()
	{
		return getService().getGenreOptionProvider();
	}

	@Override
	public IVariableOptionProvider getProductOptionProvider()
	{
		return getService().getProductOptionProvider();
	}

	@Override
	public IVariableOptionProvider getRatingOptionProvider()
	{
		return getService().getRatingOptionProvider();
	}

	@Override
	public IVariableOptionProvider getStudioOptionProvider()
	{
		return getService().getStudioOptionProvider();
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.contentmgmt.ejb.ServiceProxy#getService()
	 */
	@Override
	protected IMetadataConfigurationReader getService()
	{
		// A fresh lookup on each call, which every forwarding method above relies on instead of a
		// cached field.
		return ServiceRegistry.getDefault().lookup(IMetadataConfigurationReader.class);
	}

}
