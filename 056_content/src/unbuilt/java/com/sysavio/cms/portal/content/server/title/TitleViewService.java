/*
 * Serves title operations to the client. Each save method converts a UI model into a Title with
 * buildTitle, calls the injected title manager, and converts the returned Title back with
 * buildUITitle or buildMetadata. Failures become client exceptions: validation failures go through
 * throwUIValidationException, which copies the validation messages, and runtime failures go
 * through buildTitleServiceException, which unwraps EJB causes and localizes persistence errors
 * from the ERROR_MESSAGE_BUNDLE resource bundle. Save results can add warnings to the returned
 * metadata's message list. Other methods list sorted specification names and unmapped files,
 * render a preview against a named or default specification, and send control messages to the
 * workflow routing service.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.service.asset.ITitleManager;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleStatus;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.service.TitleFileIOException;
import com.sysavio.cms.portal.content.client.title.service.TitlePreviewException;
import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.server.title.history.UITitleHistoryBuilder;
import com.sysavio.cms.portal.content.server.title.metadata.AssetModelConverter;
import com.sysavio.cms.portal.content.server.title.metadata.IAssetModelConverter;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.FatalTitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.jms.JMSException;

import org.apache.log4j.Logger;

/**
 * This service implementation interacts with the models and the asset manager 
 * to perform various operations on an asset; and it converts the asset model 
 * to the asset view model when returning the asset to the client.
 *
 */
public class TitleViewService implements ITitleViewService, NeptuneRemoteService
{
    /**
     * Both managers are assigned only in the constructor and are shared by every call that
     * follows.
     */
    private IAssetSpecificationManager specificationManager; 
    private ITitleManager titleManager; 
    private static final Logger logger = Logger.getLogger(TitleViewService.class);
    /**
     * Base name of the resource bundle that both buildLocalizedMessage overloads read. Keys are
     * exception error codes; the persistence overload treats the values as MessageFormat patterns.
     */
    private static final String ERROR_MESSAGE_BUNDLE = 
        "com.sysavio.cms.portal.content.server.title.TitleViewServiceErrorMessages";
    
    /**
     * Constructor of this class. Obtains the specification manager and the 
     * title manager by injection.
     */
    public TitleViewService()
    {
    	// A local reference for the IAssetSpecificationManager is obtained.
    	specificationManager = (IAssetSpecificationManager) 
    		InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", 
    			IAssetSpecificationManager.class);
        
