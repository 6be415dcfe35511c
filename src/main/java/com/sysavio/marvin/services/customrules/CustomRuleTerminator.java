package com.sysavio.marvin.services.customrules;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.transaction.TransactionManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.log4j.Logger;

/**
 * The class that manages replacing any located custom rules specified on the system
 * with standard rule definitions.
 *
 */
@Singleton
@Startup
@TransactionManagement(TransactionManagementType.BEAN)
public class CustomRuleTerminator implements ICustomRuleTerminator {
    
    private static final Logger logger = Logger.getLogger(CustomRuleTerminator.class);

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

    private static final String PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "rules" + File.separator
            + "ruleReplacements";

    @PersistenceContext(unitName = "rulesds")
    private EntityManager entityManager;

    @PostConstruct
    public void start() {
        replaceCustomRules();
    }

    /**
     * Looks up the JTA transaction manager through JNDI; on failure it logs and returns null.
     */
    private TransactionManager getCurrentTransaction() {
        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        } catch (Exception e) {
            logger.error("Failed to get current transaction manager", e);
        }
        return transactionManager;
    }

    /**
     * This method performs the steps necessary to replace Custom Rules with their Standard Rule
     * equivalent.
     */
    public void replaceCustomRules() {

        // get the rule replacement files
        File[] replacements = getFiles();

        // Each file gets its own transaction, so a failing file rolls back only its own changes
        // and later files are still processed.
        for (File ruleFile : replacements) {
            TransactionManager t = getCurrentTransaction();

            try {
                // start a transaction
                t.begin();

                JAXBContext jc = JAXBContext.newInstance(CustomRuleReplacement.class);
                Unmarshaller u = jc.createUnmarshaller();
                // parse without DTDs or external entities
                XMLInputFactory xif = XMLInputFactory.newInstance();
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                CustomRuleReplacement ruleReplacement;
                try (InputStream in = new FileInputStream(ruleFile)) {
                    ruleReplacement = (CustomRuleReplacement) u.unmarshal(xif.createXMLStreamReader(in));
                }

                // get the custom rule name (full path) from the file
                String custRuleName = ruleReplacement.getCustomRuleSignature();

                // find the rule sets that have this custom rule in them
                List<TreRuleSet> ruleSets = getRuleSetsWCustRule(custRuleName);

                // loop through the rule sets
                for (TreRuleSet rs : ruleSets) {
                    // The rule list is edited in place; nothing in this method persists it
                    // explicitly.
                    List<TreRule> rules = rs.getRules();
                    // find the rules that match the custom rule signature in the replacement file
                    int i = 0;
                    // Index loop rather than iterator because the list is edited while walking it.
                    while (i < rules.size()) {
                        TreRule r = rules.get(i);
                        if (r instanceof TreCustomRule) {
                            if (((TreCustomRule) r).getClassName().equals(custRuleName)) {
                                // make converted rules from replacement file and fill in parameters
                                List<TreStandardRule> rRules = convertRule(ruleReplacement, (TreCustomRule) r);

                                // remove the custom rules from the rule sets list
                                rules.remove(i);

                                // insert the new rule into the list at the same position where the custom rule was
                                for (TreStandardRule rRule : rRules) {
                                    ((List) rules).add(i++, rRule);
                                }
                                // i already points past the inserted rules, so skip the i++ below
                                // and don't re-examine them; with zero replacement rules, i stays
                                // put and the next original rule is checked.
                                continue;
                            }
                        }
                        i++;
                    }
                }

                // commit the transaction
                t.commit();

                // once that is done rename the file we processed
                File newFile = new File(ruleFile.getAbsoluteFile() + ".upgraded");
                // Any earlier .upgraded file is removed first so the rename target is free.
                if (newFile.exists()) {
                    logger.debug("What the fudge, you already had a file: " + newFile.getAbsolutePath());
                    newFile.delete();
                }
                // "a.xml" becomes "a.xml.upgraded", which the .xml filter no longer matches, so it
                // isn't reprocessed; a file that failed keeps its name and is retried next start.
                ruleFile.renameTo(newFile);
            } catch (Exception e) {
                logger.error("I don't think this is going to have a happy ending, error while trying to process custom rule replacement file: "
                        + ruleFile.getAbsolutePath(), e);
                // roll back the transaction
                try {
                    t.rollback();
                } catch (Exception e1) {
                    logger.error("I told you this wouldn't have a happy ending, error while trying to rollback: "
                            + ruleFile.getAbsolutePath(), e1);
                }
            }
        }
    }

    private File[] getFiles() {
        String installFolder = System.getProperty(PRODUCT_DIR);
        // If the property is unset, Java string concatenation yields a path starting with "null",
        // which normally doesn't exist, giving no files.
        File pluginDir = new File(installFolder + File.separator + PLUGIN_FOLDER_RELATIVE_PATH);
        if (!pluginDir.exists()) {
            return new File[]{};
        }

        FilenameFilter filter = new FilenameFilter() {
            // function to select only .xml files
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml");
            }
        };
        return pluginDir.listFiles(filter);

    }

    /**
     * Each replacement rule is cloned per custom rule occurrence, so the parsed template can be
     * reused for every match. Every "{key}" is replaced with the custom rule's value, e.g. key
     * "dir" = "/out" turns "{dir}/x" into "/out/x". Parameters apply in list order, so a value
     * containing another "{key}" may be substituted by a later parameter.
     */
    private List<TreStandardRule> convertRule(CustomRuleReplacement replacement, TreCustomRule currRule) {
        List<TreStandardRule> results = new ArrayList<TreStandardRule>();

        List<TreCustomRuleParameter> parameters = currRule.getParameters();
        // get the standard rules from the replacement
        for (TreStandardRule r : replacement.getRules()) {
            // make a copy of the rule so we don't change the original
            TreStandardRule tsr = r.clone();

            // find the parameters in the actions and conditions that match the ones in the custom rule
            for (TreCustomRuleParameter crParam : parameters) {
                // in the actions the parameter must occur inside the Action Parameter's value
                for (TreAction action : tsr.getActions()) {
                    for (TreActionParameterValue param : action.getParams()) {
                        // Null action values are left untouched.
                        if ((param.getValue() != null) && (param.getValue().contains("{" + crParam.getKey() + "}"))) {
                            param.setValue(param.getValue().replace("{" + crParam.getKey() + "}", crParam.getValue()));
                        }
                    }
                }
                // in the conditions the parameter must occur inside the condition's predicate's list of values
                if (tsr.getConditions() != null) {
                    navigateExpNodes(tsr.getConditions(), crParam);
                }
            }
            results.add(tsr);
        }
        return results;
    }

    /**
     * Only right-value predicates are rewritten, in place; ExpList children are walked recursively
     * and other node types are ignored.
     */
    private void navigateExpNodes(ExpNode node, TreCustomRuleParameter crParam) {
        if ((node instanceof ExpValue) && ((ExpValue) node).getPredicate() instanceof PredicateRightValue) {
            PredicateRightValue prv = (PredicateRightValue) ((ExpValue) node).getPredicate();
            List<String> values = prv.getValue();
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).contains("{" + crParam.getKey() + "}")) {
                    values.set(i, values.get(i).replace("{" + crParam.getKey() + "}", crParam.getValue()));
                }
            }
        } else if (node instanceof ExpList) {
            List<ExpNode> children = ((ExpList) node).getNodes();
            for (ExpNode child : children) {
                navigateExpNodes(child, crParam);
            }
        }
    }

    /**
     * Without DISTINCT, a rule set with several matching rules can come back more than once; later
     * passes find nothing left to replace.
     */
    private List<TreRuleSet> getRuleSetsWCustRule(String customRule) {
        StringBuffer str = new StringBuffer();
        str.append("SELECT rs ");
        str.append("FROM\tTreRuleSet rs ");
        str.append("JOIN\trs.rules cr ");
        str.append("WHERE\tcr.className = :customRule");
        Query query = entityManager.createQuery(str.toString());
        // Pending changes are not flushed just because this query runs; they are written at
        // commit.
        query.setFlushMode(FlushModeType.COMMIT);
        query.setParameter("customRule", customRule);
        return query.getResultList();
    }

}
