/*
 * Stateless EJB facade for previewing MSO override rules on a site title. It lists the rule sets
 * in the MSOOVERRIDE package and runs either one of them or the MSO-selected set on a title. Each
 * run loads the Title by id through the title manager, hands it to the execution handler and
 * returns only the normalization changes from the RuleResults. A separate lookup lists MSOs either
 * from a chosen rule set or from the site title.
 */
package com.sysavio.marvin.engine.msopreview;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.msopreview.IMsoOverridePreviewFacade;
import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

@Stateless
public class MsoOverridePreviewFacade implements IMsoOverridePreviewFacade
{
    @EJB
    private IRuleManager ruleManager;

    @EJB
    private IRuleExecutionHandler execHandler;

    @EJB
    private ITitleManager titleManager;

    @EJB
    private IMSOManager msoManager;

    @Override
    public List<ShallowRuleSet> getMsoOverrideRuleSets()
    {
        return ruleManager.getShallowRuleSetsByPackage("MSOOVERRIDE");
    }

    @Override
    @TransactionAttribute
    public List<NormalizationActionChange> runSingleMsoRuleSet(long siteTitleId, int ruleSetId, int msoId)
    {
        Title title = titleManager.get(siteTitleId);

        // Runs only the rule set named by ruleSetId against the loaded title.
        RuleResults execResults = execHandler.runMsoOverrideRulerTest(title, ruleSetId);
        return execResults.getChanges();
    }

    @Override
    @TransactionAttribute
    public List<NormalizationActionChange> runAllMsoRuleSets(long siteTitleId, int msoId)
    {
        Title title = titleManager.get(siteTitleId);

        // Here msoId, rather than a single rule set id, selects which override rules the handler
        // runs.
        RuleResults execResults = execHandler.runMsoOverrideRuler(title, msoId);
        return execResults.getChanges();
    }

    @Override
    @TransactionAttribute
    public List<MSO> getMsos(Long siteTitleId, Integer ruleSetId)
    {
        if (ruleSetId != null)
        {
            // The cast requires the id to refer to an MSO override rule set; any other rule set
            // type throws ClassCastException.
            TreMsoOverrrideRuleSet ruleSet = (TreMsoOverrrideRuleSet) ruleManager.getRuleSet(ruleSetId);
            Set<MSO> msos = ruleSet.getMsos();
            // Copies the set into a list of the same size, so the order is whatever the set's
            // iteration yields.
            List<MSO> result = new ArrayList<MSO>(msos.size());
            for (MSO mso : msos)
            {
                result.add(mso);
            }
            return result;
        }
        else
        {
            // Without a rule set id, the MSOs come from the site title instead.
            return msoManager.getMSOsForSiteTitle(siteTitleId);
        }
    }
}
