/*
 * Declares localized strings that GWT's ConstantsWithLookup fills from a properties file keyed by
 * method name, and that callers can also fetch by building the key at run time. The keys fall into
 * groups: title and offer markers for original, site, different and not-different states, progress
 * results, a save entry, an offer icon, and five status families whose keys join a prefix with a
 * status constant's name.
 */
package com.sysavio.cms.portal.ui.title.client.view.bundle;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Each method name doubles as the lookup key for TitleClientBundle. Status entries must equal the
 * matching ITitleClientBundle method names, because updateIcon reads both with one string.
 */
public interface TitleImageConstants extends ConstantsWithLookup {
    public String originalTitle();

    public String siteTitle();

    public String originalTitleDifferent();

    public String originalTitleNotDifferent();

    public String distributedTitleDifferent();

    public String distributedTitleNotDifferent();

    /**
     * The key is the method name exactly as spelled here, so the properties entry must match it
     * letter for letter.
     */
    public String progressItemSucess();

    public String progressItemFailure();

    /**
     * An enum constant added without its entry here fails at lookup time.
     */
    public String statusDRAFT();

    public String statusCOMMITTED();

    public String statusREADY();

    public String statusAPPROVED();

    public String statusRETIRED();

    /**
     * Distribution keys keep the constant name verbatim, underscores included, as in
     * distributionStatusREADY_FOR_DISTRIBUTION.
     */
    public String distributionStatusTARGETED();

    public String distributionStatusREADY_FOR_DISTRIBUTION();

    public String distributionStatusIN_PROGRESS();

    public String distributionStatusDISTRIBUTED();

    public String distributionStatusFAILED();


    public String trackingStatusTARGETED();

    public String trackingStatusDEPLOYMENT_IN_PROGRESS();

    public String trackingStatusDEPLOYMENT_FAILED();

    public String trackingStatusDEPLOYED();

    public String trackingStatusNOT_DEPLOYED();

    public String save();

    /**
     * Declaration order does not matter, because every entry is found by its name.
     */
    public String statusPLANNED();

    public String distributionStatusNONE();

    public String distributionStatusWAITING();

    public String distributionStatusWAITING_FOR_DEPENDENCY();

    public String originalOffer();

    public String siteOffer();

    public String originalOfferDifferent();

    public String originalOfferNotDifferent();

    public String distributedOfferDifferent();

    public String distributedOfferNotDifferent();

    /**
     * Offer statuses use their own prefix, so a title status and an offer status with the same
     * constant name resolve to separate entries.
     */
    public String offerStatusDRAFT();

    public String offerStatusCOMMITTED();

    public String offerStatusREADY();

    public String offerStatusAPPROVED();

    public String offerStatusRETIRED();

    public String offerIcon();

    /**
     * Processing keys follow the same prefix-plus-name pattern as the other status families.
     */
    public String processingStatusNONE();

    public String processingStatusPROCESSING();

    public String processingStatusCOMPLETED();

    public String processingStatusFAILED();
}
