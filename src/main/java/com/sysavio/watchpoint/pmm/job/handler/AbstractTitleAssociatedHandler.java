/*
 * Base class for chain steps that choose the items a job applies to by reading a rule parameter
 * that references a property path. runJob finds which rule parameter holds the reference from the
 * rule type's parameter definitions, resolves its value to a path through the reference evaluator
 * chain, and passes that path to the subclass's search. A non-null result goes to processItems.
 * Subclasses can call getSearchDate to shift the job execution date by a day count taken from the
 * rule.
 */
package com.sysavio.watchpoint.pmm.job.handler;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.callback.AbstractJobCallback;
import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ParameterReferencePath;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractTitleAssociatedHandler extends AbstractJobCallback {
	
	/**
	 * The logger is named after the concrete subclass, so warnings from runJob appear under that
	 * subclass.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	private static String NDAYS_FROM_METADATA = "NDaysFromMetadata";
	private static String BEFORE = "before";
	private static String AFTER = "after";
	private static int INVALID_INDEX = -1;
	private static int NUMBER_DAYS_INDEX = 0;
	private static int TIMEFRAME_INDEX = 1;
	
	public AbstractTitleAssociatedHandler(IJobCallback next) {
		super(next);
	}
	
	/*
	 * Runs inside a transaction provided by the TransactionEnforcer aspect.
	 */
	@Override
	@Transactional
	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
		AbstractTitleAssociatedHandler.runJob(this, data, jobExecutionDate);
	}
	
	protected abstract Collection<?> search(ParameterReferencePath parameterReferencePath, Map<String, Object> data, Date jobExecutionDate);
	
	protected abstract void processItems(Collection<?> items, Map<String, Object> data);
	
	/**
	 * Only the NDaysFromMetadata rule (case-insensitive) yields a date. Parameter 0 holds the day
	 * count, which must parse as an integer, and parameter 1 holds "before" or "after". "after"
	 * moves the date back and "before" moves it forward: a run on day 10 with 3 days gives day 7
	 * for "after" and day 13 for "before". Any other timeframe leaves the date unchanged, and any
	 * other rule name returns null.
	 */
	protected Date getSearchDate(String ruleName, List<RuleParameter> ruleParams, Date jobExecutionDate) {
		if (ruleName.equalsIgnoreCase(NDAYS_FROM_METADATA)) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(jobExecutionDate);
			int day = Integer.parseInt(ruleParams.get(NUMBER_DAYS_INDEX).getValue())	;	
			String dayOffset = ruleParams.get(TIMEFRAME_INDEX).getValue();
			if (dayOffset.equalsIgnoreCase(AFTER))
				cal.add(Calendar.DATE, -day);
			else if (dayOffset.equalsIgnoreCase(BEFORE))
				cal.add(Calendar.DATE, day);
			return cal.getTime();
		} else {
			return null;
		}
	}	
	/*
	 * Find the index of reference parameter field
	 */
	private int getParameterReferenceFieldIndex(String ruleName) {
		// Returns the position of the first PARAMETERREF parameter of the rule type, converted
		// from a 1-based order to a 0-based list index, so order 3 gives index 2. An order of 0 or
		// less is returned unchanged, and -1 means no such parameter.
		IJobManager jobMgr = JobManager.getInstance();
		RuleType rt = jobMgr.getRuleType(ruleName);
		List<RuleTypeParameter> params = rt.getParams();
		for (RuleTypeParameter p : params) {
			if (p.getType() == RuleParameterDataType.PARAMETERREF) {
				// found the parameter
				int index = p.getOrder();	// index is not 0 based, reduces it by 1
				return index > 0 ? index-1 : index;
			}
		}		
		return INVALID_INDEX;
	}
	
	/**
	 * The rule parameter list must be ordered like the rule type's parameter orders, because the
	 * index computed from the type is used to read this list.
	 */
	private static final void runJob(AbstractTitleAssociatedHandler handler, Map data, Date jobExecutionDate) {
		String ruleName = (String) data.get(JobScheduleInfoConstants.JOB_RULE_NAME);
		List<RuleParameter> ruleParams = (List<RuleParameter>) data.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
		int index = handler.getParameterReferenceFieldIndex(ruleName);
		// A rule type without a parameter-reference field makes this step do nothing, and the
		// chain is not continued from here.
		if (index != INVALID_INDEX) {
			RuleParameter param = ruleParams.get(index);
			ReferenceEvaluatorChain evaluatorChain = ReferenceEvaluatorChain.getInstance();
			ParameterReferencePath path = evaluatorChain.getPath(param.getValue());
			if (path != null) {
				Collection<?> items = handler.search(path, data, jobExecutionDate);
				// The base class never calls the next callback itself; continuing the chain is
				// left to processItems, which is skipped when the search returns null.
				if (items != null) {
					handler.processItems(items, data);
				}
			} else {
				IContainer container = CallbackHelper.getContainer(data); 
				handler.logger.warn("Property: " + param.getValue() + " in job: " 
					+ data.get(JobScheduleInfoConstants.JOB_NAME) + 
					" for " + container.getContainerType() + " : " + container.getContainerName()
					+ " could not be resolved by any evaluator.");				
			}
		}		
	}
}
