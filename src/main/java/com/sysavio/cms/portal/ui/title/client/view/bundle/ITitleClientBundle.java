/*
 * GWT ClientBundleWithLookup of gif icons for titles, progress items and the three status enums.
 * TitleClientBundle looks methods up by name at run time with getResource, so each status method
 * is named as a prefix followed by the exact enum constant, for example statusDRAFT for
 * UITitleStatus.DRAFT.
 */
package com.sysavio.cms.portal.ui.title.client.view.bundle;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

public interface ITitleClientBundle extends ClientBundleWithLookup {
    /**
     * Several methods can share one gif; originalTitle and originalTitleNotDifferent both point at
     * masterTitle.gif.
     */
    @ClientBundle.Source("masterTitle.gif")
    public ImageResource originalTitle();

    @ClientBundle.Source("siteTitle.gif")
    public ImageResource siteTitle();
    
    @ClientBundle.Source("masterTitleChanged.gif")
    public ImageResource originalTitleDifferent();

    @ClientBundle.Source("masterTitle.gif")
    public ImageResource originalTitleNotDifferent();

    @ClientBundle.Source("siteTitleChanged.gif")
    public ImageResource distributedTitleDifferent();

    @ClientBundle.Source("siteTitle.gif")
    public ImageResource distributedTitleNotDifferent();
    
    
    @ClientBundle.Source("success.gif")
    public ImageResource progressItemSucess();

    @ClientBundle.Source("failure.gif")
    public ImageResource progressItemFailure();
    
    /**
     * updateIcon also fetches the tooltip with constants.getString under the same name, so any
     * status method added here needs a matching TitleImageConstants key.
     */
    @ClientBundle.Source("draft.gif")
    public ImageResource statusDRAFT();

    @ClientBundle.Source("committed.gif")
    public ImageResource statusCOMMITTED();

    @ClientBundle.Source("ready.gif")
    public ImageResource statusREADY();

    @ClientBundle.Source("approved.gif")
    public ImageResource statusAPPROVED();

    @ClientBundle.Source("retired.gif")
    public ImageResource statusRETIRED();

    
    /**
     * Named distributionStatus plus each UIDistributionStatus constant, because
     * updateDistributionStatusIcon builds the lookup key that way; renaming one of these methods
     * breaks the lookup for that status.
     */
    @ClientBundle.Source("targeted.gif")
    public ImageResource distributionStatusTARGETED();

    @ClientBundle.Source("scheduled.gif")
    public ImageResource distributionStatusREADY_FOR_DISTRIBUTION();

    @ClientBundle.Source("distributionInProgress.gif")
    public ImageResource distributionStatusIN_PROGRESS();

    @ClientBundle.Source("distributed.gif")
    public ImageResource distributionStatusDISTRIBUTED();

    @ClientBundle.Source("distributionFailed.gif")
    public ImageResource distributionStatusFAILED();


    /**
     * The same pattern, with the trackingStatus prefix and the UITrackingStatus constants;
     * TARGETED reuses targeted.gif from the distribution set.
     */
    @ClientBundle.Source("targeted.gif")
    public ImageResource trackingStatusTARGETED();

    @ClientBundle.Source("deploymentInProgress.gif")
    public ImageResource trackingStatusDEPLOYMENT_IN_PROGRESS();

    @ClientBundle.Source("deploymentFailed.gif")
    public ImageResource trackingStatusDEPLOYMENT_FAILED();

    @ClientBundle.Source("deployed.gif")
    public ImageResource trackingStatusDEPLOYED();

    @ClientBundle.Source("disabled.gif")
    public ImageResource trackingStatusNOT_DEPLOYED();

    @ClientBundle.Source("save16.gif")
    public ImageResource save16();
}
