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
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetContentTable;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides a GUI view for asset file information.  Extends Composite in order 
 * to support the view within a container.  A user of this class owns the 
 * management of the reference to this object after construction.
 * <p>Like other view classes in {@code com.sysavio.cms.portal.content.client} 
 * this file view depends on the UI objects to follow certain formatting rules.  
 * See the corresponding classes in 
 * {@code com.sysavio.cms.portal.content.client.title.model.metadata.asset} 
 * for more information.</p>
 * <p>The {@link #refresh()} method renders the view.  It is called by 
 * {@link #setInput(AssetTree.AssetInfo)}, so the view re-renders each time 
 * the input is changed.</p>
 *
 */
public class FileView extends Composite {
    private DisclosureContainer disclosureContainer;
    private SimpleContainer container;
    private SimpleContainer tableContainer;
    private AssetContentTable table;
    private TitleViewMessages messages;
    private final UIAssetFileDefinition fileDefinition;
    private final List<UIAssetFilePath> filePaths;
    
    private AssetTree.AssetInfo input;
    private boolean readOnly = false;
    
    // Used to track IDs for new files being added to the view.  This value needs 
    // to be the same for the entire set of asset files. 
    private Set<Long> fileIDs = new HashSet<Long>();
    /**
     * Generated IDs start at -1 and count down. IDs of -1 or less mark unsaved files, and IDs
     * above -1 mark persisted ones; the parent and delete rules rely on this split.
     */
    private long generatedFileID = -1;
    
    // We use a factory to create new asset objects to represent new files being 
    // added to the view.  This factory is responsible for filling the the 
    // objects with the correct metadata and default values.
    private IUIAssetFactory assetFactory = new UIAssetFactory();
    
    // Any view row in the table that is not backed by an asset file object is 
    // represented by this field.  Once this object receives some input, such as 
    // for required values, it is propagated to the input asset as a new file. 
    private UIAssetFile newFile = null;
    /**
     * Key-up registrations for the current new-file row. They are removed when that row is
     * committed or the table is rebuilt, so old widgets stop triggering commits.
     */
    private List<HandlerRegistration> newFileHandlers = new ArrayList<HandlerRegistration>();
    /**
     * Each row is found through its file ID label rather than a stored index, because row indices
     * shift after a deletion.
     */
    private Map<UIAssetFile, LabelWidget> rowIdentifier = new HashMap<UIAssetFile, LabelWidget>();
    /**
     * Example with three field definitions: FileID is 0, the metadata columns are 1 to 3,
     * ParentFileID is 4 and Delete is 5.
     */
    private Map<String, Integer> columnIndices = new HashMap<String, Integer>();
    
    
    // These values are used for the column label and index values.  
    private static final String FILE_ID_COLUMN = "FileID";
    private static final String METADATA_COLUMN_PREFIX = "Metadata_";
    private static final String PARENT_FILE_ID_COLUMN = "ParentFileID";
    private static final String DELETE_BUTTON_COLUMN = "Delete";
    private static final String FILE_TABLE_CONTAINER_STYLE = "file-container";
    
    /**
     * Constructor, inits with the schema definition for the files.
     * @param fileDefinition The schema definition for the files that will 
     * be managed by this view.
     * @param filePaths The list of file paths that can be bound to the current 
     * service provider.  The objects contained in this list are used to 
     * populate the auto-complete suggestions list for the Location field.
     * @param readOnly {@code true} indicates that the view is not editable: 
     * use by caller to determine if user has read permission but not 
     * edit permission.
     */
    public FileView(UIAssetFileDefinition fileDefinition, 
                    List<UIAssetFilePath> filePaths, 
                    boolean readOnly) {
        this.fileDefinition = fileDefinition;
        this.filePaths = filePaths;
        this.readOnly = readOnly;
        messages = GWT.create(TitleViewMessages.class);
        container = new SimpleContainer();
        // initialize() runs after initWidget, because it adds the disclosure container into the
        // already-wrapped container.
        initWidget(container);
        initialize();
    }
    
    /**
     * Initializes all of the GUI widgets that will be used to display the file 
     * content.
     */
    private void initialize() {
        disclosureContainer = new RoundedDisclosureContainer(messages.fileSectionHeading(), true);
        container.add(disclosureContainer);
        
        table = new AssetContentTable();
        
        tableContainer = new SimpleContainer();
        tableContainer.setStyleName(FILE_TABLE_CONTAINER_STYLE);
        tableContainer.setWidget(table);
        
        disclosureContainer.setContent(tableContainer);
        
        // Build the headings for the table.
        int columnIndex = 0;
        table.addHeading(messages.fileIdColumn());
        columnIndices.put(FILE_ID_COLUMN, columnIndex++);
        for (UIAssetFileFieldDefinition fieldDefinition : fileDefinition.getFieldDefinitions()) {
            table.addHeading(fieldDefinition.getDisplayName());
            columnIndices.put(METADATA_COLUMN_PREFIX + fieldDefinition.getName(), columnIndex++);
        }
        table.addHeading(messages.parentFileIdColumn());
        columnIndices.put(PARENT_FILE_ID_COLUMN, columnIndex++);
        // The Delete column gets an index but no heading, so each row has one more cell than there
        // are headings.
        columnIndices.put(DELETE_BUTTON_COLUMN, columnIndex++);
    }
    
    /**
     * Receives the input asset for this view to display.  Resets any internal 
     * state related to any previous asset and renders the table from the 
     * assets files by calling {@link #refresh()}.
     * @param asset The asset that will be viewed and modified in this view.
     */
    public void setInput(AssetTree.AssetInfo asset) {
        this.input = asset;
        // IDs must be assigned before refresh(), because buildRow calls toString() on every file
        // ID and a null ID would throw.
        updateFileIDs();
        refresh();
    }
    
    /**
     * @return Indication of whether the view is editable.
     */
    public boolean isReadOnly() {
        return readOnly;
    }
    
    /**
     * @return The list of pre-allocated file paths that reflect the relationship 
     * between service providers and directory bases.
     */
    List<UIAssetFilePath> getFilePaths() {
        return filePaths;
    }
    
    /**
     * Inits the internal state used to track all the file IDs for both the 
     * existing table data and the generated IDs used for new files.  All 
     * existing file IDs are loaded and new file IDs are generated for any file 
     * that doesn't have this value yet.
     */
    private void updateFileIDs() {
        fileIDs.clear();
        // Both are reset so IDs from a previously shown asset never affect generation for this
        // one.
        generatedFileID = -1;
        
        if (input == null) {
            return;
        }
        
        // Load all the known file IDs, so that the new file IDs can be generated 
        // to avoid duplication.
        for (UIAssetFile file : input.getAsset().getFiles()) {
            // Every existing ID is collected before any is generated, so a generated ID cannot
            // collide with an existing negative ID listed later.
            if (file.getId() != null) {
                fileIDs.add(file.getId());
            }
        }
        
        // Set a file ID for any file that doesn't have one yet.
        for (UIAssetFile file : input.getAsset().getFiles()) {
            if (file.getId() == null) {
                generateFileID(file);
            }
        }
    }
    
    /**
     * Updates the file object to have an ID that isn't used by any other 
     * file object.  The internal collection that manages the valid file IDs is 
     * also updated.
     * @param file Asset file that doesn't have an ID set yet.
     */
    private void generateFileID(UIAssetFile file) {
        // New files are given a negative file ID.
        while (fileIDs.contains(generatedFileID)) {
            // Already used values are skipped. For example, with existing IDs {5, -1, -2}, the
            // next generated ID is -3.
            generatedFileID--;
        }
        
        // The post-decrement assigns the current value and moves the counter one lower, so the
        // next call starts below it.
        file.setId(generatedFileID--);
        fileIDs.add(file.getId());
    }
    
    /**
     * Builds the file table GUI for the current asset object that as been 
     * passed into this view via {@link #setInput(AssetTree.AssetInfo)}.  If the asset 
     * contains any files, each of these files will be rendered in a separate 
     * row.
     */
    public void refresh() {
        disclosureContainer.setOpen(true);
        table.removeAllRows();
        rowIdentifier.clear();
        // Handlers from the previous new-file row are dropped before the rows are rebuilt.
        clearNewFileState();
        if (input == null) {
            // With no input the table stays empty, and no new-file row is added.
            return;
        }

        for (UIAssetFile file : input.getAsset().getFiles()) {
            buildRow(file);
        }
        // The last row is always an unsaved file that is not yet in the asset.
        addNewFileRow();
    }
    
    /**
     * Renders the table row that will hold the view fields and components 
     * of a file.
     * @param file File object that will be bound to this row.
     */
    private void buildRow(UIAssetFile file) {
        int row = table.addRow();
        // The file must already have an ID here; toString() on a null ID throws.
        LabelWidget fileIDLabel = new LabelWidget(file.getId().toString());
        table.addCell(row, fileIDLabel);
        rowIdentifier.put(file, fileIDLabel);
        for (UIAssetFileFieldDefinition fieldDefinition : fileDefinition.getFieldDefinitions()) {
            Widget widget = buildMetadataWidget(file, fieldDefinition);
            table.addCell(row, widget);
        }
        Widget parentFileWidget = buildParentFileWidget(file);
        table.addCell(row, parentFileWidget);
        Widget deleteButton = buildDeleteButton(file);
        table.addCell(row, deleteButton);
        table.addTableRowStyle(row, table.getCellCount(row), "assetContentTable-cell-body-delete");
    }
    
    /**
     * Adds a new file row to the table and prepares it for user input.
     */
    private void addNewFileRow() {
        // newFile must be assigned before buildRow, because the delete button and key-handler
        // setup both check against newFile while the row is built.
        newFile = assetFactory.createAssetFile(fileDefinition);
        // The new row gets a negative ID up front, so its label and the parent lists of other rows
        // can show it.
        generateFileID(newFile);
        buildRow(newFile);
    }
    
    /**
     * Called when a new file is being added to the table.  The state used to 
     * detect and process the relevant changes to a {@link UIAssetFile} object 
     * is cleared out.  This includes the new file object, and any handlers that 
     * respond to user input into the GUI widgets.
     */
    private void clearNewFileState() {
        newFile = null;
        for (HandlerRegistration registration : newFileHandlers) {
            // Removing the registrations stops the committed row's widgets from committing it a
            // second time.
            registration.removeHandler();
        }
        newFileHandlers.clear();
    }
    
    /**
     * A {@link UIAssetFile} object is considered "updated" when the user interface 
     * for that particular asset is accepting require user input to add it to 
     * the {@link AssetTree.AssetInfo} object (the top level object used in this view).
     * <p>Adding the new file to the back-end data results in a new empty 
     * file row being created.</p>  
     * @param file New file that has received input into one or more of its GUI 
     * widgets that were modifying the {@link UIField} value(s).
     */
    private void handleFileUpdated(UIAssetFile file) {
        // If the updated file is the new file row, then the file needs to be 
        // added to the display at the end of the list, and a new file must be 
        // created for the next new row.
        if (file.equals(newFile)) {
            // Add the new file to the asset object.
            input.getAsset().addFile(file);
            
            // Clear out the current new file, since it's safe to assume that a 
            // user isn't going to be making changes to the file that is tracked 
            // by the view.
            clearNewFileState();
            
            // Update the parent file field for all rows, since there will now be 
            // more files available.
            updateParentFileWidgets();
            
            // The row was built as the new-file row, so its delete button starts hidden; it is
            // revealed only once the file belongs to the asset.
            showDeleteButton(file);
            
            // Add a new file row for the next new file.
            addNewFileRow();
        }
    }
    
    /**
     * Handles a file being deleted.  This results in updating the GUI 
     * components that allow selecting parent files, since there will be 
     * fewer to choose from now.
     * @param file File that has been deleted from the view.
     */
    private void handleFileDeleted(UIAssetFile file) {
        // The deleted file was already removed from rowIdentifier, so only the remaining rows are
        // refreshed.
        updateParentFileWidgets();
    }

    /**
     * Renders a {@code ListBoxWidget} that allows the user to view the 
     * parent file value, using a file ID.  The selected item is actually the
     * file object, not the ID, so that there is a one-to-one mapping of the 
     * selected item to the parent file field in the bound object.  The drop 
     * down list is disabled if the file already exists in cms.
     * @param file  The file object that this widget is bound to.
     */
    private Widget buildParentFileWidget(UIAssetFile file) {
        final ListBoxWidget<UIAssetFile> widget = new ListBoxWidget<UIAssetFile>();
        updateParentFileWidgetItems(file, widget);
        
        // The file ID may be null if the file has not been persisted in cms yet.
        Long fileID = file.getId();
        // Persisted files (ID above -1) keep their parent fixed, and generated IDs are always -1
        // or less. A null ID also counts as editable.
        boolean isReadOnly = this.readOnly || ((fileID != null) && (fileID > -1));
        widget.setEnabled(!isReadOnly);
        
        widget.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent e) {
                handleParentFileChanged(file, widget, e);
            }
        });
        return widget;
    }
    
    /**
     * Updates all the widgets that control the parent file drop down list.  The 
     * set of files gets updated when a new one is added to or removed from the 
     * table, so all the widgets need to be updated as well.  Any previously 
     * selected parent file is retained.
     */
    private void updateParentFileWidgets() {
        ListBoxWidget<UIAssetFile> widget = null;
        for (UIAssetFile file : rowIdentifier.keySet()) {
            int row = table.getRow(rowIdentifier.get(file));
            int column = columnIndices.get(PARENT_FILE_ID_COLUMN);
            // This cast relies on the ParentFileID column holding the ListBoxWidget built by
            // buildParentFileWidget.
            widget = (ListBoxWidget<UIAssetFile>)table.getCellWidget(row, column);
            
            // The order of rows from the HashMap does not matter, because each row is located
            // through its label.
            updateParentFileWidgetItems(file, widget);
        }
    }
    
    /**
     * Prepares a parent file ID drop down list for user input after one of more items 
     * has been added but not persisted in CMS.
     * @param file  The file in the this view that is associated with the parent 
     * file ID widget.
     * @param widget  The {@code ListBoxWidget} that is to be updated.
     */
    private void updateParentFileWidgetItems(UIAssetFile file, ListBoxWidget<UIAssetFile> widget) {
        widget.clear();
        // The blank entry carries a null value, so choosing it clears the parent.
        widget.addItem("", null);
        // The parent file can be any other file except for itself.
        for (UIAssetFile otherFile : input.getAsset().getFiles()) {
            // Candidates come from the asset's files only, so the uncommitted new-file row is
            // never offered as a parent.
            if (!otherFile.equals(file)) {
                widget.addItem(otherFile.getId().toString(), otherFile);
            }
        }
        
        // The parent file that is currently bound to the object might not be 
        // in the drop down list, so add it before selecting it.
        UIAssetFile parentFile = file.getParentFile();
        int index = widget.getIndex(parentFile);
        if (index == -1) {
            // The current parent is kept selectable even when it is not among the asset's files.
            widget.addItem(parentFile.getId().toString(), parentFile);
        }
        widget.setSelectedItem(parentFile);
    }
    
    /**
     * Processes the user's selection of a different parent file.  First 
     * the selection is validated to avoid user mistakes that will cause issues with 
     * managing the content in CMS.  This includes preventing a user from changing the 
     * parent of a file that has already been persisted in CMS, or trying to select a parent file 
     * that is a descendant of the current file row.  If the selection is 
     * valid, the file is updated and the view handles this update through {@link #handleFileUpdated(UIAssetFile)}
     * @param file  The file object that is receiving an update because of user input.
     * @param widget  The {@code ListBoxWidget} that originated the selection event.
     * @param e  The event that was fired as a result of the user selection.
     */
    private void handleParentFileChanged(UIAssetFile file, ListBoxWidget<UIAssetFile> widget, ChangeEvent e) {
        UIAssetFile newParent = widget.getSelectedItem();
        if (!validateParentFileUpdate(file, newParent)) {
            // The parent file cannot be changed, so reset the drop down list so the 
            // user is aware.
            widget.setSelectedItem(file.getParentFile());
            return;
        }
        
        // Save this change to the file object.
        file.setParentFile(newParent);
        // If this is the new-file row, choosing a parent commits it to the asset just as typing
        // does.
        handleFileUpdated(file);
    }
    
    
    /**
     * Performs some user input validation for changing the parent file ID 
     * for a file.  A few conditions are checked which potentially result 
     * in user mistakes that could difficult to identify after they occur.
     * @param file  The file whose parent file is being changed.
     * @param newParent  The parent file bound to the file, once the change occurs.
     * @return Indication of whether the change is valid.  
     */
    private boolean validateParentFileUpdate(UIAssetFile file, UIAssetFile newParent) {
        if (readOnly) {
            // A read-only view rejects the change silently, without an alert.
            return false;
        }
        // Persisted files (ID above -1) cannot be re-parented.
        if ((file.getId() != null) && (file.getId() > -1)) {
            // The file already exists, so the parent file cannot be changed.
            Window.alert(messages.fileParentChangeError());
            return false;
        }
        
        // The new parent must not be a descendant of this file.
        if (isDescendant(file, newParent)) {
            Window.alert(messages.fileParentDescendantError());
            return false;
        }
        return true;
    }
    
    
    /**
     * Searches the asset file structure below the input file object.
     * @param file  The file that serves as the root node for this search.  
     * Any descendant of this node will be compared to the given file.
     * @param descendant  The file to be checked as a possible 
     * descendant of the root node.
     * @return Indication of whether the given file is the root file or 
     * one of its descendants.
     */
    private boolean isDescendant(UIAssetFile file, UIAssetFile descendant) {
        List<UIAssetFile> descendants =  new ArrayList<UIAssetFile>();
        descendants.add(file);
        // The index loop lets the list grow during the walk, where an iterator would throw
        // ConcurrentModificationException. The contains check stops a parent cycle from looping
        // forever.
        for (int index = 0; index < descendants.size(); index++) {
            UIAssetFile current = descendants.get(index);
            // This is a breadth-first walk over all asset files for each visited node, so the cost
            // grows with the square of the file count.
            for (UIAssetFile f : input.getAsset().getFiles()) {
                if (current.equals(f.getParentFile()) && !descendants.contains(f)) {
                    descendants.add(f);
                }
            }
        }
        return descendants.contains(descendant);
    }
    
    /**
     * Renders a push button for deleting the current row.
     * @param file  The asset file bound to this row.
     * @return The Delete button widget.
     */
    private Widget buildDeleteButton(UIAssetFile file) {
        String imagePath = "cms_contentmgmt_ui/resources/images/title_metadata_delete.gif";
        ImageWidget deleteImage = new ImageWidget(imagePath);
        final PushButtonWidget button = new PushButtonWidget(deleteImage);
        // The new-file row's button stays hidden and disabled until showDeleteButton reveals it on
        // commit.
        boolean isReadOnly = readOnly || file.equals(newFile);
        button.setEnabled(!isReadOnly);
        button.setVisible(!isReadOnly);
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent e) {
                handleDeleteButtonClicked(file, button, e);
            }
        });
        return button;
    }
    
    private void showDeleteButton(UIAssetFile file) {
        int row = table.getRow(rowIdentifier.get(file));
        int column = columnIndices.get(DELETE_BUTTON_COLUMN);
        // This cast relies on the Delete column holding the button built by buildDeleteButton.
        FocusWidget button = (FocusWidget)table.getCellWidget(row, column);
        button.setEnabled(true);
        button.setVisible(true);
    }
    
    /**
     * Handles user clicking a row's Delete button.  However, it only deletes that 
     * row if the file is not the new file row and if there are no files that 
     * have the file ID set as the parent.
     * @param file The user object for the file that will to be deleted.
     * @param button The Delete button that was pressed.
     * @param e The click event.
     */
    private void handleDeleteButtonClicked(UIAssetFile file, Widget button, ClickEvent e) {
        if (!validateFileDelete(file)) {
            return;
        }
    	
        // Remove the row which contains the delete button that was clicked.
        // That row will be the same as that of the delete button.
        int row = table.getRow(button);
        table.removeRow(row);
        input.getAsset().getFiles().remove(file);
        // The mapping is dropped so that updateParentFileWidgets never looks up the removed row.
        rowIdentifier.remove(file);
        handleFileDeleted(file);
    }
    
    
    /**
     * Ensures that a file can be safely removed from the table.  This includes 
     * confirming that the file is not the new file row and there are no 
     * other table rows that reference it as a parent.  This prevents the user 
     * from potentially orphaning one or more files.
     * @param file  The asset file object that is to be removed from the table.
     * @return Indication of whether the file can be removed.
     */
    private boolean validateFileDelete(UIAssetFile file) {
        // No file can be deleted when we're in read only mode.
        if (readOnly) {
            return false;
        }
        
        // The new file row cannot be deleted.
        if (file.equals(newFile)) {
            return false;
        }
        
        for (UIAssetFile f : input.getAsset().getFiles()) {
            // Any file naming this one as its parent blocks the delete, which prevents orphaned
            // children.
            if (file.equals(f.getParentFile())) {
                Window.alert(messages.fileDeleteWithChildrenError());
                return false;
            }
        }
        
        // There are no blocking conditions, so the file can be deleted.
        return true;
    }

    
    /** 
     * Renders the view fields and components associated with an individual 
     * file metadata field.
     * @param file The user object for the file that is in the row to be built.
     * @param definition The schema definition of the metadata field.
     * @return A {@code widget} that renders the metadata field.
     */
    private Widget buildMetadataWidget(final UIAssetFile file, UIAssetFileFieldDefinition definition) {
        // A missing metadata field is created and attached to the file, so every widget has a
        // field to bind to.
        UIAssetFileField field = (UIAssetFileField)file.getFields().get(definition.getName());
        if (field == null) {
            field = assetFactory.createAssetFileField(definition);
            file.addField(field);
        }
        
        FileMetadataWidgetBuilder builder = new FileMetadataWidgetBuilder(this, file);
        SimpleFieldWidget<?, ?, ?> fieldWidget = null; 
        try {
            fieldWidget = builder.build(file, definition, field, readOnly);
        }
        catch (MetadataTypeMismatchException e) {
            String typeName = getTypeName(e.getFieldDefinition());
            String receivedTypeName = getTypeName(e.getReceivedField());
            String message = messages.metadataTypeMismatchError(typeName, receivedTypeName);
            // On a type mismatch, the cell holds this error label instead of a field widget.
            LabelWidget label = new LabelWidget(message);
            label.addStyleName("fieldLabel-datatypeError");
            return label;
        }
        
        // Add a key handler to the data type widget in the new row row, so 
        // that we can wait until the user has input something, before updating 
        // the cell.
        DataTypeWidget<?> widget = fieldWidget.getDataTypeWidget();
        // Key handlers are attached only in the new-file row, so typing there commits it. Their
        // registrations are kept so they can be removed on commit.
        if (file.equals(newFile)) {
            // Widgets without key-up support commit through handleMetadataValueChanged instead.
            if (widget instanceof HasKeyUpHandlers) {
                KeyUpHandler handler = new WidgetKeyEventHandler(this, file, field, fieldWidget);
                HasKeyUpHandlers keyAwareWidget = (HasKeyUpHandlers)widget;
                newFileHandlers.add(keyAwareWidget.addKeyUpHandler(handler));
            }
        }
        
        return fieldWidget;
    }
    
    
    /**
     * The error message presented to the user for a metadata data type mismatch should 
     * describe the expected and the received data type to the user.  This method 
     * returns a user-friendly name of the data type that is based on the 
     * field definition associated with the UI object.
     * @param fieldDefinition The schema definition of the metadata field.  The
     * name of the data type is retrieved from the schema object.
     * @return A string representing the data type of the field.
     */
    private String getTypeName(UIFieldDefinition fieldDefinition) {
        String name = null;
        if (fieldDefinition instanceof UIComplexFieldDefinition) {
            name = messages.complexTypeName();
        }
        else if (fieldDefinition instanceof UISimpleFieldDefinition) {
            name = ((UISimpleFieldDefinition)fieldDefinition).getDatatype().getName();
        }
        else {
            name = messages.unknownTypeName();
        }
        return name;
    }
    
    
    /**
     * The error message presented to the user for a metadata data type mismatch should 
     * describe the expected and the received data type to the user.  This method 
     * returns a user-friendly name of the data type of the UI object.
     * @param field The data bound object for the metadata field.
     * @return A string representing the data type of the field.
     */
    private String getTypeName(UIField field) {
        String name = null;
        if (field instanceof UIComplexField) {
            name = messages.complexTypeName();
        }
        else if (field instanceof UISimpleField) {
            name = ((UISimpleField)field).getDatatype().getName();
        }
        else {
            name = messages.unknownTypeName();
        }
        return name;
    }
    
    
    /**
     * Callback for when a metadata field value is changed.
     * @param file The user object for the file to which the metadata is bound.
     * @param field The user object for the field being set.
     * @param widget The GUI component that rendered the field.
     */
    void handleMetadataValueChanged(UIAssetFile file, UIAssetFileField field, SimpleFieldWidget<?, ?, ?> widget) {
        // If the file is the new file row, then the row needs to be 
        // added to the data bound object and display.
        handleFileUpdated(file);
    }
    
    /**
     * Callback for when a user hits a key in one of the metadata widgets in 
     * the new row.  This updates the new row if there is at least one 
     * character in the field.
     * @param file The user object for the file that is in the row that was 
     * modified.
     * @param field The user object for the metadata field that was modified.
     * @param widget The GUI component that rendered the field.
     */
    private void handleKeyUpEvent(UIAssetFile file, UIAssetFileField field, 
            SimpleFieldWidget<?, ?, ?> widget, KeyUpEvent event) {
        // This guard also covers a handler that fires for a row which has already been committed.
        if (!file.equals(newFile)) {
            // We're only interested in events within the new file row.
            return;
        }
        String stringValue = widget.getTextValue();
        // Empty text does not commit the row; the first keystroke that leaves text does.
        if ((stringValue != null) && (stringValue.length() > 0)) {
            handleFileUpdated(file);
        }
    }
    
    
    /**
     * Custom key event handler to wrap the metadata fields and attach state 
     * that can be used to make decisions about the GUI display.
     *
     */
    private static final class WidgetKeyEventHandler implements KeyUpHandler {
        /**
         * As a static class, the handler holds an explicit view reference instead of an implicit
         * outer one.
         */
        private FileView fileView;
        private UIAssetFile file;
        private UIAssetFileField field;
        private SimpleFieldWidget<?, ?, ?> widget;
        
        
        public WidgetKeyEventHandler(FileView view, UIAssetFile file, UIAssetFileField field, SimpleFieldWidget<?, ?, ?> widget) {
            fileView = view;
            this.file = file;
            this.field = field;
            this.widget = widget;
        }
        
        @Override
        public void onKeyUp(KeyUpEvent e) {
            fileView.handleKeyUpEvent(file, field, widget, e);
        }
    }
    
    /**
     * This checks only the metadata columns and includes the trailing new-file row. The messages
     * parameter hides the field of the same name.
     */
    public void validate(List<AssetValidationMessage> messages) {
        int startIndex = columnIndices.get(FILE_ID_COLUMN) + 1;
        // Example with three fields: startIndex is 1 and endIndex is 3.
        int endIndex = columnIndices.get(PARENT_FILE_ID_COLUMN) - 1;
        SimpleFieldWidget<?, ?, ?> widget = null;
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = startIndex; column <= endIndex; column++) {
                Widget cell = table.getCellWidget(row, column);
                if (!(cell instanceof SimpleFieldWidget)) {
                    // A type-mismatch cell holds an error label, not a field widget.
                    continue;
                }
                widget = (SimpleFieldWidget<?, ?, ?>)cell;
                if (!widget.isValidValue()) {
                    int index = column - startIndex;
                    // The column offset maps to the definition index, which relies on initialize()
                    // adding the metadata headings in definition order.
                    String name = fileDefinition.getFieldDefinitions().get(index).getDisplayName();
                    String error = widget.getCurrentToolTip();
                    messages.add(new AssetValidationMessage(input, name, widget, error));
                }
            }
        }
    }
}
