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

import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.transaction.TransactionManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Service;

@Service
public class CustomRuleTerminator 
    implements ICustomRuleTerminator
{
	private final static Logger logger = Logger.getLogger( CustomRuleTerminator.class );

	//Used to find the current installation folder
	private final static String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	//The relative directory to the metadata replacements;
	private final static String PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "rules" + File.separator + "ruleReplacements";
	
	@PersistenceContext (unitName = "rulesds")
	private EntityManager entityManager;
	
	public CustomRuleTerminator()
	{
		super();
	}

    /**
     * Errors are logged per file and never thrown from here, so startup continues when a file
     * fails.
     */
    @Override
    public void start() throws Exception 
	{
		//Process all replacement files, so they can be parsed by the Marvin engine
		replaceCustomRules();
	}

    /**
     * Looks up the transaction manager
     * 
     * @return the transaction manager, or null if the lookup failed
     */
    private TransactionManager getCurrentTransaction()
    {
        TransactionManager transactionManager = null;
        try
        {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
        }   
        catch (Exception e)
        {
            logger.error("Failed to get current transaction manager", e);
        }
        
        return transactionManager;
    }
    
	@Override
	public void replaceCustomRules()
	{
		File[] replacements = getFiles();
		for (File ruleFile : replacements)
		{
            // If the lookup fails, t is null. begin then throws into the catch below, where
            // rollback fails as well and is only logged.
            TransactionManager t = getCurrentTransaction();
			try
			{
			    // Each file gets its own transaction, so one failing file leaves the others'
			    // committed changes in place.
			    t.begin();
			    
				//Load up the replacement rule setup for the file
				JAXBContext jc;
				jc = JAXBContext.newInstance(CustomRuleReplacement.class);
				Unmarshaller u = jc.createUnmarshaller();
				XMLInputFactory xif = XMLInputFactory.newFactory();
				// DTD processing and external entities are disabled, so a replacement file cannot
				// pull in outside content while it is parsed.
				xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				CustomRuleReplacement ruleReplacement;
				try (InputStream in = new FileInputStream(ruleFile))
				{
					XMLStreamReader xsr = xif.createXMLStreamReader(in);
					ruleReplacement = (CustomRuleReplacement) u.unmarshal(xsr);
				}
				String custRuleName = ruleReplacement.getCustomRuleSignature();
				
				//Get a listing of all the rule sets that have this custom rule in it
				List<TreRuleSet> ruleSets = getRuleSetsWCustRule(custRuleName);
				
				//Loop through all of the rule sets, and process each and every custom rule found
				for (TreRuleSet rs : ruleSets)
				{
					List<TreRule> rules = rs.getRules();
					for (int i = 0; i < rules.size(); i++)
					{
						TreRule r = rules.get(i);
						
						// The class name must equal the file's signature exactly.
						if (r instanceof TreCustomRule &&
							((TreCustomRule) r).getClassName().equals(custRuleName))
						{
							//Found the custom rule, process it
							List<TreStandardRule> rRules = convertRule(ruleReplacement, (TreCustomRule) r);
							rules.remove(i);
							for (TreStandardRule rRule : rRules)
							{
								// The custom rule at i is replaced in place by its converted
								// rules. For a custom rule at index 2 with two replacements, the
								// new rules occupy 2 and 3 and i ends at 4. The decrement brings
								// it back to 3, so the loop resumes at 4 and the inserted rules
								// are not re-examined. With zero replacements the rule is just
								// removed, and index i is checked again.
								rules.add(i++, rRule);
							}
							//i already points past the inserted rules, undo the loop increment
							i--;
						}
					}
				}
				
				//Commit the transaction
				t.commit();
				
				//On success, rename file so it doesn't get processed again
				File newFile = new File(ruleFile.getAbsoluteFile() + ".upgraded");
				// The file is renamed only after a successful commit. A leftover target is deleted
				// first so the rename can take that name.
				if (newFile.exists())
				{
					logger.debug("What the fudge, you already had a file: " + newFile.getAbsolutePath());
					newFile.delete();
				}
				
				ruleFile.renameTo(newFile);
			}
			catch (Exception e)
			{
				logger.error("I don't think this is going to have a happy ending, error while trying to process custom rule replacement file: " +
							 ruleFile.getAbsolutePath(), e);
				
				//Failed, rollback what we've done
				try
				{
				    t.rollback();
				}
				catch (Exception ex)
				{
					logger.error("I told you this wouldn't have a happy ending, error while trying to rollback: " +
							 ruleFile.getAbsolutePath(), ex);
				}
			}
		}
	}
	
	/*
	 * Get all replacement files
	 */
	private File[] getFiles()
	{
		String installFolder = System.getProperty(PRODUCT_DIR);
		File pluginDir = new File(installFolder + File.separator + PLUGIN_FOLDER_RELATIVE_PATH);
		
		// No replacement folder means there is nothing to replace.
		if (!pluginDir.exists())
		{
			return new File[0];
		}
		
		FilenameFilter filter = new FilenameFilter()
        {
          public boolean accept(File dir, String name) {
              // Renamed files end in ".xml.upgraded" and no longer match, so a processed file is
              // not picked up again on the next start.
              return name.endsWith(".xml");
          }
        };
        
		return pluginDir.listFiles(filter);
	}

	/*
	 * Converts the TreCustomRule, using the supplied CustomRuleReplacement, into
	 * TreStandardRule(s) that Marvin can understand and process.
	 */
	private List<TreStandardRule> convertRule(CustomRuleReplacement replacement, TreCustomRule currRule)
	{
		List<TreStandardRule> results = new ArrayList<TreStandardRule> ();
		
		//Get the custom parameters for this rule
		List<TreCustomRuleParameter> parameters = currRule.getParameters();
		
		//Now go create a new rule replacement for each replacement rule
		for (TreStandardRule r : replacement.getRules())
		{
			//Clone the replacement rule
			TreStandardRule tsr = r.clone();
			
			//Loop through the custom rule's params and fill out the replacement rule that we'll use
			for (TreCustomRuleParameter crParam : parameters)
			{
				//First, let's do the Actions
				for (TreAction action : tsr.getActions())
				{
					for (TreActionParameterValue param : action.getParams())
					{
						// Every occurrence of "{key}" is substituted, and parameters with a null
						// value are left alone. With key genre and value Drama, "/a/{genre}"
						// becomes "/a/Drama".
						if (param.getValue() != null &&
							param.getValue().contains("{" + crParam.getKey() + "}"))
						{
							param.setValue(param.getValue().replace("{" + crParam.getKey() + "}", crParam.getValue()));
						}
					}
				}
				
				//Now, we've got to go through the Expressions of the replacement rule
				if (tsr.getConditions() != null)
				{
					navigateExpNodes(tsr.getConditions(), crParam);
				}
			}
			
			//Now we can queue up the rule for return
			results.add(tsr);
		}
		
		return results;
	}

	/*
	 * Walks the ExpNode(s), looking at the value for the supplied parameter representaion,
	 * and then replaces that representation with the supplied parameter value
	 */
	private void navigateExpNodes(ExpNode node, TreCustomRuleParameter crParam)
	{
		// Only right-hand predicate values are rewritten. Lists are walked recursively, and any
		// other node type is left untouched.
		if (node instanceof ExpValue &&
			((ExpValue) node).getPredicate() instanceof PredicateRightValue)
		{
			PredicateRightValue prv = (PredicateRightValue) ((ExpValue) node).getPredicate();
			List<String> values = prv.getValue();
			
			for (int i = 0; i < values.size(); i++)
			{
				if (values.get(i).contains("{" + crParam.getKey() + "}"))
				{
					values.set(i, values.get(i).replace("{" + crParam.getKey() + "}", crParam.getValue()));
				}
			}
		}
		else if (node instanceof ExpList)
		{
			List<ExpNode> children = ((ExpList) node).getNodes();
			
			for (ExpNode child : children)
			{
				navigateExpNodes(child, crParam);
			}
		}
	}

	/*
	 * Gets a list of all rule sets that contain the provided class name
	 * reference to a TreCustomRule.
	 */
	private List<TreRuleSet> getRuleSetsWCustRule(String customRule)
	{
		StringBuffer queryBuilder = new StringBuffer();

		queryBuilder.append("SELECT rs ");
		queryBuilder.append("FROM\tTreRuleSet rs ");
		queryBuilder.append("JOIN\trs.rules cr ");
		queryBuilder.append("WHERE\tcr.className = :customRule");

        Query query = entityManager.createQuery(queryBuilder.toString());
        // Pending changes from this transaction are not flushed before the query runs; they are
        // written at commit.
        query.setFlushMode(FlushModeType.COMMIT);
        
        query.setParameter("customRule", customRule);
        
        List<TreRuleSet> result = (List<TreRuleSet>)query.getResultList();
		
		return result;
	}
}
