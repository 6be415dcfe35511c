package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * The rule execution handler is the primary means of kicking off the drools
 * rules engine.
 */
@Local
public interface IRuleExecutionHandler {

	/**
	 * Run all rule sets that correspond to the event given.
	 * 
	 * Filter will only be used if the rule set has a filter defined.
	 * 
	 * @param title
	 *            The title to be processed
	 * @param event
	 *            The event which caused this rule run to take place.
	 * @return A container of action messages and any modifications to the
	 *         original assets
	 */
	RuleResults runRuler(Title title, TreEvent event);

	/**
	 * Run all rule sets that correspond to the given package.
	 * 
	 * Filter will only be used if the rule set has a filter defined.
	 * 
	 * @param title
	 *            The title to be processed
	 * @param pack
	 *            The packaged type of rule to be run.
	 * @return A container of action messages and any modifications to the
	 *         original assets
	 */
	RuleResults runRuler(Title title, TrePackage pack);

	/**
	 * Run all rule sets that correspond to the given package, event and filter.
	 * 
	 * Filter will only be used if the rule set has a filter defined.
	 * 
	 * @param title
	 *            The title to be processed
	 * @param event
	 *            The event which caused this rule run to take place.
	 * @param pack
	 *            The packaged type of rule to be run.
	 * @return A container of action messages and any modifications to the
	 *         original assets
	 */
	RuleResults runRuler(Title title, TreEvent event, TrePackage pack);

	/**
	 * Run all the given rules against the title and return the results of the
	 * run.
	 * 
	 * @param title
	 * @param ruleSetIds
	 * @return
	 */
	RuleResults runRuler(Title title, List<Integer> ruleSetIds);
	
	/**
	 * Run all specified rule sets.
	 * 
	 * NO filtering is applied using this call.
	 * @param title
	 * @param set
	 * @return
	 */
	RuleResults runRuler(Title title, Collection<TreRuleSet> set);

	/**
	 * Run all rule sets in the system.
	 * 
	 * @return The results object after execution is completed.
	 */
	List<RuleResults> runRuler();

	/**
	 * A convenience method which does an exact match on the string "Nationalize".
	 * 
	 * @param title
	 * @return
	 */
	@Deprecated
	RuleResults runNationalizeRuler(Title title);
	
	/**
	 * A convenience method which runs the specified rule sets and optional filter.
	 * @param title
	 * @param event
	 * @return
	 */
	RuleResults runNationalizeRuler(Title title, TreEvent event);

	/**
	 * Run all rules corresponding to the event "Validate".
	 * 
	 * @param title
	 * @return
	 */
	RuleResults runValidateRuler(Title title);

	/**
	 * Run all rules corresponding to the event "ProcessContent".
	 * 
	 * @param title
	 * @return
	 */
	RuleResults runProcessContentRuler(Title title);

}
