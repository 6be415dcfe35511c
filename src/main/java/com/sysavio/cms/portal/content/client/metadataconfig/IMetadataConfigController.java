package com.sysavio.cms.portal.content.client.metadataconfig;

import java.util.List;

/**
 * Runs the list, delete, read and save requests of one standard-field tab against its service.
 */
public interface IMetadataConfigController<E> {

	/**
	 * Reloads the tab's list
	 */
	void getList();

	void delete(List<String> itemIds);

	void get(String... ids);

	/**
	 * Creates the item, or replaces the one with the same key
	 */
	void update(E item);
}
