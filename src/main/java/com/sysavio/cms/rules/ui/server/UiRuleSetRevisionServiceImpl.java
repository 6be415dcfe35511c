/*
 * Serves the rule set revision history to the UI: it lists a rule set's stored revisions, loads
 * one revision as a UI rule set, and diffs two revisions. All data comes from a revision manager
 * that is looked up on first use. fetchRuleSetRevisions turns each stored revision into a UI
 * record with a formatted date. getRuleSetByRevision converts one stored rule set using its
 * package name. compareTwoRevisions loads both sides through getRuleSetByRevision and passes them
 * to a comparator chosen from the first. Load and compare failures are logged and rethrown as a
 * NeptuneException with a fixed message.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.rules.service.category.IRuleSetRevisionManager;
import com.sysavio.cms.rules.ui.client.UiRuleSetRevisionService;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.UIRuleSetRevisionRecord;
import com.sysavio.cms.rules.ui.client.revision.compare.CompareResult;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;
import com.sysavio.cms.rules.ui.server.comparator.BaseRuleSetComparator;
import com.sysavio.cms.rules.ui.server.util.RulesServiceUtil;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreRuleSetRevision;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class UiRuleSetRevisionServiceImpl implements UiRuleSetRevisionService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger( UiRuleSetRevisionServiceImpl.class);

    /**
     * Stays null until first use and is filled by getRuleSetRevisionManager, so other code reads
     * it only through that getter.
     */
    private  IRuleSetRevisionManager  ruleSetRevisionManager;

    @Override
    public List<UIRuleSetRevisionRecord> fetchRuleSetRevisions(int ruleSetId) throws NeptuneException {
        List<TreRuleSetRevision> revisions = getRuleSetRevisionManager().getRuleSetRevisions(ruleSetId);
        List<UIRuleSetRevisionRecord> results = revisions.stream().map((revision) ->
                new UIRuleSetRevisionRecord
                        .UIRuleSetRevisionRecordBuilder()
                        .ruleSetId(revision.getRuleSetId())
                        .revision(revision.getRevision())
                        .username(revision.getUsername())
                        .createDate(GlobalDateFormatUtil.formatDateTime(revision.getCreateDate()))
                        .description(revision.getDescription())
                        .build()
        ).collect(Collectors.toList());
        //set the latest revision
        if(!CollectionUtils.isEmpty(results)){
            // The record at index 0 is taken as the latest, so this holds only if the manager
            // lists revisions newest first. An empty list is returned as is, with no flag set.
            results.get(0).setLatestRevision(true);
        }
        return results;
    }

    @Override
    public UIRuleSet getRuleSetByRevision(int ruleSetId, int revision) throws NeptuneException {
        try {
            TreRuleSet ruleSet = getRuleSetRevisionManager().getRuleSetByRevision(ruleSetId, revision);
            // The package name is read from the stored rule set, so a rule set with no package, or
            // a null result, fails here and is handled by the catch below.
            return RulesServiceUtil.getInstance().convertRuleSetToUIRuleSet(ruleSet, ruleSet.getTpackage().getName(), true);
        } catch (Exception e) {
            logger.error("fail to get history RuleSet ", e);
            throw new NeptuneException("Fail to get history RuleSet");
        }
    }

    public String getRelativePath() {
        return "service/rules/uiRuleSetRevisionService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Looks the manager up by name on the first call and caches it in the field, so later calls
     * reuse the same instance.
     */
    private IRuleSetRevisionManager getRuleSetRevisionManager() {
        if (ruleSetRevisionManager == null) {
            ruleSetRevisionManager = (IRuleSetRevisionManager)InjectionUtil.injectInstance("cms/cms_rules/RuleSetRevisionManagerImpl");
        }
        return ruleSetRevisionManager;
    }

    @Override
    public CompareResult compareTwoRevisions(int ruleSetId, int revision1, int revision2) throws NeptuneException {
        // Both loads run before the try block, so a missing revision reports the load message
        // rather than the compare message.
        UIRuleSet ruleSet1 = getRuleSetByRevision(ruleSetId, revision1);
        UIRuleSet ruleSet2 = getRuleSetByRevision(ruleSetId, revision2);
        Diff diff;
        try {
            // The comparator is chosen from the first rule set only, and the same comparator is
            // then applied to the second.
            diff = BaseRuleSetComparator.getComparator(ruleSet1).compare(ruleSet1, ruleSet2);
        } catch (Exception e) {
            logger.error("fail to compare ruleSet ", e);
            throw new NeptuneException("Fail to compare ruleSet");
        }
        return new CompareResult(ruleSet1, ruleSet2, diff);
    }
}
