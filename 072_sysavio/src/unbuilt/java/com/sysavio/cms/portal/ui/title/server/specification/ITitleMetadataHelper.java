package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Fetches the metadata fields of a title for the columns of a table configuration.
 */
public interface ITitleMetadataHelper {

	/**
	 * @return the metadata fields for the 'tableName' from the title.
	 */
	List<Field> getMetadataByTitle(Title title, String tableName, String spec);
	
	/**
	 * @return the metadata fields for the 'tableName' from the title whose id matches 'titleId'
	 */
	List<Field> getMetadataByTitleID(long titleId, String tableName, String spec);
	
}
