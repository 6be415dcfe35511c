package com.sysavio.cms.rules.ui.client;

import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines the static utility methods of the Rules Manager.
 */
public class RulesUtils {
    
    /** The prefix for the sites string. */
    public static final String SITES_STRING_PREFIX = "";
    
    /** The string used to separate sites in the sites string. */
    public static final String SITES_STRING_SITES_SEPARATOR = ", ";
    
    /** The suffix added to end of the sites string when too long. */
    public static final String SITES_STRING_ELLIPSIS_SUFFIX = "...";
    
    /** The name of the sites feature of the rules manager.  */
    public static final String FEATURE_NAME_SITES = "Sites";
    
    /** A flag to set if the sites feature is available. */
    private static final boolean IS_FEATURE_AVAILABLE_SITES = true;
    
    /**
     * Informs if the passed-in feature is available in this installation instance of the rules manager.
     * 
     * @param featureName the name of the feature.
     * @return <code>true</code> if the feature is available, returns <code>false</code> otherwise.
     */
    public static boolean isFeatureAvailable(String featureName) {
	    // Only the Sites feature is known; any other name, including null, reports false.
	    boolean isFeatureAvailable = false;
	    
	    if (FEATURE_NAME_SITES.equals(featureName)) {
            isFeatureAvailable = IS_FEATURE_AVAILABLE_SITES;
        }
        
        return isFeatureAvailable;
    }
    
    public static Set<UISite> getDummySites() {
    	HashSet<UISite> dummySites = new HashSet<UISite>();
    	dummySites.add(new UISite(1, "California", SiteType.LOGICAL, true));
    	dummySites.add(new UISite(2, "New York", SiteType.DISTRIBUTION, true));
    	dummySites.add(new UISite(3, "Seattle", SiteType.DISTRIBUTION, true));
    	dummySites.add(new UISite(4, "Midwest", SiteType.DISTRIBUTION, true));
		dummySites.add(new UISite(4, "Atlanta", SiteType.DISTRIBUTION, true));

    	return dummySites;
    }
    
    /**
     * @param sites		The collection of sites to show.
     * @param length		The maximum character length.
     * 
     * @return sitesString	The site string
     */
	public static String getSitesString(Collection<UISite> sites, int length) {
    	
    	// Joins site names with ", " while keeping the result near length characters, less the
    	// prefix. An empty collection returns the prefix alone.
    	String sitesString = SITES_STRING_PREFIX;
    	
    	int sitesStringLength = sitesString.length();
    	
	    boolean firstSite = true;
	    for (UISite uiSite : sites) {
    		sitesStringLength = sitesString.length();
    		String siteString = uiSite.getName();
    		int siteStringLength = siteString.length();
    		
    		if (firstSite) {
    			firstSite = false;
    			// An over-long first name is cut to length minus the prefix length minus 3
    			// characters, followed by "...", and ends the list.
    			if (siteStringLength > (length - SITES_STRING_PREFIX.length())) {
    				sitesString += siteString.substring(0, length - SITES_STRING_PREFIX.length() - SITES_STRING_ELLIPSIS_SUFFIX.length());
    				sitesString += SITES_STRING_ELLIPSIS_SUFFIX;
    				break;
    			}
    			sitesString += siteString;
    			continue;
    		}
    		else {
    			if (sitesStringLength > SITES_STRING_PREFIX.length()) {
    				siteString = SITES_STRING_SITES_SEPARATOR + siteString;
    			}
    		}
    		sitesStringLength = sitesString.length();
    		// Compares the bare name length, without its separator. For example, 5 characters
    		// built, a 4-character next name and a limit of 8 give 5 + 4 >= 8, so ", ..." is
    		// appended and the loop stops.
    		if (sitesStringLength + siteStringLength >= (length - SITES_STRING_PREFIX.length())) {
    			sitesString += SITES_STRING_SITES_SEPARATOR + SITES_STRING_ELLIPSIS_SUFFIX;
    			break;
    		}
    		sitesString += siteString;
    	}
    	return sitesString;
    }

	public static boolean isSchedulerLicensed() {
		// Reads the shared RulesComponent instance, so it reports false until that component's
		// init has run.
		return RulesComponent.getInstance().isSchedulerLicensed();
	}

	/**
	 * The names of the sites, joined with ", ".
	 */
	public static String getNamesString(List<UISite> sites) {
		StringBuilder sb = new StringBuilder(SITES_STRING_PREFIX);
		if (sites != null) {
			for (UISite site : sites) {
				if (sb.length() > SITES_STRING_PREFIX.length()) {
					sb.append(SITES_STRING_SITES_SEPARATOR);
				}
				sb.append(site.getName());
			}
		}
		return sb.toString();
	}

	/**
	 * The names of the MSOs, joined with ", ".
	 */
	public static String getNamesString(Set<UiMso> msos) {
		StringBuilder sb = new StringBuilder(SITES_STRING_PREFIX);
		if (msos != null) {
			for (UiMso mso : msos) {
				if (sb.length() > SITES_STRING_PREFIX.length()) {
					sb.append(SITES_STRING_SITES_SEPARATOR);
				}
				sb.append(mso.getName());
			}
		}
		return sb.toString();
	}
}
