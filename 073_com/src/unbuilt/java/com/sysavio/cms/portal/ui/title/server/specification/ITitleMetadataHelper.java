/*
 * Declares lookups that return a title's metadata fields for a named table, given the title or its
 * ID.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

public interface ITitleMetadataHelper {
	
	List<Field> getMetadataByTitleID(long titleID, String tableName);
	List<Field> getMetadataByTitle(Title title, String tableName);
}
