/*
 * Runs rule sets against a Title and gathers their output in a RuleResults. Every entry point ends
 * in runRuler(Title, Collection<TreRuleSet>). The id-based overload and the package- and
 * event-based overloads first ask the rule manager for matching rule sets. The package is given as
 * a TrePackage carrying only a name such as "PROCESSING", "NORMALIZATION" or "VALIDATION". The
 * collection overload evaluates each set with one Evaluator. The no-argument runRuler searches
 * titles and runs validation, normalization and processing on each one, in that order.
 */
package com.sysavio.marvin.event;

import com.sysavio.cms.contentmgmt.service.asset.ITitleSearchService;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.marvin.engine.Evaluator;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.search.SearchField;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchCriteriaBuilder;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;

@Stateless
public class EventHandler implements IRuleExecutionHandler {
	
	private static final Logger logger = Logger.getLogger(EventHandler.class);
	
	
	/**
	 * Both services are looked up by name through InjectionUtil when the instance is built, and
	 * every call on the instance shares them.
	 */
	private IRuleManager ruleManager = (IRuleManager)InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class );
	private ITitleSearchService searchService =  (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearch/local", ITitleSearchService.class);
	
	public EventHandler() {
		
	}
	
	/**
	 * An event without an explicit package runs the event's rules from the PROCESSING package.
	 */
	public RuleResults runRuler(Title title, TreEvent treEvent) {
		logger.info("Running rules for event: " + (treEvent == null ? "null" : treEvent.getName()));
		TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return runRuler(title, treEvent, tp);
	}

	@Override
	public RuleResults runRuler(Title title, List<Integer> ruleId) {
		logger.info("Running rule sets: " + (ruleId == null ? "null" : ruleId));
		Collection<TreRuleSet> ruleSets = ruleManager.getRuleSets(ruleId);
		return runRuler(title, ruleSets);
	}
	
	public RuleResults runRuler(Title title, TrePackage tpackage) {
		logger.info("Running rules of type: " + (tpackage == null ? "null" : tpackage.getName()));
		List<TreRuleSet> setOfRuleSets = ruleManager.getRulesByPackage(tpackage.getName());
		return runRuler(title, setOfRuleSets);
	}	
	
	public RuleResults runRuler(Title title, TreEvent treEvent, TrePackage tpackage ) {
		logger.info("Running rules of type: " + (tpackage == null ? "null" : tpackage.getName()) 
								 + " for event: " + (treEvent == null ? "null" : treEvent.getName()));
		List<TreRuleSet> setOfRuleSets = ruleManager.getRuleByPackageAndEvent(tpackage.getName(), treEvent.getName());
		return runRuler(title, setOfRuleSets);
	}
		
	public RuleResults runNationalizeRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler(title, tp);
	}
	
	public RuleResults runNationalizeRuler(Title title, TreEvent treEvent) {
		TrePackage tp = new TrePackage();
		tp.setName("NORMALIZATION");
		return runRuler(title, treEvent, tp);
	}
	
	public RuleResults runProcessContentRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("PROCESSING");
		return runRuler(title, tp);
	}

	public RuleResults runValidateRuler(Title title) {
		TrePackage tp = new TrePackage();
		tp.setName("VALIDATION");
		return runRuler(title, tp);
	}
	
	/**
	 * One Evaluator serves every set. Any exception from a set stops the loop and is rethrown as a
	 * RuleExecutionException naming that set's id, so results gathered from earlier sets are not
	 * returned.
	 */
	public RuleResults runRuler(Title title, Collection<TreRuleSet> ruleSet) {
		RuleResults results = new RuleResults(title);
		Evaluator e = new Evaluator();
		for (TreRuleSet rs : ruleSet) {
			try {
				// A title not yet persisted has a null id and is logged as "NEW TITLE".
				String titleIdStr = title.getId() != null ? title.getId().toString(): "NEW TITLE";
				logger.info("Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() + "\" Enabled:" + rs.getEnabled() + " titleId = " + titleIdStr);
				// The set's package is recorded before the enabled and filter checks, so it counts
				// as run even when the set is disabled or its filter rejects the title.
				results.addRuleTypeRun(rs.getTpackage());
				if (rs.getEnabled() && e.evaluateTitleFilter(rs, title)) {
					results.merge(e.evaluateRules(rs, title));
				}
				logger.info("Finished Evaluating Rule Set Id: " + rs.getRuleSetId() + " Name = \"" + rs.getRuleName() + " titleId = " + titleIdStr);
			} catch (Exception ex) {
				RuleExecutionException ex1 = new RuleExecutionException("An error occured while try to run RuleSet: " + rs.getRuleSetId(), ex);
				throw ex1;
			}
		}
		return results;
	}

	@TransactionAttribute
	public List<RuleResults> runRuler() {
		Collection<Title> titles = new ArrayList<Title>();
		SearchCriteria sc = TitleSearchCriteriaBuilder.getCriteria(true, null, "Title", new SearchField(), 0, 0, 
				"Title", null, null);
		titles = searchService.search(sc);
		List<RuleResults> result = new ArrayList<RuleResults>(); 
		for (Title title : titles) {
			RuleResults rr = runValidateRuler(title);
			rr.merge(runNationalizeRuler(title));
			rr.merge(runProcessContentRuler(title));
			result.add(rr);
		}
		return result;
	}
	
}
