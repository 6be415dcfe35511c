/*
 * Write side of the metadata configuration, plus lookups by key. Each list's entries are read by
 * their key, added or changed through an update method, and removed by lists of keys.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.workflow.core.service.Service;

import java.util.List;
import java.util.Map;

/**
 * Reads, adds, changes and removes the entries of the metadata configuration lists.
 */
public interface IMetadataConfigurator extends Service {

	AppType getAppType(String appType);

	ContentAdvisory getContentAdvisory(String contentAdvisory);

	Genre getGenre(String genre);

	Product getProduct(String productCode);

	/**
	 * Ratings alone are identified by two values, the rating and its rating system, which is why
	 * their delete takes a map.
	 */
	Rating getRating(String rating, String ratingSystem);

	Studio getStudio(String displayName);

	/**
	 * In MetadataConfigurationService each update refuses a blank key with MetadataConfigException
	 * and returns the stored entry, which callers should use in place of the argument they passed.
	 */
	AppType updateAppType(AppType appType) throws MetadataConfigException;

	ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory) throws MetadataConfigException;

	Genre updateGenre(Genre genre) throws MetadataConfigException;

	Product updateProduct(Product product) throws MetadataConfigException;

	Rating updateRating(Rating rating) throws MetadataConfigException;

	Studio updateStudio(Studio studio) throws MetadataConfigException;

	/**
	 * Each delete throws MetadataConfigException at the first key that does not exist and
	 * otherwise returns TRUE.
	 */
	Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException;

	Boolean deleteContentAdvsory(List<String> contentAdvisories) throws MetadataConfigException;

	Boolean deleteGenre(List<String> genres) throws MetadataConfigException;

	Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException;

	/**
	 * @param ratings rating to rating system
	 */
	Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException;

	Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException;
}
