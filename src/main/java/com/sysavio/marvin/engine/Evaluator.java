package com.sysavio.marvin.engine;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightField;
import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.criteria.ret.RetOperator;
import com.ericsson.cms.criteria.ret.RetTree;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.marvin.services.customrules.CustomRuleLoadException;
import com.sysavio.marvin.services.customrules.CustomRuleProvider;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.IField;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class Evaluator {
	private final static Logger logger = Logger.getLogger(Evaluator.class);
	private final static CustomRuleProvider customRuleProvider = CustomRuleProvider.getInstance();
	private final static SimpleDateFormat mdmCompFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"); 
	
	/**
	 * Evaluates the rules of a rule set against a single title, in list order, and adds what
	 * their actions do to results.
	 */
	public void evaluateRules(Integer ruleSetId, String ruleSetName, List<TreRule> rules, TitleExt title, RuleResults results)
			throws EvaluatorException, IllegalOperationException,
				IllegalArgumentException, IllegalAccessException,
				InvocationTargetException, ClassNotFoundException,
				InstantiationException {
		evaluateRules(ruleSetId, ruleSetName, rules, title, results, null);
	}

	/**
	 * As above; event is the event the rules run for, handed to the actions that take it.
	 */
	public void evaluateRules(Integer ruleSetId, String ruleSetName, List<TreRule> rules, TitleExt title, RuleResults results,
			TreEvent event)
			throws EvaluatorException, IllegalOperationException, 
				IllegalArgumentException, IllegalAccessException, 
				InvocationTargetException, ClassNotFoundException, 
				InstantiationException {
		// The id is null for an unsaved title. This string is used only in log messages.
		String titleIdStr = title.getTitle().getId() != null ? title.getTitle().getId().toString() : "NEW TITLE";
		logger.debug("Evaluating rules for Rule Set Id:" + ruleSetId);
		
		for (TreRule rule : rules) {
			logger.debug("Starting Evaluation of rule "+rule.getRuleId() + " titleId = "+ titleIdStr);
			//Standard Rule
			if (rule.getRuleType().equals(TreRule.RuleType.STANDARD_RULE)) {
				ExpNode expnode = ((TreStandardRule)rule).getConditions();
	
				RetNode node = null;
				if (expnode != null) {
					RetTree tree = expnode.getAsOptimizedTree();
					node = tree.getRoot();
				}

				// node is null for a standard rule without conditions; evaluateNode treats that as
				// passed.
				EvaluatorResults evalResults = this.evaluateNode(node, title);
				
				if (evalResults.passed()) {
					this.triggerAction(rule, title, evalResults, results, ruleSetId, ruleSetName, event);
				}
			} else {
				//Custom Rule
				TreCustomRule customRule = (TreCustomRule)rule;
				String className = customRule.getClassName();
				List<TreCustomRuleParameter> params = customRule.getParameters();
				
				CustomRule crInstance = customRuleProvider.getCustomRuleInstance(className);
				// Throws CustomRuleLoadException if the stored parameters do not line up with the
				// class's declared ones.
				Map<String, Object> rParams = this.buildCustomRuleParameters(crInstance, params);
				
				//Based on the class type we want to do something different
				if (crInstance instanceof CustomValidationRule) {
					CustomValidationRule cvr = (CustomValidationRule)crInstance;
					//Evaluate the criteria, and action on true
					if (cvr.evalulteCriteria(rParams, title.getTitle())) {
						//Custom rules don't carry all of the capabilities around as the Node. So create a fake EvaluatorResults
						//with only the 'passed' flag to true. This is so the Actionator doesn't try to act on the matchedItems
						//of the title.
						EvaluatorResults evalResults = new EvaluatorResults(true);
						this.triggerAction(rule, title, evalResults, results, ruleSetId, ruleSetName, event);
					}
				} else if (crInstance instanceof CustomNormalizationRule) {
					CustomNormalizationRule cnr = (CustomNormalizationRule)crInstance;
					
					// Normalization rules produce their own RuleResults; triggerAction is not
					// called for them.
					results.merge(cnr.runRule(rParams, title.getTitle()));
				}
			}
			
			logger.debug("Finished Evaluation of rule "+rule.getRuleId() + " titleId = "+ titleIdStr);
		}
	}
	
	/**
	 * Stored parameters are matched to the class's declared parameters by position, not by key.
	 * The counts must agree and the key at each index must be equal, so a class declaring [a, b]
	 * with stored [b, a] throws CustomRuleLoadException even though the same keys are present.
	 */
	private Map<String, Object> buildCustomRuleParameters(CustomRule cr, List<TreCustomRuleParameter> params) throws CustomRuleLoadException {
		Map<String, Object> result = new HashMap<String, Object>();
		List<CustomRuleParameter> crParams = cr.getParameters(Locale.ENGLISH);
		//people dont add or remove parameters.
		if (crParams.size() != params.size())
			throw new CustomRuleLoadException("Parameters don't match for: "+cr.getClass());
		
		for (int i = 0; i<crParams.size(); i++) {
			
			String key = crParams.get(i).getKey();
			String value = params.get(i).getValue();
			
			if (!key.equals(params.get(i).getKey()))
				throw new CustomRuleLoadException("Parameters don't match for: "+cr.getClass());
				
			CustomRuleParameter.ParameterDataType dt = crParams.get(i).getDataType();
			// Each value is converted to the declared type. A malformed INTEGER, FLOAT or LONG
			// value throws NumberFormatException, which is not wrapped. BOOLEAN never fails:
			// anything other than "true", in any case, becomes false.
			switch (dt) {
				case INTEGER:
					result.put(key, Integer.parseInt(value));
					break;
				case BOOLEAN:
					result.put(key, Boolean.parseBoolean(value));
					break;
				case FLOAT:
					result.put(key, Float.parseFloat(value));
					break;
				case LONG:
					result.put(key, Long.parseLong(value));
					break;
				case DATE:
					try {
						// DATE values must follow the yyyy-MM-dd'T'HH:mm:ss.SSS pattern of
						// mdmCompFormatter. A parse failure is rethrown as CustomRuleLoadException
						// with the cause kept.
						result.put(key, mdmCompFormatter.parse(value));
					} catch (ParseException e) {
						throw new CustomRuleLoadException("unable to parse: "+value, e);
					}
					break;
				case TIME:
					//Kept as the raw string value, no formatting applied
					result.put(key, value);
					break;
				case STRING:
					result.put(key, value);
					break;
				default:
					throw new CustomRuleLoadException("Unknown variable data type: "+dt.name());
			}
		}
		
		return result;
	}
	
	/**
	 * Evaluate a rule set's title filter (as an optimized tree) against a single title
	 */
	public boolean evaluateTitleFilter(Integer ruleSetId, RetTree filterTree, TitleExt title, CriteriaMode criteriaMode)
			throws EvaluatorException, IllegalOperationException {
		logger.debug("Evaluating title filter for Rule Set Id:" + ruleSetId);

		// A title whose criteria mode differs from the filter's is rejected before any criteria
		// are looked at.
		if (!title.getTitleCriteriaMode().equals(criteriaMode)) {
			return false;
		}
		
		// A filter with no criteria accepts every title in the matching mode.
		if (filterTree == null || filterTree.getRoot() == null)
			return true;
		
		if (this.evaluateNode(filterTree.getRoot(), title).passed()) {
			logger.debug("Rule Set with Id: " + ruleSetId + " passed title filter.");
			return true;
		} else {
			logger.debug("Rule Set with Id: " + ruleSetId + " failed title filter.");
			return false;
		}
	}
	
	/**
	 * Evaluate a RetNode (either a Node or a Leaf)
	 * 
	 * @param node
	 * @param title
	 */
	public EvaluatorResults evaluateNode(RetNode node, TitleExt title) throws EvaluatorException, IllegalOperationException {
		// A null node means the rule has no conditions, so it passes and its actions are
		// triggered.
		if (node == null)
			return new EvaluatorResults(true);
			
		if (node instanceof RetOperand) {
			Predicate predicate = ((RetOperand)node).getPredicate();
	    	String xpath = predicate.getFieldLeft();
	    	String assetPath = predicate.getFieldLeftSectionType();
	    	FieldType fieldType = predicate.getFieldTypeLhs();
	    	
	    	// Asset-level predicates are judged per asset record. When the title has no asset of
	    	// that type, defaults decide.
	    	if (title.isEvaluateAsset(fieldType, assetPath, xpath)) {
	    		//Get assets, as asset may reference multiple records 
	    		List<Asset> assets = title.getAsset(assetPath);
	    		
	    		if (assets.size() == 0) {
	    			//No asset of this type found
	    			return this.evaluatePredicateNoData(predicate);
	    		}
	    		
	    		return this.evaluatePredicateOnAssetWithAssets(predicate, assets, title);
	    	} else if (predicate.getOperator().equals(LogicalOperator.ISEMPTY) && 
	    			fieldType.equals(FieldType.ASSET) &&
	    			!predicate.getNot()) {
				return handleIsEmpty(xpath, assetPath, title);
	    	} else if (predicate.getOperator().equals(LogicalOperator.FIELDINVALID)) {
	    		return handleFieldInvalid(predicate, title);
	    	} else if (predicate.getOperator().isMultiField()) {
	    		return this.handleMultiField(predicate, title);
	    	} else if (predicate instanceof PredicateRightField) {
	    		//Two left hand side fields (escaped this way).
	    		return this.evaluatePredicateRightField((PredicateRightField)predicate, title);
	    	} else if (predicate instanceof PredicateComplex) {
		    	return this.evaluateComplex((PredicateComplex)predicate, title);
	    	}
	    	
	    	return this.evaluatePredicate(predicate, title);
		}
		
		EvaluatorResults result = new EvaluatorResults();
		
		//Evaluate left node
		RetOperator op = (RetOperator)node;
		EvaluatorResults left = this.evaluateNode(op.left, title);
		//If operator is an AND and left node failed, return immediately
		if (op.getOperator().equals("AND") && !left.passed()) {
			return result;
		}
		
		//Evalulate right node
		EvaluatorResults right = this.evaluateNode(op.right, title);
		//If operator is an AND and right node failed, return immediately
		if (op.getOperator().equals("AND") && !right.passed()) {
			return result;
		}
		
		// When both sides pass, the left result object is reused and the right one is merged into
		// it. Actions then see the matched items of both branches.
		if (left.passed() && right.passed()) {
			result = left;
			result.mergeResults(right);
		} else if (left.passed()) {
			result = left;
		} else if (right.passed()) {
			result = right;
		}
				
		return result;
	}
	
	/**
	 * Handler for FIELDINVALID operator. Uses StrictFieldValidator
	 * to validate the fields (since they are strongly typed)
	 * 
	 * @param predicate
	 * @return
	 * @throws EvaluatorException 
	 */
	private EvaluatorResults handleFieldInvalid(Predicate predicate, TitleExt title) throws EvaluatorException {
    	String assetPath = predicate.getFieldLeftSectionType();
		String xpath = predicate.getFieldLeft();
		boolean not = predicate.getNot();
		
		//Check to see if user specified MATCHED(xpath)
		boolean requiresMatched = title.requiresMatched(assetPath, xpath);
		
    	//If xpath is not of FieldTree containter type, use asset fields, not asset field trees to evaulate
		if (TitleExt.dataTypeLookup(FieldType.ASSET, assetPath, xpath) != null && !requiresMatched) {
			
			List<? extends IField> fields = title.getFields(FieldType.ASSET, assetPath, xpath);
			if (fields.isEmpty())
				return new EvaluatorResults(not);
			
			for (IField field : fields) {
				if (StrictFieldValidator.isInvalidFieldValue(field) ^ not) {
					return new EvaluatorResults(true);
				}
			}
		} else {
			//Not a complex predicate, evaulate on field tree
			//evalReults handles if MATCHED() is used. If user uses match then
			//we keep track of all trees that pass the predicate
			EvaluatorResults result = new EvaluatorResults(false);
			List<FieldTree> trees = title.getFieldTrees(assetPath, xpath);
			
			if (trees.isEmpty())
				return new EvaluatorResults(not);
			
			for (FieldTree tree : trees) {
				boolean invalid = StrictFieldValidator.isInvalidFieldTreeValues(tree);
				// With MATCHED() every qualifying tree is collected. Without it, the first
				// qualifying tree ends the search.
				if (invalid ^ not && requiresMatched) {
					//User has specified MATCHED(xpath) so we keep track of all trees that matches predicate
					result.setPassed(true);
					result.addMatchedItem(new MatchedItem(tree, assetPath));
				} else if (invalid ^ not) {
					//passed predicate, wasn't using matched. Return.
					result.setPassed(true);
					return result;
				}
			}
			
			return result;
		} 
		
		// Reached only on the flat path when no field gave a hit, so nothing is matched.
		return new EvaluatorResults();
	}
	
	private boolean handleFieldInvalidEvalChild(Predicate predicate, Asset asset) throws EvaluatorException {
		List<String> assetTypes = Arrays.asList(predicate.getFieldLeftSectionType().split("/"));
		//Only take the last child asset type as this should be a complex predicate
		assetTypes = assetTypes.subList(assetTypes.size()-1, assetTypes.size());
		String xpath = predicate.getFieldLeft();
		
		List<FieldTree> trees = asset.getFieldTreeForXpath(assetTypes, xpath);
		if (trees.isEmpty())
			return predicate.getNot();
		
		boolean not = predicate.getNot();
		for (FieldTree t : trees) {
			if (StrictFieldValidator.isInvalidFieldTreeValues(t) ^ not) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean handleFieldInvalidEvalChild(Predicate predicate, FieldTree tree) throws EvaluatorException {
		//Split the single field tree into the trees matching the predicate's xpath
		List<FieldTree> trees = TitleExt.breakApartFieldTree(Arrays.asList(tree), predicate.getFieldLeft());
		boolean not = predicate.getNot();
		
		if (trees.isEmpty())
			return predicate.getNot();
		
		for (FieldTree t : trees) {
			if (StrictFieldValidator.isInvalidFieldTreeValues(t) ^ not) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Handler for Multifield operators
	 * 
	 * @param predicate
	 * @param title
	 * @return
	 * @throws EvaluatorException 
	 */
	private EvaluatorResults handleMultiField(Predicate predicate,
			TitleExt title) throws EvaluatorException {
		EvaluatorResults result = new EvaluatorResults();
		
		// LICENSE fields are evaluated as a flat field list. All other types are evaluated as
		// field trees.
		if (predicate.getFieldTypeLhs().equals(FieldType.LICENSE)) {
			//Evaluate as standard field aka List<Field> (non tree)
			result.setPassed(MultiFieldDeterminator.determineIFieldList(predicate, 
					title.getFields(predicate.getFieldTypeLhs(), predicate.getFieldLeftSectionType(), predicate.getFieldLeft())));
		} else {
			//Evaluate as FieldTree
			result.setPassed(MultiFieldDeterminator.determineFieldTreeList(predicate, 
					title.getFieldTrees(predicate.getFieldLeftSectionType(), predicate.getFieldLeft())));
		}
		
		return result;
	}

	/**
	 * Evaluate A PredicateRightField. Which is a predicate with a field on
	 * both sides (VODEXPIRATION=VODEXPIRATION)
	 * 
	 * @param predicate
	 * @param title
	 * @return 
	 * @throws IllegalOperationException
	 * @throws EvaluatorException
	 */
	private EvaluatorResults evaluatePredicateRightField(PredicateRightField predicate, TitleExt title) 
			throws EvaluatorException, IllegalOperationException {
		
		String xpathLhs = predicate.getFieldLeft();
		String assetPathLhs = predicate.getFieldLeftSectionType();
		FieldType fieldTypeLhs = predicate.getFieldTypeLhs();

		List<? extends IField> fieldsLhs = null;
		List<FieldTree> fieldTreesLhs = null;
		if (title.useFieldTrees(fieldTypeLhs, assetPathLhs, xpathLhs)) {
			fieldTreesLhs = title.getFieldTrees(assetPathLhs, xpathLhs);
		} else {
			fieldsLhs = title.getFields(fieldTypeLhs, assetPathLhs, xpathLhs);
		}
		
		String xpathRhs = predicate.getFieldRight();
		String assetPathRhs = predicate.getFieldRightSectionType();
		FieldType fieldTypeRhs = predicate.getFieldTypeRhs();
		
		List<? extends IField> fieldsRhs = null;
		List<FieldTree> fieldTreesRhs= null;
		if (title.useFieldTrees(fieldTypeRhs, assetPathRhs, xpathRhs)) {
			fieldTreesRhs = title.getFieldTrees(assetPathRhs, xpathRhs);
		} else {
			fieldsRhs = title.getFields(fieldTypeRhs, assetPathRhs, xpathRhs);
		}
		
		EvaluatorResults evalResults = new EvaluatorResults();
		// With left-hand trees, every left tree is paired with every right tree. Each passing pair
		// records both trees as matched, and the loop continues after a pass so that all matches
		// are kept. Without left-hand trees, plain field lists are compared and nothing is
		// matched.
		if (fieldTreesLhs != null) {
			//The following loops are to evaluate based on fieldtree left
			//and right.
			//Should the assets path for the fields differ? that would be a mistake in the rule.
			for (FieldTree fieldTreeLhs : fieldTreesLhs) {
				// fieldsLhs is replaced per tree, so only that tree's fields take part in each
				// comparison.
				fieldsLhs = EvalUtil.getFields(fieldTreeLhs, xpathLhs, true);
				
				//We found fieldTrees on rhs.
				if (fieldTreesRhs != null) {
					for (FieldTree fieldTreeRhs : fieldTreesRhs) {
						fieldsRhs = EvalUtil.getFields(fieldTreeRhs, xpathRhs, true);
						if (this.evaluatePredicateRightFieldHelper(predicate, fieldsLhs, fieldsRhs)) {
							evalResults.setPassed(true);
							evalResults.addMatchedItem(new MatchedItem(fieldTreeLhs, assetPathLhs));
							evalResults.addMatchedItem(new MatchedItem(fieldTreeRhs, assetPathRhs));
						}
					}
				} else {
					if (this.evaluatePredicateRightFieldHelper(predicate, fieldsLhs, fieldsRhs)) {
						evalResults.setPassed(true);
						evalResults.addMatchedItem(new MatchedItem(fieldTreeLhs, assetPathLhs));
					}
				}
			}
		} else {
			if (fieldsRhs == null) {
				List<IField> treeFieldsRhs = new ArrayList<IField>();
				for (FieldTree fieldTreeRhs : fieldTreesRhs) {
					treeFieldsRhs.addAll(EvalUtil.getFields(fieldTreeRhs, xpathRhs, true));
				}
				fieldsRhs = treeFieldsRhs;
			}
			evalResults.setPassed(this.evaluatePredicateRightFieldHelper(predicate, fieldsLhs, fieldsRhs));
		}
		
		return evalResults;
	}
	
	/**
	 * A helper method for evaluate a right field predicate
	 * 
	 * 
	 * @param predicate
	 * @param fieldsLhs
	 * @param fieldsRhs
	 * @return
	 * @throws EvaluatorException
	 * @throws IllegalOperationException
	 */
	private Boolean evaluatePredicateRightFieldHelper(PredicateRightField predicate, 
			List<? extends IField> fieldsLhs, List<? extends IField> fieldsRhs) 
					throws EvaluatorException, IllegalOperationException {
		
		//Nothing found look for default.
		if (fieldsLhs.isEmpty() && fieldsRhs.isEmpty()) {
			//Check for default.
			return Determinator.determine(predicate, null, null);
		}
		
		// If one side is empty, the other side's fields are each compared with null. If both sides
		// have fields, every pair is tried until one passes: 3 left and 4 right fields means up to
		// 12 determine calls.
		if (fieldsRhs.isEmpty()) {
		 	for (IField fieldLhs : fieldsLhs) {
				if (Determinator.determine(predicate, fieldLhs, null)) {
					return true;
				}
			}
		} else if (fieldsLhs.isEmpty()) {
			for (IField fieldRhs : fieldsRhs) {
				if (Determinator.determine(predicate, null, fieldRhs)) {
					return true;
				}
			}
		} else {
			for (IField fieldLhs : fieldsLhs) {
				for (IField fieldRhs : fieldsRhs) {
					if (Determinator.determine(predicate, fieldLhs, fieldRhs)) {
						return true;
					}
				}
			}
		}
		
		//Haven't found a true predicate
		return false;
	}
	
	/**
	 * Handler for operator type ISEMPTY 
	 * 
	 * @param xpath
	 * @param assetPath
	 * @param title
	 * @return
	 */
	private EvaluatorResults handleIsEmpty(String xpath, String assetPath, TitleExt title) {
    	List<Asset> assets = title.getAsset(assetPath);
    	for (Asset asset : assets) {
    		// Passes if any one asset of the type has no fields at the xpath. With no assets at
    		// all it fails.
    		if (asset.getAllFieldsForXpath(Arrays.asList(asset.getAssetType()), xpath).isEmpty()) {
    			return new EvaluatorResults(true);
    		}
    	}
    	
    	return new EvaluatorResults(false);
	}
	
	/**
	 * Handles evaluating a rule if no data for rule was found for title
	 *  
	 * @param predicate
	 * @throws IllegalOperationException 
	 * @throws EvaluatorException 
	 */
	private EvaluatorResults evaluatePredicateNoData(Predicate predicate) throws EvaluatorException, IllegalOperationException {
		EvaluatorResults result = new EvaluatorResults();
		
		if (predicate.getOperator().isMultiField()) {
			result.setPassed(MultiFieldDeterminator.determine(predicate));
		} else if (predicate instanceof PredicateComplex) {
			PredicateComplex complexPredicate = (PredicateComplex)predicate;
			result.setPassed(true) ;
			
			// No asset data exists, so each child is judged on defaults alone. A FIELDINVALID
			// child decides the whole result at once from its NOT flag, and the remaining children
			// are not checked.
			for (Predicate pred : complexPredicate.getChildren()) {
				if (pred.getOperator().isMultiField()) {
					//Not sure if we should even support multifield yet if its null
					//we could have a problem.
					result.setPassed(result.passed() && MultiFieldDeterminator.determine(pred));
				} else if (pred.getOperator().equals(LogicalOperator.FIELDINVALID)) {
					//FieldInvalid case in complex case (and no data found for title) is same as non complex case.
					return new EvaluatorResults(pred.getNot().booleanValue());
				} else if (!Determinator.determine(pred)) {
					//We can only pass a COMPLEX predicate if all predicates are true
					//Only matters if we do and we don't have ANY data for title.
					//EG AUDIOMETA=ENGLISH and (VIDEOMETA.ASPECTRATIO=16:9 OR AUDIOMETA.LANG=SPANISH) works
					//but we don't know if AUDIOMETA=ENGLISH and (VIDEOMETA.MP4=true OR AUDIOMETA.LANG=SPANISH) 
					result.setPassed(false);
				}
			}
		} else {
			result.setPassed(Determinator.determine(predicate));
		}
		
		return result;
	}
	
	/**
	 * Evaluates a predicate against a set of assets (non multi-field)
	 * 
	 * @param predicate
	 * @param assets
	 * @param title
	 * @return
	 * @throws EvaluatorException 
	 * @throws IllegalOperationException 
	 */
	private EvaluatorResults evaluatePredicateOnAssetWithAssets(Predicate predicate, List<Asset> assets, 
			TitleExt title) throws EvaluatorException, IllegalOperationException {
		EvaluatorResults result = new EvaluatorResults();
		
		// Multi-field operators are decided once over all assets, so no matched assets are
		// recorded.
		if (predicate.getOperator().isMultiField()) {
			//no need to evaluate all assets, one asset is enough to determine validity
			result.setPassed(MultiFieldDeterminator.determineAssets(predicate, assets));
			return result;
		}
		
		// Every passing asset is recorded as matched. If none pass, the result stays as
		// constructed.
		for (Asset asset : assets) {
			boolean passes = true;	
			//If it's a complex predicate loop through it's children
			//else just execute the predicates normally.
			if (predicate instanceof PredicateComplex) {
				passes = evaluateComplex((PredicateComplex)predicate, asset, title);
			} else if (!Determinator.determine(predicate, asset)) {
				//Multifield determination has already been evaluated
				passes = false;
			}
			
			if (passes) {
				result.setPassed(passes);
				result.addMatchedAsset(predicate.getFieldLeftSectionType(), asset);
			}
		}
		return result;
	}
	
	/**
	 * Returns a list of Fields that the pass the xpath parameter for the given collection asset.
	 * 
	 * @param asset
	 * @param xpath
	 * @return
	 */
	private ArrayList<IField> getFieldsForXpath(Asset asset, String xpath) {
		ArrayList<IField> list = new ArrayList<IField>();
		for (Field f : asset.getFields()) {
			// The field at the xpath and the fields below it are included.
			if (f.getTtvXPath().equals(xpath) || f.getTtvXPath().startsWith(xpath + "/"))
				list.add(f);
		}
		
		return list;
	}
	
	
	/**
	 * 
	 * @param predicate
	 * @param title
	 * @return
	 * @throws EvaluatorException 
	 * @throws IllegalOperationException 
	 */
	private EvaluatorResults evaluatePredicate(Predicate predicate, TitleExt title) 
			throws EvaluatorException, IllegalOperationException {
		EvaluatorResults result = new EvaluatorResults();
		
		String xpathLhs = predicate.getFieldLeft();
		String assetPathLhs = predicate.getFieldLeftSectionType();
		FieldType fieldTypeLhs = predicate.getFieldTypeLhs();

		List<? extends IField> fieldsLhs = null;
		List<FieldTree> fieldTreesLhs = null;
		if (title.useFieldTrees(fieldTypeLhs, assetPathLhs, xpathLhs)) {
			fieldTreesLhs = title.getFieldTrees(assetPathLhs, xpathLhs);
		} else {
			fieldsLhs = title.getFields(fieldTypeLhs, assetPathLhs, xpathLhs);
		}
		
		// Each field tree that passes is recorded as matched. On the flat path only the pass flag
		// is set.
		if (fieldTreesLhs != null) {
			for (FieldTree ftree : fieldTreesLhs) {
				boolean passes = true;
				
				String xpath = predicate.getFieldLeft();
			
				List<IField> fields = EvalUtil.getFields(ftree, xpath, true);
				passes = this.evaluateComplexHelper(predicate, fields);
				if (passes) {
					result.setPassed(passes);
					result.addMatchedItem(new MatchedItem(ftree, predicate.getFieldLeftSectionType()));
				}
				
			}
		} else {
			//The return value of this is true or false
			result.setPassed(this.evaluateComplexHelper(predicate, fieldsLhs));
		}
		
		return result;
	}
	
	/**
	 * Evaluate a complex record within an asset
	 * 
	 * @param complexPredicate
	 * @param asset
	 * @param title
	 * @return
	 * @throws IllegalOperationException 
	 * @throws EvaluatorException 
	 */
	private boolean evaluateComplex(PredicateComplex complexPredicate, 
			Asset asset, TitleExt title) throws IllegalOperationException, EvaluatorException {
		// All children must pass, as an AND. A nested complex predicate is logged as an error and
		// fails the asset.
		for (Predicate pred : complexPredicate.getChildren()) {
			if (pred instanceof PredicateComplex) {
				logger.error("DUDE, you can't have complex within complex. It makes my brain hurt.");
				return false;
			} else if (pred.getFieldLeft().isEmpty()) {
				//If empty we are dealing with a predicate such as
				//AUDIOMETA = (AUDIOMETA) EXISTS. The first AUDIOMETA
				//has no values.
				//We need to handle the an evaluation differently
				if (pred.getOperator().isMultiField() && 
						!MultiFieldDeterminator.determineAssets(pred, Arrays.asList(asset))) {
					return false;
				} else if (!pred.getOperator().isMultiField() && !Determinator.determine(pred, asset)) {
					return false;
				}
			} else if (pred.getOperator().equals(LogicalOperator.FIELDINVALID)) {
				if (!this.handleFieldInvalidEvalChild(pred, asset)) {
					return false;
				}
			} else if (pred.getOperator().isMultiField()) {
				//Pull out the last section of the predicate's assetTypes List
				//(aka the one that matches complex predicate)
				
				//Use Title's helper method to get fields.
				List<String> assetTypes = pred.getFieldLeftSectionTypeAsList();
				List<String> baseSectionType = complexPredicate.getFieldLeftSectionTypeAsList();
				//There is a very specific usecase for ignoring the '*'
				//for example:
				/*
				 * ASSET.LICENSE=(ASSET.LICENSE.ALLOWEDPLATFORM) AND ASSET.LICENSE.ALLOWEDPLATFORM.CASPROVIDERID = 1
				 * Internally ASSET.LICENSE.ALLOWEDPLATFORM EXISTS is transformed to an
				 * ASSET.LICENSE = (ASSET.LICENSE.ALLOWEDPLATFORM) EXISTS.
				 * So without the - 1 in the start the xpath built would be: ASSET.LICENSE.LICENSE
				 */
				int start = baseSectionType.size()-1;
				int end = assetTypes.size();
				assetTypes = assetTypes.subList(start, end);
				
				String xpath = pred.getFieldLeft();
				
				//Evaluate as a field tree
				if (!MultiFieldDeterminator.determineFieldTreeList(pred, 
						TitleExt.getFieldTrees(asset, assetTypes, xpath))) {
					return false;
				}
			} else {
				List<IField> fieldsLhs = this.getFieldsForXpath(asset, pred.getFieldLeft());
				//This is a predicate such as: SOMEFIEL=ANOTHERFIEL
				if (pred instanceof PredicateRightField) {
					// A right-field child must pass both the right-field comparison here and the
					// plain check below.
					if (!this.handlePredicateRightFieldInCompex(fieldsLhs, (PredicateRightField)pred, title)) {
						return false;
					}
				}
				
				if (!this.evaluateComplexHelper(pred, fieldsLhs)) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Evaluates a complex predicates against a set of fields 
	 * 
	 * @param complexPredicate
	 * @param title
	 * @return
	 * @throws IllegalOperationException
	 * @throws EvaluatorException
	 */
	private EvaluatorResults evaluateComplex(PredicateComplex complexPredicate, 
			TitleExt title) throws IllegalOperationException, EvaluatorException {
		//Get fields for xpath, as they will be treates as an AND group
		String assetPath = complexPredicate.getFieldLeftSectionType();
		String xpath = complexPredicate.getFieldLeft();
		// Within one tree the children are ANDed. Across trees, any passing tree makes the
		// predicate pass.
		List<FieldTree> fieldTrees = title.getFieldTrees(assetPath, xpath);
		
		//If you are using stric typing you might not find a fieldtree
		//search for default if possible
		if (fieldTrees.isEmpty()) {
			for (Predicate pred : complexPredicate.getChildren()) {
				if (pred.getOperator().isMultiField()) {
					//Not sure if we should even support multifield yet if its null
					//we could have a problem.
					if (!MultiFieldDeterminator.determine(pred)) {
						return new EvaluatorResults(false);
					}
				} else if (pred.getOperator().equals(LogicalOperator.FIELDINVALID)) {
					return new EvaluatorResults(pred.getNot());
				} else if (!Determinator.determine(pred)) {
					//We can only pass a COMPLEX predicate if all predicates are true
					//Only matters if we do and we don't have ANY data for title.
					//EG AUDIOMETA=ENGLISH and (VIDEOMETA.ASPECTRATIO=16:9 OR AUDIOMETA.LANG=SPANISH) works
					//but we don't know if AUDIOMETA=ENGLISH and (VIDEOMETA.MP4=true OR AUDIOMETA.LANG=SPANISH) 
					return new EvaluatorResults(false);
				}
			}
			return new EvaluatorResults(true);
		}
		
		boolean requiresMatched = title.requiresMatched(assetPath, xpath);
				
		EvaluatorResults evalResults = new EvaluatorResults();
		for (FieldTree ftree : fieldTrees) {
			boolean passed = true;
			
			for (Predicate pred : complexPredicate.getChildren()) {
				if (pred instanceof PredicateComplex) {
					logger.error("DUDE, you can't have complex within complex. It makes my brain hurt.");
					return new EvaluatorResults(false);
				}
				
				if (pred.getOperator().isMultiField()) {
					if (!MultiFieldDeterminator.determineFieldTree(pred, ftree)) {
						passed = false;
						break;
					}
				} else if (pred.getOperator().equals(LogicalOperator.FIELDINVALID)) {
					if (!this.handleFieldInvalidEvalChild(pred, ftree)) {
						passed = false;
						break;
					}	
				} else {
					List<IField> fieldsLhs = EvalUtil.getFields(ftree, pred.getFieldLeft(), true);
					
					if (pred instanceof PredicateRightField) {
						if (!this.handlePredicateRightFieldInCompex(fieldsLhs, (PredicateRightField)pred, title)) {
							passed = false;
							continue;
						}
					}
					
					if (!this.evaluateComplexHelper(pred, fieldsLhs)) {
						passed = false;
						break;
					}
				}
			}
			
			// With MATCHED() every passing tree is collected. Otherwise the first passing tree
			// returns immediately.
			if (passed && requiresMatched) {
				evalResults.addMatchedItem(new MatchedItem(ftree, assetPath));
				evalResults.setPassed(true);
			} else if (passed) {
				evalResults.setPassed(true);
				return evalResults;
			}
			
		}
		return evalResults;
	}
	
	private boolean handlePredicateRightFieldInCompex(List<IField> fieldsLhs, PredicateRightField predicate, 
			TitleExt title) throws EvaluatorException, IllegalOperationException {
		String xpathRhs = predicate.getFieldRight();
		String assetPathRhs = predicate.getFieldRightSectionType();
		FieldType fieldTypeRhs = predicate.getFieldTypeRhs();		
		List<? extends IField> fieldsRhs = title.getFields(fieldTypeRhs, assetPathRhs, xpathRhs);
		return this.evaluatePredicateRightFieldHelper(predicate, fieldsLhs, fieldsRhs);
	}
	
	private boolean evaluateComplexHelper(Predicate predicate, 
			List<? extends IField> fields) throws IllegalOperationException, EvaluatorException {
		// With no fields, the predicate is judged on its default. Otherwise any single passing
		// field is enough.
		if (fields.size() == 0) {
			return Determinator.determine(predicate);
		} else {
			for (IField field : fields) {
				if (Determinator.determine(predicate, field)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Executes an action
	 * 
	 * @param rule
	 * @return
	 * @exception IllegalArgumentException
	 * @exception IllegalAccessException
	 * @exception InvocationTargetException
	 * @exception ClassNotFoundException
	 * @exception InstantiationException
	 */
	private void triggerAction(TreRule rule, TitleExt title, EvaluatorResults evalResults, RuleResults results,
			Integer ruleSetId, String ruleSetName, TreEvent event)
			throws IllegalArgumentException, IllegalAccessException, 
			InvocationTargetException, ClassNotFoundException, 
			InstantiationException {
		// The one Actionator indexes the action methods once and is shared.
		Actionator actionator = Actionator.getActionator();
		
		List<TreAction> actions = rule.getActions();
		for (TreAction action : actions) {
			logger.debug(action.getMethod());
			List<TreActionParameterValue> params = action.getParams();
			for (TreActionParameterValue param : params) {
				logger.debug(param.getValueId() +param.getName() +" "+ param.getValue());
			}
		}

		// A rule or rule set that is not saved yet (a preview) has no id; its changes carry 0.
		actionator.actionate(actions, title, evalResults, results, rule.getRuleId() != null ? rule.getRuleId() : 0,
				ruleSetId != null ? ruleSetId : 0, ruleSetName, event);
	}
}
