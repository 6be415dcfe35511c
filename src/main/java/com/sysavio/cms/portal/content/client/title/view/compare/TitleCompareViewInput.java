package com.sysavio.cms.portal.content.client.title.view.compare;

import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareReport;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;

import java.util.List;

/**
 * Operational data for the TitleCompareView
 */
public class TitleCompareViewInput {

    public String header;

    /**
     * Names used in the two XML preview headings, first and second title respectively.
     */
    public String displayName1;
    public String displayName2;

    // Browser geometry.
    public int restrictedHeight;
    public int restrictedWidth;

    public String specName;

    // Public data block for the view to make use of.
    public UITitleCompareData compareData;

    /**
     * The comparison report of the compare data (null before the data arrives)
     */
    public UITitleCompareReport getReport() {
        return compareData != null ? compareData.getReport() : null;
    }

    public UiTable getAssetMetadataTable() {
        return compareData != null ? compareData.getAssetMetadataTable() : null;
    }

    public UiTable getFileMetadataTable() {
        return compareData != null ? compareData.getFileMetadataTable() : null;
    }

    public List<UIAssetSpecificationListItem> getSpecifications() {
        return compareData != null ? compareData.getSpecifications() : null;
    }
}
