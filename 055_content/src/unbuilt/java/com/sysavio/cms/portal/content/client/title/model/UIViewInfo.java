package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Title Information needed for Titles View.
 */
public class UIViewInfo implements IsSerializable, ICopyable {

    /**
     * All flags start false, so a fresh instance denies view permission and hides insight until
     * each flag is set explicitly.
     */
    private boolean viewPermission;
    private boolean isSiteTitle;
    private boolean isPackageTitle;
    private boolean isOfferTitle;
    private boolean showInsight;

    /**
     * @return the viewPermission
     */
    public boolean getViewPermission() {
        return viewPermission;
    }
    
    /**
     * @param viewPermission the viewPermission to set
     */
    public void setViewPermission(boolean viewPermission) {
        this.viewPermission = viewPermission;
    }
    
    /**
     * @return the isSiteTitle
     */
    public boolean getIsSiteTitle() {
        return isSiteTitle;
    }
    
    /**
     * @param isSiteTitle the isSiteTitle to set
     */
    public void setIsSiteTitle(boolean isSiteTitle) {
        this.isSiteTitle = isSiteTitle;
    }

    public boolean getIsOfferTitle() {
        return isOfferTitle;
    }
    
    /**
     * @param isOfferTitle the isOfferTitle to set
     */
    public void setIsOfferTitle(boolean isOfferTitle) {
        this.isOfferTitle = isOfferTitle;
    }

    /**
     * @return the isPackageTitle
     */
    public boolean getIsPackageTitle() {
        return isPackageTitle;
    }
    
    /**
     * @param isPackageTitle the isPackageTitle to set
     */
    public void setIsPackageTitle(boolean isPackageTitle) {
        this.isPackageTitle = isPackageTitle;
    }

    public boolean isShowInsight() {
        return showInsight;
    }

    public void setShowInsight(boolean showInsight) {
        this.showInsight = showInsight;
    }

    /**
     * Every field is a primitive boolean, so this field-by-field copy is fully independent of the
     * original. A new flag must also be added here, or copies will silently carry false for it.
     */
    @Override
    public ICopyable createCopy() {
        final UIViewInfo copy = new UIViewInfo();
        copy.setViewPermission(viewPermission);
        copy.setIsSiteTitle(isSiteTitle);
        copy.setIsPackageTitle(isPackageTitle);
        copy.setIsOfferTitle(isOfferTitle);
        copy.setShowInsight(showInsight);
        return copy;
    }
    
}
