/*
 * Serves paged title list searches by delegating to an asset list manager and pairing each page
 * with a total count for paging. The manager is looked up by name when the bean is built, and both
 * search methods rely on it.
 */
package com.sysavio.cms.contentmgmt.titlelist.ejb;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.contentmgmt.titlelist.service.ITitleListSearch;
import com.sysavio.cms.contentmgmt.titlelist.service.TitleListSearchResult;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;

import javax.ejb.Stateless;

@Stateless
public class TitleListSearch implements ITitleListSearch
{
    private IAssetListManager assetListManager;
    
    /**
     * Creates an Instance of this Class
     */
    public TitleListSearch() 
    {
    	// Resolved once per bean instance, so a failed lookup affects every later search on that
    	// instance.
    	assetListManager = InjectionUtil.injectInstance("cms/AssetListManager/local", IAssetListManager.class);
	}
    
	public TitleListSearchResult getTitleLists(int start, int length, String sortProperty, boolean isAscending)
	{
        Collection<AssetList> lists = assetListManager.search(start, length, sortProperty, isAscending);
        // The total ignores the page window: start 20 and length 10 may return 10 lists with a
        // total of 57.
        int totalCount = assetListManager.count();
        return new TitleListSearchResult(lists, totalCount);
    }

	public TitleListSearchResult getTitleLists(int start, int length, String sortProperty, boolean isAscending, String typeName) 
	{
		// The filtered total comes from a second search from offset 0 with up to Integer.MAX_VALUE
		// rows, so every matching list is fetched just to count it.
		Collection<AssetList> lists = assetListManager.search(start, length, sortProperty, isAscending, typeName);
        // The total counts only the lists of the filtered type.
        int totalCount = assetListManager.search(0, Integer.MAX_VALUE, sortProperty, isAscending, typeName).size();
        return new TitleListSearchResult(lists, totalCount);
	}
}
