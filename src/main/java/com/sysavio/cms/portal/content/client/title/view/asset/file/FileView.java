package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;
import com.sysavio.cms.portal.content.client.title.model.UISftpUpload;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.service.ISftpUploadViewService;
import com.sysavio.cms.portal.content.client.title.service.ISftpUploadViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ImageEditorService;
import com.sysavio.cms.portal.content.client.title.service.ImageEditorServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.SaveImageRequest;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessageCache;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetContentTable;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.imageeditor.EditImageDialogBox;
import com.sysavio.cms.portal.content.client.title.view.imageeditor.PreviewImageDialogBox;
import com.sysavio.cms.portal.content.client.title.view.videoplayer.JWPlayerWidget;
import com.sysavio.cms.portal.content.client.title.view.videoplayer.VideoPreviewDialog;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This view allows for editing of an asset's files and metadata for those files.
 * 
 * TODO: since the file ID is a key, see if we can use it to lookup rows, rather than a rowIdentifier map that has to be kept in sync
 * and may not be accurate if rows are moved.
 */
public class FileView extends Composite implements HasViewChangeHandlers
{
    // the title view
    private TitleView                 titleView;

    // disclosure controller
    private DisclosureContainer       disclosureContainer;
    // container for the header
    private SimpleContainer           container;

    // the table showing file metadata
    private AssetContentTable         table;

    // the table messages
    private TitleViewMessages         messages;

    // the upload button
    private ButtonWidget              uploadBtn;

    // registry for edit image buttons, so we can enable/disable them
    private Set<Button>               editImageButtons = new HashSet<Button>();

    // true if state has changed without saving
    private boolean                   dirty            = false;

    // the definition for a file
    private final UIAssetFileDefinition     fileDefinition;

    // the file paths displayed by this view
    private final List<UIAssetFilePath>     filePaths;

    // the current asset
    private AssetTree.AssetInfo       input;

    // true if this should only be displayed
    private boolean                   readOnly         = false;

    // the set of existing file IDs
    private Set<Long>                 fileIDs          = new HashSet<Long>();

    // the next file ID that should be used, IDs will be decremented from 
    // here, starting with -1 representing a new asset not yet saved
    private long                      generatedFileID  = -1;

    // facotry used to create new files and fields
    private IUIAssetFactory                 assetFactory     = new UIAssetFactory();

    // new file being edited
    private UIAssetFile               newFile          = null;
    // handlers attached to widgets for the new file
    private List<HandlerRegistration> newFileHandlers  = new ArrayList<HandlerRegistration>();

    // map of files to their row identifiers
    private Map<UIAssetFile, LabelWidget> rowIdentifier    = new HashMap<UIAssetFile, LabelWidget>();

    // maps column names to their indices
    private Map<String, Integer>      columnIndices    = new HashMap<String, Integer>();
    
    
    private String address;
    private String organization;
    private String company;
    private String licenseString1;
    private String licenseString2;
    
    

    /**
     * Read once from the content component when the view is initialised.
     */
    private boolean licensedForImageEditing;
    private boolean licensedForVideoPreview;
    
    // lists of asset types that indicate various types for the asset file.
    private List<String>			 	     imageAssetTypes; 
    private List<String>			 	     videoAssetTypes; 
    
    //string constants for columns
    private static final String       FILE_ID_COLUMN            = "FileID";
    /**
     * The prefix is followed by a field definition name to form a metadata column key.
     */
    private static final String       METADATA_COLUMN_PREFIX    = "Metadata_";
    private static final String       PARENT_FILE_ID_COLUMN     = "ParentFileID";
    private static final String       DELETE_BUTTON_COLUMN      = "Delete";

    // styles used by the view
    private static final String       STYLE_NAME                = "content-FileView";
    private static final String       STYLE_DISCLOSURE_CONTAINER   = STYLE_NAME + "-disclosureContainer";
    private static final String       STYLE_DISCLOSURE_CONTENTS    = STYLE_NAME + "-disclosureContents";
    private static final String       STYLE_SCROLL_CONTENTS = STYLE_NAME + "-scrollContents";
    private static final String       STYLE_CELL_FILE_ID    = STYLE_NAME + "-fileIdValueCell";
    private static final String       STYLE_FILE_ID_LABEL   = STYLE_NAME + "-fileIdValueLabel";
    private static final String       STYLE_PARENT_FILE_WIDGET = STYLE_NAME
                                                                  + "-parentFileListBox";
   
    // metadata XPATH for picking fields for Image Editing
    private static final String FILE_URI_XPATH = "/Fields/Locator/Uri";
    /**
     * These paths are keys into a file's field map, looked up when a row's widgets are built.
     */
    private static final String FILE_ENCODEFORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
    private static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	// Url path to image file linked portal wide jsp.
	private static final String GET_IMAGE_JSP_PATH  = "/portal/cms_contentmgmt_ui/jsps/get_image.jsp?fileURI=";
	// Root path for file URIs.
	private static final String FILE_URI_ROOT  = "";

    // rpc service for sftp upload view
    private ISftpUploadViewServiceAsync sftpViewService   = (ISftpUploadViewServiceAsync) GWT
                                                                  .create(ISftpUploadViewService.class);

    // rpc service for video preview view
    private IVideoPlayerServiceAsync       videoPlayerService    = (IVideoPlayerServiceAsync) GWT.create(IVideoPlayerService.class);           
    
    // rpc service for image editor
    private ImageEditorServiceAsync imageEditorService  =  (ImageEditorServiceAsync) GWT
             .create(ImageEditorService.class);
    
    /**
     * Constructs a view to edit the file metadata of an asset
     * 
     * @param titleView            the title view
     * @param fileDefinition       the file definition to use for rendering files
     * @param filePaths            the file paths to use for rendering the "fileuri" field
     * @param readOnly             true if this view should be
     */
    public FileView(TitleView titleView, UIAssetFileDefinition fileDefinition,
            List<UIAssetFilePath> filePaths, boolean readOnly)
    {
        this.titleView = titleView;
        this.fileDefinition = fileDefinition;
        this.filePaths = filePaths;
        this.readOnly = readOnly;

        messages = TitleViewMessageCache.getMessages();

        container = new SimpleContainer();
        container.setStylePrimaryName(STYLE_NAME);
        initWidget(container);

        initialize();
    }

