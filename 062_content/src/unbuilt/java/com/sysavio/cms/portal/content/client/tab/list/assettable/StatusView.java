package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

/**
 * View to show the asset status icon and missing content.
 */
public class StatusView implements View<String> {
    
    private List<UiField> fields; 
    private Boolean isOffer; 
    private static final String FIELD_NAME_VALUE_DELIMITER = ":";
    private static final String MISSING_CONTENTS_DELIMITER = ",";
    private static final String MISSING_CONTENT_LABEL_STYLE = "missing-content-label";
    
    private TitleClientBundle bundle;
    private I18nTitleConstants displayConstants;
    
    private FlexTable table;
    
                     
    /**
     * Fields and the offer flag are read from the record once, here; getWidget works from this
     * field list, not from the record.
     */
    public StatusView(TitleRecord record) {
        this.displayConstants = new I18nTitleConstants();
        this.fields = record.getTitle().getFields();
        this.bundle = new TitleClientBundle();
        // The table is created once and reused, so calling getWidget again overwrites cells (0,0)
        // and (1,0) instead of adding rows.
        this.table = new FlexTable();  
        isOffer = record.isOffer();
    }
    
    @Override
    public String getStyleName() {
        return null;
    }
        
    /**
     * Creates and sets the icon and the label showing its missing content.
     * 
     */
    @Override
    public Widget getWidget() {
                
        HorizontalContainer horizontalPanel;
        // Field names must not be null, since equals is called on them. If a name appears twice,
        // the later field wins because setWidget replaces the cell's widget.
        for(UiField f : fields) {
            
            if(f.getName().equals("status")) {
                ImageWidget statusImage = new ImageWidget();
                // The icon depends on both the status value and the offer flag, so calling
                // setIsOffer after construction changes the icon on the next getWidget call.
                bundle.updateTitleStatusIcon(statusImage, f.getValue(), getIsOffer());  
                table.setWidget(0, 0, statusImage);
            } 
            
            // group a prepended missing content label with the missing content description
            if(f.getName().equals("missingContent") && (!f.getValue().isEmpty())) {
                horizontalPanel = new HorizontalContainer();

                // Produces the localized word followed by ": ", e.g. "Missing: ".
                String prependLabel = displayConstants.missing() + FIELD_NAME_VALUE_DELIMITER + " ";
                LabelWidget labelWidget = new LabelWidget(prependLabel);
                labelWidget.addStyleName(MISSING_CONTENT_LABEL_STYLE);
                horizontalPanel.add(labelWidget);
                
                // spacing between the prepended label and the label displaying the missing contents
                horizontalPanel.setSpacing(5);
                
                String missingContents = localizeMissContentDescription(f);
                
                LabelWidget missingContentLabel = new LabelWidget(missingContents);
                horizontalPanel.add(missingContentLabel);
                                
                // sets the value and adds the grouping
                table.setWidget(1, 0, horizontalPanel);
            }  
        }
        
        return table; 
    }

    /**
     * Localizes the missing content description.
     * 
     * The value is split on commas into entries. The part of each entry before "(" is looked up as
     * a localized type name, and the rest (starting at "(") is appended unchanged.
     * 
     * @param f - The <tt>uiField</tt> that contains the missing contents.
     * @return String the localized missing contents description
     */
    private String localizeMissContentDescription(UiField f) {
        
        // Every "PACKAGE/" is removed before splitting, e.g. "PACKAGE/Title (2),Poster (1)" gives
        // "Title (2)" and " Poster (1)". The leading space on later entries is removed by trim
        // below.
        String[] entries = f.getValue().replaceAll("PACKAGE/", "").split(MISSING_CONTENTS_DELIMITER);
        StringBuilder missContentDes = new StringBuilder();   

        // localize the type of each missing content entry and keep its count suffix
        for(String entry : entries) {

            //Ex. "Title (2)": the type is "Title", the suffix is "(2)"
            int idx = entry.indexOf('(');
            // Each entry is expected to contain "(". The key is the lowercased text before it plus
            // "Type", e.g. " Poster (1)" gives "posterType".
            missContentDes.append(displayConstants.getString(entry.substring(0, idx).trim().toLowerCase() + "Type"));
            missContentDes.append(entry.substring(idx, entry.length()));
            missContentDes.append(MISSING_CONTENTS_DELIMITER);
            missContentDes.append(" ");
        }
        
        // removes the last extra hard coded comma and space
        if(missContentDes.length() > 0) {
            // The two characters dropped are the ", " appended after the last entry, e.g. "Title
            // (2), Poster (1), " becomes "Title (2), Poster (1)".
            return missContentDes.substring(0, missContentDes.length() - 2);
        }
        return missContentDes.toString();
    }
    
    public void release() {
    }

    public Boolean getIsOffer() {
        return isOffer;
    }

    public void setIsOffer(Boolean isOffer) {
        this.isOffer = isOffer;
    }
}
