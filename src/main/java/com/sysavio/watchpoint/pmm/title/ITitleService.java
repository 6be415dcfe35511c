/*
 * Declares the title operations callers use: lookups by title id or asset id, each in a plain and
 * a for-update form, and queries by DOM document. It also covers metadata export for a named spec,
 * asset searches by file name, validation, save, create and update with user and comment details,
 * and delete. Drafts, rollback to a revision, approval, preview and bulk loading by id list
 * complete it, with failures signalled through the declared exceptions.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/*
 * Business service for accessing and manipulating Title objects.
 * 
 * 
 */
public interface ITitleService extends Service{
	public Title getTitle(Long id);
	public Title getTitleForUpdate(Long id);
	public Title getTitleByAssetId(Long assetId);
	public Title getTitleForUpdateByAssetId(Long assetId);
	/**
	 * Overloads getTitle: a DOM query document returns a collection rather than a single Title.
	 */
	public Collection<Title> getTitle(Document titleQuery);
	public Document getMetadata(final Long titleId, final String specName) throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException;

	public Collection<Asset> findAssetsWithFileName(String filename, String filterXpath, String filterValue);
	public List<Asset> findAssetsWithFileName(final String fileName, final Asset asset);

    /**
     * Returns a list of validation messages, and can also throw TitleValidationException.
     */
    List<TitleValidationMessage> validate(Title title, boolean allowIncompleteFromExternalSearches) throws TitleValidationException;

    /**
     * Unlike create and update, save declares no validation exception and returns nothing.
     */
    void save(Title title);
	SaveResult create(Title title, String username, String editorName, String comment) throws TitleValidationException;
	SaveResult update(Title title, String specName, String username, String comment) throws TitleValidationException;
    SaveResult updateAndNotify(Title title, List<TitleActions> actions, boolean shouldNotify,
                                             final String username, final String editorName, final String comment) throws TitleValidationException;

	/**
	 * The only method here that declares AssociatedToTitleListException.
	 */
	public boolean delete(Long titleId, boolean deleteAssets) throws AssociatedToTitleListException;

	void saveAsDraft(Title title);
	/**
	 * rollback and rollbackAndSaveAsDraft take the same parameters and declare the same five
	 * exceptions.
	 */
	public Title rollback(final Long titleId, final String revision, final String username, final String comment, final String specId) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;
	public Title rollbackAndSaveAsDraft(final Long titleId, final String revision, final String username, final String comment, final String specId) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;
    public Title approve(long titleId) throws PMMException;
    public Title disapprove(long titleId) throws PMMException;
    
	@Deprecated
    public Title getExternalTitle(String externalId, String referenceNumber, Map<String, String> searchCriteria);

	@Deprecated	
    public Title importTitle(Title title);

	@Deprecated	
    public Title syncTitle(Title title);

    /**
     * Returns a DOM Document for the named spec and declares TranslationException.
     */
    public Document previewTitle(Title title, String specName) throws TranslationException;
    
    Collection<Title> getCompleteTitles(List<Long> titleIds);
}