    /**
     * Initializes the view.
     */
    private void initialize()
    {
        disclosureContainer = new RoundedDisclosureContainer(
                messages.fileSectionHeading(), true);
        disclosureContainer.addStyleName(STYLE_DISCLOSURE_CONTAINER);
        container.setWidget(disclosureContainer);

        VerticalContainer tableWrapper = new VerticalContainer();
        tableWrapper.addStyleName(STYLE_SCROLL_CONTENTS);

        // create the table
        table = new AssetContentTable();
        tableWrapper.add(table);
        initUploadBtn();
        tableWrapper.add(uploadBtn);
        ScrollContainer disclosureContents = new ScrollContainer(tableWrapper);
        disclosureContents.addStyleName(STYLE_DISCLOSURE_CONTENTS);
        disclosureContainer.setContent(disclosureContents);

        // add the headings for the first columns (file ID and metadata fields)
        int columnIndex = 0;
        // The column order must match the order in which buildRow adds cells: file ID, one column
        // per field definition, parent, then delete. With two definitions, the indices are 0, 1,
        // 2, 3 and 4.
        table.addHeading(messages.fileIdColumn());
        columnIndices.put(FILE_ID_COLUMN, columnIndex++);
        for (UIAssetFileFieldDefinition fieldDefinition : fileDefinition
                .getFieldDefinitions())
        {
            table.addHeading(fieldDefinition.getDisplayName());
            columnIndices.put(METADATA_COLUMN_PREFIX
                    + fieldDefinition.getName(), columnIndex++);
        }

        // add the last columns (parent file with drop down list, delete file button)
        table.addHeading(messages.parentFileIdColumn());
        columnIndices.put(PARENT_FILE_ID_COLUMN, columnIndex++);
        // The delete column gets an index but no heading.
        columnIndices.put(DELETE_BUTTON_COLUMN, columnIndex++);

        // get the image and video asset types from the content component
        NeptuneApplication application = NeptuneApplication.getApplication();
        ContentComponent component = application
                .getComponent(ContentComponent.class);
        imageAssetTypes = component.getImageAssetTypes();   	
    	videoAssetTypes = component.getVideoAssetTypes();
    			
        // check if we're licensed for video preview
        licensedForVideoPreview = component.isLicensedForVideoPreview();
    		
        // check if we're licensed for image editing
        licensedForImageEditing = component.isLicensedForImageEditing();

        // get the video playable formats, if necessary
        // the JWPlayerWidget can decide whether the format is playable and provide the right player.
        if (!JWPlayerWidget.isPlayableFormatsLoaded())
        {
            // The image editor settings are requested from the success path of this request.
            // When the playable formats were already loaded, they are requested directly below.
            loadVideoPlayableFormats();
            // The loadImageEditorParameters will be call after loadVideoPlayableFormats()
		}
        else
        {
            loadImageEditorParameters();
        }
        
    }
    
    // get the imageeditor properties
    // The loadImageEditorsProperties will be calling after initialize() and loadVideoPlayableFormats()
    private void loadImageEditorParameters() {

        final BusyIndicator busyIndicator = new BusyIndicator(this);
        final FileView parentView = this;  
        
        imageEditorService.getSettings(new NeptuneAsyncCallback<UIImageEditor>()
                {
                    @Override
                    public void onNeptuneSuccess (UIImageEditor confSettings)
                    {
                        busyIndicator.hide();
                        
                        Map<String,String> parms = confSettings.getParameters();
                        // Each setting is trimmed, and a missing key is stored as an empty string,
                        // so none of these fields is null after a successful load.
                        address = ((parms.get("address") == null) ? "" : parms.get("address").trim());
                        organization = ((parms.get("organization") == null) ? "" : parms.get("organization").trim());
                        company = ((parms.get("company") == null) ? "" : parms.get("company").trim());
                        licenseString1 = ((parms.get("license_1") == null) ? "" : parms.get("license_1").trim());
                        licenseString2 = ((parms.get("license_2") == null) ? "" : parms.get("license_2").trim());
       
                    }
                    
                    @Override
                    public void onNeptuneFailure (Throwable caught)
                    {
                        busyIndicator.hide();
                        parentView.handleGetImageEditorSettingsFailure(caught);
                    }
                });
    

   }
    
    // get the formats that the video player can play.
    // The loadVideoPlayableFormats will be calling after initialize()
    private void loadVideoPlayableFormats()
    {
        final BusyIndicator busyIndicator = new BusyIndicator(this);
        final FileView parentView = this;
        
        videoPlayerService.getSettings(new NeptuneAsyncCallback<UIVideoPlayer>()
                {
                    @Override
                    public void onNeptuneSuccess (UIVideoPlayer confSettings)
                    {
                        busyIndicator.hide();
                        
                        Map<String,String> vars = confSettings.getBasicVars();
                        // This fills in the shared playable format list that addVideoPreviewButton
                        // checks. The list is loaded before the image editor settings are
                        // requested.
                        JWPlayerWidget.loadPlayableFormats(vars);
                        
                        // now call function to get image editor properties.
                        loadImageEditorParameters();
                        
                    }
                    
                    @Override
                    public void onNeptuneFailure (Throwable caught)
                    {
                        busyIndicator.hide();
                        parentView.handleGetVideoSettingsFailure(caught);
                    }
                });
    }
    

