/*
 * Lists the enabled rule sets of the NORMALIZATION package and asks the rule engine to run one
 * rule set on a group of titles by sending a JMS message. Both operations check the
 * RulesManagement_View permission. Listing returns an empty list when that permission is missing,
 * while sending throws. sendRuleExecutionMessage validates its input, checks authorization, and
 * then hands string forms of the ids to sendMessage. sendMessage opens a JNDI context, connection,
 * session and sender for a single send and releases them all afterwards.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.model.UiRuleSet;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleNormalizationRuleService;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * Service for title normalization rule apply action
 */
public class TitleNormalizationRuleService implements NeptuneRemoteService, ITitleNormalizationRuleService {
    private Logger logger = Logger.getLogger(TitleNormalizationRuleService.class);
    /**
     * JNDI names for the connection factory and the target queue, and the message property names
     * the receiving side reads.
     */
    private static final String JMS_CONNECTION_FACTORY_NAME = "ConnectionFactory";
    private static final String RULESET_QUEUE_NAME = "queue/EventQueue";
    private static final String RULESET_ID_PROPERTY_NAME = "ruleSetId";
    private static final String TITLE_IDS_PROPERTY_NAME = "titleIds";

    private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
    private IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);

    @Override
    public List<UiRuleSet> getNormalizationRules() throws NeptuneException {
        List<UiRuleSet> normalizationRuleSets = new ArrayList<UiRuleSet>();
        // Without the view permission the caller gets an empty list rather than an error.
        if(authorizationService.isAuthorized("RulesManagement_View")){
            List<TreRuleSet> rulesets = ruleManager.getRuleSetsByPackage("NORMALIZATION");
            for(TreRuleSet r : rulesets){
                // Disabled rule sets are left out, so the UI only offers rule sets that can be
                // applied.
                if(r.getEnabled()){
                    UiRuleSet uiRuleSet = new UiRuleSet(r.getRuleSetId().intValue(), r.getRuleName());
                    normalizationRuleSets.add(uiRuleSet);
                }
            }
        }
        return normalizationRuleSets;
    }
    
    @Override
    public void sendRuleExecutionMessage(List<Long> titleIds, Integer ruleSetId) throws NeptuneException {
        // Input is validated before authorization, so a request with bad input fails with this
        // message even for an unauthorized user.
        if(titleIds == null || titleIds.isEmpty() || ruleSetId == null){
            throw new RuntimeException("Must provide a ruleSetId and at least one titleId");
        }
        if(!authorizationService.isAuthorized("RulesManagement_View")){
            throw new RuntimeException("Not authorized to execute normalization rules");
        }
        // make JMS call to RuleEngine
        sendMessage(ruleSetId.toString(), titleIds.toString());
    }

    public String getRelativePath() {
        return "service/content/TitleNormalizationRuleService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
    
    /**
     * sends the ruleEngine message
     * 
     * @param ruleSetId the rule set id
     * @param titleIds the title ids as text
    */
    private void sendMessage(String ruleSetId, String titleIds) {
        QueueSession session = null;
        QueueSender sender = null;
        QueueConnection connection = null;
        Context context = null;
        logger.debug("Calling rule engine");
        try {
            // A fresh InitialContext and connection are created for every message. Nothing is
            // cached between calls.
            context = new InitialContext();
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup(JMS_CONNECTION_FACTORY_NAME);
            connection = queueFactory.createQueueConnection();
            // The session is non-transacted with auto-acknowledge, so the send takes effect
            // immediately without a commit.
            session = connection.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) context.lookup(RULESET_QUEUE_NAME);
            sender = session.createSender(queue);
            // The message body is left empty, and everything the rule engine needs is carried in
            // the two string properties.
            Message message = session.createObjectMessage();
            message.setStringProperty(RULESET_ID_PROPERTY_NAME, ruleSetId);
            message.setStringProperty(TITLE_IDS_PROPERTY_NAME, titleIds);
            sender.send(message);
        } catch (Exception ex) {
            logger.warn("Exception sending JMS message to Rule Engine for ruleSetId : " + ruleSetId + " : " + ex, ex);
            throw new RuntimeException("Exception sending JMS message to Rule Engine for ruleSetId : " + ruleSetId, ex);
        } finally {
            // release JMS resources
            try {
                // Resources are closed in reverse order of creation. The null checks cover
                // failures that happen partway through setup.
                if (sender != null) {
                    sender.close();
                }
                if (session != null) {
                    session.close();
                }
                if (connection != null) {
                    connection.close();
                }
                if (context != null) {
                    context.close();
                }
            } catch (Exception closeEx) {
                // Close failures are only logged, so they neither hide the original send exception
                // nor fail a send that succeeded.
                logger.warn("Exception closing JMS resources : " + closeEx, closeEx);
            }
        }
    }
}
