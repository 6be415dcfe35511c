package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

/**
 * Stores asset lists (title lists, planners, pitch schedules) and the titles they hold.
 */
public interface IAssetListPersistenceService<E extends AssetList> extends Service
{
    E get(Serializable id);

    E save(E entity);

    void delete(Serializable id);

    void delete(E entity);

    void addTitles(long assetListId, List<Long> titleIds);

    void removeTitles(long assetListId, List<Long> titleIds);
}