        // The title manager does the persistence, retrieval, preview, rollback and unmapped-file
        // work this service delegates to.
        titleManager = (ITitleManager) InjectionUtil.injectInstance(
            "cms/TitleManager/local", ITitleManager.class);
    }
    
    /**
     * This method find all available specifications and returns them ordered 
     * by their names. 
     */
    public List<String> getSpecificationNames() throws NeptuneException
    {
        List<String> specificationNames = new ArrayList<String>();
        
        // An empty collection yields an empty list, not null.
        Collection<Specification> specifications = 
            specificationManager.getAllSpecifications();
        for (Specification s : specifications)
        {
            specificationNames.add(s.getName());
        }
        
        // Sorting uses natural String order, which is case-sensitive, so "Zeta" sorts before
        // "alpha".
        Collections.sort(specificationNames);
        return specificationNames;
    }

    /**
     * The default implementation of createTitle saves the title to database 
     * through Title Manager and returns UI Title object to the client.
     * @throws TitleValidationUIException
     */
    @Transactional
    public UITitle createTitle(UITitle title) throws NeptuneException, 
        TitleValidationUIException
    {
        // The conversion runs before the try block, so a failure inside buildTitle or the
        // converter is neither logged nor mapped here and reaches the caller unchanged.
        Title titleToSave = buildTitle(title);
        
        SaveResult result = null;
        try
        {
            result = titleManager.createTitle(titleToSave);
        }
        catch (TitleValidationException e)
        {
            // Fatal validation failures are also logged as errors. Fatal and non-fatal failures
            // then both become a TitleValidationUIException, and for a fatal one a localized text
            // replaces this message.
            if (e instanceof FatalTitleValidationException)
            {
                String error = 
                    "Failed to create the title because of fatal validation errors.";
                logger.error(error, e);
            }
            String message = 
                "Failed to create the title because of validation errors.";
            // throwUIValidationException always throws, so the code after the try block runs only
            // when createTitle returned a result.
            throwUIValidationException(e, message);
        }
        catch (JMSException e)
        {
            logger.error("Failed to create title.", e);
            String msg = 
                "Failed to create title because of failure performing title validation.";
            // The JMSException is logged but not attached here, so the client sees only this fixed
            // message.
            throw new TitleServiceException(msg);
        }
        catch (RuntimeException e)
        {
            logger.error("Failed to create title.", e);
            // Runtime failures, including persistence errors wrapped in an EJBException, are
            // translated by buildTitleServiceException.
            throw buildTitleServiceException(e);
        }
        
        // The saved title is converted first so that its metadata holds a validation message list.
        // The manager's messages are then appended to that same list, so non-blocking warnings
        // return together with the saved title.
        UITitle uiTitle = buildUITitle(result.getTitle());
        List<UITitleValidationMessage> uiMessages = 
            uiTitle.getMetadata().getValidationMessages();
        buildValidationMessages(result.getValidationMessages(), uiMessages);
        return uiTitle;
    }
    
    /**
     * The derivative of createTitle that saves the title as a draft.
     */
    @Transactional
	public UITitle createTitleAsDraft(UITitle title)
    throws NeptuneException
	{
	    // Draft saves return a plain Title with no SaveResult and have no JMSException branch, so
	    // no validation messages are attached to the returned title.
	    Title titleToSave = buildTitle(title);
	    
	    Title savedTitle = null;
	    try
	    {
	        savedTitle = titleManager.createTitleAsDraft(titleToSave);
	    }
	    catch (TitleValidationException e)
	    {
	        if (e instanceof FatalTitleValidationException)
            {
                String error = 
                    "Failed to create title as draft because of fatal validation errors.";
                logger.error(error, e);
            }
	        String message = 
	            "Failed to create title as draft because of validation errors.";
	        throwUIValidationException(e, message);
	    }
	    catch (RuntimeException e)
        {
            logger.error("Failed to create title as draft.", e);
            throw buildTitleServiceException(e);
        }
	    
	    return buildUITitle(savedTitle);
	}
	
	/**
     * The default implementation of updateTitleMetadata saves the title to database 
     * through Title Manager and returns UI Title object to the client.
     * @throws TitleValidationUIException
     */
    @Transactional
    public UITitle updateTitleMetadata(UITitle title, 
    		Long requestKey, String action, String listOfAssetIds) 
    throws NeptuneException
    {
        // requestKey, action and listOfAssetIds go to the manager unchanged; this method does not
        // interpret them.
        Title titleToSave = buildTitle(title);
        
        SaveResult result = null;
        try
        {
            result = titleManager.updateTitleMetadata(titleToSave, 
            		requestKey, action, listOfAssetIds);
        }
        catch (TitleValidationException e)
        {
            if (e instanceof FatalTitleValidationException)
            {
                String error = 
                    "Failed to update title because of fatal validation errors.";
                logger.error(error, e);
            }
            String message = 
                "Failed to update title because of validation errors.";
            throwUIValidationException(e, message);
        }
        catch (JMSException e)
        {
            logger.error("Failed to update title.", e);
            String msg = 
                "Failed to update title because of failure performing title validation.";
            throw new TitleServiceException(msg);
        }
        catch (RuntimeException e)
        {
            // The log names the title by its UI id, so a failed update can be traced to one title.
            logger.error(new StringBuilder("Failed to update title[").
                    append(title.getId()).append("].").toString(), e);
            throw buildTitleServiceException(e);
        }

        UITitle uiTitle = buildUITitle(result.getTitle());
        List<UITitleValidationMessage> uiMessages = 
            uiTitle.getMetadata().getValidationMessages();
        buildValidationMessages(result.getValidationMessages(), uiMessages);
        
        // Whenever the manager returns an action response map, its "unmappedAssets" entry is cast
        // to String and quoted in a warning. For example, an entry "12,15" yields "The following
        // asset(s) (12,15) do not have original files. Manual task will not be closed until
        // original files are specified."
        Map result_map = result.getActionResponseMap();
        if (result_map != null) {
        	String message = 
            	new StringBuilder("The following asset(s) (")
            		.append((String)result_map.get("unmappedAssets"))
            		.append(") do not have original files. ")
            		.append("Manual task will not be closed until original files are specified.").toString();
        	// The warning is added after the validation messages, so it comes last in the list.
        	buildActionResponseMessages(message, uiMessages);
        }
        return uiTitle;
    }
    
	/**
	 * The derivative of updateTitleMetadata that saves the existing title as 
     * a draft.
	 */
	@Transactional
	public UITitle updateTitleMetadataAsDraft(UITitle title)
	throws NeptuneException, TitleServiceException
	{
		// No request key or action is passed for drafts, and, as with createTitleAsDraft, no
		// validation messages are attached to the result.
		Title titleToSave = buildTitle(title);
	    
	    Title savedTitle = null;
	    try
	    {
	        savedTitle = titleManager.updateTitleMetadataAsDraft(titleToSave);
	    }
	    catch (TitleValidationException e)
	    {
	        if (e instanceof FatalTitleValidationException)
            {
                String error = 
                    "Failed to update title as draft because of fatal validation errors.";
                logger.error(error, e);
            }
	        String message = 
	            "Failed to update title as draft because of validation errors.";
	        throwUIValidationException(e, message);
	    }
	    catch (RuntimeException e)
	    {
	        logger.error(new StringBuilder("Failed to update title[").
	                append(title.getId()).append("] as draft.").toString(), e);
            throw buildTitleServiceException(e);
	    }
	    
	    return buildUITitle(savedTitle);
	}
	
    /**
     * The default implemention of getTitleMetadata gets the title 
     * through the Title Manager by ID and returns UI Title Metadata object to the client.
     */
    @Transactional
    public UITitleMetadata getTitleMetadata(Long titleId) 
    		throws NeptuneException
    {
        Title title = null;
        try
        {
            // Only runtime failures are caught. buildTitleServiceException turns a persistence
            // error with code TPS-003 into a ReadDeletedTitleException.
            title = titleManager.getTitle(titleId);
        }
        catch (RuntimeException e)
        {
            logger.error(new StringBuilder("Failed to read title[")
                .append(titleId).append("] from the server.").toString(), e);
            throw buildTitleServiceException(e);
        }
        // Conversion runs outside the try block, so conversion failures are not translated.
        return buildMetadata(title);
    }
    
    /**
     * The default implemention of getTitleHistory gets the title 
     * through the Title Manager by ID and returns UI Title History object to the client.
     */
    @Transactional
    public UITitleHistory getTitleHistory(Long titleId) throws NeptuneException
    {
        Title title = null;
        try
        {
            // The current title is fetched the same way as in getTitleMetadata, and
            // UITitleHistoryBuilder builds the history from the whole title.
            title = titleManager.getTitle(titleId);
        }
        catch (RuntimeException e)
        {
            logger.error(new StringBuilder("Failed to read title[")
                .append(titleId).append("] from the server.").toString(), e);
            throw buildTitleServiceException(e);
        }
        return buildHistory(title);
    }

    /**
     * The default implemention of getTitleMetadata for a versioned title 
     * gets the title through the Title Manager by ID and returns UI Title Metadata
     * object to the client.
     */
	@Transactional
	public UITitleMetadata getTitleMetadata(Long titleId, 
	        String titleRevision)
	throws NeptuneException, TitleServiceException
	{
	    Title title = null;
	    try
	    {
	        // The revision string goes to the manager as given. A SearchException is reported to
	        // the client with both revision and id; for example, revision "3" of title 42 gives
	        // "Failed to find title revision 3 for title ID 42".
	        title = titleManager.getTitle(titleId, titleRevision);
	    }
	    catch (SearchException e)
	    {
	        final String msg = new StringBuilder("Failed to get title[Id=")
	            .append(titleId).append(", revision=").append(titleRevision)
	            .append("], error: ").append(e.getMessage()).toString();
	        logger.error(msg, e);
	        
	        // The client message leaves out the underlying error text, which only the log keeps.
	        final String exceptionMsg = new StringBuilder(
	        	"Failed to find title revision ").append(titleRevision)
	        	.append(" for title ID ").append(titleId).toString();
	        
	        throw new TitleServiceException(exceptionMsg);
	    }
	    catch (RuntimeException e)
	    {
	        // The builder starts with room for 100 characters and grows if the text is longer.
	        logger.error(new StringBuilder(100)
	        	.append("Failed to read versioned title[")
                .append(titleId)
                .append(", ")
                .append(titleRevision)
                .append("] from the server.")
                .toString(), e);
	        throw buildTitleServiceException(e);
	    }
			    
	    return buildMetadata(title);
	}
	
	/**
	 * The default implementation of rolling back a title to a previous version
	 * given the title ID and the revision to which to roll back.
	 */
	@Transactional
    public void rollbackTitle(Long titleId, String titleRevision) 
    		throws NeptuneException
    {
		try
		{
			// Each checked metadata exception becomes a TitleServiceException with a fixed message
			// that names the revision. Only the log, written by logRollbackFailure, keeps the
			// cause.
			titleManager.rollbackTitle(titleId, titleRevision);
		}
		catch (MetadataException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(
                new StringBuilder("Failed to roll back title to revision ")
                    .append(titleRevision).toString());
        }
        catch(SearchException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(
                new StringBuilder("Failed to find title revision ")
                    .append(titleRevision).append(" for roll back.").toString());
        }
        catch(TranslationException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(new StringBuilder(
                    "Failed to roll back title to revision ")
                .append(titleRevision).toString());
        }
        catch(InvalidRevisionException e)
        {
            // This message says the requested revision matches the current one. For example,
            // rolling back to revision "5" when it is current gives "Failed to roll back title to
            // revision 5, revision matches the current revision."
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(
                new StringBuilder("Failed to roll back title to revision ")
                    .append(titleRevision)
                    .append(", revision matches the current revision.")
                    .toString());
        }
        catch(TitleValidationException e)
        {
            // Unlike the other branches, a non-fatal validation failure is not logged. It reaches
            // the client as a TitleValidationUIException that carries the validation messages.
            if (e instanceof FatalTitleValidationException)
            {
                logRollbackFailure(titleId, titleRevision, e);
            }
            
            String message =
                new StringBuilder("Failed to roll back title to revision ")
                    .append(titleRevision)
                    .append(" due to validation errors.")
                    .toString();
            
            throwUIValidationException(e, message);
        }
        catch (RuntimeException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw buildTitleServiceException(e);
        }
    }
	
	/**
	 * The derivative of the above method to roll back a title to 
	 * a previous version, except this method saves the title as a draft.
	 */
	@Transactional
	public void rollbackTitleAsDraft(final Long titleId, 
	        final String titleRevision)
	throws NeptuneException
	{
	    try
        {
            // Same exception mapping as rollbackTitle, but calls rollbackAndSaveAsDraft. A change
            // to one mapping should be made in the other as well.
            titleManager.rollbackAndSaveAsDraft(titleId, titleRevision);
        }
        catch (MetadataException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(
                new StringBuilder("Failed to roll back title to revision ")
                    .append(titleRevision).toString());
        }
        catch(SearchException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(
                new StringBuilder("Failed to find title revision ")
                    .append(titleRevision).append(" for roll back.").toString());
        }
        catch(TranslationException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(new StringBuilder(
                    "Failed to roll back title to revision ")
                .append(titleRevision).toString());
        }
        catch(InvalidRevisionException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw new TitleServiceException(
                new StringBuilder("Failed to roll back title to revision ")
                    .append(titleRevision)
                    .append(", revision matches the current revision.")
                    .toString());
        }
        catch(TitleValidationException e)
        {
            if (e instanceof FatalTitleValidationException)
            {
                logRollbackFailure(titleId, titleRevision, e);
            }
            
            String message =
                new StringBuilder("Failed to roll back title to revision ")
                    .append(titleRevision)
                    .append(" due to validation errors.")
                    .toString();
            
            throwUIValidationException(e, message);
        }
        catch (RuntimeException e)
        {
            logRollbackFailure(titleId, titleRevision, e);
            throw buildTitleServiceException(e);
        }
	}
	
	/**
	 * Convenience function to log a title roll-back failure.
     */
	private void logRollbackFailure(Long titleId, String revision,
			Exception e)
	{
		// The text holds id, revision and exception message, e.g. "Failed to roll back to
		// title[Id=42, revision=3], error: ...". The exception is also passed to the logger, so
		// the stack trace is kept.
		StringBuilder s = new StringBuilder(
			"Failed to roll back to title[Id=")
			.append(titleId)
			.append(", revision=")
			.append(revision)
			.append("], error: ")
			.append(e.getMessage());
		
		logger.error(s.toString(), e);
	}
	
	/**
	 * Builds the internal title object and calls title manager's preview.
	 */
    public String previewTitle(UITitle title, String specificationName)
        throws NeptuneException, TitlePreviewException
    {
    	// If the name specified is null, obtain the default specification
    	// instead of failing
    	Specification specification = null;
    	// Specification lookup and title conversion happen outside the try block, so only a
    	// TranslationException from the preview itself becomes a TitlePreviewException.
    	if ( specificationName != null )
    		specification = specificationManager.getSpecification(specificationName);
    	else
    		specification = specificationManager.getDefaultSpecification();
    	
    	Title titleToPreview = buildTitle(title);
    	
        try
        {
            return titleManager.previewTitle(titleToPreview, specification);
        }
        catch(TranslationException e)
        {
            // When the default specification was used, the name logged here is null.
            logger.error(
                new StringBuilder("Failed to preview title XML for specification: ")
                    .append(specificationName).toString(), e);
            throw new TitlePreviewException("Cannot translate title to specification XML.");
        }
    }
    
    /**
     * Lists the files in the unmapped file repository as pairs of repository path and relative
     * path, sorted by getFilePath. An IOException while listing becomes a TitleFileIOException
     * that carries the error text.
     */
    public List<UIAssetFilePath> getAvailableFilePaths() throws NeptuneException
    {
        List<UIAssetFilePath> filePaths = new ArrayList<UIAssetFilePath>();
        File unmappedFolder = titleManager.getUnmappedFileRepository();
        String unmappedFolderPath = unmappedFolder.getAbsolutePath();
        List<File> unmappedFiles = null;
        try
        {
        	unmappedFiles = titleManager.getUnmappedFiles();
        }
        catch(IOException ex)
        {
            logger.error("Failed to get the unmapped files from the server.", ex);
            throw new TitleFileIOException(
                new StringBuilder("Failed to get the unmapped files, error: ")
                    .append(ex.getMessage()).toString());
        }
        
        String repositoryPath = null;
    	String relativePath = null;
        // Adding one skips the separator after the folder path. With folder "/data/unmapped" (14
        // characters), index is 15, so "/data/unmapped/a/b.mov" splits into "/data/unmapped/" and
        // "a/b.mov".
        int index = unmappedFolderPath.length() + 1;
    	for (File file : unmappedFiles)
    	{
    		String filePath = file.getAbsolutePath();
        	if ( filePath.startsWith(unmappedFolderPath) )
        	{
        		repositoryPath = filePath.substring(0, index);
        		relativePath = filePath.substring(index);
        	}
        	else
        	{
        		// A file outside the folder keeps its full absolute path as the relative part,
        		// with an empty repository path.
        		repositoryPath = "";
        		relativePath = filePath;
        	}

        	UIAssetFilePath assetFilePath = new UIAssetFilePath();
        	assetFilePath.setRepositoryPath(repositoryPath);
        	assetFilePath.setRelativePath(relativePath);
            
        	filePaths.add(assetFilePath);
        }
        
        // Sorting compares getFilePath values with String.compareTo, so the order is
        // case-sensitive and depends on how UIAssetFilePath forms that value.
        Collections.sort(filePaths, new Comparator<UIAssetFilePath>()
        {
            public int compare(UIAssetFilePath o1, UIAssetFilePath o2)
            {
                return o1.getFilePath().compareTo(o2.getFilePath());
            }
        });
        return filePaths;
    }

    /**
     * Returns a constant path that does not depend on instance state.
     */
    public String getRelativePath()
    {
        return "service/content/title/ITitleViewService";
    }

    public Class<? extends TitleViewService> getServiceImplementation()
    {
        // Returns the runtime class, so a subclass reports its own class rather than
        // TitleViewService.
        return this.getClass();
    }

    /**
     * Builds a title model object from a view model object.
     */
	private Title buildTitle(UITitle uiTitle)
    {
        // Only the id and the root asset are copied. The UI status and active flag are not carried
        // into the Title, and each call creates a new converter.
        Title title = new Title();
        title.setId(uiTitle.getId());
        IAssetModelConverter converter = new AssetModelConverter();
        title.setAsset(converter.convert(uiTitle.getMetadata().getRootAsset()));
        
        return title;
    }
    
    /**
     * Builds a view model object of a title from a model object.
     */
    private UITitle buildUITitle(Title title)
    {
        UITitle uiTitle = new UITitle();
        uiTitle.setId(title.getId());
        uiTitle.setMetadata(buildMetadata(title));
        return uiTitle;
    }
    
    /**
     * The root asset and active flag are always copied. Status is converted only when present, so
     * a title without status leaves the metadata status unset.
     */
    private UITitleMetadata buildMetadata(Title title)
    {
        UITitleMetadata metadata = new UITitleMetadata();
        IAssetModelConverter converter = new AssetModelConverter();
        metadata.setRootAsset(converter.convert(title.getAsset()));
        metadata.setActive(title.getIsActive());
        if (title.getStatus() != null)
        {
            metadata.setTitleStatus(getUITitleStatus(title.getStatus()));
        }
        return metadata;
    }
    
    private UITitleHistory buildHistory(Title title)
    {
        // A new builder is created for every request and is not shared across calls.
        UITitleHistoryBuilder historyBuilder = new UITitleHistoryBuilder();
        return historyBuilder.build(title);
    }
    
    private void buildValidationMessages(List<TitleValidationMessage> 
        validationMessages, List<UITitleValidationMessage> uiMessages)
    {
        // A null list adds nothing. Messages are appended in the order given, after any entries
        // already in uiMessages.
        if (validationMessages != null)
        {
            for (TitleValidationMessage validationMessage : validationMessages)
            {
                uiMessages.add(buildValidationMessage(validationMessage));
            }
        }
    }
    
        
    private void buildActionResponseMessages(String message, 
    		List<UITitleValidationMessage> uiMessages)
    {
    	// Null or whitespace-only text adds nothing. Any other text becomes one Warning entry
    	// built from text and type only.
    	if ((message != null) && (!message.trim().isEmpty()))
    	{
        	UITitleValidationMessage tvm = new UITitleValidationMessage(message,
        			UITitleValidationMessageType.Warning);
        	uiMessages.add(tvm);
        }
    }

    
    private UITitleStatus getUITitleStatus(TitleStatus status)
    {
        // Returns null for a null status and for any constant not listed below, so the client gets
        // no status in either case.
        if (status == null)
        {
            return null;
        }
        
        UITitleStatus uiStatus = null;
        switch (status)
        {
            case DRAFT:
                uiStatus = UITitleStatus.DRAFT;
                break;
            case COMMITTED:
                uiStatus = UITitleStatus.COMMITTED;
                break;
            case READY:
                uiStatus = UITitleStatus.READY;
                break;
            case APPROVED:
                uiStatus = UITitleStatus.APPROVED;
                break;
            case RETIRED:
                uiStatus = UITitleStatus.RETIRED;
                break;
            default:
                break;
        }
        return uiStatus;
    }
    
    private UITitleValidationMessage buildValidationMessage(
            TitleValidationMessage validationMessage)
    {
        String message = validationMessage.getMessage();
        UITitleValidationMessageType uiType = null;
        
        // Info, Warning and Error map to their UI types. Any other type leaves the UI type null,
        // while the message text and code are still copied.
        switch (validationMessage.getType())
        {
            case Info:
                uiType = UITitleValidationMessageType.Information;
                break;
            case Warning:
                uiType = UITitleValidationMessageType.Warning;
                break;
            case Error:
                uiType = UITitleValidationMessageType.Error;
                break;
            default:
                break;
        }
        return new UITitleValidationMessage(message, uiType, validationMessage.getCode());
    }
    
    private void throwUIValidationException(TitleValidationException e, 
        String message) throws TitleValidationUIException
    {
        // Collects the exception's messages into a new list and sets the fatal flag. For a fatal
        // failure it replaces the caller's message with the localized text for its error code. It
        // never returns normally, and the callers rely on this.
        List<UITitleValidationMessage> uiMessages = 
            new ArrayList<UITitleValidationMessage>();
        buildValidationMessages(e.getMessages(), uiMessages);
        boolean fatal = e instanceof FatalTitleValidationException;
        if (fatal)
        {
            message = buildLocalizedMessage((FatalTitleValidationException) e);
        }
        throw new TitleValidationUIException(uiMessages, fatal, message);
    }

    /**
     * Sends a task-complete control message keyed by requestKey, with the title and asset ids as
     * strings in its payload. String.valueOf turns a null id into the text "null". Any failure
     * while converting or sending is rethrown as an unchecked RuntimeException with the cause
     * attached.
     */
    public void sendSelectAssetNotification(Long titleId, Long assetId, 
        Long requestKey) throws NeptuneException
    {
        /*
         * Create a WorkflowMessage to notify the Workflow Controller that the 
         * user has input the manual task
         */
        WorkflowMessage message = 
            WorkflowMessageFactory.createControlMessage("CM0107");
        WPCLCommand command = new WPCLCommand("task-complete");
        message.setCommand(command);
        
        IMessageKey key = new MessageKeyImpl(requestKey);
        message.setKey(key);
        message.getPayload().putValue("Title Id", String.valueOf(titleId));
        message.getPayload().putValue("Asset Id", String.valueOf(assetId));

        IRoutingService router = 
            RoutingServiceFactory.newInstance().createRoutingService();
        try
        {
            router.send(new WPCLConverter().convert(message));
        }
        catch (Exception e)
        {
            throw new RuntimeException(
                new StringBuilder("Failed to send the message to Workflow: ")
                    .append(e.getMessage()).toString(), e);
        }
    }
    
    /**
     * Sends the same kind of task-complete message as sendSelectAssetNotification, but with a
     * different control code and no payload values.
     */
    public void sendValidationSuccessConfirmation(Long requestKey) 
        throws NeptuneException
    {
        /*
         * Create a WorkflowMessage to notify the Workflow Controller that the 
         * manual task is complete
         */
        WorkflowMessage message = 
            WorkflowMessageFactory.createControlMessage("CM0108");
        WPCLCommand command = new WPCLCommand("task-complete");
        message.setCommand(command);
        
        IMessageKey key = new MessageKeyImpl(requestKey);
        message.setKey(key);
        
        IRoutingService router = 
            RoutingServiceFactory.newInstance().createRoutingService();
        try
        {
            router.send(new WPCLConverter().convert(message));
        }
        catch (Exception e)
        {
            throw new RuntimeException(
                new StringBuilder("Failed to send the message to Workflow: ")
                    .append(e.getMessage()).toString(), e);
        }
    }

    /**
     * Maps a runtime failure to a client exception. An EJBException is first unwrapped to its
     * caused-by exception. A TitlePersistenceException, wrapped or not, gets a localized message
     * and becomes a ReadDeletedTitleException for code TPS-003, otherwise a TitleServiceException
     * flagged true. Any other wrapped cause keeps its own message, flagged false. The result is
     * returned rather than thrown, so callers put throw before the call.
     */
    private TitleServiceException buildTitleServiceException(
        RuntimeException rte) throws TitleServiceException
    {
        TitleServiceException uiException = null;
        TitlePersistenceException exception = null;
        if (rte instanceof EJBException)
        {
            Exception innerException = ((EJBException) rte).getCausedByException();
            if (innerException instanceof TitlePersistenceException)
            {
                exception = (TitlePersistenceException) innerException;
            }
            else if (innerException != null)
            {
                uiException = new TitleServiceException(innerException.getMessage(), false);
            }
        }
        else if (rte instanceof TitlePersistenceException)
        {
            exception = (TitlePersistenceException) rte;
        }
        
        if (exception != null)
        {
            String errorCode = exception.getErrorCode();
            String localizedMessage = buildLocalizedMessage(exception);
            if ("TPS-003".equals(errorCode))
            {
                uiException = new ReadDeletedTitleException(localizedMessage);
            }
            else
            {
                uiException = new TitleServiceException(localizedMessage, true);
            }
        }
        else if (uiException == null)
        {
            uiException = new TitleServiceException(rte.getMessage(), false);
        }
        return uiException;
    }
    
    /**
     * The error code is the bundle key for the client's locale, and its value is a MessageFormat
     * pattern filled from the exception parameters in order; e.g. a pattern containing {0} with
     * parameters ["42"] puts 42 in that place. A code missing from the bundle makes getString
     * throw MissingResourceException.
     */
    private String buildLocalizedMessage(TitlePersistenceException e)
    {
        Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
        ResourceBundle bundle = ResourceBundle.getBundle(ERROR_MESSAGE_BUNDLE, locale);
        String message = bundle.getString(e.getErrorCode());
        MessageFormat format = new MessageFormat(message, locale);
        return format.format(e.getParameters().toArray());
    }
    
    /**
     * Unlike the persistence overload, this returns the bundle text as it is, with no parameters
     * filled in.
     */
    private String buildLocalizedMessage(FatalTitleValidationException e)
    {
        Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
        ResourceBundle bundle = ResourceBundle.getBundle(ERROR_MESSAGE_BUNDLE, locale);
        return bundle.getString(e.getErrorCode());
    }
}
