/*
 * Renders a search-result row's status cell as a small FlexTable. Row 0 holds an icon chosen from
 * the record's "status" field value and whether the record is an offer. Row 1 holds a "missing"
 * label followed by the record's missingContent value. Field names are matched against the
 * StatusColumnProvider constants. The field list and offer flag are captured at construction, and
 * getWidget fills the same table each time it is called.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

/**
 * Status View for the AssetTable Column Values
 *
 */
public class StatusView implements View<String>{
    
    private List<UiField> fields;
    private Boolean isOffer;
    private static String FIELD_NAME_VALUE_DELIMITER = ":";
    private static String MISSING_CONTENT_LABEL_STYLE = "missing-content-label";
    
    private TitleClientBundle bundle;
    /**
     * Supplies the display text for the label that introduces the missing-content value.
     */
    private TitleConstants displayConstants = GWT.create(TitleConstants.class);

    
    private FlexTable table;

    /**
     * Status View Constructor
     * @param record - the title record whose fields are shown.
     */
    public StatusView(TitleRecord record) {
        super();
        this.fields = record.getTitle().getFields();
        this.bundle = new TitleClientBundle();
        this.table = new FlexTable();
        // The offer flag is read again when the icon is chosen, so setIsOffer changes the icon
        // only if it is called before getWidget.
        this.isOffer = record.isOffer();
    }

    @Override
    public String getStyleName() {
        return null;
    }


    @Override
    public Widget getWidget() {
        ImageWidget statusImage;
        HorizontalContainer horizontalPanel;
        
        // When several fields share a name, each later one overwrites the same cell, so the last
        // match wins; if a field is absent, its row stays empty.
        for (UiField field : this.fields) {
            
            if(field.getName().equals(StatusColumnProvider.TITLE_STATUS)){
                statusImage = new ImageWidget();
                this.bundle.updateTitleStatusIcon(statusImage, field.getValue(), this.getIsOffer());
                this.table.setWidget(0, 0, statusImage);
            }
            
            if(field.getName().equals(StatusColumnProvider.MISSING_CONTENT)){
                
                // An empty missing-content value adds no second row, leaving only the status icon.
                if (!field.getValue().isEmpty()) {
                    horizontalPanel = new HorizontalContainer();
                    LabelWidget labelWidget = new LabelWidget(displayConstants.missing() + 
                                                    StatusView.FIELD_NAME_VALUE_DELIMITER + " ");
                    labelWidget.addStyleName(StatusView.MISSING_CONTENT_LABEL_STYLE);
                    horizontalPanel.add(labelWidget);
                    horizontalPanel.setSpacing(5);
                    
                    // Every "PACKAGE/" occurrence is stripped from the value, so "PACKAGE/poster"
                    // shows as "poster".
                    LabelWidget missingContentLabel = new LabelWidget(field.getValue().replaceAll("PACKAGE/", ""));
                    horizontalPanel.add(missingContentLabel);
                    
                    

                    this.table.setWidget(1, 0, horizontalPanel);
                }
            }
        }
        return this.table;
    }

    public void release() {
        // nothing
    }

    public Boolean getIsOffer() {
        return isOffer;
    }

    public void setIsOffer(Boolean isOffer) {
        this.isOffer = isOffer;
    }

    
}
