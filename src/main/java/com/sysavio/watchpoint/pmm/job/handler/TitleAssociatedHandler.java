/*
 * Concrete title handler: it turns the resolved property path and the rule's search date into a
 * one-field title search and runs that search through the title search service from the service
 * registry. It then stores the matching titles under "titles" in the data map before continuing
 * the chain. RuleSetInvoker reads that same key to restrict the rule engine to those titles.
 */
package com.sysavio.watchpoint.pmm.job.handler;

import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.TreLogicalOperator;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ParameterReferencePath;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.ParamType;
import com.sysavio.watchpoint.pmm.title.search.SearchField;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchCriteriaBuilder;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.util.SearchCriteria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TitleAssociatedHandler extends AbstractTitleAssociatedHandler {

	private static String DATE_FORMAT = "yyyy-MM-dd";
	private Logger logger = Logger.getLogger(TitleAssociatedHandler.class);
	
	public TitleAssociatedHandler(IJobCallback next) {
		super(next);
	}

	/**
	 * The search date comes from the base class's getSearchDate, using the rule name and
	 * parameters from the job data.
	 */
	private SearchCriteria buildSearchCriteria(ParameterReferencePath parameterReferencePath, Map<String, Object> data, Date jobExecutionDate) {
		String ruleName = (String) data.get(JobScheduleInfoConstants.JOB_RULE_NAME);
		List<RuleParameter> ruleParams = (List<RuleParameter>) data.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
		Date searchDate = this.getSearchDate(ruleName, ruleParams, jobExecutionDate);
		SearchField searchField = getSearchFields(parameterReferencePath, searchDate);
		
		String container = AssetSearchKey.ALL_DESCENDANT_FIELDS.toString();
    	SearchCriteria criteria = TitleSearchCriteriaBuilder.getCriteria(true, null, container, searchField, 0, Integer.MAX_VALUE, null, null, null);
    	return criteria;
	}
	
	/**
	 * Builds a single string-equality condition: the field name comes from the path's property
	 * field, the section from the path's name, and the only value is the date formatted as
	 * zero-padded year-month-day.
	 */
	private SearchField getSearchFields(ParameterReferencePath parameterReferencePath,final Date searchDate){
		SearchField searchField = new SearchField();
		searchField.setName(parameterReferencePath.getPropertyField());
		searchField.setParamType(ParamType.VALUE);
		searchField.setTreLogicalOperator(TreLogicalOperator.EQUAL);
		searchField.setSearchType(SearchType.STRING);
		searchField.setSectionName(parameterReferencePath.getName());
		// An anonymous ArrayList subclass whose instance initializer adds the single formatted
		// date.
		searchField.setValues(new ArrayList<String>(){{add(formatSearchDate(searchDate));}});
		return searchField;
	}

	@Override	
	protected Collection<?> search(
			ParameterReferencePath parameterReferencePath,
			Map<String, Object> data, Date jobExecutionDate) {		
		SearchCriteria searchCriteria = buildSearchCriteria(parameterReferencePath, data, jobExecutionDate);
		ITitleSearchService tss = ServiceRegistry
				.getDefault().lookup(ITitleSearchService.class);
		@SuppressWarnings("unchecked")
		Collection<Title> results = tss.search(searchCriteria);
		// The service's result is used directly, and its size is logged before being returned.
		logger.info("Search resulted in " + results.size() + " titles.");
		return results;
	}

	@Override
	protected void processItems(Collection<?> items, Map<String, Object> data) {
		// Replaces any earlier "titles" entry with the raw result collection. The next callback
		// then receives a null execution date.
		data.put("titles", items);
    	next.executeJob(data, null);
	}

	/**
	 * Strict parsing is switched off by setLenient(false). A fresh formatter is built on each
	 * call, so no SimpleDateFormat instance, which is not thread-safe, is shared.
	 */
	private String formatSearchDate(final Date searchDate) {
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		df.setLenient(false);
		String strDate = df.format(searchDate);
		return strDate;
	}
}
