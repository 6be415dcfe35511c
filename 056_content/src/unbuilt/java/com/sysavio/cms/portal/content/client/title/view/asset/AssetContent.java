package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;
import com.sysavio.cms.portal.content.client.title.view.asset.field.MetadataView;
import com.sysavio.cms.portal.content.client.title.view.asset.file.FileView;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides sections where metadata and files are placed.
 */
public class AssetContent extends VerticalContainer
{
   private final AssetInfo asset;
   private List<UIAssetFilePath> filePaths;
   private boolean readOnly ;
   private MetadataView metadataView;
   private FileView fileView;

   /**
    * Creates an asset content using an {@link AssetInfo}.
    * @param assetInfo The asset info to use.
    */
   public AssetContent(AssetInfo assetInfo, List<UIAssetFilePath> filePaths)
   {
      this(assetInfo, filePaths, false);
   }
   /**
    * Creates an asset content using an {@link AssetInfo}.
    * @param assetInfo The asset info to use.
    */
   public AssetContent(AssetInfo assetInfo, List<UIAssetFilePath> filePaths, boolean readOnly)
   {
      // These fields must be set before the two create calls below, which read asset, readOnly and
      // filePaths.
      this.asset = assetInfo;
      this.filePaths = filePaths;
      this.readOnly = readOnly;
      // Metadata is added first, so it sits above the files and its messages come first in
      // validate.
      createMetadata(assetInfo);
      createFiles(assetInfo);
   }
   /**
    * Creates the file view of the Asset Content
    */
   private void createFiles(AssetInfo asset)
   {
      UIAssetFileDefinition fileDefinition = asset.getDefinition().getFileDefinition();
      fileView = new FileView(fileDefinition, filePaths, readOnly );
      add(fileView);
      
      fileView.setInput(asset);
   }
   
   /**
    * Creates the contents of the metadata view section.
    */
   private final void createMetadata(AssetInfo assetInfo) {

      // Uses the field rather than the parameter; both hold the same value only because the
      // constructor assigns the field first.
      metadataView = new MetadataView(asset.getDefinition(), readOnly);
      add(metadataView);
      
      metadataView.setInput(assetInfo);
   }

   
   /**
    * Returns the asset info associated with the asset content.
    * @return The asset info.
    */
   public AssetInfo getAsset()
   {
      return asset;
   }

   /**
    * Validates the fields for the asset content.
    * @return The validation messages.
    */
   public List<AssetValidationMessage> validate()
   {
      // Each view appends its messages to the shared list.
      List<AssetValidationMessage> messages = new ArrayList<AssetValidationMessage>();
      metadataView.validate(messages);
      fileView.validate(messages);
      return messages;
   }
   
   /**
    * Sets the focus on this widget.
    * @param widget The UI field widget.
    */
   public void setFocus(Widget widget)
   {
      // first expand the paths
      Widget parent = widget.getParent();
      // Walks up until this content or the top of the hierarchy, opening every disclosure on the
      // way so the field is visible before it takes focus.
      while (parent != null && !parent.equals(this))
      {
         if (parent instanceof DisclosureContainer)
         {
            // open the disclosure panels so they are visible.
            ((DisclosureContainer)parent).setOpen(true);
         }
         else if (parent instanceof DisclosurePanel)
         {
            // open the disclosure panels so they are visible.
            ((DisclosurePanel)parent).setOpen(true);
         }
         parent = parent.getParent();
      }
      
      // A widget that cannot take focus is only revealed, not focused.
      if (widget instanceof Focusable)
      {
         ((Focusable)widget).setFocus(true);
      }
   }
}
