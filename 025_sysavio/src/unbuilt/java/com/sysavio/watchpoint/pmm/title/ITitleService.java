/*
 * Declares, without implementing, a service for titles: lookup by title id, asset id or XML
 * specification document, metadata export, asset search by file name, validation, saving,
 * creation, update, rollback to a revision and approval. It extends the workflow Service type, and
 * the interface and each of its members are deprecated. Operations that record a change take a
 * change description, change types and a reason, and those that validate declare
 * TitleValidationException.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

@Deprecated
public interface ITitleService extends Service {

    @Deprecated
    Title getTitle(Long id);

    @Deprecated
    Title getTitleForUpdate(Long id);

    @Deprecated
    Title getTitleByAssetId(Long assetId);

    @Deprecated
    Title getTitleForUpdateByAssetId(Long assetId);

    /**
     * Unlike the id-based lookups, this overload takes a DOM Document and may yield several
     * titles, hence the collection.
     */
    @Deprecated
    Collection<Title> getTitle(Document specificationXML);

    /**
     * Declares four checked exceptions, including TitleWithPartialSpecKeysException from this
     * package, so callers must handle or rethrow each.
     */
    @Deprecated
    Document getMetadata(Long titleId, String type) throws MetadataException, SearchException, TranslationException,
            TitleWithPartialSpecKeysException;

    @Deprecated
    Collection<Asset> findAssetsWithFileName(String fileNamePart, String titleAlias, String variableXPath);

    /**
     * This overload takes a file name and an asset to leave out, and returns a List rather than a
     * Collection.
     */
    @Deprecated
    List<Asset> findAssetsWithFileName(String fileName, Asset excludeAsset);

    /**
     * Returns a list of validation messages, and may also throw TitleValidationException.
     */
    @Deprecated
    List<TitleValidationMessage> validate(Title title, boolean checkOnly) throws TitleValidationException;

    @Deprecated
    void save(Title title);

    @Deprecated
    SaveResult create(Title title, String changeDescription, String changeTypes, String reason)
            throws TitleValidationException;

    @Deprecated
    SaveResult update(Title title, String changeDescription, String changeTypes, String reason)
            throws TitleValidationException;

    @Deprecated
    SaveResult updateAndNotify(Title title, List<TitleActions> actions, boolean matchSpecKeys, String ignoredFiles, String message, String reason) throws TitleValidationException;

    @Deprecated
    void saveAsDraft(Title title);

    @Deprecated
    Title rollback(Long id, String revision, String changeDescription, String changeTypes, String reason)
            throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;

    @Deprecated
    Title rollbackAndSaveAsDraft(Long id, String revision, String changeDescription, String changeTypes, String reason)
            throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;

    /**
     * Takes a primitive long, so unlike the Long-based lookups a null id cannot be passed.
     */
    @Deprecated
    Title approve(long titleId) throws PMMException;

    @Deprecated
    Title disapprove(long titleId) throws PMMException;

    @Deprecated
    Collection<Title> getCompleteTitles(List<Long> assetIds);

    @Deprecated
    void setLookupKey(File file, String mode);

}
