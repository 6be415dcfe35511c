/*
 * Serves the client's title screens: creating, updating, reading, rolling back, comparing and
 * previewing titles, plus screen metadata, view permissions, workflow task notifications and
 * metadata enhancement lookups. Writes convert the client model into a Title with buildTitle, pass
 * it to the PMM UI service or the title manager, and turn the saved Title back into a UITitle
 * through buildUITitleWithMetadata, which attaches metadata, thumbnails and validation messages.
 * Validation failures become TitleValidationUIException through throwUIValidationException.
 * Runtime failures are logged and rethrown through the shared TitleActionExceptionHandler. The
 * HTTP session stored by setHttpSession is read only when previews are generated.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.watchpoint.pmm.core.MetadataSpecIdSyncResult;
import com.sysavio.cms.portal.content.client.title.model.UITitleMetadataPluginsSyncedResult;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.mediapath.IMSOOverridesManager;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UIMetadataEnhInfo;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UIViewInfo;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.TitleFileIOException;
import com.sysavio.cms.portal.content.client.title.service.TitlePreviewException;
import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.contentclass.ContentClassViewService;
import com.sysavio.cms.portal.content.server.title.metadata.AssetModelConverter;
import com.sysavio.cms.portal.content.server.title.metadata.IAssetModelConverter;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UIEnumerationBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleCompareDataBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleHistoryBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitlePreviewBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleValidationMessageBuilder;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.FatalTitleValidationException;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.watchpoint.pmm.title.ITitleCompareService;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Implements the ITitleViewService interface.
 */
public class TitleViewService implements ITitleViewService, NeptuneRemoteService {

