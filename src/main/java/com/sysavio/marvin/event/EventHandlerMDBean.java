/*
 * Runs rule sets asynchronously against titles named in request messages taken from a JMS queue,
 * and sends status replies to each request's reply-to destination. onMessage reads the request
 * properties, resolves rule set ids through getRulesets and title ids through getTitles, then runs
 * the rule sets on each title in its own bean-managed transaction through runRules. Titles are
 * processed in about ten slices so that progress replies can be sent between slices. Failed title
 * ids are collected in a list shared with handleRunRulesException, which ends the request once
 * MAX_FAILURES_TOLERATED is reached. All replies use one JMS connection opened in initialize and
 * closed in cleanup.
 */
package com.sysavio.marvin.event;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleActions;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * MDB for handling an asynchronous execution of rules. Allows clients to make a
 * rule set request to a JMS destination, and it sends status messages back to the
 * JMS reply-to destination of the request as it executes, along with
 * an end status. The header of the request message may contain one of the following sets of properties:
 * <ul>
 * <li>
 * packageType && eventType
 * </li>
 * <li>
 * packageType 
 * </li>
 * <li>
 * eventType 
 * </li>
 * <li>
 * ruleSetId || ruleSetIds
 * </li>
 * </ul>
 * In addition, the request message may have the following properties:
 * <ul>
 * <li>
 * titleId || titleIds
 * </li>
 * </ul>
 * If neither of these is set, then the TitleFilters of the rule sets are used.
 * 
 * The JMSReplyTo property is used by this service to send back status updates to the client.
 * Replies carry the message ID of the request as their correlation ID.
 */
