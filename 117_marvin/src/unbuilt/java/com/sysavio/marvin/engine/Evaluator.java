/*
 * Decides whether a Title satisfies a rule set's condition trees and, for each rule that passes,
 * runs that rule's actions. Each condition is turned into an optimized RetTree and walked
 * recursively by evaluateNode. Operator nodes combine the results of their children. Leaf
 * predicates are judged either directly on title fields or against asset data, meaning either
 * whole assets of one type or the fields inside per-child field trees. The assets or trees that
 * matched are gathered in EvaluatorResults so that triggerAction can hand them to the Actionator.
 * The class keeps no instance fields; only a static logger is shared.
 */
package com.sysavio.marvin.engine;

import com.sysavio.cms.contentmgmt.service.asset.ITitleSearchService;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.titlefilter.FieldType;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicateComplex;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetOperand;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetOperator;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetTree;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class Evaluator {

    private static final Logger logger = Logger.getLogger(Evaluator.class);

    //ACTIONS
    public RuleResults evaluateRules( TreRuleSet ruleSet, Title title )
            throws EvaluatorException, IllegalOperationException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException {


        // A title that has not been saved yet has no id, so the log label falls back to a fixed
        // text instead of failing on null.
        String titleIdStr = title.getId()!=null ? title.getId().toString() : "NEW TITLE";
        logger.debug("Evaluating rules for Rule Set Id:" + ruleSet.getRuleSetId());

        List<TreRule> rules = ruleSet.getRules();
        RuleResults result = new RuleResults(title);
        // Rules run in list order. Only a passing rule adds anything to the merged RuleResults; a
        // failing rule contributes nothing.
        for (TreRule rule : rules) {
            logger.info("Starting Evaluation of rule " + rule.getRuleId() + " titleId = " + titleIdStr);


            TreExpNode expnode = rule.getConditions();
            // A rule without conditions leaves node null, which evaluateNode treats as passed, so
            // that rule's actions always run.
            RetNode node = null;
            if ( expnode != null ) {
                RetTree tree = expnode.getAsOptimizedTree();
                node = tree.getRoot();
            }

            // Besides pass or fail, the results carry the matched assets or field trees that the
            // actions will work on.
            EvaluatorResults evalResults = evaluateNode(node , title);

            if (evalResults.passed()) {
                RuleResults  actionResult = triggerAction(rule, title, evalResults);
                result.merge(actionResult);
            }
            logger.info("Finished Evaluation of rule " + rule.getRuleId() + " titleId = " + titleIdStr);

        }

        return result;
    }

// FILTERS
    public boolean evaluateTitleFilter(TreRuleSet ruleSet, Title title) throws EvaluatorException, IllegalOperationException {

        logger.debug("Evaluating title filter for Rule Set Id:" + ruleSet.getRuleSetId());


        TreTitleFilter filter = ruleSet.getFilter();

        //if there is no criteria, we pass
        if(filter.hasCriteria() == false) {
            // A filter with no criteria lets every title through.
            return true;
        }

        //filter criteria disabled on ruleset
        if ( ruleSet.getEnabled() == false) {
            logger.debug("SKIPPED EVALUATING TITLE FILTERS OF DISABLED RULESET:"+ruleSet.getRuleName());
            return true;
        }



        TreExpNode expnode = filter.getRootNode();
        RetTree tree = expnode.getAsOptimizedTree();
        RetNode node = tree.getRoot();
        // Only pass or fail matters for a filter; any matched items collected during evaluation
        // are dropped.
        if(evaluateNode(node, title).passed()) {
            logger.debug("Rule Set with Id: " + ruleSet.getRuleSetId() + " passed title filter.");
            return true;
        }

        logger.debug("Rule Set with Id: " + ruleSet.getRuleSetId() + " failed title filter.");
        return false;

    }



    /**
     * Recursively evaluates one node of the optimized tree. A null node counts as passed. A leaf
     * is dispatched on the field type of its predicate's left side. An operator combines the
     * results of its two subtrees.
     */
    private EvaluatorResults evaluateNode(RetNode node, Title title) throws EvaluatorException, IllegalOperationException {

        if (node == null) {
            return new EvaluatorResults(true);
        }


        //OPERANDS ARE PREDICATES
        //default is boolean, switch to full results for any op that needs it later
        if (node instanceof RetOperand) {

            RetOperand operand = (RetOperand)node;
            FieldType fieldType = operand.getPredicate().getFieldTypeLhs();

            //if it's an asset
            if (FieldType.ASSET.equals(fieldType)) {
                return evaluateAsset( operand, title);
            }
            //if it's a title
            else if(FieldType.PMM_TITLE.equals(fieldType)) {
                // Title-field predicates produce a plain boolean result that carries no matched
                // items.
                return new EvaluatorResults(Determinator.determineTitleField(operand.getPredicate(), title));
            }

            // Any other field type, or a missing one, raises an unchecked exception that stops the
            // evaluation of the whole rule set, not just this rule.
            String errMsg = "Invalid field type. Field Type :" + (fieldType==null?"NULL":fieldType.name() ) ;
            throw new RuntimeException(errMsg );

        }

        //OPERATORS ARE AND OR NOT
        //default is boolean, switch to full results for any op that needs it later
        EvaluatorResults result = new EvaluatorResults();
        RetOperator op = (RetOperator)node;

        // The left side is evaluated first. For AND, a failing left side means the right side is
        // never evaluated at all.
        EvaluatorResults left = evaluateNode(op.left, title);


        // if we are performing an AND then we do not need to evaluate the right side if the left side failed
        if (op.getOperator().equals("AND") && left.passed() == false ) {
            return result;    //not passed, return now
        }

        EvaluatorResults right = evaluateNode(op.right, title);


        // Any operator other than "AND" reaches the combination below, where one passing side is
        // enough. For example, if the left side matched asset A and the right side failed, the
        // result is the left side with only A.
        if ( op.getOperator().equals("AND") && right.passed() == false) {
            return result;   //not passed, return now
        }

        if (left.passed() && right.passed()) {
            // When both sides pass, the right side's matches are merged into the left result
            // object, and that same object is returned.
            result = left;
            result.mergeResults(right);
        }
        else if (left.passed() ) {
            result = left;
        }
        else if (right.passed()) {
            result = right;
        }

        return result;
    }


    /**
     * When the predicate's left field equals its section type, the predicate tests assets as
     * wholes. Otherwise it tests the fields at that xpath inside assets of that type.
     */
    private EvaluatorResults evaluateAsset(RetOperand operand, Title title) throws EvaluatorException, IllegalOperationException {

        TrePredicate predicate = operand.getPredicate();

        String xpath = predicate.getFieldLeft();
        String assetType = predicate.getFieldLeftSectionType();

        if (assetType.equals(xpath) ) {

            List<Asset> assets = title.getAsset().getAllAssetsOfType(assetType);
            // With no assets of the type, the predicate is judged against absent data rather than
            // failing outright.
            if (assets.size()==0)
                return evaluatePredicateNoData(predicate, operand);

            return  evaluatePredicateOnAssetWithAssets(predicate, assets, operand);
        }

        else {

            // Each field tree here holds a single child subtree, produced by breakApartFieldTree.
            List<FieldTree> fieldTrees = getFieldTrees( title, assetType, xpath );
            if(fieldTrees.size() == 0)
                return evaluatePredicateNoData(predicate, operand);

            return  evaluatePredicateFieldTree(predicate, operand, fieldTrees);
        }


    }



    /**
     * A complex predicate passes only if every child holds with no data, and all children are
     * checked even after one fails. A plain predicate is judged by Determinator without any data.
     */
    private EvaluatorResults evaluatePredicateNoData( TrePredicate predicate, RetOperand operand) throws EvaluatorException, IllegalOperationException {
        EvaluatorResults result = new EvaluatorResults();
        if (predicate instanceof TrePredicateComplex) {

            TrePredicateComplex complexPredicate = (TrePredicateComplex)predicate;
            result.setPassed(true);
            for ( TrePredicate pred : complexPredicate.getChildren()) {
                if(!Determinator.determine(pred))
                    result.setPassed(false);
            }
        }
        else {
            result.setPassed(Determinator.determine(operand.getPredicate()));
        }

        return result;
    }

    /**
     * Each asset is checked on its own. The result passes if at least one asset passes, and every
     * passing asset is recorded as a match. If none pass, the result is left as constructed.
     */
    private EvaluatorResults evaluatePredicateOnAssetWithAssets( TrePredicate predicate, List<Asset> assets, RetOperand operand)
            throws EvaluatorException, IllegalOperationException
    {
        EvaluatorResults result = new EvaluatorResults();

        for ( Asset asset : assets) {
            boolean passes = true;
            if (predicate instanceof TrePredicateComplex) {
                passes = evaluateComplex((TrePredicateComplex)predicate, asset);
            }
            else if(!Determinator.determine(operand.getPredicate(), asset)) {
                passes = false;
            }

            if (passes) {
                result.setPassed(passes);
                result.addMatchedAsset(asset);
            }
        }

        return result;
    }

    //This gets all the fields for an xpath regardless of indicies
    private ArrayList<Field> getFieldsForXpath(Asset asset, String xpath) {
        ArrayList<Field> list = new ArrayList<Field>();
        for (Field f : asset.getFields()){
            // The character right after the prefix must be '/' or '[', or the prefix must be the
            // whole path. For xpath "/a/b", the paths "/a/b", "/a/b[2]" and "/a/b/c" match, but
            // "/a/bc" does not.
            if (f.getTtvXPath().startsWith(xpath) && (f.getTtvXPath().length() == xpath.length() || "/[".indexOf(f.getTtvXPath().charAt(xpath.length())) >= 0)) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Follows the same pattern as the asset version, but per field tree. A plain predicate
     * collects the fields at the xpath and below it, and passes when any one of those fields
     * satisfies it.
     */
    private EvaluatorResults evaluatePredicateFieldTree( TrePredicate predicate, RetOperand operand, List<FieldTree> fieldTrees )
            throws EvaluatorException, IllegalOperationException {

        EvaluatorResults result = new EvaluatorResults();

        for (FieldTree ftree : fieldTrees) {

            boolean passes = true;
            if (predicate instanceof TrePredicateComplex) {
                passes = evaluateComplex((TrePredicateComplex)predicate, ftree);
            }
            else {

                //if predicate is not complex then we need to determine it with the matching fields
                String xpath =  predicate.getFieldLeft();
                String sectionType =  predicate.getFieldLeftSectionType();
                List<Field> fields = getFields(ftree, xpath, sectionType, true );
                passes = evaluateComplexHelper(operand.getPredicate(), fields);
            }


            if (passes) {
                result.setPassed(passes);
                result.addMatchedItem(ftree);
            }
        }

        return result;
    }


    /**
     * Every child must hold, so the children act as an AND. A nested complex child is rejected and
     * makes the whole predicate fail. An empty child list passes.
     */
    private boolean evaluateComplex(TrePredicateComplex complexPredicate, Asset asset) throws IllegalOperationException, EvaluatorException {

        for ( TrePredicate pred : complexPredicate.getChildren() ) {
            if (pred instanceof TrePredicateComplex) {
                logger.error("DUDE, you can't have complex within complex. It makes my brain hurt.");
                return false;
            }

            // A child with an empty left field is tested against the asset itself; otherwise it is
            // tested against the asset's fields at that xpath.
            if (pred.getFieldLeft().equals("")) {
                if(!Determinator.determine(pred, asset)) {
                    return false;
                }
            }
            else {
                List<Field> fields = getFieldsForXpath( asset, pred.getFieldLeft());
                if (!evaluateComplexHelper(pred, fields)) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Every child is looked up in the same tree, so all children must be satisfied inside one
     * child subtree. For example, with name=X and role=Y, a tree holding two entries passes only
     * if a single entry has both values.
     */
    private boolean evaluateComplex(TrePredicateComplex complexPredicate, FieldTree ftree) throws IllegalOperationException, EvaluatorException {

        for ( TrePredicate pred : complexPredicate.getChildren() ) {
            if (pred instanceof TrePredicateComplex) {
                logger.error("DUDE, you can't have complex within complex. It makes my brain hurt.");
                return false;
            }

            List<Field> fields = getFields(ftree, pred.getFieldLeft(), pred.getFieldLeftSectionType(), true);
            if (!evaluateComplexHelper(pred, fields))
                return false;
        }

        return true;
    }

    /**
     * If no fields are found, the predicate is judged as having no data, the same way
     * evaluatePredicateNoData does it. Otherwise one satisfying field is enough: for fields with
     * values 1 and 5 and a predicate "> 3", the second field makes it pass.
     */
    private boolean evaluateComplexHelper(TrePredicate predicate, List<Field> fields) throws IllegalOperationException, EvaluatorException {

        if (fields.size()==0) {
            return Determinator.determine(predicate);
        }

        for (Field field : fields) {
            if (Determinator.determine(predicate, field)) {
                return true;
            }
        }

        return false;
    }





    /**
     * A root R with children c1 and c2 becomes two trees, R'→c1 and R'→c2, where R' is a new node
     * that carries only R's name. A root with no children yields no tree at all, which the caller
     * treats as no data.
     */
    private List<FieldTree> breakApartFieldTree(List<FieldTree> fieldTree) {

        List<FieldTree> trees = new ArrayList<FieldTree>();
        for (FieldTree tree : fieldTree) {

            for ( FieldTreeNode node : tree.getRootElement().getChildren()) {

                FieldTree yeffedTree = new FieldTree();
                FieldTreeNode root = new FieldTreeNode();
                root.setName(tree.getRootElement().getName());
                root.addChild(node);
                yeffedTree.setRootElement(root);

                trees.add(yeffedTree);
            }

        }
        return trees;
    }

    private List<FieldTree> getFieldTrees(Title title, String assetType, String xpath) {
        Asset asset = title.getAsset();
        return breakApartFieldTree(asset.getFieldTreeForXpath(assetType, xpath));
    }

    private List<Field> getFields(FieldTree fieldTree, String xpath, String assetType, boolean includeChildren) {

        // A null tree yields no fields, which sends the helper into its no-data branch.
        if (fieldTree == null )
            return new ArrayList<Field>();


        FieldTreeNode root = fieldTree.getRootElement();
        List<Field> fields = new ArrayList<Field>();
        getFieldsRec(root, xpath, assetType, fields, includeChildren);
        return fields;
    }


    // collects every field matching the xpath (and, optionally, its children) for the asset type
    private void getFieldsRec(FieldTreeNode fieldTreeNode, String xpath, String assetType, List<Field> fields, boolean includeChildren) {

        List<FieldTreeNode> children = fieldTreeNode.getChildren();

        // A node without a field adds nothing itself; only its children are searched.
        if (fieldTreeNode.getField()!=null) {
            Field field = fieldTreeNode.getField();

            String fieldXpath = field.getTtvXPath() ;
            String fieldAssetType = field.getParentAsset().getAssetType();

            // The asset type must match in both branches. The prefix test appends '/' to both
            // sides, so "/a/b/c" is included under "/a/b" and "/a/bc" is not. An indexed path such
            // as "/a/b[1]" matches neither branch.
            if (fieldXpath.equals(xpath) && fieldAssetType.equals(assetType)) {
                fields.add(field);
            }
            else if (includeChildren && fieldAssetType.equals(assetType) && (fieldXpath+"/").startsWith(xpath+"/")  ){
                fields.add(field);
            }
        }

        // Recursion goes on below a matching node, so with includeChildren its nested fields are
        // collected as well.
        if (children != null ) {
            for (FieldTreeNode childNode : children) {
                getFieldsRec(childNode, xpath, assetType, fields, includeChildren);
            }
        }


    }


    /**
     * Logs each action's method and parameters, then runs every action of the rule in a single
     * actionate call, passing along the matched items from evalResults. A new Actionator is
     * created on each call.
     */
    private RuleResults triggerAction(TreRule rule, Title title, EvaluatorResults evalResults)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException {

        Actionator actionator = new Actionator();
        List<TreAction> actions  = rule.getActions();

        for (TreAction action : actions) {
            logger.debug(action.getMethod());
            List<TreActionParameterValue>  params = action.getParams();
            for (TreActionParameterValue param : params ) {
                logger.debug(param.getValueId() + param.getName() + " " + param.getValue() + " literal="+param.getIsLiteral());
            }
        }

        return actionator.actionate(actions, title, evalResults);

    }


    public Collection<Title> grabAllTitles () {

        // The service is looked up by name through InjectionUtil on every call, and the collection
        // from search(null) is returned as it comes back.
        ITitleSearchService searchService = (ITitleSearchService) InjectionUtil.injectInstance("cms/TitleSearch/local", ITitleSearchService.class );
        Collection<Title> matchingTitles = searchService.search(null);

        return matchingTitles;
    }

}