	/**
	 * The final service references are looked up once in the constructor. The non-final ones below
	 * are set by their own initializers, which run before the constructor body.
	 */
	private final IAssetSpecificationManager specificationManager;
	private final ITitleManager titleManagerService;
	private final ITitleCopyService titleCopyService;
	private final ITitleCompareService titleCompareService;
	private final ISiteManager siteManager;
	private final IMSOOverridesManager msoOverridesManager;
	private IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);
	private IContentClassService contentClassService = ServiceLocator.getService("ContentClassService", IContentClassService.class);
	private IMEManagerLocal meManager = InjectionUtil.injectInstance("cms/MEManager/local", IMEManagerLocal.class); 
	private ISubscriptionProfileProvider subProfileProvider = InjectionUtil.injectInstance("cms/SubscriptionProfileProvider/local",ISubscriptionProfileProvider.class );
	private final ITitleAssetResourceManager resourceManager;
	private final TitleActionExceptionHandler exceptionHandler;
	/**
	 * Stays null until setHttpSession is called. Its only reader is the preview builder in
	 * previewTitle, so previews generated before that call get a null session.
	 */
	private HttpSession httpSession;

    private static final Logger logger = Logger.getLogger( TitleViewService.class );
	/**
	 * ResourceBundle base name for the localized text of fatal validation errors, looked up by
	 * error code in buildLocalizedMessage.
	 */
	private static final String ERROR_MESSAGE_BUNDLE =
			"com.sysavio.cms.portal.content.server.title.TitleViewServiceErrorMessages";
	private static final String COMPONENT_NAME = "Content Management";
	/**
	 * Passed as the entity name in each PMM save call and in the rollback action source, so those
	 * records carry no entity name.
	 */
	private static final String ENTITY_NAME = null;

	/**
	 * Resolves each final collaborator through ServiceLocator, except the asset resource manager,
	 * which comes from the ServiceRegistry default instance.
	 */
	public TitleViewService() {
		super();
		specificationManager = ServiceLocator.getService( "AssetSpecificationManager",
				IAssetSpecificationManager.class );
		titleManagerService = ServiceLocator.getService( "TitleManagerProxy", ITitleManager.class );
		titleCopyService = ServiceLocator.getService( "TitleCopyServiceProxy", ITitleCopyService.class );
		titleCompareService = ServiceLocator.getService( "TitleCompareServiceProxy", ITitleCompareService.class );
		siteManager = ServiceLocator.getService( "SiteManager", ISiteManager.class );
		msoOverridesManager = ServiceLocator.getService( "MSOOverridesManager", IMSOOverridesManager.class );
		resourceManager = ServiceRegistry.getDefault().lookup( ITitleAssetResourceManager.class );
		exceptionHandler = new TitleActionExceptionHandler();
	}


	/**
	 * Creates a title and returns it.
	 */
	@Override
	@Transactional
	public UITitle createTitle(UITitle title, String meRequestKey) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException, TitleValidationUIException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Create" } );

		// buildTitle carries over only the id, content class, partner and converted root asset, so
		// nothing else on the client title reaches the save.
		Title titleToSave = buildTitle( title );
		SaveResult result = null;

		try {
			// The metadata enhancement key is passed so the PMM service can use the enhancement
			// request while creating.
			result = getPMMUIService().createTitle( titleToSave, COMPONENT_NAME, ENTITY_NAME, getUserName(), meRequestKey );
		}
		catch( TitleValidationException e )
		{
			// Only fatal validation errors are logged here. Non-fatal ones go to the client as
			// messages without a log entry.
			if( e instanceof FatalTitleValidationException )
			{
				String error = "Failed to create the title because of fatal validation errors.";
				logger.error( error, e );
			}

			String message = "Failed to create the title because of validation errors.";
			// throwUIValidationException never returns normally, so result is not read after this
			// path.
			throwUIValidationException( e, message );
		}
		catch(RuntimeException e) {
            logger.error("Failed to create title.", e);
			throw exceptionHandler.handleException(e);
        }
		finally
		{
			// Runs on success and on each failure path, so the enhancement request behind the key
			// is deleted once this call ends, whatever its outcome.
			if(meRequestKey != null)
			{
				meManager.deleteRequest(meRequestKey);
			}
		}

		// Returns the validation messages from a successful save alongside the title, unlike the
		// draft methods.
		return buildUITitleWithMetadata( result.getTitle(), result.getValidationMessages() );
	}


	/**
	 * Saves a title as draft.
	 */
	@Override
	@Transactional
	public UITitle createTitleAsDraft(UITitle title) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Create" } );

		// Same conversion as createTitle. Drafts take no enhancement key, so there is no request
		// to clean up here.
		Title titleToSave = buildTitle( title );
		Title savedTitle = null;

		try {
			savedTitle = getPMMUIService().createTitleAsDraft( titleToSave, COMPONENT_NAME, ENTITY_NAME, getUserName() );
		}
		catch( TitleValidationException e )
		{
			// Fatal draft validation errors are logged; all validation errors are then converted
			// by throwUIValidationException.
			if( e instanceof FatalTitleValidationException )
			{
				String error = "Failed to create title as draft because of fatal validation errors.";
				logger.error(error, e);
			}

			String message = "Failed to create title as draft because of validation errors.";
			throwUIValidationException( e, message );
		}
        catch(RuntimeException e) {
            logger.error("Failed to create title as draft.", e);
			throw exceptionHandler.handleException(e);
        }

		// No validation messages are returned for drafts.
		return buildUITitleWithMetadata( savedTitle, null );
	}


	/**
	 * Updates a title metadata in the databse.
	 */
	@Override
	@Transactional
	public UITitle updateTitleMetadata(UITitle title, Long requestKey, String action, String listOfAssetIds, String meRequestKey)
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Modify" } );

		Title titleToSave = buildTitle( title );
		SaveResult result = null;

		try {
			// requestKey, action and listOfAssetIds are passed through unchanged; this method does
			// not read them itself.
			result = getPMMUIService().updateTitleMetadata( titleToSave, requestKey, action, listOfAssetIds,
					COMPONENT_NAME, ENTITY_NAME, getUserName(), meRequestKey );
		}
		catch( TitleValidationException e )
		{
			if( e instanceof FatalTitleValidationException )
			{
				String error = "Failed to update title because of fatal validation errors.";
				logger.error(error, e);
			}

			String message = "Failed to update title because of validation errors.";
			throwUIValidationException( e, message );
		}
        catch(RuntimeException e) {
			logger.error("Failed to update title[" + title.getId() + "].", e);
			throw exceptionHandler.handleException(e);
        }
		finally
		{
			// As in createTitle, the enhancement request is deleted whether or not the update
			// succeeds.
			if(meRequestKey != null)
			{
				meManager.deleteRequest(meRequestKey);
			}
		}

		// Built before the action map is read, so the warning below is added after the save's own
		// validation messages.
		UITitle uiTitle = buildUITitleWithMetadata( result.getTitle(), result.getValidationMessages() );

		// Add the action results to the validation messages as a warning.
		Map actionMap = result.getActionResponseMap();

		// Any non-null action map adds the unmapped-assets warning, whatever entries it holds; the
		// asset list in the text is its "unmappedAssets" value cast to String.
		if( actionMap != null )
		{
			String message = "The following asset(s) (" + (String)actionMap.get( "unmappedAssets" ) +
				") do not have original files. " +
				"Manual task will not be closed until original files are specified.";
			// The warning goes into the list returned by the metadata's getValidationMessages,
			// which is the one the client receives with uiTitle.
			buildActionResultMessages( message, uiTitle.getMetadata().getValidationMessages() );
		}

		return uiTitle;
	}
	
	
	@Override
	@Transactional
	public UITitle updateTitleMetadataAsDraft(UITitle title)
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException, TitleServiceException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Modify" } );

		// Same conversion and error handling as the full update, without request key, action or
		// enhancement key.
		Title titleToSave = buildTitle( title );
		Title savedTitle = null;

		try {
			savedTitle = getPMMUIService().updateTitleMetadataAsDraft( titleToSave,
					COMPONENT_NAME, ENTITY_NAME, getUserName() );
		}
		catch( TitleValidationException e )
		{
			if( e instanceof FatalTitleValidationException )
			{
				String error = "Failed to update title as draft because of fatal validation errors.";
				logger.error(error, e);
			}

			String message = "Failed to update title as draft because of validation errors.";
			throwUIValidationException( e, message );
		}
        catch(RuntimeException e) {
            logger.error("Failed to update title[" + title.getId() + "] as draft.", e);
			throw exceptionHandler.handleException(e);
        }

		// No validation messages are returned for drafts.
		return buildUITitleWithMetadata( savedTitle, null );
	}


	@Override
	@Transactional
	public void batchUpdateTitleMetadata( final UITitle updates, final List<Long> titleIds, final boolean draft,
			final boolean currentState )
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException, TitleServiceException 
	{

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Modify" } );

		Title updatesToSave = buildTitle( updates );
		// The status is chosen by the draft flag: true stores DRAFT and false stores COMMITTED.
		// The same updates are applied to every id in titleIds by the PMM service.
		updatesToSave.setStatus( draft ? TitleStatus.DRAFT : TitleStatus.COMMITTED );

		try {
			// currentState is passed through to the PMM service unchanged; this method does not
			// read it.
			getPMMUIService().batchUpdateTitleMetadata( updatesToSave, titleIds, currentState,
					COMPONENT_NAME, ENTITY_NAME, getUserName() );
		}
		catch( TitleValidationException e )
		{
			if( e instanceof FatalTitleValidationException )
			{
				String error = "Failed to update titles as draft because of fatal validation errors.";
				logger.error(error, e);
			}

			String message = "Failed to update titles as draft because of validation errors.";
			throwUIValidationException( e, message );
		}
        catch(RuntimeException e) {
            // The logged id is that of the updates template, not of the titles in titleIds.
            logger.error("Failed to update title[" + updates.getId() + "] as draft.", e);
			throw exceptionHandler.handleException(e);
        }
	}
	

	/**
	 * Reads the title from the database.
	 */
	@Override
	@Transactional
	public UITitle getTitle(final Long titleId) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_View" } );

		// A null id returns null before any lookup, so callers must handle a null UITitle.
		if( titleId == null )
		{
			return null;
		}

		Title title = null;

		try
		{
			title = titleManagerService.get( titleId );
			// validateActiveTitle throws an unchecked TitlePersistenceException for an inactive
			// title, which the catch below logs and converts like any other runtime failure.
			validateActiveTitle( title );
		}
        catch(RuntimeException e) {
            logger.error("Failed to read title[" + titleId + "] from the server.", e);
			throw exceptionHandler.handleException(e);
        }

		// Reads carry no validation messages, so only metadata and thumbnails are attached.
		return buildUITitleWithMetadata( title, null );
	}


	/**
	 * Retrieves the title history from the database.
	 */
	@Override
	@Transactional
	public UITitle getTitleHistory(final Long titleId) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_View" } );

		Title title = null;

		try
		{
			title = titleManagerService.get( titleId );
			// Unlike getTitle, there is no null-id shortcut; the id goes straight to the title
			// manager.
			validateActiveTitle( title );
		}
        catch(RuntimeException e) {
            logger.error("Failed to read title[" + titleId + "] from the server.", e);
			throw exceptionHandler.handleException(e);
        }

		// Attaches history instead of metadata, so the result has no metadata part.
		return buildUITitleWithHistory( title );
	}
	

	/**
	 * Retrieves the a specific title revision info from the database.
	 */
	@Override
	@Transactional
	public UITitleInfo getTitleRevisionInfo(final Long titleId, final String titleRevision)
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException, TitleServiceException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_View" } );

		Title title = null;

		try
		{
			// Loads the stored revision named by titleRevision rather than the current title.
			title = titleManagerService.get( titleId, titleRevision );
			validateActiveTitle( title );
		}
        catch(RuntimeException e) {
			logger.error("Failed to read versioned title[" + titleId + ", " + titleRevision + "] from the server.", e);
			throw exceptionHandler.handleException(e);
        }

		if( title == null )
		{
			throw new NeptuneException( "Invalid title id: " + titleId);
		}

		UITitleInfo info = new UITitleInfo();
		// A bare UITitle holding only the id and the revision's metadata; no builder output such
		// as sites is attached.
		UITitle uiTitle = new UITitle();
		uiTitle.setId( titleId );
		uiTitle.setMetadata( buildMetadata( title ) );
		info.setTitle( uiTitle );

		ContentClassViewService ccService = new ContentClassViewService();
		// The specification is chosen by the revision's own content class and partner, which can
		// differ from the current title's.
		UIAssetSpecification spec = ccService.getContentClassSpec( title.getContentClassId(), title.getPartnerId() );
		info.setSpecification( spec );

		return info;
	}
	

	/**
	 * Reverts title to a specific revision in the database.
	 */
	@Override
	@Transactional
	public void rollbackTitle( final Long titleId, final String titleRevision )
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Modify" } );

		try
		{
			// The two rollback methods differ only in this flag: false here, true in
			// rollbackTitleAsDraft. The action source records the current user.
			titleManagerService.rollback( titleId, titleRevision, false, getTitleActionSource() );
		}
		catch( TitleValidationException e )
		{
			// Fatal validation failures are logged; non-fatal ones are only converted into the UI
			// exception.
			if( e instanceof FatalTitleValidationException )
			{
				logRollbackFailure( titleId, titleRevision, e );
			}

			// The message is replaced by localized bundle text when the error is fatal.
			String message = "Failed to roll back title to revision " + titleRevision + " due to validation errors.";
			throwUIValidationException( e, message );
		}
		catch( RuntimeException e ) {
			logRollbackFailure( titleId, titleRevision, e );
			throw exceptionHandler.handleException(e);
        }
	}


	/**
	 * Reverts title to a specific revision and saves it as draft in the database.
	 */
	@Override
	@Transactional
	public void rollbackTitleAsDraft( final Long titleId, final String titleRevision )
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(
				new String[]{ "AssetManagement_Modify" } );

		try
		{
			// Same call as rollbackTitle with the flag set to true.
			titleManagerService.rollback( titleId, titleRevision, true, getTitleActionSource() );
		}
		catch( TitleValidationException e )
		{
			if( e instanceof FatalTitleValidationException )
			{
				logRollbackFailure( titleId, titleRevision, e );
			}

			String message = "Failed to roll back title to revision " + titleRevision + " due to validation errors.";
			throwUIValidationException( e, message );
		}
		catch( RuntimeException e ) {
			logRollbackFailure( titleId, titleRevision, e );
			throw exceptionHandler.handleException(e);
        }
	}


	private void logRollbackFailure( Long titleId, String revision, Exception e )
	{
		// Includes the exception message in the text and also passes the exception so its stack
		// trace is logged.
		String msg = "Failed to roll back to title[Id=" + titleId + ", revision=" + revision + "], error: " + e.getMessage();
		logger.error( msg, e );
	}
	

	/**
	 * Returns URL for the preview of a title.
	 */
	@Override
    public String previewTitle( final UIActionTitle uiTitle, final String specificationName )
    		throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException, TitlePreviewException {

		NeptuneAuthorizationManager.isAuthorized( new String[]{ "AssetManagement_View" } );

    	// The title comes from the client's metadata or from storage, depending on the
    	// UIActionTitle; see the private getTitle.
    	Title titleToPreview = getTitle( uiTitle );
    	return previewTitle( titleToPreview, specificationName );
    }

	
	/**
	 * Lists the unmapped files available on the server, sorted by file path.
	 */
	@Override
	public List<UIAssetFilePath> getAvailableFilePaths()
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized( new String[]{ "AssetManagement_View" } );

		// Each entry splits a file path into repository part and relative part for the client.
		List<UIAssetFilePath> filePaths = new ArrayList<UIAssetFilePath>();

		File unmappedFolder = getAssetsManager().getUnmappedFilesDirectory();
		String unmappedFolderPath = unmappedFolder.getAbsolutePath();

		List<File> unmappedFiles = null;
		try {
			unmappedFiles = getAssetsManager().getUnmappedFiles();
		}
		catch( IOException ex ) {
			logger.error( "Failed to get the unmapped files from the server.", ex );
			throw new TitleFileIOException("Failed to get the unmapped files, error: " + ex.getMessage());
		}

		String repositoryPath = null;
		String relativePath = null;
		// Adds one to skip the separator after the folder path. Example: folder /data/unmapped (14
		// characters) and file /data/unmapped/a/b.mpg give index 15, repository path
		// /data/unmapped/ and relative path a/b.mpg.
		int index = unmappedFolderPath.length() + 1;

		for( File file : unmappedFiles )
		{
			String filePath = file.getAbsolutePath();

			// If the file path is inside the unmapped files directory then remove part that represents repository path.
			if( filePath.startsWith( unmappedFolderPath ) )
			{
				repositoryPath = filePath.substring( 0, index );
				relativePath = filePath.substring( index );
			}
			else
			{
				// Files outside the folder keep their whole absolute path as the relative part and
				// get an empty repository path.
				repositoryPath = "";
				relativePath = filePath;
			}

			UIAssetFilePath assetFilePath = new UIAssetFilePath();
			assetFilePath.setRepositoryPath( repositoryPath );
			assetFilePath.setRelativePath( relativePath );
			filePaths.add( assetFilePath );
		}

		// Sorted by the value getFilePath returns, compared with String ordering, which is
		// case-sensitive.
		Collections.sort( filePaths, new Comparator<UIAssetFilePath>(){

			@Override
			public int compare( UIAssetFilePath o1, UIAssetFilePath o2 ) {
				return o1.getFilePath().compareTo( o2.getFilePath() );
			}
		} );

		return filePaths;
	}

	
	@Override
	@Transactional
	public UITitleCompareData compareTitles( final UIActionTitle uiTitle1, final UIActionTitle uiTitle2,
			final String specificationName )
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized( new String[]{ "AssetManagement_View" } );

		// Each side is resolved on its own, so one can be a stored title or revision and the other
		// can be built from unsaved client metadata.
		Title title1 = getTitle( uiTitle1 );
		Title title2 = getTitle( uiTitle2 );

		ITitleCompareReport report = titleCompareService.compareTitles( title1, title2 );
		// The specification name is given to the builder, which applies it to the report.
		UITitleCompareDataBuilder builder = new UITitleCompareDataBuilder( specificationName );
		return builder.build( report );
	}


	@Override
	@Transactional
	public UITitleCompareXmlData compareTitlePreviews( final UIActionTitle uiTitle1, final UIActionTitle uiTitle2,
			final String specificationName ) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized( new String[]{ "AssetManagement_View" } );

		Title title1 = getTitle( uiTitle1 );
		Title title2 = getTitle( uiTitle2 );

		UITitleCompareXmlData preview = new UITitleCompareXmlData();
		// Each side gets its own preview, built with the same specification.
		preview.preview1URL = previewTitle( title1, specificationName );
		preview.preview2URL = previewTitle( title2, specificationName );
    	return preview;
	}


	private Title getTitle( UIActionTitle uiTitle )
	{
		Title title = null;

		// When the client's metadata model is used, only the id and the converted root asset are
		// set, with no active check, content class or partner.
		if( uiTitle.useMetadataModel() ) 
		{
			title = new Title();
			title.setId( uiTitle.getTitleId() );
			
			IAssetModelConverter converter = new AssetModelConverter();
			title.setAsset( converter.convert( uiTitle.getMetadata().getRootAsset() ) );
		}
		else
		{
			// A non-null version loads that revision; otherwise the current title is loaded.
			// Either way an inactive title is rejected by validateActiveTitle.
			title = (uiTitle.getVersion() != null) ? titleManagerService.get( uiTitle.getTitleId(), uiTitle.getVersion() ) :
				titleManagerService.get( uiTitle.getTitleId() );
			validateActiveTitle( title );
		}

		return title;
	}


	private String previewTitle( Title title, String specificationName ) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
	{
		// A new builder per call, given the session stored by setHttpSession and the title
		// manager.
		UITitlePreviewBuilder generator = new UITitlePreviewBuilder( httpSession, titleManagerService );
		return generator.generatePreview( title, getSpecification( specificationName ) );
	}
	

	private Specification getSpecification( String specificationName )
	{
		return specificationManager.getSpecification( specificationName );
	}


    /**
     * Returns the relative path to the client-side interface.
     *
     * @return Returns the relative path to the client-side interface.
     */
    public String getRelativePath() {
        return "service/content/title/ITitleViewService";
    }


    /**
     * Returns the impl's class reference.
     */
    public Class<? extends TitleViewService> getServiceImplementation() {
        // Returns the runtime class, so a subclass instance reports its own class.
        return getClass();
    }
	
	
	private Title buildTitle( UITitle uiTitle )
	{
		// The client title's id may be null for a new title; it is copied as given.
		Title title = new Title();
		title.setId( uiTitle.getId() );
		title.setContentClassId( uiTitle.getContentClassId() );
		title.setPartnerId( uiTitle.getPartnerId() );

		IAssetModelConverter converter = new AssetModelConverter();
		title.setAsset( converter.convert( uiTitle.getMetadata().getRootAsset() ) );

		return title;
	}
	

	/**
	 * Builds UITitle with metadata.
	 */
	private UITitle buildUITitleWithMetadata( Title title, List<TitleValidationMessage> messages )
	{
		UITitleBuilder titleBuilder = new UITitleBuilder( siteManager, titleCopyService );
		UITitleValidationMessageBuilder messageBuilder = new UITitleValidationMessageBuilder();

		// buildUITitle runs first and setMetadata then replaces any metadata it set, so the
		// metadata always comes from buildMetadata.
		UITitle uiTitle = titleBuilder.buildUITitle( title );
		uiTitle.setMetadata( buildMetadata( title ) );

		List<UITitleValidationMessage> uiMessages = uiTitle.getMetadata().getValidationMessages();
		// Messages are written into the list held by the new metadata. Reads and drafts pass null
		// here.
		messageBuilder.buildValidationMessages( messages, uiMessages );

		return uiTitle;
	}
	

	/**
	 * Builds UITitle with history.
	 */
	private UITitle buildUITitleWithHistory( Title title )
	{
		UITitleBuilder titleBuilder = new UITitleBuilder( siteManager, titleCopyService );
		UITitleHistoryBuilder historyBuilder = new UITitleHistoryBuilder();

		UITitle uiTitle = titleBuilder.buildUITitle( title );
		uiTitle.setHistory( historyBuilder.build( title ) );

		return uiTitle;
	}


	private UITitleMetadata buildMetadata( Title title )
	{	
		// Thumbnails are keyed by asset id so the converter can attach each to its asset.
		Map<Long, TitleAssetResource> thumbnailMap = getThumbnailMap( title );

		UITitleMetadata metadata = new UITitleMetadata();
		IAssetModelConverter converter = new AssetModelConverter();
		metadata.setRootAsset( converter.convert( title.getAsset(), thumbnailMap ) );
		// Copies the active flag and maps the title status onto the matching UI enumeration value.
		metadata.setActive( title.getIsActive() );
		metadata.setTitleStatus( UIEnumerationBuilder.getUIEnumerationValue( title.getStatus(), UITitleStatus.values() ) );

		return metadata;
	}


	private Map<Long, TitleAssetResource> getThumbnailMap( Title title )
	{
		// Thumbnails are only looked up for titles that already have an id.
		Map<Long, TitleAssetResource> thumbnailMap = new HashMap<Long, TitleAssetResource>();
		// Stays null for a title without id, which leaves the map empty.
		List<TitleAssetResource> resources = null;

		if( title.getId() != null )
		{
			resources = resourceManager.getThumbnails( title.getId() );
		}

		if (resources != null)
		{
			for( TitleAssetResource resource : resources )
			{
				// If two resources share an asset id, the one listed later replaces the earlier
				// one.
				thumbnailMap.put( resource.getAssetId(), resource );
			}
		}

		return thumbnailMap;
	}


	private void buildActionResultMessages( String message, List<UITitleValidationMessage> uiMessages )
	{
		// Blank or whitespace-only text adds nothing; any other text is added as one warning.
		if( message != null && !message.trim().isEmpty() )
		{
			UITitleValidationMessage uiMessage = new UITitleValidationMessage( message, UITitleValidationMessageType.Warning );
			uiMessages.add( uiMessage );
		}
	}


	private void throwUIValidationException( TitleValidationException e, String message ) throws TitleValidationUIException
	{
		List<UITitleValidationMessage> uiMessages = new ArrayList<UITitleValidationMessage>();
		UITitleValidationMessageBuilder messageBuilder = new UITitleValidationMessageBuilder();

		// The client gets every message from the exception, converted to UI messages.
		messageBuilder.buildValidationMessages( e.getMessages(), uiMessages );

		boolean fatal = (e instanceof FatalTitleValidationException);

		if( fatal )
		{
			// For fatal errors the caller's message is replaced by the localized bundle text for
			// the exception's error code; non-fatal errors keep the caller's message.
			message = buildLocalizedMessage( (FatalTitleValidationException)e );
		}

		// Thrown on every path, so the calling catch blocks never continue past their call to this
		// method.
		throw new TitleValidationUIException( uiMessages, fatal, message );
	}


	/**
	 * Sends select asset notification.
	 */
	@Override
	public void sendSelectAssetNotification( Long titleId, Long assetId, Long requestKey )
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized( new String[]{ "AssetManagement_Modify" } );

		// Builds a workflow control message with a task-complete command, keyed by the workflow
		// request key, so the waiting task can be matched and completed.
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage( "CM0107" );
		WPCLCommand command = new WPCLCommand( "task-complete" );
		message.setCommand( command );
		IMessageKey key = new MessageKeyImpl( requestKey );
		message.setKey( key );
		// Both ids are sent as text; String.valueOf turns a null id into "null".
		message.getPayload().putValue( "Title Id", String.valueOf( titleId ) );
		message.getPayload().putValue( "Asset Id", String.valueOf( assetId ) );

		IRoutingService router =
				RoutingServiceFactory.newInstance().createRoutingService();	

		try {
			// The message is converted to WPCL before sending. Any exception, checked or not, is
			// logged and rethrown through the handler.
			router.send( new WPCLConverter().convert(message) );
		}
		catch(Exception e) {
            logger.error("Failed to send select asset message, error: " + e.getLocalizedMessage(), e);
			throw exceptionHandler.handleException(e);
		}
	}

	
	/**
	 * Sends complete task successful notification.
	 */
	@Override
	public void sendValidationSuccessConfirmation( Long requestKey ) 
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		NeptuneAuthorizationManager.isAuthorized( new String[]{ "AssetManagement_Modify" } );

		// Same task-complete message as the asset selection notice, with a different control code
		// and no payload.
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage( "CM0108" );
		WPCLCommand command = new WPCLCommand( "task-complete" );
		message.setCommand( command );
		IMessageKey key = new MessageKeyImpl( requestKey );
		message.setKey( key );

		IRoutingService router =
				RoutingServiceFactory.newInstance().createRoutingService();	

		try {
			router.send( new WPCLConverter().convert(message) );
		}
		catch(Exception e) {
            logger.error("Failed to send validation success message, error: " + e.getLocalizedMessage(), e);
			
			throw exceptionHandler.handleException(e);
		}
	}
	
	
	/**
	 * Checks if the authenticated user has the right to view the title.  
	 */
	@Override
  public Boolean hasViewPermission(Long titleId) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
  {
  	// The role check is the starting result. For a null id, meaning a title being created, it is
  	// the whole answer.
  	Boolean hasPermission = NeptuneAuthorizationManager.hasPermission( new String[]{ "AssetManagement_View" } );
  	
  	// The partner check runs only when the role check passed, so a user without the role is never
  	// looked up further.
  	if( (titleId != null) && hasPermission )
    {
  		// Conditions checks are only relevant if the title Id is not null (i.e. existing title),
  		// content and partner is irrelevant when user creates new title. 		
  		if (!partnerUserManager.isSelfPartnerUser())
  		{
  			boolean foundPartner = false;
  			Long partnerId = titleManagerService.getPartnerId( titleId );
  	  	// Stops at the first partner whose id matches; no match turns the result to false.
  	  	for (Partner partner : partnerUserManager.getPartnersByCurrentUser())
  	  	{
  	  		if (partnerId.equals( partner.getId() ))
  	  		{
  	  			foundPartner = true;
  	  			break;
  	  		}
  	  	}
  	  	if (!foundPartner)
  	  	{
  	  		hasPermission = false;
  	  	}
  		}
    }

  	return hasPermission;
  }	
  
	
	@Override
  public UIViewInfo getViewInfo(Long titleId) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
  {
  	UIViewInfo info = new UIViewInfo();
  	// The flags below are set after the permission is computed and do not depend on its value.
  	info.setViewPermission( hasViewPermission( titleId ) );
  	
  	if (titleId == null)
  	{
  		// A new title is not a site title
  		info.setIsSiteTitle( false );
  		// The offer flag is not set for a new title, so it keeps the model's default.
  		info.setIsMediaPathSiteTitle( false );
  	}
  	else
  	{
  		Title title = null;
  	  // Read directly from the title manager, without the active check the other readers apply.
  	  title = titleManagerService.get( titleId );
  		// Check if the title is site title
  		boolean isSiteTitle = title.isCopy();
  		info.setIsSiteTitle( Boolean.valueOf( isSiteTitle ) );
  		// An offer is a title of the offer content class.
  		info.setIsOfferTitle( isOfferTitle( title ) );
  		
  		if (isSiteTitle) 
  		{
  			// Only copies, which are site titles, are checked against the media path overrides;
  			// master titles report false.
  			info.setIsMediaPathSiteTitle( isMediaPathSiteTitle( titleId ) );
  		}
  		else
  		{
  			info.setIsMediaPathSiteTitle( false );
  		}
  	}
  	return info;
  }	
	
	
	private boolean isOfferTitle( Title title ) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
	{
		try
		{
			// A null offer content class id means no title counts as an offer.
			Long offerContentClassId = contentClassService.getOfferContentClassId();
			return offerContentClassId != null && offerContentClassId.equals( title.getContentClassId() );
		}
		catch ( Exception e )
		{
			// Any failure, checked or not, is rewrapped with only its message, so its type and
			// stack are not passed on.
			throw new com.sysavio.neptune.widgettoolkit.client.application.NeptuneException( e.getMessage() );
		}
	}


	@Override
  public Boolean isMediaPathSiteTitle(Long titleId) throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
  {
  	// Answers for any id given, including master titles, without an authorization check here.
  	return msoOverridesManager.isMediaPathSiteTitle( titleId );
  }	


	private String buildLocalizedMessage( FatalTitleValidationException e )
	{
		// Uses the client's locale, with ResourceBundle's usual fallback to less specific bundles.
		// A missing key makes getString throw MissingResourceException.
		Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
		ResourceBundle bundle = ResourceBundle.getBundle( ERROR_MESSAGE_BUNDLE, locale );
		return bundle.getString( e.getErrorCode() );
	}


	public void setHttpSession(HttpSession httpSession) {
		// Used by previewTitle. The field is shared by every call on this instance.
		this.httpSession = httpSession;
	}


	/**
	 * Checks if the title is active.
	 * 
	 * @param title title to check
	 * @throws TitlePersistenceException
	 */
	private void validateActiveTitle(final Title title)
	{
		// getIsActive is unboxed here, so this check needs a non-null active flag.
		if( !title.getIsActive() )
		{
			String msg = "Failed to get title[" + title.getId() + "], error: title has been deleted.";
			String errorCode = "TPS-003";

			// The code TPS-003 is the same one TitleSitesService throws for inactive titles.
			TitlePersistenceException error = new TitlePersistenceException( errorCode, msg );

			// Add parameters used in the error message.
			error.getParameters().add( String.valueOf( title.getId() ) );
			// The parameters are, in order, the title id, the root asset id and the message text.
			error.getParameters().add( Long.toString( title.getAsset().getId() ) );
			error.getParameters().add( msg );

			throw error;
		}
	}


	/**
	 * Gets the title metadata information used by batch update of content.
	 */
	@Override
	@Transactional
	public UITitleInfo getTitleMetadataInfoForBatch( Long contentClassId )
			throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		UITitleInfo info = new UITitleInfo();

		if( contentClassId == null )
		{
			// Only the content class specification is returned; no title is read and no partner is
			// used.
			throw new NeptuneException( "Invalid content class id: null" );
		}

		ContentClassViewService ccService = new ContentClassViewService();
		UIAssetSpecification spec = ccService.getContentClassSpec( contentClassId );
		info.setSpecification( spec );

		return info;
	}


	/**
	 * Gets the information about title required by the UI to display metadata.
	 */
	@Override
	@Transactional
	public UITitleInfo getTitleMetadataInfo( Long titleId, Long contentClassId, Long partnerId )
   		throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException {

		UITitleInfo info = new UITitleInfo();

		// A null or zero id means a new title, so the caller must supply both content class and
		// partner. Example: id 0, class 5, partner 7 gives the specification for class 5 and
		// partner 7 and no title.
		if( (titleId == null) || (titleId == 0) )
		{
			if( contentClassId == null )
			{
				throw new NeptuneException( "Invalid content class id: null" );
			}

			if( partnerId == null )
			{
				throw new NeptuneException( "Invalid partner id: null" );
			}
		}
		else
		{
			// For an existing title, its stored content class and partner replace the arguments.
			// This call also runs getTitle's view permission and active checks.
			UITitle title = getTitle( titleId );

			if( title == null )
			{
				throw new NeptuneException( "Invalid title id: " + titleId );
			}
			
			info.setTitle( title );
			contentClassId = title.getContentClassId();
			partnerId = title.getPartnerId();
		}

		ContentClassViewService ccService = new ContentClassViewService();
		UIAssetSpecification spec = ccService.getContentClassSpec( contentClassId, partnerId );
		
		// Check if the content class is of type "Category"
		if (spec.getContentClassTypeId() == 2)
		{
			// Check if the title is associated with a category
			if ((titleId != null) && (titleId != 0))
			{
				CategoryTitleService categoryTitleService = new CategoryTitleService();
				// A new title cannot be associated yet, so the lookup runs only for a stored id.
				info.setCategoryTitleAssociated( categoryTitleService.isTitleAssociated( titleId ) );
			}
			else
			{
				info.setCategoryTitleAssociated( false )  ;
			}
		}
		
		info.setSpecification( spec );
		// getAvailableFilePaths runs its own view permission check and can throw
		// TitleFileIOException, so the whole call fails if the file listing fails.
		info.setFilePaths( getAvailableFilePaths() );

		return info;
	}


	@Override
	public UIMetadataEnhInfo searchMetadataEnhancement(UITitle title) throws NeptuneException{
	
		UIMetadataEnhInfo info = new UIMetadataEnhInfo();
		// The enhancement search uses the same reduced conversion as saves: id, content class,
		// partner and root asset.
		Title titleToEnhance = buildTitle(title);
		Collection<Long> profiles = subProfileProvider.getSubscriptionProfiles(titleToEnhance);
		info.setSubProfileIds(profiles);			  
		
		//Check if sub profiles are found. If none exist, return UIMetadataEnhInfo
		if(profiles == null || profiles.isEmpty())
		{
			// Appends the profiles value, null or an empty list, to the message.
			logger.info("No Subscription profile(s) found for this title" + profiles);
			return info;
		}
		
		//If profiles exist, request for metadata enhancement info		
		UUID requestKey = UUID.randomUUID();
		try
		{
			Boolean multipleMatches = meManager.searchEnhancement(profiles, titleToEnhance, requestKey.toString());
			// Set only after the search succeeds, so a failed search returns no key to the client.
			info.setRequestKey(requestKey.toString());
			info.setIsMultipleMatches(multipleMatches);
		}
		catch(MetadataEnhancementException e)
		{
			logger.error("Metadata enhancement search failed...", e);
			// The request is deleted before rethrowing, so a failed search leaves no stored
			// request behind.
			meManager.deleteRequest(requestKey.toString());
			throw exceptionHandler.handleException(e);			
		}	
		return info;
	}


	/**
	 * Has the metadata layer synchronise its index of metadata spec ids with the metadata plugins,
	 * and reports whether the titles' metadata must be resynchronised and which titles carry
	 * duplicate identifiers (their ids joined by ", ").
	 */
	@Override
	public UITitleMetadataPluginsSyncedResult syncAllMetadataSpecIdIndexWithPlugins() throws NeptuneException {
		// The PMM UI service performs the synchronisation; this method only converts its result.
		MetadataSpecIdSyncResult synced = getPMMUIService().syncAllMetadataSpecIdIndexWithPlugins();
		UITitleMetadataPluginsSyncedResult result = new UITitleMetadataPluginsSyncedResult();
		result.setResyncRequired(synced.isResyncRequired());
		StringBuilder ids = new StringBuilder();
		for (Long id : synced.getTitleIdsWithDuplicateIdentifiers()) {
			// The separator goes before every id except the first. Example: ids 3 and 8 give "3,
			// 8"; no ids give an empty string.
			if (ids.length() > 0) {
				ids.append(", ");
			}
			ids.append(id);
		}
		result.setTitleIdsWithDuplicateIdentifiers(ids.toString());
		return result;
	}


	@Override
	public void cleanUpMetadataEnhancementRequest(String meRequestKey)
			throws NeptuneException {
		// Deletes the enhancement request named by the key, for a client that ends its work
		// without a create or update call.
		meManager.deleteRequest(meRequestKey);
		
	}


	private AssetsManager getAssetsManager()
	{
		// Fetched on each call from the current thread's instance rather than stored in a field.
		return AssetsManager.getThreadLocalInstance();
	}


	private IPMMUIService getPMMUIService()
	{
		// Looked up from the registry on each call, unlike the collaborators resolved in the
		// constructor.
		return ServiceRegistry.getDefault().lookup( IPMMUIService.class );
	}


	private ITitleActionSource getTitleActionSource()
	{
		// Records the component, the null entity name and the current user for rollbacks.
		return new TitleActionSource( COMPONENT_NAME, ENTITY_NAME, getUserName() );
	}


	private String getUserName()
	{
		// Read from the authorization service on each call, so it names the user of the current
		// request.
		return NeptuneAuthorizationManager.getAuthorizationService().getUserName();
	}	
}
