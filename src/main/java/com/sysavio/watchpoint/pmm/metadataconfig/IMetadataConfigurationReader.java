/*
 * Read side of the metadata configuration: each getAll method returns one whole list, and each
 * option provider turns one of those lists into options for title fields.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Lists the metadata configuration lists (sorted by a property, in either direction) and offers
 * them as options of title fields.
 */
public interface IMetadataConfigurationReader extends Service {

	/**
	 * In MetadataConfigurationService, a null or blank sortColumn leaves the order to the
	 * database, and only Boolean.TRUE sorts descending, so a null descending counts as ascending.
	 */
	List<AppType> getAllAppTypes(String sortColumn, Boolean descending);

	List<ContentAdvisory> getAllContentAdvisories(String sortColumn, Boolean descending);

	List<Genre> getAllGenre(String sortColumn, Boolean descending);

	List<Product> getAllProducts(String sortColumn, Boolean descending);

	List<Rating> getAllRatings(String sortColumn, Boolean descending);

	List<Studio> getAllStudios(String sortColumn, Boolean descending);

	/**
	 * The providers are returned as raw IVariableOptionProvider; the implementation builds options
	 * whose values are strings.
	 */
	IVariableOptionProvider getAppTypeOptionProvider();

	IVariableOptionProvider getContentAdvisoryOptionProvider();

	IVariableOptionProvider getGenreOptionProvider();

	IVariableOptionProvider getProductOptionProvider();

	IVariableOptionProvider getRatingOptionProvider();

	IVariableOptionProvider getStudioOptionProvider();
}
