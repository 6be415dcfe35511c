package com.sysavio.content.contentclass.service;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Service that provides API methods for managing ContentClasses, ContentClassPartners
 * and ContentClassPartnerLists.
 */
public interface IContentClassService extends Service {

	/**
	 * Rules shared by the methods below: single-item lookups return null when nothing matches,
	 * name comparisons ignore case, and deleteContentClassesById either deletes every given id or
	 * none. Changing this constant's value breaks any lookup that uses the old name.
	 */
	public static final String SERVICE_NAME = "ContentClassService";
	
	/**
	 * Retrieve all {@link ContentClass}es in the system without any inherited {@link ContentClassAsset}s or {@link ContentClassField}s.
	 * @return complete list of {@link ContentClass}es, with all their non-inherited metadata
	 * @throws ContentClassPersistenceException
	 */
	List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException;
	
	/**
	 * Retrieve all {@link ContentClass}es associated to the given partner, without any inherited {@link ContentClassAsset}s or {@link ContentClassField}s.
	 * @return complete list of associated {@link ContentClass}es, with all their non-inherited metadata
	 * @throws ContentClassPersistenceException
	 */
	List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException;

	/**
	 * Retrieve a {@link ContentClass} by id, with all of its non-inherited {@link ContentClassAsset}s and {@link ContentClassField}s.
	 * @param contentClassId
	 * @return the existing {@link ContentClass} that matches the given id, or null if no such {@link ContentClass} exists.
	 * @throws ContentClassPersistenceException
	 */
	ContentClass getContentClassById(long contentClassId) throws ContentClassPersistenceException;
	
	/**
	 * Retrieve the unique id of a {@link ContentClass} by name.
	 * Equivalence for the name comparison is case-insensitive.
	 * @param contentClassName the name of the ContentClass to find.
	 * @return The id of the {@link ContentClass}; or null, if no ContentClass with the given name exists
	 * @throws ContentClassPersistenceException
	 */
	Long getContentClassIdByName(String contentClassName) throws ContentClassPersistenceException;
	
	/**
	 * @return the default ContentClassId of this tenant. Returns null if the tenant has no default ContentClass defined.
	 * @throws ContentClassPersistenceException
	 */
	Long getDefaultContentClassId() throws ContentClassPersistenceException;
	
	/**
	 * Determine if a {@link ContentClass} name already exists.
	 * Equivalence for the name comparison is case-insensitive.
	 * @param contentClassName
	 * @return true if name exists, false if not
	 * @throws ContentClassPersistenceException
	 */
	boolean contentClassNameExists(String contentClassName) throws ContentClassPersistenceException;

	/**
	 * Save a ContentClass.
	 * @param contentClass the ContentClass to save
	 * @throws ContentClassPersistenceException
	 */
	void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException;
	
	/**
	 * Delete the {@link ContentClass} for the given id.
	 * @param id
	 * @throws ContentClassPersistenceException if the given {@link ContentClass} doesn't exist, or if it's a system {@link ContentClass},
	 * or if it is still associated to titles.
	 */
	void deleteContentClassById(long id) throws ContentClassPersistenceException;
	
	/**
	 * Delete the collection of ContentClasses for the given ids.
	 * @param idToDelete
	 * @throws ContentClassPersistenceException if any of the given {@link ContentClass}es don't exist, or if any are system {@link ContentClass},
	 * or if any is still associated to a title. If an exception is thrown, NO {@link ContentClass}es will be deleted.
	 */
	void deleteContentClassesById(Collection<Long> idToDelete) throws ContentClassPersistenceException;

	/**
	 * Retrieve the non-inherited partner metadata for the given {@link ContentClass} id and partner id.
	 * @param contentClassId
	 * @param partnerId
	 * @return the matching {@link ContentClassPartner}, or null not found.
	 * @throws ContentClassPersistenceException
	 */
	ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException;

