/*
 * Carries a title comparison result to the view: the difference report, two metadata tables for
 * assets and files, and the list of asset specifications. Every field starts null and is set only
 * through its setter.
 */
package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;

import java.util.List;

/**
 * Data structure for Title metadata content, for appropriate show in view.
 *
 */
public class UITitleCompareData implements IsSerializable {

    /**
     * The report's isDifferent() is true when it holds a root asset difference.
     */
    private UITitleCompareReport report;

    private UiTable assetMetadataTable;
    private UiTable fileMetadataTable;

    /**
     * Null until setSpecifications is called; the getter returns the stored list itself, so a
     * caller that changes it changes this object's list.
     */
    private List<UIAssetSpecificationListItem> specifications;

    //<editor-fold desc="Getters / setters">

    public UITitleCompareReport getReport() {
        return report;
    }

    public void setReport(UITitleCompareReport report) {
        this.report = report;
    }

    public UiTable getAssetMetadataTable() {
        return assetMetadataTable;
    }

    public void setAssetMetadataTable(UiTable assetMetadataTable) {
        this.assetMetadataTable = assetMetadataTable;
    }

    public UiTable getFileMetadataTable() {
        return fileMetadataTable;
    }

    public void setFileMetadataTable(UiTable fileMetadataTable) {
        this.fileMetadataTable = fileMetadataTable;
    }

    public List<UIAssetSpecificationListItem> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<UIAssetSpecificationListItem> specifications) {
        this.specifications = specifications;
    }

    //</editor-fold>

}
