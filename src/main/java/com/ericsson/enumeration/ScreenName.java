package com.ericsson.enumeration;

/**
 * Screen names used in the configuration screen.
 */
public enum ScreenName {
    /**
     * License Details - Asset Enhancement 
     */
    ASSET_ENHANCEMENT("ASSET_ENHANCEMENT"),

    /**
     * Contract
     */
    CONTRACT("CONTRACT"),

    /**
     * Contract - Copyright Holder
     */
    COPYRIGHTHOLDER("COPYRIGHTHOLDER"),

    /**
     * License Details - Deal 
     */
    DEAL("DEAL"),

    /**
     * License Details - Distribution
     */
    DISTRIBUTION("DISTRIBUTION"),

    /**
     * License
     */
    LICENSE("LICENSE"),

    /**
     * License Details - Pricing 
     */
    PRICING("PRICING"),

    /**
     * License Details - Storage Metadata 
     */
    STORAGE_METADATA("STORAGE_METADATA")
    ;
    
    /** Text of the screen name */
    private String text;

    /**
     * Instantiates a new screen name.
     *
     * @param text the text
     */
    private ScreenName(final String text) {
        // text always equals the constant's name. It stays locale-independent, unlike
        // getDisplayName.
        this.text = text;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // This returns the fixed code, not the localized name, so string comparisons on screen
        // names keep working in any locale.
        return text;
    }
    
    /**
     * Gets the display name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        // A constant missing from the switch falls back to its raw text instead of a localized
        // name.
        String displayName = text;
        switch (this) {
        case ASSET_ENHANCEMENT:
            // Each key is "screenname." plus the constant name in lower case. For example,
            // ASSET_ENHANCEMENT maps to screenname.asset_enhancement. A new constant needs a
            // matching entry in the Enumerations bundle.
            displayName = Enumerations.getString("screenname.asset_enhancement");
            break;
        case CONTRACT:
            displayName = Enumerations.getString("screenname.contract");
            break;
        case COPYRIGHTHOLDER:
            displayName = Enumerations.getString("screenname.copyrightholder");
            break;            
        case DEAL:
            displayName = Enumerations.getString("screenname.deal");
            break;   
        case DISTRIBUTION:
            displayName = Enumerations.getString("screenname.distribution");
            break;   
        case LICENSE:
            displayName = Enumerations.getString("screenname.license");
            break;   
        case PRICING:
            displayName = Enumerations.getString("screenname.pricing");
            break;  
        case STORAGE_METADATA:
            displayName = Enumerations.getString("screenname.storage_metadata");
            break;
        default:
        }
        return displayName;
    }
}
