/*
 * A JMS message-driven bean on queue/EventQueue runs rule sets over titles and sends progress
 * replies to the request's reply-to destination. onMessage reads selection properties from the
 * message and resolves them to rule set ids and then to title ids. Title ids come from an explicit
 * list, a single id, or a paged search built from the rule sets' filters. The titles are split
 * into chunks for progress reporting, and each title runs in its own bean-managed transaction
 * through the rule execution handler. Failed title ids collect in a per-message list, and the run
 * aborts once MAX_FAILURES_TOLERATED is reached. Each reply carries a status text, a percent and a
 * success flag, correlated by the request's message id.
 */
package com.sysavio.marvin.event;

import com.sysavio.cms.contentmgmt.service.asset.ITitleSearchService;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpList;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleActions;
import com.sysavio.watchpoint.pmm.title.search.ISearchCriteriaBuilder;
import com.sysavio.watchpoint.pmm.title.search.SearchCriteriaBuilder;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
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
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

@MessageDriven(name="EventHandlerMDBean", activationConfig = {
@ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
@ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/EventQueue"),
@ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
@TransactionManagement(TransactionManagementType.BEAN)
public class EventHandlerMDBean implements MessageListener {
	
	private static final Logger logger = Logger.getLogger(EventHandlerMDBean.class);
	// When the 25th title fails, the whole request stops with a failure reply listing all 25 ids.
	private static final int MAX_FAILURES_TOLERATED = 25;
	// Page size for the title id search in getTitles.
	private static final int MAX_TITLES_PER_SEARCH = 5000;
	
	// Share of all titles in each progress chunk. At 0.1 there are about ten chunks, and each one
	// moves the reported progress by 10 percent.
	private static float STATUS_GRANULARITY = 0.1F;
	
	
	private QueueConnection queueConnection = null;
	private QueueSession queueSession = null;
	private QueueSession replySession = null;

	@Resource
	private MessageDrivenContext context;

	private ITitleSearchService searchService;
	private IRuleExecutionHandler eventHandler;
	private IRuleManager ruleManager;
	private ITitleService ts;
	private ISearchCriteriaBuilder searchCriteriaBuilder;
	
	// Services are looked up in the constructor. Only the JMS sessions wait for initialize, which
	// needs the injected context.
	public EventHandlerMDBean() {
		searchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearch/local", ITitleSearchService.class);
		eventHandler = (IRuleExecutionHandler)InjectionUtil.injectInstance("cms/EventHandler/local",IRuleExecutionHandler.class);
		ruleManager = (IRuleManager)InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class );
	    ts = (ITitleService) ServiceRegistry.getDefault().lookup(ITitleService.class);
	    searchCriteriaBuilder = new SearchCriteriaBuilder();
	}
	
    // queueSession is used only to create reply messages, and replySession sends them. If setup
    // fails the instance is discarded, so no message reaches a bean without sessions.
    @PostConstruct
    public void initialize() {

        // This lookup sits outside the try, so a failure here propagates as is rather than wrapped
        // in EJBException.
        QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("ConnectionFactory");

        try {
            queueConnection = queueFactory.createQueueConnection();
            // For a transacted session the acknowledge mode argument is ignored.
            queueSession = queueConnection.createQueueSession(true, QueueSession.SESSION_TRANSACTED);
            replySession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
	    }
        catch (Exception e) {
	        throw new EJBException(e);
	    }
	}

    @PreDestroy
    public void cleanup() {
        // Closing the connection also closes both sessions made from it. A failure is only
        // printed.
        try {
            if (queueConnection != null) {
                queueConnection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void onMessage(Message message) {
        
	    try {
	        	
	    	String eventType = message.getStringProperty("eventType");
	    	String packageType = message.getStringProperty("packageType");
	    	String ruleSetId = message.getStringProperty("ruleSetId");
	        String titleId = message.getStringProperty("titleId");
	        List<Long> ruleSetIds = MessageHelper.unmarshallList(message.getStringProperty("ruleSetIds"));
	        List<Long> titleIds = MessageHelper.unmarshallList(message.getStringProperty("titleIds"));
	        Destination returnDestination = message.getJMSReplyTo();
	        // The request's own message id becomes the correlation id of every reply to it.
	        String correlationId = message.getJMSMessageID();
	        
	        List<Long> failedTitles = new ArrayList<Long>();
	        
	    	try {
		    	// Percents 1 and 2 mark the start and search stages, before any chunk is
		    	// processed.
		    	reply(returnDestination, correlationId, true, "Starting to proccess rules for this request...", 1);
		    	logger.info("Starting to proccess rules for this request...");
		    	List<Integer> ruleSets = getRulesets(eventType, packageType, ruleSetId, ruleSetIds);
		    	
		    	// An empty selection ends with a successful 100 percent reply, before any title
		    	// search.
		    	if(ruleSets.size() == 0){
		    		logger.warn("No rule sets to run.");
		    		reply(returnDestination, correlationId, true, "No rule sets to run.", 100);
		    		return;
		    	}

		    	reply(returnDestination, correlationId, true, "Searching for titles...", 2);
		    	logger.info("Searching for titles...");
		    	List<Long> titles = getTitles(titleId, titleIds, ruleSets);
		    	
		    	List<List<Long>> splitTitles = splitTitleList(titles);
		    	
		    	int complete = 0;
		    	
		    	logger.info("Processing " + (titles == null ? 0 : titles.size()) + " titles...");
		    	for(List<Long> subTitleIds : splitTitles){

		    		// complete is post-incremented, so progress is the share already finished. The
		    		// first chunk gives 0 and is not reported; the fourth gives (int)(3 * 0.1F *
		    		// 100) = 30. Values of 100 or more are not sent, because the final reply
		    		// carries 100.
		    		int progress = (int) ((complete++ * STATUS_GRANULARITY) * 100.0F);
		    		if(progress < 100 && progress > 0){
		    			reply(returnDestination, correlationId, true, "processing...", progress);
		    		}
		    	
			    	// Failures under the limit are recorded and the loop goes on. Reaching the
			    	// limit throws out of both loops into the RuleAsyncExecutionException handler.
			    	for(Long tId : subTitleIds){
			    		runRules(tId, ruleSets, failedTitles);
			    	}
		    	
		    	}

		    	logger.info("Done!");
		    	
		        // A single recorded failure turns the final reply into success=false with percent
		        // 0 and the comma-separated failed ids.
		        if(failedTitles.size() != 0){
		        	String failMessage = "FAIL: The following title(s) failed during rule engine execution: " + 
		        		getFailedTitlesString(failedTitles);
		        	reply(returnDestination, correlationId, false, failMessage, 0);
		        }else{
		        	reply(returnDestination, correlationId, true, "Done!", 100);
		        }
	    	} catch(RuleAsyncExecutionException e) {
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
	
	// Each title gets its own transaction, in which the title is loaded for update and the rules
	// run only if it is active. The title is updated and notified only when the results report a
	// modification. A TitlePersistenceException caused by a SearchException is rolled back and
	// only warned about, without counting as a failure. Any other exception is rolled back and
	// counted.
	private void runRules(Long titleId, List<Integer> ruleSets, List<Long> failedTitles) throws Exception{
		
		// If the lookup fails, tm is null. The exception from tm.begin is then caught below and
		// counted as a failure for this title.
		TransactionManager tm = getCurrentTransaction();
		
		try {
			tm.begin();
			Title title = ts.getTitleForUpdate(titleId);
			if(title.getIsActive()){
				RuleResults result = eventHandler.runRuler(title, ruleSets);
				
			    if(result.isModified()){
			    	List<TitleActions> actions = new ArrayList<TitleActions>();
			    	// Only a run that included the NORMALIZATION package adds the nationalized
			    	// action. Otherwise the update goes out with an empty action list.
			    	if(result.ranRuleType("NORMALIZATION")){
			    		actions.add(TitleActions.TITLE_NATIONALIZED_ACTION);
			    	}
			    	ts.updateAndNotify(result.getTitle(), actions, true, "Rules", null, "sys");
			    }
			}
	    	tm.commit();
		} catch (TitlePersistenceException e) {
			tryRollback(tm);
			
			if(e.getCause() instanceof SearchException){
				String errMsg = "There was a search exception. I hope it was because a title was deleted. Otherwise we might have done something bad.";
				logger.warn(errMsg, e); 
			}else{
				handleRunRulesException(titleId, e, failedTitles);
			}
		}catch (Exception ex) {
			tryRollback(tm);

			handleRunRulesException(titleId, ex, failedTitles);
	    }

	}

	// Records the title, then throws once the list reaches the limit. For example, failures 1 to
	// 24 are only logged, and the 25th throws with all 25 ids and this title's exception as the
	// cause.
	private void handleRunRulesException(Long titleId, Exception e, List<Long> failedTitles) throws RuleAsyncExecutionException{
		failedTitles.add(titleId);
		
		if(failedTitles.size() >= MAX_FAILURES_TOLERATED){
			String msg = "FAIL: Max failures tolerated reached. Failed titles: " + getFailedTitlesString(failedTitles);
			throw new RuleAsyncExecutionException(msg, e);
		}
			
		String msg = "Error while running rules. See stack trace for more info.";
		logger.error(msg, e);
	}
	
	// Joins ids with commas and no spaces, e.g. [5, 9] gives "5,9".
	private String getFailedTitlesString(List<Long> failures){
		StringBuffer result = new StringBuffer();
		
		for(Long id: failures){
			if(result.length() > 0){
				result.append(",");
			}
			
			result.append(id);
		}
		
		return result.toString();
	}
	
    private void reply(Destination returnDestination, String correlationId, boolean success, String message, int percent) throws JMSException {
        if (returnDestination != null) {
            // A new producer is made for each reply and closed in the finally block. replySession
            // is not transacted, so each reply goes out at once rather than waiting for a commit.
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
	
	// Precedence is the titleIds list as given, then the single titleId, then a search over all
	// titles matched by the rule sets' filters. A non-numeric titleId throws
	// NumberFormatException, which onMessage answers with "FAIL". The search counts first and then
	// loads pages in separate transactions; e.g. 12000 titles means searches at offsets 0, 5000
	// and 10000.
	private List<Long> getTitles(String titleId, List<Long> titleIds, Collection<Integer> ruleSets) throws Exception{
		
		if(titleIds != null){
			
			return titleIds;
			
		} else {
		
			List<Long> resultTitleIds = new ArrayList<Long>();

			if (titleId != null) {
				resultTitleIds.add(Long.parseLong(titleId));
			} else {
				
				int titleCount = getTitleCount(ruleSets);
				logger.info("total titles = " + titleCount);
				
				int offset = 0;
				while(offset < titleCount){

		        	TransactionManager tm = getCurrentTransaction();
		            
		        	try {
			        	tm.begin();
			            
						TreTitleFilter filter = buildTitleFilter(ruleSets);
						filter.setMaxCount(MAX_TITLES_PER_SEARCH);
						filter.setStartIndex(offset);
						// The offset moves before the search, so the log below reports the end of
						// the page just loaded.
						offset += MAX_TITLES_PER_SEARCH;
				    	
						if (filter != null) {
					    	SearchCriteria sc = searchCriteriaBuilder.buildCriteria(filter);
					    	Entity entity = (Entity)sc.getParameter("rootAsset");
					    	List<String> properties = new ArrayList<String>();
					    	properties.add("id");
					    	// The search selection is limited to the id property, the only value
					    	// collected below.
					    	entity.setSelectPropertyNames(properties);
							Collection<Title> titles = searchService.searchWithLessSecurity(sc);

							for (Title title : titles) {
								Long id = title.getId();
								resultTitleIds.add(id);
							}
							logger.info("loaded titles through " + offset);
					    	tm.commit();
					    	
					    } else {
					    	return new ArrayList<Long>();
					    }
						
		        	} catch(Exception e){
		        		tryRollback(tm);
		        		throw e;
		        	}
				}

			}

		    logger.info("finished load titles.");
	    	return resultTitleIds;
		}
	}
	
	// Runs the count with the same combined filter in its own transaction, rolling back and
	// rethrowing on failure.
	private int getTitleCount(Collection<Integer> ruleSets) throws Exception{
		
        TransactionManager tm = getCurrentTransaction();
        
        try {
        	tm.begin();
        	
			TreTitleFilter filter = buildTitleFilter(ruleSets);
			SearchCriteria sc = searchCriteriaBuilder.buildCriteria(filter);
			int count = searchService.countWithLessSecurity(sc);
	    	tm.commit();
	    	return count;
	    	
    	} catch(Exception e){
    		tryRollback(tm);
    		throw e;
    	}
	}
	
	// Rollback failures are swallowed, so the caller's original exception is the one rethrown or
	// recorded.
	private void tryRollback(TransactionManager tm){
    	try {
		    tm.rollback();
	    }catch (Exception ex) {
	    	logger.warn("Tried to rollback but was unable to do so.");
	    }
	}
	
	// With one rule set, its own filter is used if it has criteria, whatever its enabled flag.
	// Otherwise a blank filter is used. With several sets, only enabled ones contribute, and their
	// root nodes are joined under an OR.
	private  TreTitleFilter buildTitleFilter(Collection<Integer> ruleSets){
		
		TreTitleFilter result = buildBlankTitleFilter();
		
		if(ruleSets.size() == 1){
			Integer ruleId = ruleSets.iterator().next();
			TreRuleSet rs = ruleManager.getRule(ruleId);
			if(rs.getFilter().hasCriteria()){
				result = rs.getFilter();
			} else {
				result = buildBlankTitleFilter();
			}			
			
		} else {
			
			// Combine the filters of all enabled rule sets; any filter without criteria matches every title
	    	TreExpList root = new TreExpList();
	    	root.setOperator("OR");
	    	
			for(Integer ruleId: ruleSets){
				TreRuleSet rs = ruleManager.getRule(ruleId);
				
				if(rs.getEnabled()){
					TreTitleFilter filter = rs.getFilter();
					root.addItem(filter.getRootNode());
	    			
	    			if(!filter.hasCriteria()){
	    				return buildBlankTitleFilter(); 
	    			}
				}
			}
			
			result = buildBlankTitleFilter();    			
	    	
			result.setRootNode(root);
		}	

		return result;
	} 
	
	// A blank filter has no root node and no search property, and is marked as an internal search.
	private TreTitleFilter buildBlankTitleFilter(){
		TreTitleFilter ttf = new TreTitleFilter();
		ttf.setIsInternalSearch(true);
		ttf.setIsSearchFieldMetadata(false);
		ttf.setRootNode(null);
		ttf.setSearchProperty(null);
		ttf.setIsSortFieldMetadata(false);
		
		return ttf;
	}
	
	// Splits the titles into chunks of STATUS_GRANULARITY of the total, used for progress reporting
	private List<List<Long>> splitTitleList(List<Long> titles){
		
		List<List<Long>> result = new ArrayList<List<Long>>();
		
		int m = 1;
		int start = 0;
		int end = 0;
		int total = titles.size();
		
		while(true){
			start = end;
			// For example, 25 titles give ends 2, 5, 7, 10, ... 25, which is ten chunks of 2 or 3.
			// With fewer than ten titles some chunks are empty, and an empty list yields one empty
			// chunk.
			end = (int) Math.floor(total*STATUS_GRANULARITY*m);

			// Math.min keeps the last end within the list if float rounding overshoots. subList
			// returns views backed by titles.
			result.add(titles.subList(start, Math.min(end, total)));
			
			if(end < total){
				m++;
			}else{
				break;
			}
		}
		
		return result;
	}

	
	// Reduces the resolved rule sets to their ids, keeping their order. An empty result tells
	// onMessage there is nothing to run.
	private List<Integer> getRulesets(String eventType, String packageType, String ruleSetId, List<Long> ruleSetIds) throws RuleAsyncExecutionException {

    	Collection<TreRuleSet> ruleSets = getRulesetsHelper(eventType, packageType, ruleSetId, ruleSetIds);
    	
    	List<Integer> result = new ArrayList<Integer>();
    	for(TreRuleSet rs: ruleSets){
    		result.add(rs.getRuleSetId());
    	}
    	
    	return result;
	}

	@SuppressWarnings("unchecked")
	private Collection<TreRuleSet> getRulesetsHelper(String eventType, String packageType, String ruleSetId, List<Long> ruleSetIds) throws RuleAsyncExecutionException {

		Collection<TreRuleSet> result = null;
		
		if(eventType != null && packageType != null){
			result = ruleManager.getRuleByPackageAndEvent(packageType, eventType);
		} else if(eventType != null){
			result = ruleManager.getRuleByPackageAndEvent("PROCESSING", eventType);
		} else if(packageType != null){
			result = ruleManager.getRulesByPackage(packageType);
		} else if(ruleSetIds != null){
			result = getRuleSetsById(ruleSetIds);
		} else if(ruleSetId != null) {
			result = getRuleSetsById(ruleSetId);
		}
		
		if(result == null){
			return new ArrayList<TreRuleSet>();
		}

		return result;
		
	}

	// An EJBException from getRule is reported as a missing rule set, and text that is not an
	// integer gets its own message.
	private Collection<TreRuleSet> getRuleSetsById(String ruleSetId) throws RuleAsyncExecutionException {
		try {
			int ruleId = Integer.parseInt(ruleSetId.toString());
			Collection<TreRuleSet> ruleSets = new ArrayList<TreRuleSet>();
			TreRuleSet ruleSet = ruleManager.getRule(ruleId);
			ruleSets.add(ruleSet);
			return ruleSets;
		} catch (EJBException ex) {
			String msg = "Unable to run rule. Rule Set with ID " + ruleSetId + " doesn't exist";
			throw new RuleAsyncExecutionException(msg);
		} catch (NumberFormatException ex) {
			String msg = "RuleSetId must be a valid java integer. Value recieved: " + ruleSetId;
			throw new RuleAsyncExecutionException(msg);
		}
	}
	
	// Each Long is converted by parsing its text as an int. So an id above 2147483647, such as
	// 3000000000, fails with the integer message. The first bad or missing id aborts the whole
	// lookup.
	private Collection<TreRuleSet> getRuleSetsById(List<Long> ruleSetIds) throws RuleAsyncExecutionException {
		Collection<TreRuleSet> ruleSets = new ArrayList<TreRuleSet>();
		for(Long ruleId : ruleSetIds){
			try {
				int id = Integer.parseInt(ruleId.toString());
				ruleSets.add(ruleManager.getRule(id));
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
	
	// Looks up the server's TransactionManager in JNDI. On failure it logs and returns null.
	private TransactionManager getCurrentTransaction(){
    	TransactionManager transactionManager = null;  
    	
        try {  
        	transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");  
        } catch (Exception e) {  
            logger.error("Failed to get current transaction manager", e);   
        }  
        
        return transactionManager;
	}
	
}
