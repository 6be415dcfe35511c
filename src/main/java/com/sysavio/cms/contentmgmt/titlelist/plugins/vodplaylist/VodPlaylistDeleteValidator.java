/*
 * Blocks deletion of an asset list while any title still points at it through the VodPlaylistId
 * field of its movie or preview segment group. validateAssetListDelete builds an OR filter with
 * createTitleFilter and searches in master mode. It falls back to site mode only when master mode
 * finds nothing. Any hits end in an AssetListDeleteException naming the titles; a normal return
 * lets the deletion go ahead.
 */
package com.sysavio.cms.contentmgmt.titlelist.plugins.vodplaylist;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListDeleteException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListDeleteValidator;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.List;

public class VodPlaylistDeleteValidator implements IAssetListDeleteValidator {

    private static final String FIELDS_VOD_PLAYLIST_ID = "/Fields/VodPlaylistId";

    /**
     * Resolved once per validator instance by lookup name; every delete check goes through this
     * one service.
     */
    private ITitleSearchService titleSearchService = InjectionUtil
            .injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

    @Override
    public void validateAssetListDelete(AssetList assetList) throws AssetListDeleteException {
        // The list id is turned into text because both predicates compare the field as "string"
        // data.
        String assetListId = "" + assetList.getId();
        TitleFilter filter = createTitleFilter(assetListId);
        filter.setCriteriaMode(CriteriaMode.MASTER);

        // Master mode is searched first and site mode only on an empty result, so the titles
        // reported all come from one mode.
        TitleSearchResult res = titleSearchService.getSearchResults(filter, null, null);
        if (res.getCount() == 0) {
            filter.setCriteriaMode(CriteriaMode.SITE);
            res = titleSearchService.getSearchResults(filter, null, null);
        }

        // No title references the list in either mode, so the delete is allowed.
        if (res.getCount() == 0)
            return;

        StringBuilder titleIds = new StringBuilder();
        List<TitleSearchResult.SearchRow> rows = res.getRows();
        // Joins row ids with ", " and no leading separator; rows with ids 12 and 40 give "12, 40".
        for (int i = 0; i < rows.size(); i++) {
            String titleId = "" + rows.get(i).getId();
            if (i != 0)
                titleIds.append(", ");

            titleIds.append(titleId);
        }

        // For list 7 used by those rows the message reads "Title list 7 is still being used by the
        // title(s): 12, 40".
        throw new AssetListDeleteException("Title list " + assetListId + " is still being used by the title(s): "
                + titleIds.toString());

    }

    /**
     * Builds two equality predicates on the same field and value, one per segment group section,
     * joined by OR, so a title matches if either group references the list.
     */
    private TitleFilter createTitleFilter(String assetListId) {
        // create the root node
        ExpList rootNode = new ExpList("OR");

        // create the predicate for the movie segment group
        PredicateRightValue prv = new PredicateRightValue();
        prv.setFieldLeft(FIELDS_VOD_PLAYLIST_ID);
        prv.setFieldLeftSectionType("PACKAGE/MOVIESEGMENTGROUP");
        prv.setDataType("string");
        prv.setFieldTypeLhs(FieldType.ASSET);
        prv.setOperator(LogicalOperator.EQUAL);
        prv.setValue(assetListId);
        rootNode.addItem(new ExpValue(prv));

        // create the predicate for the preview segment group
        prv = new PredicateRightValue();
        prv.setFieldLeft(FIELDS_VOD_PLAYLIST_ID);
        prv.setFieldLeftSectionType("PACKAGE/PREVIEWSEGMENTGROUP");
        prv.setDataType("string");
        prv.setFieldTypeLhs(FieldType.ASSET);
        prv.setOperator(LogicalOperator.EQUAL);
        prv.setValue(assetListId);
        rootNode.addItem(new ExpValue(prv));

        TitleFilter filter = new TitleFilter(rootNode);

        return filter;
    }
}