	/**
	 * Retrieve the fully-merged metadata for the given {@link ContentClass} id and partner id, inherited from the global {@link ContentClass} and all
	 * the intermediate {@link ContentClassPartnerList}s.
	 * The ingest form merges the metadata that ingest applies, the view form the metadata that the
	 * console shows.
	 * @param contentClassId
	 * @param partnerId
	 * @return the matching {@link ContentClassPartner}, or null not found.
	 * @throws ContentClassPersistenceException
	 */
	ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	/**
	 * Save or persist a ContentClassPartner.
	 * First, a check is made for existing ContentClassPartner matching the partner and class of the input ContentClassPartner.
	 * If no match is found, this will be considered the new ContentClassPartner (with its own id), otherwise this will be considered an update.
	 * @param partner ContentClassPartner to persist
	 * @throws ContentClassPersistenceException
	 */
	void saveContentClassPartner(ContentClassPartner partner) throws ContentClassPersistenceException;

	/**
	 * Delete the given {@link ContentClassPartner}.
	 * Does not re-affect any {@link Title}s that already inherited information from it.
	 * @param ccPartner
	 * @throws ContentClassPersistenceException
	 */
	void deleteContentClassPartner(ContentClassPartner ccPartner) throws ContentClassPersistenceException;

	/**
	 * Retrieve a Map of ContentClassPartnerLists.
	 * Given a list of partnerIds (comma-delimited), each partner will have 
	 * a list of their ContentClassPartners (with some fields populated).
	 * Partners without ContentClassPartners will be excluded.
	 * Note: returned ContentClassPartner objects are not completely-filled 
	 * (only their partner and contentClass ids are populated)
	 * @param partnerIds 
	 * @throws ContentClassPersistenceException
	 */
	Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String partnerIds) throws ContentClassPersistenceException;

	/**
	 * Calculate the best possible ContentClassPartner to use as the merged metadata for the given {@link Title}.
	 * If a match is found, union its ContentClassAssets and ContentClassFields into title's contentClass.
	 * If the {@link Title}'s own contentClass is null, replace it with the matching ContentClassPartner.
	 * 
	 * @param title
	 * @throws ContentClassPersistenceException
	 */
	void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException;

	void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException;
	
	/**
	 * Return true if the given {@link ContentClass} is actively associated to at least one title.
	 * @param contentClassId
	 * @throws ContentClassPersistenceException
	 */
	boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException;
	
	/**
	 * Returns true if this partner ID is tagged to this ContentClass
	 * @param contentClassId
	 * @param partnerId
	 * @throws ContentClassPersistenceException
	 */
	boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	ContentClass getContentClassByName(String name) throws ContentClassPersistenceException;

	List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException;

	List<ContentClassPartner> getContentClassPartnersByContentClassId(long id, boolean fetchMetadata, boolean isValidate) throws ContentClassPersistenceException;

	List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException;

	/**
	 * Retrieve the non-inherited metadata of the {@link ContentClassPartner} for the given ids.
	 */
	ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException;

	ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException;

	String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException;

	/**
	 * Unmarshal a content class export; the {@link ContentClassPartner}s it holds are added to the given list.
	 */
	ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException;

	Long getPartnerIdByName(String name) throws ContentClassPersistenceException;

	Long getSeriesContentClassId() throws ContentClassPersistenceException;

	Long getCategoryContentClassId() throws ContentClassPersistenceException;

	Long getOfferContentClassId() throws ContentClassPersistenceException;

	List<Long> getTitleGroupContentClassesIds() throws ContentClassPersistenceException;

	Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException;

	/**
	 * @return field path to (option key to option value) for every field that has options.
	 */
	Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException;

	Date getContentClassLastUpdateDate() throws ContentClassPersistenceException;

	boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException;

	void updateContentClassCache(long contentClassId, boolean isDelete);

	boolean isTitleAssociatedBetweenContentClasses(long parentContentClassId, long allowedContentClassId) throws ContentClassPersistenceException;

	ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException;

	ContentClassType getContentClassType(int id) throws ContentClassPersistenceException;

}
