/*
 * Builds asset search rows for titles. The public methods collect Title objects from services
 * found in the service registry, and the private getAssetInfo walks each title's asset tree, root
 * first and then all descendants, adding one AssetSearchInfo per asset. Column values come from
 * getFieldValues, which keeps only asset-type columns whose section type is empty or equal to the
 * asset's type. getAssetInfo adds a positive id's copies after the title; getTitleAssetInfo
 * returns only the title itself unless the id is null or negative.
 */
package com.sysavio.watchpoint.pmm.title.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.title.search.IAssetInfoProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Reads the assets of titles from their metadata: for each asset of a title's tree (the root
 * first), its id, type, owning asset (0 for the root) and the values of the asset columns that it
 * holds, keyed by the column's field name. A negative title id stands for an allCopies id.
 */
public class AssetInfoProvider implements IAssetInfoProvider {

    @Override
    public String getServiceName() {
        return IAssetInfoProvider.class.getName();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /** The title with its copies, or all titles of an allCopies id. */
    @Override
    public List<AssetSearchInfo> getAssetInfo(long titleId, List<SearchColumn> searchColumns) {
        List<Title> titles = new ArrayList<Title>();
        // Negative ids skip ITitleService and go straight to the search service's copy lookup.
        if (titleId < 0) {
            titles.addAll(lookup(ITitleSearchService.class).getTitleCopies(titleId));
        } else {
            Title title = lookup(ITitleService.class).getTitle(titleId);
            if (title != null) {
                titles.add(title);
            }
            // Copies are added after the title, so the title's own rows come first; a null
            // collection of copies adds nothing, and a missing title still lets its copies
            // through.
            Collection<Title> copies = lookup(ITitleCopyService.class).getTitleCopies(titleId);
            if (copies != null) {
                titles.addAll(copies);
            }
        }
        return getAssetInfo(titles, searchColumns);
    }

    /** The title alone, or all titles of an allCopies id (null or negative). */
    @Override
    public List<AssetSearchInfo> getTitleAssetInfo(Long titleId, List<SearchColumn> searchColumns) {
        List<Title> titles = new ArrayList<Title>();
        // The null check comes first because comparing a null Long with 0 would unbox it and throw
        // NullPointerException.
        if (titleId == null || titleId < 0) {
            titles.addAll(lookup(ITitleSearchService.class).getTitleCopies(titleId));
        } else {
            Title title = lookup(ITitleService.class).getTitle(titleId);
            if (title != null) {
                titles.add(title);
            }
        }
        return getAssetInfo(titles, searchColumns);
    }

    private List<AssetSearchInfo> getAssetInfo(List<Title> titles, List<SearchColumn> searchColumns) {
        List<AssetSearchInfo> result = new ArrayList<AssetSearchInfo>();
        for (Title title : titles) {
            Asset root = title.getAsset();
            // A title without a root asset produces no rows.
            if (root == null) {
                continue;
            }
            List<Asset> assets = new ArrayList<Asset>();
            assets.add(root);
            assets.addAll(root.getAllDescendantItems(false));
            for (Asset asset : assets) {
                // The root has no parent, so it skips the lookup and is reported with owner 0.
                Asset owner = asset == root ? null : root.getAssetsParent(asset);
                result.add(new AssetSearchInfo(title.getId(), title.getPartnerId(), asset.getId(), 0L, asset.getType(),
                        owner == null ? 0L : owner.getId(), getFieldValues(asset, searchColumns)));
            }
        }
        return result;
    }

    private static Map<String, String> getFieldValues(Asset asset, List<SearchColumn> searchColumns) {
        Map<String, String> values = new HashMap<String, String>();
        for (SearchColumn column : searchColumns) {
            // Only ASSET columns apply; columns of any other field type never reach the map.
            if (column.getFieldType() != FieldType.ASSET) {
                continue;
            }
            // A non-empty section type limits a column to assets of that type; for example, a
            // column with section "movie" reads nothing from an asset of type "poster".
            if (column.getSectionType() != null && !column.getSectionType().isEmpty()
                    && !column.getSectionType().equals(asset.getType())) {
                continue;
            }
            // Only the first field with that name is read. A missing field or a null value leaves
            // the key out of the map rather than mapping it to null.
            Field field = asset.getFirstField(column.getFieldName());
            if (field != null && field.getValue() != null) {
                values.put(column.getFieldName(), field.getValue());
            }
        }
        return values;
    }

    /**
     * Looked up on every call, with no caching in this class.
     */
    private static <T> T lookup(Class<T> type) {
        return ServiceRegistry.getDefault().lookup(type);
    }
}
