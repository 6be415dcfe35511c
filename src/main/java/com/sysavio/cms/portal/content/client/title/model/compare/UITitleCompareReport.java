package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Data structure for comparing two titles by specified asset specification.
 *
 */
public class UITitleCompareReport implements IsSerializable {

    /**
     * The first title to be compared.
     */
    private UIComparedTitle title1;

    /**
     * The second title to be compared.
     */
    private UIComparedTitle title2;

    /**
     * The root asset difference metadata object, it reflects the title asset tree.
     * The titles are considered different when this object is not null.
     */
    private UIAssetDifference assetDifference;

    //<editor-fold desc="Getters / setters">

    public UIComparedTitle getTitle1() {
        return title1;
    }

    public void setTitle1(UIComparedTitle title1) {
        this.title1 = title1;
    }

    public UIComparedTitle getTitle2() {
        return title2;
    }

    public void setTitle2(UIComparedTitle title2) {
        this.title2 = title2;
    }

    public UIAssetDifference getAssetDifference() {
        return assetDifference;
    }

    public void setAssetDifference(UIAssetDifference assetDifference) {
        this.assetDifference = assetDifference;
    }

    //</editor-fold>

    public boolean isDifferent() {
        // Only presence counts. A root difference whose own type is NO_DIFFERENCE still makes the
        // titles report as different.
        return assetDifference != null;
    }

}