    /**
     * Initialize the upload button to open a file upload dialog.
     */
    private void initUploadBtn()
    {
        uploadBtn = new ButtonWidget(messages.fileUploadButtonText());

        // Disable the Upload button if we are read only
        uploadBtn.setEnabled(!isReadOnly());

        final BusyIndicator busyIndicator = new BusyIndicator(this);
        final FileView parentView = this;
        uploadBtn.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick (ClickEvent event)
            {
                // The provider configuration is fetched on each click from the asset that is
                // current at that moment, so it follows later setInput calls.
                busyIndicator.center();

                // retrieve the provider configuration for this sftp-upload
                String providerId = input.getDefinition().getSpecification().getProviderId();
                sftpViewService.getSettings(providerId,
                                            new NeptuneAsyncCallback<UISftpUpload>()
                                            {
                                                @Override
                                                public void onNeptuneSuccess (UISftpUpload confSettings)
                                                {
                                                    busyIndicator.hide();
                                                    
                                                    // create a new regestration parameter map.
                                                    Map<String,String> regParameters = confSettings.getAppltRegParams();
                                                    Map<String,String> xtraParameters = confSettings.getAppltXtrParams();
                                                    FileUploadDialog dlg = new FileUploadDialog (parentView, regParameters, xtraParameters);
                                                    dlg.center();
                                                }

                                                @Override
                                                public void onNeptuneFailure (Throwable caught)
                                                {
                                                    busyIndicator.hide();
                                                    Window.alert(messages.fileUploadWidgetGettingConfError());
                                                }
                                            });
            }
        });
    }

    /**
     * Saves asset files for a list of file URLs for an asset.
     * @param fileUrls
     */
    void saveUploadedFileAssets (List<String> fileUrls)
    {
        final BusyIndicator busyIndicator = new BusyIndicator(this);
        busyIndicator.center();

        // The IDs are read before the asynchronous call, so the feedback message names the asset
        // that was saved even if the input changes in the meantime.
        final Long assetId = input.getAsset().getId();
        final Long titleId = input.getInput().getTitleId();

        sftpViewService.saveUploadedFileAssets(assetId,
                                               titleId,
                                               fileUrls,
                                               new NeptuneAsyncCallback<Void>()
                                               {
                                                   @Override
                                                   public void onNeptuneSuccess (Void result)
                                                   {
                                                       busyIndicator.hide();
                                                       handleSaveFileAssetsSuccess(assetId);
                                                   }

                                                   @Override
                                                   public void onNeptuneFailure (Throwable caught)
                                                   {
                                                       busyIndicator.hide();
                                                       handleSaveFileAssetsFailure(assetId, caught);
                                                   }
                                               });
    }

    /**
     * Handle the success of the above asynchronous save messages.
     * @param assetId
     */
    void handleSaveFileAssetsSuccess (Long assetId)
    {
        // invalidate the cached metadata due to new assetfiles and refresh the title view to get the new data
    	titleView.getInput().invalidateMetadata();
        // The cached metadata is invalidated before the refresh, so the refresh picks up the newly
        // registered files.
        titleView.refresh();

        // emit feedback message
        titleView.setFeedbackMessage(messages.fileUploadResgisterSuccessful(assetId.toString()));
    }

    /**
     * Handle failure of the above aysnchronous save call
     * @param assetId
     * @param caught
     */
    void handleSaveFileAssetsFailure (Long assetId, Throwable caught)
    {
        // emit feedback message
        titleView.setFeedbackMessage(messages.fileUploadResgisterError(assetId.toString()));
    }

    /**
     * Callback method for when the file upload is canceled.
     */
    void handleFileUploadCanceled()
    {
        Long assetId = input.getAsset().getId();
        titleView.setFeedbackMessage(messages.fileUploadCanceled(assetId.toString()));
    }

    
    /**
     * Callback method for error during file upload.
     *
     */
    void handleFileUploadError()
    {
        Long assetId = input.getAsset().getId();
        titleView.setFeedbackMessage(messages.fileUploadError(assetId.toString()));
    }
    
    /**
     * Sets the input asset for this view. Updates the existing file IDs used by
     * this asset. Refreshes the view to show the new input asset.
     * 
     * @param asset  an asset
     */
    public void setInput(AssetTree.AssetInfo asset)
    {
        this.input = asset;
        updateFileIDs();
        refresh();
    }

    /**
     * Returns true if this view is read-only.
     * 
     * @return the read only flag
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Returns the list of file paths used by this view.
     * 
     * @return file paths
     */
    List<UIAssetFilePath> getFilePaths()
    {
        return filePaths;
    }

    /**
     * Updates the existing set of file IDs used by the current asset and the
     * new generated file ID to use for new files.
     */
    private void updateFileIDs()
    {
        // Both the ID set and the counter are reset. IDs generated for an earlier input do not
        // carry over.
        fileIDs.clear();
        // -1 is the first ID handed out when no existing file has an ID.
        generatedFileID = -1;
        if (input == null)
        {
            return;
        }

        /*
         * start the new file IDs just beyond the lowest negative number found
         * so far, to ensure that we don't duplicate an ID, in case we've
         * already saved some files with negative IDs; this also keeps the order
         * increasing going from small negative to larger negative
         */
        for (UIAssetFile file : input.getAsset().getFiles())
        {
            if (file.getId() != null)
            {
                fileIDs.add(file.getId());
                long absoluteFileId = getAbsoluteValue(file.getId());
                // IDs are kept past the largest absolute ID seen so far, so a generated negative
                // ID never shows the same number as an existing file. For files 3 and -5, the
                // value moves from -1 to -4 and then to -6.
                if (getAbsoluteValue(generatedFileID) <= absoluteFileId)
                {
                    // The increment comes before the negation, so the next ID is one beyond the
                    // absolute value. An absolute value of 5 gives -6.
                    generatedFileID = -++absoluteFileId;
                }
            }
        }

        /*
         * go back through to asset files and generate IDs for any file that
         * doesn't have one
         */
        for (UIAssetFile file : input.getAsset().getFiles())
        {
            // This second pass runs only after every existing ID is known. Files without an ID
            // then receive -6, -7 and so on, continuing from the value reached above.
            if (file.getId() == null)
            {
                generateFileID(file);
            }
        }
    }

    /**
     * Computes the absolute value of a long. Assumes no long values are passed
     * in that are less than Long.MIN_VALUE.
     * 
     * @param value  the value for which the absolute value is to be computed
     * @return the absolute value of the input
     */
    private long getAbsoluteValue (long value)
    {
        return value < 0 ? -value : value;
    }

    /**
     * Generates a file ID for a file that doesn't have one yet and add the ID
     * to the registry of file IDs.
     * 
     * @param file  the file to which the ID should be assigned
     */
    private void generateFileID (UIAssetFile file)
    {
        // The current value is assigned and then moved one further down, so each generated ID is
        // used only once until updateFileIDs resets the counter.
        file.setId(generatedFileID--);
        fileIDs.add(file.getId());
    }

    /**
     * Refreshes the view, displaying the current file metadata for this asset.
     */
    public void refresh()
    {
        disclosureContainer.setOpen(true);
        // The row map and the edit-image button set are cleared together with the rows, because
        // both hold widgets of the old rows.
        table.removeAllRows();
        rowIdentifier.clear();
        editImageButtons.clear();
        // This removes the key-up handlers of the old blank row before the rows are rebuilt.
        clearNewFileState();
        
        // disable the upload button until the button states are updated for the input
        uploadBtn.setEnabled(false);
        
        // With no input, the table stays empty and the upload button stays disabled.
        if (input == null)
        {
            return;
        }
        
        for (UIAssetFile file : input.getAsset().getFiles())
        {
            buildRow(file);
        }
        // The blank row is added after all existing files, so the new file's generated ID comes
        // after theirs.
        addNewFileRow();
        // Buttons are enabled only after all rows exist, so every edit-image button built above is
        // included.
        updateEnabledButtons();
    }

    /**
     * Creates widgets for a row corresponding to a file.
     * 
     * @param file  the row's file
     */
    private void buildRow (UIAssetFile file)
    {
        // Cells must be added in the column order set up in initialize, because lookups by
        // columnIndices depend on it.
        int row = table.addRow();

        // show the absolute value for the file ID, but save negative values to memory
        LabelWidget fileIDLabel = new LabelWidget(Long.toString(
                getAbsoluteValue(file.getId())));
        fileIDLabel.addStyleName(STYLE_FILE_ID_LABEL);
        table.addCell(row, fileIDLabel);
        table.addTableRowStyle(row, table.getCellCount(row) - 1,
                STYLE_CELL_FILE_ID);

        // use the following label to identify which row in the table to update
        // that corresponds to the given file; this lets us change the order and
        // identify rows correctly
        rowIdentifier.put(file, fileIDLabel);

        for (UIAssetFileFieldDefinition fieldDefinition : fileDefinition
                .getFieldDefinitions())
        {
            Widget widget = buildMetadataWidget(file, fieldDefinition);
            table.addCell(row, widget);
        }

        // The parent column is filled after all metadata columns, so
        // columnIndices.get(PARENT_FILE_ID_COLUMN) finds this widget.
        Widget parentFileWidget = buildParentFileWidget(file);
        table.addCell(row, parentFileWidget);

        Widget deleteButton = buildDeleteButton(file);
        table.addCell(row, deleteButton);

        table.addTableRowStyle(row, table.getCellCount(row) - 1,
                "content-AssetContentTable-cell-body-delete");
    }

    /**
     * Marks the view dirty, indicating that the view contents have changed but
     * not yet been saved. This dirty flag is not cleared automatically after
     * saving.
     */
    public void markDirty()
    {
        dirty = true;
        updateEnabledButtons();
    }

    /**
     * Returns true if this view is dirty, as a result of user action. Clients
     * should use this state at the time of saving to determine which saved
     * results to use.
     * 
     * @return true if this view is dirty
     */
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Updates enabled/disabled state of buttons based on dirty and read only
     * flags.
     */
    private void updateEnabledButtons()
    {
    	// Upload and image editing need an existing title, a view that is not read-only, and no
    	// unsaved changes. Image editing also needs the licence.
    	boolean existingTitle = input != null && input.getInput().isExistingTitle();
    	// not editable if readonly, unsaved title or dirty
        boolean enabled = !isReadOnly() && existingTitle && !dirty;
        uploadBtn.setEnabled(enabled);
        // This overrides the initial states set in buildMetadataWidget for every registered edit
        // button.
        enabled &= licensedForImageEditing;
        for (Button button : editImageButtons)
    	{
        	button.setEnabled(enabled);
    	}
    }

    /**
     * Adds a row for a new empty file.
     */
    void addNewFileRow()
    {
        // newFile has to be set before buildRow runs, because buildDeleteButton and
        // buildMetadataWidget both compare the row's file with newFile. That comparison hides the
        // delete button and attaches the key-up listeners.
        newFile = assetFactory.createAssetFile(fileDefinition);
        generateFileID(newFile);
        buildRow(newFile);
    }

    /**
     * Clears state related to the new empty file.
     */
    private void clearNewFileState()
    {
        newFile = null;
        for (HandlerRegistration registration : newFileHandlers)
        {
            registration.removeHandler();
        }
        newFileHandlers.clear();
    }

    /**
     * Handles an update to a file. Adds this file as a new asset file to this
     * asset, clears state related to the new file, then add a new row for a new
     * blank file.
     * 
     * @param file  an updated file
     */
    private void handleFileUpdated(UIAssetFile file)
    {
        // Only the blank trailing row is promoted. Edits to files already in the asset just fire
        // the change event.
        if (file.equals(newFile))
        {
            // The file is added to the asset first, so updateParentFileWidgets below can list it
            // as a possible parent in every drop-down.
            input.getAsset().addFile(file);
            // The key-up registrations of the promoted row are removed before the next blank row
            // is built. Otherwise they would keep firing for a file that is no longer new.
            clearNewFileState();
            updateParentFileWidgets();
            // showDeleteButton must run while the promoted file still has its entry in
            // rowIdentifier, and before addNewFileRow replaces newFile.
            showDeleteButton(file);
            addNewFileRow();
        }

        fireViewChangeEvent();
    }

    /**
     * Handles the deletion of a file.
     * 
     * @param file  the deleted file
     */
    private void handleFileDeleted(UIAssetFile file)
    {
        // The file is already gone from the asset by this point, so the drop-downs no longer list
        // it.
        updateParentFileWidgets();
        fireViewChangeEvent();
    }

    /**
     * Builds a drop down list of files to use for selecting the parent file.
     * 
     * @param file  the file whose parent is to be selected
     * @return a drop down list widget containing a list of files to select
     */
    private Widget buildParentFileWidget (final UIAssetFile file)
    {
        final ListBoxWidget<UIAssetFile> widget = new ListBoxWidget<UIAssetFile>();
        widget.addStyleName(STYLE_PARENT_FILE_WIDGET);

        updateParentFileWidgetItems(file, widget);

        // may not update parent file of a saved file
        Long fileID = file.getId();
        // Non-negative IDs belong to saved files, and the parent of a saved file can never be
        // changed. Unsaved files carry generated negative IDs, so -1 and below stay editable
        // unless the whole view is read-only.
        boolean isReadOnly = this.readOnly || (fileID != null && fileID > -1);
        widget.setEnabled(!isReadOnly);

        widget.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange (ChangeEvent event)
            {
                handleParentFileChanged(file, widget, event);
            }
        });
        return widget;
    }

    /**
     * Updates the paren file widgets representing drop down list of files for
     * selecting a parent file. The widgets to be update are those corresponding
     * to files associated with rows in the current table.
     */
    private void updateParentFileWidgets()
    {
        ListBoxWidget<UIAssetFile> widget = null;
        for (UIAssetFile file : rowIdentifier.keySet())
        {
            // Rows are located through their ID label, because a position recorded earlier may
            // have shifted after deletions.
            int row = table.getRow(rowIdentifier.get(file));
            int column = columnIndices.get(PARENT_FILE_ID_COLUMN);
            widget = (ListBoxWidget<UIAssetFile>) table
                    .getCellWidget(row, column);
            updateParentFileWidgetItems(file, widget);
        }
    }

    /**
     * Updates the items for a drop down list widget listing the files available
     * for selecting a given file's parent.
     * 
     * @param file    the file whose parent is to be selected
     * @param widget  widget whose items are to be updated
     */
    private void updateParentFileWidgetItems (UIAssetFile file,
            ListBoxWidget<UIAssetFile> widget)
    {
        // The list is rebuilt from scratch on every call. Entries therefore follow the asset's
        // current file list after any add or delete.
        widget.clear();

        // add an empty entry indicating no selection
        widget.addItem("", null);

        // add potential selections
        for (UIAssetFile otherFile : input.getAsset().getFiles())
        {
            // A file is never offered as its own parent. The blank new file is not in the asset's
            // file list until it is promoted, so it is never offered either.
            if (otherFile.equals(file) == false)
            {
                widget.addItem(
                        Long.toString(getAbsoluteValue(otherFile.getId())),
                        otherFile);
            }
        }

        UIAssetFile parentFile = file.getParentFile();
        int index = widget.getIndex(parentFile);
        // The current parent may be missing from the asset's files. In that case it is appended so
        // the drop-down can still show it as the selected entry.
        if (index == -1)
        {
            // file parent is missing from list, so insert it
            widget.addItem(
                    Long.toString(getAbsoluteValue(parentFile.getId())),
                    parentFile);
        }
        widget.setSelectedItem(parentFile);
    }

    /**
     * Handles changes to a file's parent file drop down list. Checks for valid
     * files to edit and for circular references. If valid, sets the new parent
     * file for the given file and calls the handleFileUpdated method.
     * 
     * @param file             the file whose parent is to be changed
     * @param widget           the file's drop down list widget for selecting a
     *            parent file
     * @param event            the on-change event
     */
    private void handleParentFileChanged (UIAssetFile file,
            ListBoxWidget<UIAssetFile> widget, ChangeEvent event)
    {
        UIAssetFile newParent = widget.getSelectedItem();

        // When validation fails, the drop-down is reset to the parent the file already has, so the
        // view never shows a choice that was not applied.
        if (!validateParentFileUpdate(file, newParent))
        {
            widget.setSelectedItem(file.getParentFile());
            return;
        }

        // The parent is set before handleFileUpdated, so a promoted blank file enters the asset
        // with its chosen parent.
        file.setParentFile(newParent);
        handleFileUpdated(file);
    }

    /**
     * Validates attempts to update a parent file. Attempts to update a parent
     * of an existing file are not permitted. Attempts to select a parent file
     * other than one of the current file's existing descendants are not
     * permitted (i.e., the result must not create a circular reference). Pop-up
     * messages are shown to indicate the nature of the problem with the
     * proposed edit.
     * 
     * @param file       the file whose parent is to be changed
     * @param newParent  the proposed new parent
     * @return true if the parent-file update is valid
     */
    private boolean validateParentFileUpdate (UIAssetFile file,
            UIAssetFile newParent)
    {
        // should never be able to edit read-only files
        if (readOnly)
        {
            return false;
        }

        // should never be able to edit a saved file
        if (file.getId() != null && file.getId() > -1)
        {
            // A non-negative ID marks a saved file.
            Window.alert(messages.fileParentChangeError());
            return false;
        }

        // don't permit circular references
        if (isDescendant(file, newParent))
        {
            Window.alert(messages.fileParentDescendantError());
            return false;
        }

        return true;
    }

    /**
     * Determines whether a given file is an ancestor of or equal to a target
     * file.
     * 
     * @param file        the possible ancestor of a target
     * @param descendant  the target
     * @return true if the target is equal to or a descendant of the file
     */
    private boolean isDescendant (UIAssetFile file, UIAssetFile descendant)
    {
        // get all descendants of a file, using unusual but efficient algorithm:
        // queue the root file, then for each future file, add its descendants,
        // then continue iterating through other descendants and discovering
        // their descendants until no further progress is made
        List<UIAssetFile> descendants = new ArrayList<UIAssetFile>();
        descendants.add(file);
        // An index loop is used because the list grows while it is being walked; a for-each loop
        // over it would throw ConcurrentModificationException. The contains check adds each file
        // only once, so the walk ends even if parent links already form a cycle.
        for (int index = 0; index < descendants.size(); ++index)
        {
            UIAssetFile current = descendants.get(index);
            for (UIAssetFile inputFile : input.getAsset().getFiles())
            {
                if (current.equals(inputFile.getParentFile())
                        && !descendants.contains(inputFile))
                {
                    descendants.add(inputFile);
                }
            }
        }

        // The start file itself counts. Choosing the file, or any file below it, as its new parent
        // would create a cycle and is rejected.
        return descendants.contains(descendant);
    }

    /**
     * Constructs a widget to delete a file.
     * 
     * @param file  the file to be deleted
     * @return a widget that will delete the given file when selected
     */
    private Widget buildDeleteButton (final UIAssetFile file)
    {
        ImageWidget deleteImage = new ImageWidget(
                "cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
        final PushButtonWidget button = new PushButtonWidget(deleteImage);
        button.addStyleName("content-AssetContent-deleteButton");

        // a read-only view or a new file should not permit user deletion
        final boolean isReadOnly = this.readOnly || file.equals(newFile);
        // The blank new-file row gets a hidden, disabled delete button. showDeleteButton reveals
        // it once that row is promoted to a real file.
        button.setEnabled(!isReadOnly);
        button.setVisible(!isReadOnly);
        button.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick (ClickEvent event)
            {
                handleDeleteButtonClicked(file, button, event);
            }
        });

        return button;
    }

    /**
     * Enables and shows the delete button for a file, representing the state
     * that the file is saved and can be deleted.
     * 
     * @param file  the file whose delete button is to be shown
     */
    private void showDeleteButton (UIAssetFile file)
    {
        // The file must still have its entry in rowIdentifier for this lookup to succeed.
        int row = table.getRow(rowIdentifier.get(file));
        int column = columnIndices.get(DELETE_BUTTON_COLUMN);
        FocusWidget button = (FocusWidget) table.getCellWidget(row, column);
        button.setEnabled(true);
        button.setVisible(true);
    }

    /**
     * Method to handle the clicking of a delete button.
     * 
     * @param file    the file to be deleted
     * @param button  the clicked delete button
     * @param event   the click event
     */
    private void handleDeleteButtonClicked (UIAssetFile file, Widget button,
            ClickEvent event)
    {
        if (!validateFileDelete(file))
        {
            return;
        }

        // remove the file's row from the table in view
        int row = table.getRow(button);
        // The row is found from the clicked button, not from a stored index, because earlier
        // deletions shift the row numbers.
        table.removeRow(row);

        // remove the file, clearing other state, and updating the view
        input.getAsset().getFiles().remove(file);
        // The entry is dropped from rowIdentifier so that updateParentFileWidgets, run next, does
        // not look up a row that no longer exists.
        rowIdentifier.remove(file);
        handleFileDeleted(file);
    }

    /**
     * Determines whether a proposed file deletion is valid. Shows a popup
     * message if not.
     * 
     * @param file  a proposed file to be deleted
     * @return true if the deletion is valid
     */
    private boolean validateFileDelete (UIAssetFile file)
    {
        // must not attempt to delete a read-only or new file
        if (readOnly || file.equals(newFile))
        {
            return false;
        }

        // check for parent-child violation
        for (UIAssetFile inputFile : input.getAsset().getFiles())
        {
            // A file is deleted only when no file names it as its parent, so children must be
            // deleted first.
            if (file.equals(inputFile.getParentFile()))
            {
                // attempt to delete a parent before deleting all descendants is
                // not allowed
                Window.alert(messages.fileDeleteWithChildrenError());
                return false;
            }
        }

        return true;
    }

    /**
     * Constructs a widget for a file metadata item.
     * 
     * @param file       the file corresponding to the widget
     * @param definition  the field's definition
     * @return a widget for constructing a file metadata item
     */
    private Widget buildMetadataWidget (final UIAssetFile file,
            final UIAssetFileFieldDefinition definition)
    {
    	// Get the encodeformat and lookupkey fields here.
        // For files of type e.g. video, we need to have it for the
    	// preview button. For image files, we need it for the image editor
        UIAssetFileField encodeFormatField = 
        		file.getFields().get(FILE_ENCODEFORMAT_XPATH);
        UIAssetFileField lookupKeyField =
        		file.getFields().get(FILE_LOOKUP_KEY_XPATH);
    	
    	// A file doesn't contain all of the possible metadata fields, so
        // we have to be able to handle a definition without a metadata field bound to it. In that case,
        // create one.
    	UIAssetFileField field = file.getFields().get(definition.getName());
        // Fields that are missing are created and added to the file itself. Building a row can
        // therefore change the file's field map.
        if (field == null)
        {
            field = assetFactory
                    .createAssetFileField(definition);
            file.addField(field);
        }

        Panel panel = new HorizontalPanel();
        FileMetadataWidgetBuilder builder = new FileMetadataWidgetBuilder(this, file);

        SimpleFieldWidget<?, ?, ?> fieldWidget = null;
        try
        {
            // The widget is built read-only when the whole view is read-only.
            fieldWidget = builder.build(file, definition, field, readOnly);
            panel.add(fieldWidget);
            
            String fileURI = FILE_URI_ROOT;
            final String assetType = input.getAsset().getAssetType();
            String fieldName = definition.getName();
            // Only the file URI field of an asset whose type is in the configured video or image
            // type lists gets preview or edit buttons. Every other field shows just the field
            // widget.
            if (videoAssetTypes.contains(assetType) && FILE_URI_XPATH.equals(fieldName))
            {               
                addVideoPreviewButton(panel, file, field, encodeFormatField);
            	
            } else if (imageAssetTypes.contains(assetType) && FILE_URI_XPATH.equals(fieldName)) {
      	
      			// create a preview button
       			final Button previewButton = 
      					new Button(messages.previewImageButtontext());  
          		
      			// Create a button that will be used to call the imageEditor.
        		final Button editImageButton = new Button(messages.editImageButtonText());  	
              	// The button is registered so that updateEnabledButtons can later recompute its
              	// state together with the upload button.
              	editImageButtons.add(editImageButton);
                if (isReadOnly() == true) editImageButton.setEnabled(false);
                  else editImageButton.setEnabled(true);
                  
            	panel.add(previewButton); 
                panel.add(editImageButton);
                
                Object fieldValue = field.getField().getDisplayValue();
                
                // The display value is read rather than the stored value, because the user may
                // have typed into the widget before this row was rebuilt. A null value, or an
                // empty string, leaves both image buttons disabled and attaches no click handlers.
                if (fieldValue == null || 
                	(fieldValue instanceof String && String.valueOf(fieldValue).isEmpty())) {
                    previewButton.setEnabled(false);
                    editImageButton.setEnabled(false);
                    editImageButtons.remove(editImageButton);
                } else {
                	
                	// enable/disable edit image button depending on if we are licensed or not for image editing. 
                	// This is done because we need to display the button with the correct state the first time we load the page,
                	// before we know if there are file changes or not.
                	if (!licensedForImageEditing)
                	   editImageButton.setEnabled(false);
                	
                	
                	// Image should exist
                	// The user could edit the widget here, we have to use the value in the displaywidget, not the value in the metadata tree.
                    String originalFilePathFieldValue = String.valueOf(fieldValue);
                
                    
                    // When the file has a parent, the parent's value for the same field becomes
                    // the original path given to the editor, while the image URL and folder below
                    // still come from this file's own value. The value read from this file is kept
                    // only when there is no parent or the parent has no such field.
                    UIAssetFile parentFile = file.getParentFile();
                    if (parentFile != null && parentFile.getFields().get(definition.getName()) != null) {
                        UIAssetFileField parentFilefield = parentFile.getFields().get(definition.getName());
                        Object parentFileFieldValue = parentFilefield.getField().getDisplayValue();         
                        originalFilePathFieldValue = String.valueOf(parentFileFieldValue);
                    }
                    
                    
             	    // prefix the file URI with the file root path; the image folder
                    // derived from it is where the edit image dialog saves to
                    final String originalFilePath = originalFilePathFieldValue;
                    fileURI += String.valueOf(fieldValue);
                    
                    // The folder is everything before the last '/', or before the last '\' when
                    // there is no '/'. For example, "media/img/a.jpg" gives the folder
                    // "media/img".
                    int lastIndexOfFileSeparator = fileURI.lastIndexOf("/");
                    
                    // if no "/" try also backslash as a file seperator char
                    if (lastIndexOfFileSeparator < 0) {
						lastIndexOfFileSeparator = fileURI.lastIndexOf("\\");
					}
					
					final String imageFolder =  fileURI.substring(0, Math.max(lastIndexOfFileSeparator, 0));
					
					// The URI is encoded because it is sent as the value of the fileURI query
					// parameter. Characters such as '&', '=' or spaces in a path would otherwise
					// break the query string.
					String encodedFileURI = URL.encodeQueryString(fileURI);

                    final String imageUrl = Window.Location.getProtocol() + "//"
                    		+ Window.Location.getHost() 
                    		+ GET_IMAGE_JSP_PATH 
							+ encodedFileURI;
					
					// Save the assetid and titleid here where we have access to the UIAssetFile, 
            		// UIAssetFile->AssetTreeAsset->AssetTreeInput
            		final Long assetId = file.getParentAsset().getId();
            		// These values are captured when the row is built, so the click handlers use
            		// the asset, title, folder and lookup key as they were at that time. A later
            		// edit to the field shows up in them only after the next refresh rebuilds the
            		// row.
            		final Long titleId = input.getInput().getTitleId();
             		
            		String lookupKeyFieldValue = null;
            		if (lookupKeyField != null && lookupKeyField.getField() != null) {
            			lookupKeyFieldValue = String.valueOf(lookupKeyField.getField().getValue());
            		}
                
            		final String lookupKey = lookupKeyFieldValue;                      
                  
             	    // create a click handler for the Edit Image button
            		editImageButton.addClickHandler(new ClickHandler()
                    {
                        @Override 
                        public void onClick (ClickEvent event)
                        {
                        	// The dialog gets the original path, which is the parent's file when
                        	// there is one, while the applet below loads imageUrl, which is built
                        	// from this file's own value.
                        	final EditImageDialogBox editImageDialogBox = new EditImageDialogBox(originalFilePath, assetType, lookupKey, false, true);
                        	
                        	editImageDialogBox.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
                        		public void setPosition(int offsetWidth,
                        				int offsetHeight) {

                        			// The popup is placed one third of the way into the free space
                        			// instead of centred. For example, a 1200 px wide window and a
                        			// 600 px wide dialog give left = (1200 - 600) / 3 = 200.
                        			int left = (Window.getClientWidth() - offsetWidth) / 3;
                        			int top = (Window.getClientHeight() - offsetHeight) / 3;
                                	editImageDialogBox.setPopupPosition(left, top);
                        			
                        		}
                        	});
                        	
                        	SaveImageRequest saveImageRequest = new SaveImageRequest();
                        	saveImageRequest.setImageFolderPath(imageFolder);
                        	saveImageRequest.setOriginalFilePath(originalFilePath);
                        	saveImageRequest.setTitleId(titleId);
                        	saveImageRequest.setAssetId(assetId);
                        	
                        	editImageDialogBox.setSaveImageRequest(saveImageRequest);

                            // The applet settings are passed as they stand when the button is
                            // clicked. They are set only by loadImageEditorParameters, so they
                            // stay unset until that request has succeeded.
                            loadUrl(imageUrl, address, organization, company, licenseString1, licenseString2);
                           
                        }
                        
                    });  
                    
                    // create a click handler for the Preview button
            		previewButton.addClickHandler(new ClickHandler()
                    {
                        @Override 
                        public void onClick (ClickEvent event)
                        {
                        	final PreviewImageDialogBox previewImageDialogBox = new PreviewImageDialogBox(false, true);
                        	
                        	previewImageDialogBox.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
                        		public void setPosition(int offsetWidth,
                        				int offsetHeight) {

                        			int left = (Window.getClientWidth() - offsetWidth) / 3;
                        			int top = (Window.getClientHeight() - offsetHeight) / 3;
                                	previewImageDialogBox.setPopupPosition(left, top);
                        			
                        		}
                        	});
                        	
                            previewImage(imageUrl, address, organization, company, licenseString1, licenseString2);
                        }
                        
                    });  

                }
            }
        }
        catch (MetadataTypeMismatchException ex)
        {
            // messages to format type strings from various exception subclasses
            String typeName = getTypeName(ex.getFieldDefinition());
            String receivedTypeName = getTypeName(ex.getReceivedField());
            String message = messages.metadataTypeMismatchError(typeName,
                    receivedTypeName);

            // create a label for the message to display
            LabelWidget label = new LabelWidget(message);
            label.addStyleName("content-AssetContent-datatypeMismatchLabel");
            // A type mismatch returns a bare label instead of a panel. No key-up listener is
            // attached to it, and validate skips it.
            return label;
        }

        // Listen for change events if this is a new file
        DataTypeWidget<?> widget = fieldWidget.getDataTypeWidget();
        // Only the blank new-file row listens for typing, and only through widgets that can raise
        // key-up events. The registration is kept so clearNewFileState can remove it.
        if (file.equals(newFile) && widget instanceof HasKeyUpHandlers)
        {
            KeyUpHandler handler = new WidgetKeyEventHandler(this, file, field, fieldWidget);
            HasKeyUpHandlers keyAwareWidget = (HasKeyUpHandlers) widget;
            newFileHandlers.add(keyAwareWidget.addKeyUpHandler(handler));
        }

        return panel;
    }

    private void addVideoPreviewButton (Panel panel, final UIAssetFile file,
            UIAssetFileField uriField, UIAssetFileField encodeFormatField)
    {
        final Button videoPreviewButton = new Button(
                messages.previewImageButtontext());
        panel.add(videoPreviewButton);

        Object encodeFormatFieldValue = null;
        if (encodeFormatField != null && encodeFormatField.getField() != null)
        {
            encodeFormatFieldValue = encodeFormatField.getField().getValue();
        }
        Object fieldValue = uriField.getField().getValue();

        // Preview needs both a URI and an encode format. If either is empty, the button stays
        // disabled and gets no click handler.
        if (fieldValue == null || String.valueOf(fieldValue).isEmpty())
        {
            videoPreviewButton.setEnabled(false);
    
        }
        else if (encodeFormatFieldValue == null
                || String.valueOf(encodeFormatFieldValue).isEmpty())
        {
            videoPreviewButton.setEnabled(false);
        }
        else
        {
            final String fileURI = String.valueOf(fieldValue);
            final String fileEncodeFormat = String.valueOf(encodeFormatFieldValue);

            // first check if we're licensed for video preview
            if (!licensedForVideoPreview)
            {
            	// A missing licence or a format that JWPlayerWidget cannot play leaves the button
            	// disabled with no handler. This depends on the playable formats having been
            	// loaded before rows are built.
            	videoPreviewButton.setEnabled(false);
            	return;
			}

            // check against the playable formats from JWPlayer
            if (!JWPlayerWidget.isPlayable(fileEncodeFormat))
            {
                videoPreviewButton.setEnabled(false);
                return;
            }

            final BusyIndicator busyIndicator = new BusyIndicator(this);
            final FileView parentView = this;
            // add a click handler
            videoPreviewButton.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick (ClickEvent event)
                {
                    busyIndicator.center();

                    // The player settings are fetched again on every click rather than reused from
                    // loadVideoPlayableFormats.
                    videoPlayerService.getSettings(
                            new NeptuneAsyncCallback<UIVideoPlayer>()
                            {
                                @Override
                                public void onNeptuneSuccess (UIVideoPlayer confSettings)
                                {
                                    busyIndicator.hide();

                                    Map<String,String> basicVars = confSettings
                                            .getBasicVars();
                                    Map<String,String> flashVars = confSettings
                                            .getFlashVars();

                                    // The source is the trimmed format, a colon, and the URI as
                                    // stored. For example, format " mp4" and URI "/m/a.mp4" give
                                    // "mp4:/m/a.mp4".
                                    VideoPreviewDialog dlg = new VideoPreviewDialog(
                                            fileEncodeFormat.trim() + ":"
                                                    + fileURI, basicVars,
                                            flashVars, 0);
                                    dlg.center();
                                }

                                @Override
                                public void onNeptuneFailure (Throwable caught)
                                {
                                    busyIndicator.hide();
                                    parentView
                                            .handleGetVideoSettingsFailure(caught);                                     
                                }
                            });
                }
            });
        }
    }

    /**
     * Handle a failure to get the settings for the video preview. Shows a feedback message.
     * 
     * @param caught               this failure
     */
    void handleGetVideoSettingsFailure (Throwable caught)
    {
        titleView.setFeedbackMessage("Failed to get settings from backend for video player");
    }
    
    /**
     * Handle a failure to get the settings for the image editor. Shows a feedback message.
     * 
     * @param caught               this failure
     */
    void  handleGetImageEditorSettingsFailure (Throwable caught)
    {
        titleView.setFeedbackMessage("Failed to get settings from backend for image editor");
    }
    /**
     * Obtains the name for a simple type.
     * 
     * @param fieldDefinition  the field definition to check
     * @return the name used in the definition but not including a prefix
     */
    private String getTypeName (UIFieldDefinition fieldDefinition)
    {
        String name = null;
        if (fieldDefinition instanceof UIComplexFieldDefinition)
        {
            name = messages.complexTypeName();
        }
        else if (fieldDefinition instanceof UISimpleFieldDefinition)
        {
            name = ((UISimpleFieldDefinition) fieldDefinition).getDatatype()
                    .getName();
        }
        else
        {
            name = messages.unknownTypeName();
        }
        return name;
    }

    /**
     * Obtains the name for the type of a field.
     * 
     * @param field  the field to check
     * @return the name of the field's type
     */
    private String getTypeName (UIField field)
    {
        String name = null;
        if (field instanceof UIComplexField)
        {
            name = messages.complexTypeName();
        }
        else if (field instanceof UISimpleField)
        {
            name = ((UISimpleField) field).getDatatype().getName();
        }
        else
        {
            name = messages.unknownTypeName();
        }
        return name;
    }

    /**
     * Method to handle a metadata value change by adding a new blank file to
     * hold metadata if the given file is the current new blank file.
     * 
     * @param file               the file within the change
     * @param field              the field that changed
     * @param widget             the current active field widget showing the field
     */
    void handleMetadataValueChanged (UIAssetFile file, UIAssetFileField field,
            SimpleFieldWidget<?, ?, ?> widget)
    {
        handleFileUpdated(file);
    }

    /**
     * Method to handle a key up event by checking for non-empty field values
     * and if so adding a new blank file.
     * 
     * @param file    the file within the change
     * @param field   the field with a key up event
     * @param widget  the active certain widget listening for key up events
     * @param event   the key up event
     */
    private void handleKeyUpEvent (UIAssetFile file, UIAssetFileField field,
            SimpleFieldWidget<?, ?, ?> widget, KeyUpEvent event)
    {
        // only act on the new file being edited
        if (!file.equals(newFile))
        {
            return;
        }

        // don't handle an empty key stroke
        String stringValue = widget.getTextValue();
        // An empty text value does not promote the row. Once a keystroke leaves text in it, the
        // row becomes a real file, and later keystrokes on the same row return early above because
        // newFile has moved on.
        if (stringValue == null || stringValue.length() <= 0)
        {
            return;
        }

        // save file and clear any state related to a new-file edit
        handleFileUpdated(file);
    }

    /**
     * Inner handler class for key up events from metadata widgets.
     */
    private static final class WidgetKeyEventHandler implements KeyUpHandler
    {
        private FileView                          fileView;
        private UIAssetFile                             file;
        private UIAssetFileField                        field;
        private SimpleFieldWidget<?, ?, ?> widget;

        /**
         * Constructor to create a new key event handler with pertinent widtget
         * and metadata.
         * 
         * @param view    the file view containing the action
         * @param file    the file within the change
         * @param field   the field with a key up event
         * @param widget  the active widget that saw the event
         */
        public WidgetKeyEventHandler (FileView view, UIAssetFile file,
                UIAssetFileField field, SimpleFieldWidget<?, ?, ?> widget)
        {
            this.fileView = view;
            this.file = file;
            this.field = field;
            this.widget = widget;
        }

        @Override
        public void onKeyUp (KeyUpEvent event)
        {
            // The handler forwards to the view, which ignores the event unless this file is still
            // the new file.
            fileView.handleKeyUpEvent(file, field, widget, event);
        }
    }

    /**
     * Validates the file metadata widgets. Returns multiple messages if there
     * are multiple invalid values in the widgets.
     * 
     * @param messages             list of validation messages to add to
     * @param draft                true if save is a draft save
     */
    public void validate (List<AssetValidationMessage> messages, boolean draft)
    {
        // Only the metadata columns are checked, which lie strictly between the file ID column and
        // the parent column. With three field definitions, these are columns 1 to 3.
        int startIndex = columnIndices.get(FILE_ID_COLUMN) + 1;
        int endIndex = columnIndices.get(PARENT_FILE_ID_COLUMN) - 1;

        SimpleFieldWidget<?, ?, ?> widget = null;
        // The blank new-file row is skipped, because its file is not in the asset yet.
        int newRow = (newFile == null) ? -1 : table.getRow(rowIdentifier.get(newFile));
        for (int row = 0; row < table.getRowCount(); ++row)
        {
            if (row == newRow)
            {
                continue;
            }
            for (int column = startIndex; column <= endIndex; ++column)
            {
            Widget tableCellWidget = table.getCellWidget(row, column);
				if (tableCellWidget instanceof HorizontalPanel) {
					tableCellWidget = ((HorizontalPanel) tableCellWidget).getWidget(0);
				}
				// Cells that are not field widgets are skipped, for example the type-mismatch
				// labels.
				if (tableCellWidget instanceof SimpleFieldWidget<?, ?, ?>) {
					widget = (SimpleFieldWidget<?, ?, ?>) tableCellWidget;
					// Only add invalid widgets to error display panel
					if (widget.isValidValue(draft) == false) {
						// This offset matches the field definition list, because the headings were
						// added in that same order. Column 1 maps to definition 0.
						int index = column - startIndex;
						String name = fileDefinition.getFieldDefinitions()
								.get(index).getDisplayName();
						String error = widget.getCurrentToolTip();
						messages.add(new AssetValidationMessage(input, name,
								widget, error));
					}
				}
            }
        }
    }

    /**
     * Registers a view-change handler to this view.
     * 
     * @param handler  a view handler
     */
    @Override
    public HandlerRegistration addViewChangeHandler (ViewChangeHandler handler)
    {
        // Handlers receive the events raised by fireViewChangeEvent whenever a file is changed,
        // promoted or deleted.
        return addHandler(handler, ViewChangeEvent.getType());
    }

    /**
     * Fires a new view-change event.
     */
    private void fireViewChangeEvent()
    {
        fireEvent(new ViewChangeEvent());
    }
    
    // Native code that builds the applet markup used to (re)load the image editor applet.
    public static native String getAppletCode() /*-{
        return "<applet codebase=\"cms_contentmgmt_ui\"" +
            " name=\"imageeditor\"" +
            " code=\"com.lightminds.ImageEditor.class\"" +
            " archive=\"/resources/lminds/ImgEdit_MsJava.jar\"" +
            " width=\"0px\"" +
            " height=\"0px\">" +
            "<param name=\"deflicense\" value=\"lic_1=v2($license.Name)&lic_2=$license.LicenseN&grp=$license.Group&ismac=$[SYSTEM.IsMac]&address=$address&organization=$organization&company=$company\">" +
            "<param name=\"code\"    value=\"com.lightminds.ImageEditor.class\">" +
            "<param name=\"archive\" value=\"/resources/lminds/ImgEdit_MsJava.jar\">" +
            "<param name=\"debuglevel\" value=\"0\">" +
            "<param name=\"mayscript\" value=\"true\">" +
            "<param name=\"scriptable\" value=\"true\">" +
            "<param name=\"address\" value=\"" +
                    this.@com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::address +
                    "\">" +
            "<param name=\"organization\" value=\"" +
                    this.@com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::organization +
                    "\">" +
            "<param name=\"company\" value=\"" +
                    this.@com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::company +
                    "\">" +
            "<param name=\"lic_1\" value=\"" +
                    this.@com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::licenseString1 +
                    "\">" +
            "<param name=\"lic_2\" value=\"" +
                    this.@com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::licenseString2 +
                    "\">" +                                                
            "Can't start Image Editor.  <p>";
    }-*/;
 
    // Native code for calling Applet LoadUrl method.
    // The "imageeditor" identifier matches the name=\"imageeditor\" in the applet code above.
    public static native void loadUrl(String imageUrl,
    		String address,
    		String organization, String company,
    		String licenseString1, String licenseString2 ) /*-{   
            	
                var appletElement = document.getElementById('imageeditor');

				try {
					var appletCode = @com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::getAppletCode()(); 
				} catch (e) {
					alert("Failed to get appletCode from htmlcode.");
				}
            	
                if (appletElement != null) {
                    try {
                    	appletElement.loadUrl(imageUrl, address, organization, company, licenseString1, licenseString2);
                    }                   
                    catch (e) {
                         try {
                        	// Put <applet> back into the element
							appletElement.innerHTML = appletCode;
						} catch (er) {
							alert("Failed to create new appletcode. Cannot find plugin. Please close dialog and try again.");
						}
                    }
                }
                else {
                    alert("Failed to open file. Applet code not loaded yet.");
                    // The applet has to be downloaded (cached)  in the EditImage DialogBox before trying to load the url.
                }
    }-*/;
    
    // Native code for calling Applet previewImage method
    // The "imageeditor" identifier matches the name=\"imageeditor\" in the applet code above.
    public static native void previewImage( String url,
    		String address,
    		String organization, String company,
    		String licenseString1, String licenseString2 ) /*-{
     	
                var appletElement = document.getElementById('imageeditor');
				
				try {
					var appletCode = @com.sysavio.cms.portal.content.client.title.view.asset.file.FileView::getAppletCode()(); 
				} catch (e) {
					alert("Failed to get appletCode from htmlcode.");
				}
            	
                if (appletElement != null) {
                    try {
                        appletElement.previewImage(url, address, organization, company, licenseString1, licenseString2);
                    }                   
                    catch (e) {
                    	// Put <applet> back into the element
                        try {
							appletElement.innerHTML = appletCode;
						} catch (er) {
							alert("Failed to create new appletcode. Cannot find plugin. Please close dialog and try again.");
						}
                    }
                }
                else {
                    alert("Failed to preview file. Applet code not loaded yet.");
                }
    }-*/;


}
