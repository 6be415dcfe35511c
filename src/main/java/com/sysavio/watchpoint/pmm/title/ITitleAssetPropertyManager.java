package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * The asset properties of titles.
 */
public interface ITitleAssetPropertyManager extends Service {

	/**
	 * @return one entry per asset of the title (files left out), root first; empty when there is
	 *         no such title.
	 */
	List<TitleAssetProperty> getByTitle(Long titleId);

	/**
	 * @return the entry of that asset of the title; empty when there is none.
	 */
	List<TitleAssetProperty> getByTitleAsset(Long titleId, Long assetId);
}
