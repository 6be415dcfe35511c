/*
 * Holds four boolean flags for a title: view permission and three kinds of title. All four start
 * false. createCopy builds a new instance carrying the same four values, which makes a full copy
 * because every field is a primitive.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

@SuppressWarnings("serial")
public class UIViewInfo implements IsSerializable, ICopyable {
    /**
     * Like the other flags, this one defaults to false until its setter is called.
     */
    private boolean isOfferTitle;

    /**
     * Primitive flags default to false, so a new instance grants no view permission until one is
     * set.
     */
    private boolean viewPermission;

    private boolean isSiteTitle;

    private boolean isMediaPathSiteTitle;

    //<editor-fold desc="Getters / setters">

    public boolean getViewPermission() {
        return viewPermission;
    }

    public void setViewPermission(boolean viewPermission) {
        this.viewPermission = viewPermission;
    }

    public boolean getIsSiteTitle() {
      return isSiteTitle;
    }

    public void setIsSiteTitle(boolean isSiteTitle) {
      this.isSiteTitle = isSiteTitle;
    }

    public boolean getIsMediaPathSiteTitle() {
        return isMediaPathSiteTitle;
    }

    public void setIsMediaPathSiteTitle(boolean isMediaPathSiteTitle) {
        this.isMediaPathSiteTitle = isMediaPathSiteTitle;
    }

    //</editor-fold>

    public boolean getIsOfferTitle() {
        return isOfferTitle;
    }

    public void setIsOfferTitle(boolean isOfferTitle) {
        this.isOfferTitle = isOfferTitle;
    }

    /**
     * The declared return type is ICopyable, so a caller needs a cast to get a UIViewInfo. Any new
     * field must also be copied here, or copies will silently reset it to its default.
     */
    @Override
    public ICopyable createCopy() {
        UIViewInfo copy = new UIViewInfo();
        copy.setViewPermission(viewPermission);
        copy.setIsSiteTitle(isSiteTitle);
        copy.setIsOfferTitle(isOfferTitle);
        copy.setIsMediaPathSiteTitle(isMediaPathSiteTitle);

        return copy;
    }
}
