/*
 * Builds the quick-info panel for a title record: a table whose first row holds fixed facts
 * (status icon, provider ID, title brief) and whose second row lists the remaining quick-info
 * fields as name-colon-value lines. The constructor keeps only those of the record's fields that
 * match a column from QuickInfoColumnProvider, and the three fixed-fact getters and isStaticField
 * all search that filtered list. A fixed fact whose field was filtered out is therefore null when
 * shown, and the same tests keep fixed facts out of the second row.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class QuickInfoViewBuilder implements View <String>{
   private List<UiField> fields;
   /**
    * Passed with the status to the bundle when it picks the title status icon.
    */
   private Boolean isOffer;
   private ContentConstants displayConstants = GWT.create(ContentConstants.class);

   /**
    * Appended to each field label, so a label reads as the display name followed by a colon.
    */
   private static String FIELD_NAME_VALUE_DELIMITER = ":";
   private static String QUICK_INFO_LABEL_STYLE = "quickinfo-label";
   private static String QUICK_INFO_TABLE_STYLE = "quickinfo-table";

   public QuickInfoViewBuilder(TitleRecord record) {
      fields = extractQuickInfoFields(record.getTitle().getFields());
      isOffer = record.isOffer();
   }

   // Filter the fields received and get only those which are present in QInfoCols list.
   private List<UiField> extractQuickInfoFields(List<UiField> allFields){
      List<UiField> qInfoFields = new ArrayList<UiField>();
      List<UiColumn> qInfoCols = QuickInfoColumnProvider.getInstance().getFields();

      // Output follows the column order, not the record order: columns A, B and fields B, A yield
      // A, B. A field matches a column when names are equal and either both the column's section
      // and the field's parent asset type are null, or the section equals the parent asset type.
      for(UiColumn uic : qInfoCols){
         for(UiField f : allFields){
            if(uic.getName().equals(f.getName())){
               if((uic.getSectionName()==null && f.getParentAssetType()==null ) ||
                     (uic.getSectionName()!=null && uic.getSectionName().equals(f.getParentAssetType()))){
                  qInfoFields.add(f);
                  // Only the first matching field is taken for each column, so repeated fields
                  // with the same name and parent appear once.
                  break;
               }
               
            }
         }
      }
      return qInfoFields;
   }

   public Boolean getIsOffer() {
      return isOffer;
   }

   public void setIsOffer(Boolean isOffer) {
      this.isOffer = isOffer;
   }

   @Override
   public String getStyleName() {
      return null;
   }


   @Override
   public Widget getWidget() {
      // A new table on each call: row 0 holds the fixed facts and row 1 the other quick-info
      // fields.
      FlexTable table  = new FlexTable();
      
      //Add static fields status, Provider ID and Title
      Widget staticFieldWidget  = this.getWidgetForStaticInfo();
      table.setWidget(0, 0, staticFieldWidget);
      
      //Add the remaining quick info fields
      Widget dynamicFieldWidget  = this.getDynamicFieldWidgets();
      table.setWidget(1, 0, dynamicFieldWidget);
      return table;
   }

   //Quick info fields that are not static fields
   private VerticalContainer getDynamicFieldWidgets() {
      VerticalContainer panel = new VerticalContainer();
      panel.setStyleName(QUICK_INFO_TABLE_STYLE);

      for(UiField f: fields){
         // Fields already shown in the fixed rows are skipped here so none appears twice.
         if(!isStaticField(f)){
            HorizontalContainer fieldContainer = new HorizontalContainer();
            LabelWidget fieldNameWidget = new LabelWidget(f.getDisplayName() + FIELD_NAME_VALUE_DELIMITER);
            fieldNameWidget.addStyleName(QUICK_INFO_LABEL_STYLE);
            LabelWidget fieldValueWidget = new LabelWidget(f.getValue());

            fieldContainer.add(fieldNameWidget);
            fieldContainer.add(fieldValueWidget);

            panel.add(fieldContainer);
         }
      }

      return panel;
   }

   //Return generic field widgets - status, Provider ID and Title of the title record
   private VerticalPanel getWidgetForStaticInfo() {
      VerticalContainer staticPanel = new VerticalContainer();
      staticPanel.setStyleName(QUICK_INFO_TABLE_STYLE);

      //Row-1: status icon
      HorizontalContainer assetIdpanel = new HorizontalContainer();
      assetIdpanel.setSpacing(3);

      ImageWidget statusImage = new ImageWidget();
      TitleClientBundle bundle = new TitleClientBundle();
      // Null when no status field survived the quick-info filter; it is passed to the bundle as
      // is.
      String status  = this.getStatusFieldValue();
      bundle.updateTitleStatusIcon(statusImage, status, this.getIsOffer());
      assetIdpanel.add(statusImage);
      staticPanel.add(assetIdpanel);

      //Row-2: Provider ID
      HorizontalContainer piPanel = new HorizontalContainer();
      LabelWidget providerIdLabel = new LabelWidget(displayConstants.providerId() + FIELD_NAME_VALUE_DELIMITER);
      providerIdLabel.addStyleName(QUICK_INFO_LABEL_STYLE);
      // The value may be null for the same reason as the status.
      LabelWidget providerValueLabel = new LabelWidget(this.getProviderIdFieldValue());
      piPanel.add(providerIdLabel);
      piPanel.add(providerValueLabel);      
      staticPanel.add(piPanel);

      //Row-3: Title
      HorizontalContainer tbPanel = new HorizontalContainer();
      LabelWidget titleBriefLabel = new LabelWidget(displayConstants.titleBrief()+FIELD_NAME_VALUE_DELIMITER);
      titleBriefLabel.addStyleName(QUICK_INFO_LABEL_STYLE);
      LabelWidget titleBriefValueLabel = new LabelWidget(this.getTitleBriefFieldValue());
      tbPanel.add(titleBriefLabel);
      tbPanel.add(titleBriefValueLabel);      
      staticPanel.add(tbPanel);

      return staticPanel;
   }

   //Return the value of the status field
   private String getStatusFieldValue() {
      for(UiField f: fields){
         // Status is matched by name alone, whereas provider ID and title brief also need the
         // title asset type as parent.
         if(f.getName().equals(QuickInfoColumnProvider.TITLE_STATUS))
            return f.getValue();
      }
      return null;
   }

   //Return the value of the provider ID field of the title asset
   private String getProviderIdFieldValue() {
      for(UiField f: fields){
         // The parent asset type check skips fields of the same name that belong to other asset
         // types.
         if(f.getName().equals(QuickInfoColumnProvider.TITLE_PROVIDER_ID_XPATH) && f.getParentAssetType().equals(QuickInfoColumnProvider.TITLE_ASSET_TYPE))
            return f.getValue();
      }
      return null;
   }
   
   //Return the value of the title brief field of the title asset
      private String getTitleBriefFieldValue() {
         for(UiField f: fields){
            if(f.getName().equals(QuickInfoColumnProvider.TITLE_BRIEF_XPATH) && f.getParentAssetType().equals(QuickInfoColumnProvider.TITLE_ASSET_TYPE))
               return f.getValue();
         }
         return null;
      }

   @Override
   public void release() {
   }

   private boolean isStaticField(UiField f){
      // Uses the same tests as the three fixed-fact getters, so exactly the fields they read are
      // left out of the dynamic list.
      if(f.getName().equals(QuickInfoColumnProvider.TITLE_STATUS))
         return true;
      if(f.getName().equals(QuickInfoColumnProvider.TITLE_PROVIDER_ID_XPATH) && f.getParentAssetType().equals(QuickInfoColumnProvider.TITLE_ASSET_TYPE))
         return true;
      if(f.getName().equals(QuickInfoColumnProvider.TITLE_BRIEF_XPATH) && f.getParentAssetType().equals(QuickInfoColumnProvider.TITLE_ASSET_TYPE))
         return true;
      
      return false;
   }
}