@MessageDriven(name = "EventHandlerMDBean", activationConfig = {
		@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
		@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/EventQueue"),
		@ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
@TransactionManagement(TransactionManagementType.BEAN)
// The name that initialize() looks up in the bean's environment: the server's JMS connection factory.
@Resource(name = "ConnectionFactory", lookup = "java:/ConnectionFactory", type = QueueConnectionFactory.class)
public class EventHandlerMDBean implements MessageListener {
	private static final Logger logger = Logger
			.getLogger(EventHandlerMDBean.class);
	// Once the failed-title list reaches this count, handleRunRulesException throws and the
	// remaining titles of the request are skipped; below it, failures are only logged and reported
	// together at the end.
	private static final int MAX_FAILURES_TOLERATED = 25;
	// Fraction of the title list per slice in splitTitleList and the progress step in onMessage:
	// 0.1 gives about ten slices and progress values in steps of roughly ten percent.
	private static float STATUS_GRANULARITY = 0.1f;

    // Opened once per bean instance in initialize and closed in cleanup; closing the connection
    // also closes both sessions created from it.
    private QueueConnection queueConnection = null;
    private QueueSession queueSession = null;
    // Non-transacted, auto-acknowledge session used to create reply producers, so each status
    // message goes out when reply calls send rather than waiting for a commit.
    private QueueSession replySession = null;

	@Resource
	private MessageDrivenContext context;
	@EJB
	private ITitleSearchService titleSearchService;
	@EJB
	private IRuleExecutionHandler eventHandler;
	@EJB
	private IRuleManager ruleManager;
	@EJB
	private ITitleManager titleManager;

    // Runs before the instance handles messages; any failure to connect is wrapped in EJBException
    // and rethrown.
    @PostConstruct
    public void initialize() {       
        // Resolves the factory through the name bound by the class-level @Resource annotation, so
        // the two names must stay equal.
        QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
        try {
            queueConnection = queueFactory.createQueueConnection();
            queueSession = queueConnection.createQueueSession(true, Session.SESSION_TRANSACTED);
            replySession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        } catch(Exception e) { throw new EJBException(e); }
    }

    @PreDestroy
    public void cleanup() {
        try {
            if (queueConnection != null) {
                queueConnection.close();
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
    
	// Handles one request end to end. Reply percents are 1 at start, 2 while searching titles,
	// slice progress from about 10 upward, 100 on completion, and 0 with success false on any
	// failure.
	public void onMessage(Message message) {
		try {
			
			String eventType = message.getStringProperty("eventType");
			String packageType = message.getStringProperty("packageType");
			String ruleSetId = message.getStringProperty("ruleSetId");
			String titleId = message.getStringProperty("titleId");

			// An absent property, or one not in the bracketed list form, comes back null, so a
			// malformed list is treated as not given.
			List<Long> ruleSetIds = MessageHelper.unmarshallList(message
					.getStringProperty("ruleSetIds"));
			List<Long> titleIds = MessageHelper.unmarshallList(message
					.getStringProperty("titleIds"));

			Destination returnDestination = message.getJMSReplyTo();
			// The request's own message ID becomes the correlation ID of every reply, letting the
			// client match replies to its request.
			String correlationId = message.getJMSMessageID();
			List<Long> failedTitles = new ArrayList<Long>();

			// Start the request originally made by the client.
			if (packageType != null && packageType.equalsIgnoreCase("TARGETING")) {
				String failMessage = "FAIL: Targeting is not supported in async call of rules.";
				reply(returnDestination, correlationId, false, failMessage, 0);
				return;
			}
			// Any one property passes this check; a request with only titleId or titleIds resolves
			// no rule sets and ends with the "No rule sets to run." reply at 100 percent.
			if (ruleSetId == null && ruleSetIds == null && titleId == null
					&& titleIds == null && eventType == null && packageType == null) {
				String failMessage = "FAIL: Must provide either ruleSetId(s) or titleId(s).";
				reply(returnDestination, correlationId, false, failMessage, 0);
				return;
			}
			try {
				reply(returnDestination, correlationId, true,
						"Starting to proccess rules for this request...", 1);
				logger.debug("Starting to proccess rules for this request...");
				List<Integer> ruleSets = getRulesets(eventType, packageType,
						ruleSetId, ruleSetIds, correlationId, returnDestination);
				if (ruleSets.size() == 0) {
					logger.info("No rule sets to run.");
					reply(returnDestination, correlationId, true,
							"No rule sets to run.", 100);
				} else {
					reply(returnDestination, correlationId, true,
							"Searching for titles...", 2);
					logger.debug("Searching for titles...");
					List<Long> titles = getTitles(titleId, titleIds, ruleSets);
					// For 25 titles the slices are ranges 0-2, 2-5, 5-7, 7-10 and so on up to
					// 22-25, ten slices alternating two and three titles.
					List<List<Long>> splitTitles = splitTitleList(titles);
					int complete = 0;
	
					logger.debug("Processing " + (titles == null ? 0 : titles.size()) + " titles...");
					for (List<Long> subTitleIds : splitTitles) {
						// Slice index times ten: the first slice reports nothing and later slices
						// report about 10 up to 90 before their titles run, so 100 is never sent
						// from here.
						int progress = (int) (complete++ * STATUS_GRANULARITY * 100);
						if (progress < 100 && progress > 0) {
							reply(returnDestination, correlationId, true, "processing...", progress);
						}
						// Titles run one at a time, each in its own transaction, so a failure
						// rolls back only that title's changes.
						for (Long tId : subTitleIds) {
							runRules(tId, ruleSets, failedTitles);
						}
					}
					logger.debug("Done!");
					// Failures below the limit do not stop the loop; they are reported together
					// here with success false and percent 0.
					if (failedTitles.size() != 0) {
						String failMessage = "FAIL: The following title(s) failed during rule engine execution: " + getFailedTitlesString(failedTitles);
						reply(returnDestination, correlationId, false, failMessage, 0);
					} else {
						reply(returnDestination, correlationId, true, "Done!", 100);
					}
				}
			} catch (RuleAsyncExecutionException e) {
				reply(returnDestination, correlationId, false, e.getMessage(), 0);
				logger.error(e.getMessage(), e);
			} catch (Exception e) {
				logger.error("Failed execution!", e);
				reply(returnDestination, correlationId, false, "FAIL", 0);
			}
			
		} catch (Exception e) {
			logger.error("Failed execution!", e);
		}
	}

	// Begins a transaction, loads the title for update and runs the rules; only a modified result
	// is saved and notified, with the nationalized action added when a NORMALIZATION rule ran.
	// Errors roll back and go to handleRunRulesException, whose exception escapes to end the whole
	// request.
	private void runRules(Long titleId, List<Integer> ruleSets,
			List<Long> failedTitles) throws Exception {
		TransactionManager tm = getCurrentTransaction();
		try {
			tm.begin();
			ITitleService ts = ServiceRegistry.getDefault()
					.lookup(ITitleService.class);
			Title title = titleManager.getForUpdate(titleId);
			RuleResults result = eventHandler.runRuler(title, ruleSets);
			if (result.isModified()) {
				List<TitleActions> actions = new ArrayList<TitleActions>();
				if (result.ranRuleType("NORMALIZATION")) {
					actions.add(TitleActions.TITLE_NATIONALIZED_ACTION);
				}
				ts.updateAndNotify(result.getTitle(), actions, true, "Rules",
						null, "sys");
			}
			tm.commit();
		} catch (TitlePersistenceException e) {
			tryRollback(tm);

			// A persistence failure caused by a search exception is only logged as a warning, and
			// the title is not counted as failed.
			if (e.getCause() instanceof SearchException) {
				String errMsg = "There was a search exception. I hope it was because a title was deleted. Otherwise we might have done something bad.";
				logger.warn(errMsg, e);
			} else {
				handleRunRulesException(titleId, e, failedTitles);
			}
		} catch (Exception ex) {
			tryRollback(tm);
			handleRunRulesException(titleId, ex, failedTitles);
		}
	}
	
	// Records the failure; with the limit at 25, the 25th failure throws with all failed ids in
	// the message instead of logging.
	private void handleRunRulesException(Long titleId, Exception e, List<Long> failedTitles) throws RuleAsyncExecutionException {
		failedTitles.add(titleId);
		if (failedTitles.size() >= MAX_FAILURES_TOLERATED) {
			String msg = "FAIL: Max failures tolerated reached. Failed titles: " + getFailedTitlesString(failedTitles);
			throw new RuleAsyncExecutionException(msg, e);
		} else {
			String msg = "Error while running rules. See stack trace for more info.";
			logger.error(msg, e);
		}
	}
	
	// Joins ids with commas and no spaces, so a list of 4 and 9 becomes "4,9".
	private String getFailedTitlesString(List<Long> failures) {
		StringBuffer result = new StringBuffer();
		for (Long id : failures) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(id);
		}
		return result.toString();
	}
	
	// Sends nothing when the request had no reply-to destination. Each call opens and closes its
	// own producer; status text, percent and success flag travel as message properties.
	private void reply(Destination returnDestination, String correlationId, boolean success, String message, int percent) throws JMSException {
		if (returnDestination != null) {
			MessageProducer messageProducer = replySession.createProducer(returnDestination);
			try {
				Message returnMessage = queueSession.createMessage();
				returnMessage.setObjectProperty("status", message);
				returnMessage.setIntProperty("percent", percent);
				returnMessage.setBooleanProperty("success", success);
				returnMessage.setJMSCorrelationID(correlationId);
				messageProducer.send(returnMessage);
			} finally {
				messageProducer.close();
			}
		}
	}

	/**
	 * Gets the titles specified by the rule sets. If titleIds or titleId filter is specified, it
	 * just returns those titles.
	 * 
	 * @param ruleSetIds
	 * @return
	 * @throws Exception
	 */
	private List<Long> getTitles(String titleId, List<Long> titleIds,
			Collection<Integer> ruleSetIds) throws Exception {
		// titleIds takes precedence over titleId; a titleId that is not a number throws
		// NumberFormatException, which onMessage answers with a plain FAIL reply.
		if (titleIds != null) {
			// titleIds are sent with the message.
			return titleIds;
		} else if (titleId != null) {
			// titleId is sent with the message.
			List<Long> resultTitleIds = new ArrayList<Long>();
			resultTitleIds.add(Long.parseLong(titleId));
			return resultTitleIds;
		} else {
			// titleIds must be gotten using filter.
			return new ArrayList<Long>(getTitlesUsingTitleFilter(ruleSetIds));
		}
	}
	
	/**
	 * Gets titles using title fiters.
	 * 
	 * @param ruleSetIds
	 * @return
	 * @throws Exception 
	 */
	private Set<Long> getTitlesUsingTitleFilter(Collection<Integer> ruleSetIds) throws Exception {
		logger.debug("loading titles from database.");
		// A set, so a title matched by several rule sets is collected, and later run, only once,
		// in no defined order.
		Set<Long> resultTitleIds = new HashSet<Long>();
		// The searches run in one bean-managed transaction, committed after the loop or rolled
		// back before the exception is rethrown.
		TransactionManager tm = getCurrentTransaction();
		try {
			tm.begin();
			List<TreRuleSet> ruleSets = ruleManager.getRuleSets(ruleSetIds);
			for (TreRuleSet rs : ruleSets) {
				// Disabled rule sets contribute no titles.
				if (rs.getEnabled()) {
					boolean runOnGlobal = rs.isRunOnGlobal();
					Set<Integer> sites = getSiteIds(rs.getSites());
					// Global with distribution sites searches those sites with the full filter;
					// global without sites searches from the filter's root node across all titles;
					// non-global searches only the rule set's sites, which may be an empty set.
					if (runOnGlobal && !sites.isEmpty()) {
						resultTitleIds
								.addAll(titleSearchService.geAllTitlesIds(
										rs.getFilter(), sites,
										SiteType.DISTRIBUTION_SITE));
					} else if (runOnGlobal) {
						resultTitleIds.addAll(titleSearchService
								.getTitleIds(rs.getFilter().getRootNode()));
					} else {
						resultTitleIds
								.addAll(titleSearchService.getSiteTitleIds(
										rs.getFilter().getRootNode(), sites,
										SiteType.DISTRIBUTION_SITE));
					}
				}
			}
			logger.debug("finished loading titles.");
			tm.commit();
		} catch (Exception e) {
			tryRollback(tm);
			throw e;
		}
		return resultTitleIds;
	}


	/**
	 * Gets sites Ids.
	 * 
	 * @param sites
	 * @return
	 */
	private Set<Integer> getSiteIds(Set<Site> sites) {
		// A null site set yields an empty set, which getTitlesUsingTitleFilter treats as having no
		// sites.
		Set<Integer> results = new HashSet<Integer>();
		if (sites == null) {
			return results;
		}
		addAllDistSiteIds(sites, results);
		return results;
	}

	// Walks logical sites recursively down to their distribution sites; only distribution site ids
	// are collected and other site kinds are skipped.
	private void addAllDistSiteIds(Collection<Site> sites, Set<Integer> siteIds) {
		for (Site site : sites) {
			if (site instanceof DistributionSite) {
				siteIds.add(site.getId());
			} else if (site instanceof LogicalSite) {
				addAllDistSiteIds(((LogicalSite) site).getSiteChildren(),
						siteIds);
			}
		}
	}

	// Tries to roll back a failed transaction, tolerating a failed rollback.
	private void tryRollback(TransactionManager tm) {
		try {
			tm.rollback();
		} catch (Exception ex) {
			logger.warn("Tried to rollback but was unable to do so.");
		}
	}

	// Cuts the list into consecutive views ending at floor(total * 0.1 * m), stopping at the first
	// end that reaches total. For 3 titles the ends are 0,0,0,1,1,1,2,2,2,3, so several slices are
	// empty; an empty list gives one empty slice.
	private List<List<Long>> splitTitleList(List<Long> titles) {
		List<List<Long>> result = new ArrayList<List<Long>>();
		int total = titles.size();
		int m = 1;
		int start = 0;
		int end = 0;
		while (true) {
			start = end;
			end = (int) Math.floor(total * STATUS_GRANULARITY * m);
			// Math.min keeps the last view inside the list; the views share storage with titles.
			result.add(titles.subList(start, Math.min(end, total)));
			if (end >= total) {
				break;
			}
			m++;
		}
		return result;
	}
	
	/**
	 * Returns a list of the ids of the rule sets given by either:
	 * package and event
	 * package
	 * event (in the PROCESSING package)
	 * ruleSetIds
	 * ruleSetId
	 * 
	 * Rule sets looked up by id are only returned when enabled. If rule set ids were
	 * given and no enabled rule set is found, a RuleAsyncExecutionException is thrown.
	 * 
	 * @param eventType
	 * @param packageType
	 * @param ruleSetId
	 * @param ruleSetIds
	 * @param correlationId
	 * @param returnDestination
	 * @return 
	 * @throws RuleAsyncExecutionException 
	 * @throws JMSException 
	 */
	private List<Integer> getRulesets(String eventType, String packageType, String ruleSetId, List<Long> ruleSetIds, String correlationId, Destination returnDestination) throws RuleAsyncExecutionException, JMSException {
		// A null result from the helper becomes an empty list, which onMessage answers with "No
		// rule sets to run."
		Collection<TreRuleSet> ruleSets = getRulesetsHelper(eventType, packageType, ruleSetId, ruleSetIds, correlationId, returnDestination);
		List<Integer> result = new ArrayList<Integer>();
		if (ruleSets != null) {
			for (TreRuleSet rs : ruleSets) {
				result.add(rs.getRuleSetId());
			}
		}
		return result;
	}
	
	// The first matching branch wins, so event and package properties take precedence over rule
	// set ids.
	private Collection<TreRuleSet> getRulesetsHelper(String eventType, String packageType, String ruleSetId, List<Long> ruleSetIds, String correlationId, Destination returnDestination) throws RuleAsyncExecutionException, JMSException {
		Collection<TreRuleSet> result = null;
		
		if (eventType != null && packageType != null) {
			result = ruleManager.getRuleSetsByPackAndEvnt(packageType, eventType);
		} else if (eventType != null) {
			// An event without a package is looked up in the PROCESSING package.
			result = ruleManager.getRuleSetsByPackAndEvnt("PROCESSING", eventType);
		} else if (packageType != null) {
			result = ruleManager.getRuleSetsByPackage(packageType);
		} else if (ruleSetIds != null) {
			result = getRuleSetsById(ruleSetIds,  returnDestination, correlationId);
		} else if (ruleSetId != null) {
			result = getRuleSetsById(ruleSetId, returnDestination, correlationId);
		}
		
		// Only requests naming rule set ids fail on an empty result; event or package lookups that
		// find nothing return empty instead. The check reads ruleSetId even when an earlier branch
		// was chosen, so an event request that also names an id fails when the event finds
		// nothing.
		if ((result == null || result.size() == 0) && (ruleSetId != null || (ruleSetIds != null && !ruleSetIds.isEmpty()))) {
			String msg = "There were no enabled rule sets to run";
			throw new RuleAsyncExecutionException(msg);
		} 
		return result;	
	}

	// Any EJBException from the lookup is reported as a missing rule set; a disabled rule set gets
	// a status reply at percent 1 and leaves the result empty.
	private Collection<TreRuleSet> getRuleSetsById(String ruleSetId, Destination returnDestination, String correlationId) throws RuleAsyncExecutionException, JMSException {
		try {
			int ruleId = Integer.parseInt(ruleSetId.toString());
			Collection<TreRuleSet> ruleSets = new ArrayList<TreRuleSet>();
			TreRuleSet ruleSet = ruleManager.getRuleSet(ruleId);
			if (ruleSet.getEnabled()) {
				ruleSets.add(ruleSet);
			} else {
				reply(returnDestination, correlationId, true, "Rule Set with Id: " + ruleSetId + " is not enabled.", 1);
			}
			return ruleSets;
		} catch (EJBException ex) {
			String msg = "Unable to run rule. Rule Set with ID " + ruleSetId + " doesn't exist";
			throw new RuleAsyncExecutionException(msg);
		} catch (NumberFormatException ex) {
			String msg = "RuleSetId must be a valid java integer. Value recieved: " + ruleSetId;
			throw new RuleAsyncExecutionException(msg);
		}
	}
	
	// Checked id by id: the first missing or non-integer id aborts the whole request, while
	// disabled ids are reported and skipped. Ids beyond the int range fail Integer.parseInt and
	// are reported as invalid integers.
	private Collection<TreRuleSet> getRuleSetsById(
			List<Long> ruleSetIds, Destination returnDestination, String correlationId) throws RuleAsyncExecutionException, JMSException {
		Collection<TreRuleSet> ruleSets = new ArrayList<TreRuleSet>();
		for (Long ruleId : ruleSetIds) {
			try {
				int id = Integer.parseInt(ruleId.toString());
				TreRuleSet ruleSet = ruleManager.getRuleSet(id);
				if (ruleSet.getEnabled()) {
					ruleSets.add(ruleSet);
				} else {
					reply(returnDestination, correlationId, true, "Rule Set with Id: " + id + " is not enabled.", 1);
				}
			} catch (EJBException ex) {
				String msg = "Unable to run rule. Rule Set with ID " + ruleId + " doesn't exist";
				throw new RuleAsyncExecutionException(msg);
			} catch (NumberFormatException ex) {
				String msg = "RuleSetId must be a valid java integer. Value recieved: " + ruleId;
				throw new RuleAsyncExecutionException(msg);
			}
		}
		return ruleSets;
	}
	
	// Looks up the container's transaction manager in JNDI.
	private TransactionManager getCurrentTransaction() {
		// Returns null when the JNDI lookup fails, after logging the error.
		TransactionManager transactionManager = null;
		try {
			transactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
		} catch (Exception e) {
			logger.error("Failed to get current transaction manager", e);
		}
		return transactionManager;
	}

}
