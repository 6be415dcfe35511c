package com.sysavio.cms.services.titles;

/**
 * Detail level for title listings. Portal also adds total, thumbnails and contentClassType.
 */
public enum ListDetail {
    
    full,
    
    summary,
    
    searchResults,
    
    list,
    
    distribution,
    
    // For the customer portal, contentClassType is added and fields for the thumbnail
    portal
}
