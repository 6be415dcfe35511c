/*
 * Searches and counts one provider's titles by search criteria; TitleProviderFactory links each
 * strategy to its provider through setTitleProvider after building both.
 */
package com.sysavio.watchpoint.pmm.title.provider;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Searches the titles of one provider.
 */
public interface ITitleSearchStrategy {

	ITitleProvider getTitleProvider();

	void setTitleProvider(ITitleProvider provider);

	Collection<Title> search(SearchCriteria criteria);

	int count(SearchCriteria criteria);
}
