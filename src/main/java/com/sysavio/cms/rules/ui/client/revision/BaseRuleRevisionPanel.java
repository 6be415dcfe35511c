/*
 * Builds read-only GWT views of rule sets and rules. It turns title filter trees, standard and
 * custom rules, and their actions into nested labels, flow panels, grids and flex tables.
 * Rendering works top-down: buildListNodePanel and buildRulePanel recurse through list, complex
 * and condition nodes and through actions, and hand value formatting to the date, status and
 * content class helpers. Every builder takes an isDiff flag that adds the red text style to the
 * labels it creates, so a caller can highlight changed parts. Action labels and custom rule names
 * come from static state shared by all instances, which setActionList, setCustomRuleTree and
 * setPackages fill before rendering.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.data.AmPm;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.I18nNormalizationActionConstants;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract though it has no abstract methods; concrete subclasses extend it and compose
 * its builders and label factories.
 */
public abstract class BaseRuleRevisionPanel extends Composite {
    public static final I18nRulesConstants constants = new I18nRulesConstants();
    public static final I18nRulesMessages messages = new I18nRulesMessages();
    public static final I18nTitleConstants titleConstants = new I18nTitleConstants();
    public static final I18nSchedulingConstants schedulingConstants = new I18nSchedulingConstants();
    public static final TitleClientBundle titleClientbundle = new TitleClientBundle();
    
    /**
     * CSS class names added to the created widgets; RED_TXT_STYLE is the one added when isDiff is
     * true.
     */
    public static final String RED_TXT_STYLE = "red-txt";
    public static final String RULESET_HISTORY_DETAIL_PANEL_STYLE = "ruleset-history-detail-panel-style";
    public static final String RULESET_HISTORY_DELETE_LABEL_STYLE = "ruleset-history-delete-label-style";
    public static final String RULESET_HISTORY_GRIDTABLE_STYLE = "ruleset-history-gridtable-style";
    public static final String RULESET_HISTORY_FLEXTABLE_STYLE = "ruleset-history-flextable-style";
    public static final String RULESET_HISTORY_FLOWPANEL_STYLE = "ruleset-history-flowpanel-style";
    public static final String RULESET_HISTORY_MARGIN_LEFT_STYLE = "ruleset-history-margin-left-style";
    public static final String RULESET_HISTORY_DOUBLE_MARGIN_LEFT_STYLE = "ruleset-history-double-margin-left-style";
    public static final String RULESET_HISTORY_BOLD_STYLE = "ruleset-history-bold-style";
    public static final String RULESET_HISTORY_BORDER_STYLE = "ruleset-history-border-style";
    public static final String RULESET_HISTORY_PADDING_STYLE ="ruleset-history-padding-style";
    public static final String RULESET_HISTORY_FONT_SIZE_14_STYLE = "ruleset-history-font-size-14-style";
    public static final String RULESET_HISTORY_MARGIN_TOP_20_STYLE = "ruleset-history-margin-top-20-style";

    /**
     * Caption for the container built by getDisclosurePanel; stays null when the no-argument
     * constructor is used.
     */
    protected String headerText;
    /**
     * Appended after keys, so a key text of Order is shown as Order: in keyValueLabel,
     * buildRulePanel and the custom rule parameter rows.
     */
    protected String colonDelemiter = ":";
    /**
     * Prefix used by getListStyleStr, which turns a text into "- text".
     */
    public static final String HORIZONTAL_BAR = "-";

    /**
     * These three fields are static, so each setter call changes the lookups for every panel
     * instance that renders afterwards.
     */
    private static UiCustomRuleTree customRuleTree;
    /**
     * Keyed by the action identifier from getAction(); stays null until setActionList has run.
     */
    private static Map<String, UIAction> actionMap;
    /**
     * Selects which constants catalogue resolves action label keys in getActionDisplayName.
     */
    private static Packages packages;
    
    /**
     * Catalogues used only by getActionDisplayName: ruleConstants for the validation package,
     * actionConstants for any other package.
     */
    private static final I18nRulesConstants ruleConstants = new I18nRulesConstants();
    private static final I18nNormalizationActionConstants actionConstants = new I18nNormalizationActionConstants();
    public BaseRuleRevisionPanel() {
    }
    public BaseRuleRevisionPanel(String headerText) {
        this.headerText = headerText;
    }

    /**
     * The map is rebuilt from scratch on each call, so actions from an earlier list are dropped;
     * when two actions share a getAction() value, the later one wins because put overwrites.
     */
    public static void setActionList(List<UIAction> actionList) {
    	actionMap = new HashMap<String, UIAction>();
    	for (UIAction action : actionList) {
    		actionMap.put(action.getAction(), action);
    	}
    }

    public static void setCustomRuleTree(UiCustomRuleTree tree) {
    	customRuleTree = tree;
    }

    /**
     * Looks up the registered metadata action with the same identifier and resolves its label key
     * in the catalogue chosen by packages. It requires setActionList and setPackages to have run
     * and the identifier to be registered, because the map result and packages are dereferenced
     * directly.
     */
    public String getActionDisplayName(UIAction action) {
    	String actionDisplayNameKey = actionMap.get(action.getAction()).getLabelKey();
    	if (packages.equals(Packages.VALIDATION)) {
    		return ruleConstants.getString(actionDisplayNameKey);
    	}
    	return actionConstants.getString(actionDisplayNameKey);
    }

    /**
     * Returns the registered metadata for the action's identifier, or null when that identifier
     * was not in the list given to setActionList.
     */
    public UIAction getActionMetaData(UIAction action) {
        return actionMap.get(action.getAction());
    }

    /**
     * Searches the tree last stored by setCustomRuleTree; returns null when none has been stored.
     */
    public String getCustomRuleDisplayName(String className) {
    	return getCustomRuleDisplayName(className, customRuleTree);
    }

    /**
     * Depth-first, pre-order search. Each node's own custom rule is checked before its children,
     * and the first match ends the search, so a class name present in two branches resolves to the
     * earlier branch. Returns null when the tree is null or nothing matches, which
     * buildCustomRulePanel shows as a deleted rule.
     */
    public String getCustomRuleDisplayName(String className, UiCustomRuleTree tree) {
    	if (tree == null) {
    	    return null;
    	}
        if (tree.getCustomRules() != null && tree.getCustomRules().getClassName().equals(className)) {
            return tree.getCustomRules().getDisplayName();
        }
        for (UiCustomRuleTree node : tree.getNodes()) {
        	String displayName = getCustomRuleDisplayName(className, node);
        	if (displayName != null) {
        		return displayName;
        	}
        }
        return null;
    }

    public RoundedDisclosureContainer getDisclosurePanel() {
    	// A fresh container is created on each call. setStyleName on the header replaces any class
    	// names the header already had, while addStyleName on the container keeps them.
    	RoundedDisclosureContainer disclosurePanel = new RoundedDisclosureContainer(headerText, true);
    	disclosurePanel.addStyleName("rules-WizardPane-disclosureContainer");
    	disclosurePanel.getHeader().setStyleName("ruledetail-section-header");
    	return disclosurePanel;
 	}
	
	/**
	 * Label factories: the bold variants mark keys and operators, and the value variants mark
	 * data. Variants that take isDiff add the red style, while those without it never highlight.
	 */
	public Label boldLabel(String labText) {
	    Label label = new Label(labText);
	    label.addStyleName(RULESET_HISTORY_BOLD_STYLE);
	    return label;
    }

	public Label boldLabelWithMargin(String labText) {
        Label label = new Label(labText);
        label.addStyleName(RULESET_HISTORY_BOLD_STYLE);
        label.addStyleName(RULESET_HISTORY_MARGIN_LEFT_STYLE);
        return label;
    }
	
	public Label boldLabelWithMargin(String labText, boolean isDiff) {
        Label label = new Label(labText);
        label.addStyleName(RULESET_HISTORY_BOLD_STYLE);
        label.addStyleName(RULESET_HISTORY_MARGIN_LEFT_STYLE);
        if (isDiff) {
            label.addStyleName(RED_TXT_STYLE);
        }
        return label;
    }

    /**
     * Used where a text should never be highlighted, such as custom rule parameter keys, plain
     * content class names and keyValueLabel values.
     */
    public Label valueLabel(String labText) {
		Label label = new Label(labText);
		label.addStyleName(RULESET_HISTORY_MARGIN_LEFT_STYLE);
		return label;
    }

	public Label valueLabel(String labText, boolean isDiff) {
	    Label label = new Label(labText);
	    if (isDiff) {
	        label.addStyleName(RED_TXT_STYLE);
	    }
        label.addStyleName(RULESET_HISTORY_MARGIN_LEFT_STYLE);
        return label;
    }

	/**
	 * Same as valueLabel with isDiff, but uses the double left margin for deeper indentation.
	 */
	public Label valueLabelDoubleMargin(String labText, boolean isDiff) {
	    Label label = new Label(labText);
	    if (isDiff) {
	        label.addStyleName(RED_TXT_STYLE);
	    }
	    label.addStyleName(RULESET_HISTORY_DOUBLE_MARGIN_LEFT_STYLE);
	    return label;
    }

    public VerticalPanel createVerticalPanelWithMarginLeft() {
        VerticalPanel vp = new VerticalPanel();
        vp.addStyleName(RULESET_HISTORY_MARGIN_LEFT_STYLE);
        return vp;
    }
	
	/**
	 * The grid has as many rows as the longer list, and a shorter column leaves empty cells: 3
	 * left and 1 right widgets give a 3 by 2 grid with right cells 1 and 2 empty. Returns null
	 * when both lists are empty, so callers must handle null.
	 */
	public Grid createGrid(List<Widget> leftPanels, List<Widget> rightPanels) {
	    int rowNum = Math.max(leftPanels.size(), rightPanels.size());
	    if(rowNum <= 0) return null;
	    Grid leftRightLabelGrid = new Grid(rowNum, 2);
	    
	    for (int i = 0; i < leftPanels.size(); i++) {
	        leftRightLabelGrid.setWidget(i, 0, leftPanels.get(i));
        }
	    for (int i = 0; i < rightPanels.size(); i++) {
	        leftRightLabelGrid.setWidget(i, 1, rightPanels.get(i));
	    }
	    leftRightLabelGrid.addStyleName(RULESET_HISTORY_GRIDTABLE_STYLE);
	    
	    return leftRightLabelGrid;
	}
	
	/**
	 * Each widget goes through the overridden add, so every one becomes inline-block.
	 */
	public FlowPanel createFlowPanel(Widget ... widgets) {
	    FlowPanel flowPanel = createFlowPanel();
	    for (Widget widget : widgets) {
	        flowPanel.add(widget);
	    }
	    return flowPanel;
	}
	
	public FlowPanel createFlowPanel() {
	    // Overriding add sets each child to inline-block after it is attached, so labels line up
	    // on one row and can still wrap. Widgets placed by other methods than add(Widget) do not
	    // get this style.
	    FlowPanel flowPanel = new FlowPanel() {
            @Override
            public void add(Widget widget) {
                super.add(widget);
                widget.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
            }
        };
        flowPanel.addStyleName(RULESET_HISTORY_FLOWPANEL_STYLE);
        
        return flowPanel;
	}
	
	/**
	 * Null widgets are skipped, so callers can pass optional parts directly; an all-null call
	 * yields an empty panel.
	 */
	public Widget createVerticalPanel(Widget ... widgets) {
	    VerticalPanel vertiPanel = new VerticalPanel();
	    for (Widget widget : widgets) {
	        if(widget == null) continue;
            vertiPanel.add(widget);
        }
	    
	    return vertiPanel;
	}
	
	public String getEnableOrDisable(boolean flag) {
	    return flag? constants.enabledCheckboxLabel() : constants.disableCheckboxLabel();
	}

    public String getYesOrNo(boolean flag) {
        return flag? constants.yes() : constants.no();
    }

    /**
     * Every operator other than AND is shown with the or text.
     */
    public String getRetOperatorStr(TitleFilterOperator operator) {
	    if (operator.equals(TitleFilterOperator.AND)) {
	    	return titleConstants.and();
        } else {
        	return titleConstants.or(); 
	    }
	}

    /**
     * true gives the not text and false gives the is text, which prefix each condition row.
     */
    public String getIsOrNot(boolean isNot) {
        return isNot ? constants.filterNot() : constants.filterIs();
    }
	
	/**
	 * Entry point for a whole rule set. The root filter node is cast to a list node, and it is
	 * rendered without diff highlighting. Only validation rule sets get a leading title type row,
	 * derived from the filter's criteria mode.
	 */
	public Widget buildListNodePanel(UIRuleSet ruleSet) {
		// This local variable shadows the static packages field; the static field is neither read
		// nor changed here.
		Packages packages = ruleSet.getPackageId();
		UITitleFilterListNode rootNode = (UITitleFilterListNode)ruleSet.getTitleFilter().getRootNode();
	    
		VerticalPanel panel = new VerticalPanel();
		if (Packages.VALIDATION.equals(packages)) {
			Widget titleCriteriaMode = keyValueLabel(titleConstants.titleTypeLabel(), getTitleType(ruleSet.getTitleFilter().getCriteriaMode()));
			panel.add(titleCriteriaMode);
		}
		
	    panel.add(buildListNodePanel(rootNode, false));

		return panel;
	}
	
	/**
	 * Recursive builder for a list node. The and/or operator sits in cell (0,0) and spans one row
	 * per child, and child i goes in row i. A null root gives an empty panel. Child types other
	 * than complex, condition or list nodes leave their cell empty.
	 */
	public Widget buildListNodePanel(UITitleFilterListNode rootNode, boolean isDiff) {
	    if (rootNode == null) {
	        return emptyPanel();
	    }
	    
	    FlowPanel filterPanel = createFlowPanel();
	    FlexTable filterFlexTable = new FlexTable();
		filterFlexTable.setWidget(0, 0, valueLabel(getRetOperatorStr(rootNode.getUiRetOperator()), isDiff));
	    
	    int colNum = 1;
		for (int i = 0; i < rootNode.getList().size(); i++) {
			IUITitleFilterNode rootNodeProxy = rootNode.getList().get(i);
			// The row span of the operator cell shifts later rows one column left in the FlexTable
			// model. With 3 children the cells are (0,1), (1,0) and (2,0), and all of them appear
			// in the second visual column.
			if(i > 0) colNum = 0;
			if (rootNodeProxy instanceof UITitleFilterComplexValue) {
				filterFlexTable.setWidget(i, colNum, buildComplexNodePanel((UITitleFilterComplexValue)rootNodeProxy, isDiff));
			} else if (rootNodeProxy instanceof UITitleFilterConditionNode){
				filterFlexTable.setWidget(i, colNum, buildConditionNodePanel((UITitleFilterConditionNode)rootNodeProxy, isDiff));
			} else if (rootNodeProxy instanceof UITitleFilterListNode) {
				filterFlexTable.setWidget(i, colNum, buildListNodePanel((UITitleFilterListNode)rootNodeProxy, isDiff));
			}
		}
		// Set after the loop, so the span matches the child count; rows created by setWidget above
		// already exist.
		filterFlexTable.getFlexCellFormatter().setRowSpan(0, 0, rootNode.getList().size());
		filterFlexTable.addStyleName(RULESET_HISTORY_FLEXTABLE_STYLE);
		
        filterPanel.add(filterFlexTable);
        
        filterPanel.addStyleName(RULESET_HISTORY_BORDER_STYLE);
        
		return filterPanel;
	}
	
	/**
	 * Header row: is/not, the left field, then the operator as a plain value label. The child
	 * conditions are indented below, one per row, in iteration order.
	 */
	public Widget buildComplexNodePanel(UITitleFilterComplexValue node, boolean isDiff) {
	    VerticalPanel parentP = new VerticalPanel();
	    
	    FlowPanel rootLabels = createFlowPanel(boldLabelWithMargin(getIsOrNot(node.isNot()), isDiff), 
	            fieldLabel(node.getFieldLhsDisplayName(), node.isLeftFieldDeleted(), node.getExtendedDisplayNameLhs(), isDiff),
	     	    valueLabel(titleConstants.getString(node.getSearchOperatorString()), isDiff));
	    parentP.add(rootLabels);

	    VerticalPanel childVP = createVerticalPanelWithMarginLeft();
	    Iterator<UITitleFilterConditionNode> iter = node.getChildren().iterator();
	    while (iter.hasNext()) {
	        UITitleFilterConditionNode childNode = iter.next();
	        childVP.add(buildConditionNodePanel(childNode, isDiff));
	    }
	    parentP.add(childVP);
	    return parentP;
	}
	
	/**
	 * Builds one row: is/not, left field, bold operator, then the right side chosen by RhsType.
	 * FIELD casts to a field node and shows the other field, VALUE casts to a value node and shows
	 * its formatted values, and any other type shows nothing after the operator. Each cast relies
	 * on the node's class matching its RhsType.
	 */
	public Widget buildConditionNodePanel(UITitleFilterConditionNode node, boolean isDiff) {
	    FlowPanel fieldsP = createFlowPanel();
		fieldsP.add(boldLabelWithMargin(getIsOrNot(node.isNot()), isDiff));
		fieldsP.add(fieldLabel(node.getFieldLhsDisplayName(), node.isLeftFieldDeleted(), node.getExtendedDisplayNameLhs(), isDiff));
		fieldsP.add(boldLabelWithMargin(titleConstants.getString(node.getSearchOperatorString()), isDiff));

		if (node.getRhsType().equals(RhsType.FIELD)) {
			UITitleFilterRHSFieldNode rhsNode = (UITitleFilterRHSFieldNode)node;
			fieldsP.add(fieldLabel(rhsNode.getFieldRhsDisplayName(), rhsNode.isRightFieldDeleted(), rhsNode.getExtendedDisplayNameRhs(), isDiff)); 
		}
		
		if (node.getRhsType().equals(RhsType.VALUE)) {
   			fieldsP.add(filterValue((UITitleFilterValueNode)node, isDiff));
		}
		return fieldsP;
	}
	
	/**
	 * PMM title fields go to field-specific formatting. Other values are joined with commas, and
	 * date-typed values are first cut to year-month-day, so two timestamps become two dates
	 * separated by a comma.
	 */
	public Widget filterValue(UITitleFilterValueNode rootNode, boolean isDiff) {
	    if(UIFieldType.PMM_TITLE.equals(rootNode.getFieldType())) {
	        return pmmValueWidget(rootNode, isDiff);
	    }
	    
	    List<String> results = rootNode.getValues();
	    // The data type is null-checked before equals, and date conversion is skipped for an empty
	    // value list.
	    if(rootNode.getDataType() != null && rootNode.getDataType().equals(UIDataType.DATE) && !results.isEmpty() ) {
	        results = convertToCommonDateFormatStrs(rootNode.getValues());
        }
	    
	    return valueLabel(convertCollectionToString(results), isDiff);
	}
	
    /**
     * Dispatches on the raw field name. Content class ids become names, the three status fields
     * map codes to display names, and the three date fields are reformatted. Any other field is
     * joined unchanged.
     */
    private Widget pmmValueWidget(UITitleFilterValueNode rootNode, boolean isDiff) {
        String fieldName = rootNode.getField();
	    if("contentClassId".equals(fieldName)) {
	        List<String> contentCalss = rootNode.getValues();
	        return contentClassWidget(contentCalss, isDiff);
        } else if("status".equals(fieldName)) {
            return titleStatusWidget(rootNode, isDiff);
        } else if("distributionStatus".equals(fieldName)) {
            return distributionStatusWidget(rootNode, isDiff);
        } else if("processingStatus".equals(fieldName)) {
            return processingStatusWidget(rootNode, isDiff);
        } else if ("createDate".equals(fieldName) 
                || "retirementDate".equals(fieldName)
                || "distributionDate".equals(fieldName)) {
            List<String> results = convertToCommonDateFormatStrs(rootNode.getValues());
            
            return valueLabel(convertCollectionToString(results), isDiff);
        } else {
            return valueLabel(convertCollectionToString(rootNode.getValues()), isDiff);
        }
	}
    
    /**
     * Always returns a new list, never null; null or empty input gives an empty list. Each string
     * is converted on its own, so one unparsable value does not affect the others.
     */
    private List<String> convertToCommonDateFormatStrs(List<String> originalList) {
        List<String> results = new ArrayList<String>();
        if(originalList == null || originalList.isEmpty()) {
            return results;
        }
        
        for (String originDateStr : originalList) {
            results.add(convertToCommonDateFormatStr(originDateStr));
        }
    
        return results;
    }
    
    /**
     * Keeps only the year-month-day part of a timestamp in the full millisecond pattern. When
     * changeDateFormat throws IllegalArgumentException, the original string is returned unchanged.
     */
    private String convertToCommonDateFormatStr(String originDateStr) {
        try {
            return GWTDateFormatUtil.changeDateFormat(originDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd");
        }catch (IllegalArgumentException iae) {
            return originDateStr;
        }
    }
	
    /**
     * Maps each processing status code to its display name through the client bundle, keeping
     * order, then joins the names with commas.
     */
    private Widget processingStatusWidget(UITitleFilterValueNode rootNode, boolean isDiff){
        List<String> processingNames = new ArrayList<String>();
        for(String status : rootNode.getValues()) {
            processingNames.add(titleClientbundle.getProcessingStatusName(status));
        }
        
        return valueLabel(convertCollectionToString(processingNames), isDiff);
    }
    
    /**
     * Same as processingStatusWidget, but for distribution status codes.
     */
    private Widget distributionStatusWidget(UITitleFilterValueNode rootNode, boolean isDiff) {
        List<String> distributionNames = new ArrayList<String>();
        for(String distributionStatus : rootNode.getValues()){
            distributionNames.add(titleClientbundle.getDistributionStatusName(distributionStatus));
        }
        
        return valueLabel(convertCollectionToString(distributionNames), isDiff);
    }
    
    /**
     * Same as processingStatusWidget, but for title status codes.
     */
    private Widget titleStatusWidget(UITitleFilterValueNode rootNode, boolean isDiff) {
        List<String> statusNames = new ArrayList<String>();
        for(String status : rootNode.getValues()) {
            statusNames.add(titleClientbundle.getStatusName(status));
        }
        
        return valueLabel(convertCollectionToString(statusNames), isDiff);
    }

	/**
	 * Numeric entries are treated as content class ids and looked up. An id with no match shows as
	 * a bracketed deleted label, so 12 becomes [12] with a tooltip; otherwise the class name is
	 * shown. Entries are laid out horizontally in input order.
	 */
	private Widget contentClassWidget(List<String> contentCalss, boolean isDiff) {
	    HorizontalPanel contentClassPanel = new HorizontalPanel();
	    for (String contentClassName : contentCalss) {
           //check if this is just plain name
	       boolean isNumber = contentClassName.matches("\\d+");
	       if(!isNumber) {
	           contentClassPanel.add(valueLabel(contentClassName));
	           continue;
	       }
	       
           UIValueOption contentClassContent = PMMFieldProvider.getContentClassById(contentClassName); 
           if(contentClassContent == null) {
               contentClassPanel.add(deletedLabel(contentClassName, messages.contentClassDelete(contentClassName), isDiff));
           }else {
               contentClassPanel.add(valueLabel(contentClassContent.getName(), isDiff));
           }
        }
	    return contentClassPanel;
	}
	
	/**
	 * Stacks, in order: a rule order row, the fixed normalization text, the rule body by rule
	 * type, and the action list. The zero-based order is shown one-based, so 0 is displayed as 1.
	 * Rule types other than standard and custom get no body row.
	 */
	public Widget buildRulePanel(UiRule rule, int order, boolean isDiff, boolean needStyle) {
	    FlowPanel rulePanel = new FlowPanel();
	    
	    //RowOrder
	    rulePanel.add(createFlowPanel(boldLabel(constants.ruleOrder() + colonDelemiter), valueLabel("" + (order + 1), isDiff)));
	    
	    //Normalization is performed
	    rulePanel.add(createFlowPanel(boldLabelWithMargin(constants.normalizationPanelLabel1())));
	    
	    //Standard Rule, Custom Rule
	    if (rule instanceof UiStandardRule) {
	        rulePanel.add(buildStandRulePanel((UiStandardRule)rule, isDiff));
	    } else if(rule instanceof UiCustomRule){
	        rulePanel.add(buildCustomRulePanel((UiCustomRule)rule, isDiff));
	    }
	    
	    //Action List
	    rulePanel.add(buildActionListPanel(rule, isDiff));
	    
	    rulePanel.addStyleName(RULESET_HISTORY_BORDER_STYLE);
	    rulePanel.addStyleName(RULESET_HISTORY_PADDING_STYLE);

	    return rulePanel;
	}
	
	/**
	 * The filter node is cast to a list node. A null node renders as an empty panel through
	 * buildListNodePanel.
	 */
	private Widget buildStandRulePanel(UiStandardRule rule, boolean isDiff) {
        VerticalPanel vp = createVerticalPanelWithMarginLeft();

        Widget titleCriteraPanel = buildListNodePanel((UITitleFilterListNode) rule.getUiTitleFilterNode(), isDiff);
        vp.add(titleCriteraPanel);
        
        return vp;
    }
	
	/**
	 * The display name comes from the static custom rule tree. A class name not found there is
	 * shown as a bracketed deleted label. Each parameter then gets its own key: value row, in list
	 * order.
	 */
	private Widget buildCustomRulePanel(UiCustomRule rule, boolean isDiff) {
        VerticalPanel vp = createVerticalPanelWithMarginLeft();

        String displayName = getCustomRuleDisplayName(rule.getClassName());
        if (displayName == null) {
            vp.add(createFlowPanel(deletedLabel(rule.getClassName(), messages.customRuleDelete(rule.getClassName()), isDiff)));
        } else {
            vp.add(createFlowPanel(valueLabel(displayName, isDiff)));
        }
        List<UiCustomRuleParameter> parameters = rule.getParameters();
        if (parameters == null || parameters.isEmpty()) {
            return vp;
        }
        
        for (UiCustomRuleParameter parameter : parameters) {
            // The key uses the single-argument valueLabel, so only the value side is highlighted
            // for diffs.
            vp.add(createFlowPanel(valueLabel(parameter.getKey() + colonDelemiter), valueLabel(parameter.getValue(), isDiff)));
        }
        return vp;
	}

    /**
     * Null or empty actions give an empty indented panel. Whether the list heading is shown
     * depends only on the first action: when it carries a MESSAGE parameter, no heading is added
     * for the whole list.
     */
    public Widget buildActionListPanel(UiRule rule, boolean isDiff) {
        VerticalPanel actionVP = createVerticalPanelWithMarginLeft();
        List<UIAction> actions = rule.getActions();
        if (actions == null || actions.isEmpty()) {
            return actionVP;
        }
        if(!actions.get(0).containsParam(ActionParams.MESSAGE)) {//normal action list
            actionVP.add(createFlowPanel(boldLabel(constants.normalizationPanelLabel2())));
        }
        
        for (UIAction action : actions) {
            actionVP.add(buildActionPanel(action, isDiff));
        }
        
        return actionVP;
    }
    
    /**
     * Message actions render as one row: the return text, the action name and the message. Any
     * other action renders the left field, the action name as operator, an optional right field
     * and up to two values. It requires the DISPLAYNAMELHS parameter, which is dereferenced
     * directly.
     */
    public Widget buildActionPanel(UIAction action, boolean isDiff) {
        if(action.containsParam(ActionParams.MESSAGE)) {
            return createFlowPanel(boldLabel(constants.returnThis()), valueLabel(getActionDisplayName(action), isDiff), valueLabel(action.getParam(ActionParams.MESSAGE).getValue(), isDiff));
        }
        
        FlowPanel actionP = createFlowPanel();

        //LHS
        UIActionParam displayNameLHSParam = action.getParam(ActionParams.DISPLAYNAMELHS);
        UIActionParam extendedDisplayNameLHSParam = action.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS);
        UIActionParam forMatchedParam = action.getParam(ActionParams.FORMATCHED);
        actionP.add(fieldLabel(enhanceActionFieldDisplayName(forMatchedParam, displayNameLHSParam), 
                displayNameLHSParam.isFieldDeletd(),
        		enhanceActionFieldDisplayName(forMatchedParam, extendedDisplayNameLHSParam),
        		isDiff));

        //Operator
        actionP.add(boldLabelWithMargin(getActionDisplayName(action), isDiff));

        //RHS
        if (action.containsParam(ActionParams.DISPLAYNAMERHS)) { //Field type is RHS
            UIActionParam displayNameRHSParam = action.getParam(ActionParams.DISPLAYNAMERHS);
            UIActionParam extendedDisplayNameRHSParam = action.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS);
            UIActionParam forMatchedRHSParam = action.getParam(ActionParams.FORMATCHEDRHS);
            actionP.add(fieldLabel(enhanceActionFieldDisplayName(forMatchedRHSParam, displayNameRHSParam), 
                    displayNameRHSParam.isFieldDeletd(), enhanceActionFieldDisplayName(forMatchedRHSParam, extendedDisplayNameRHSParam), isDiff));
        }

        if (action.containsParam(ActionParams.VALUE)) {
            // The value labels come from the registered metadata for this action, not from the
            // action instance. The metadata must contain VALUE, and VALUE2 when the action has it.
            UIAction metaAction = actionMap.get(action.getAction());
            UIActionParam dataTypeLHSParam = action.getParam(ActionParams.DATATYPELHS);
            addParamValuePanel(actionP, action.getParam(ActionParams.VALUE), dataTypeLHSParam, 
                     metaAction.getParam(ActionParams.VALUE).getLabelName(), isDiff);
			// The second value reuses the left side's data type, so both values of a date action
			// are cut to year-month-day.
			if (action.containsParam(ActionParams.VALUE2)) {//2 value params
                addParamValuePanel(actionP, action.getParam(ActionParams.VALUE2), dataTypeLHSParam, 
                         metaAction.getParam(ActionParams.VALUE2).getLabelName(), isDiff);
			}
        }
            
        return actionP;
    }
    
    /**
     * Adds the matched prefix only when the flag parameter's value is exactly true,
     * case-sensitively. With a matched text M and a display name Name, the result is M.Name; a
     * null flag parameter gives the plain display name.
     */
    public String enhanceActionFieldDisplayName(UIActionParam forMatched,
            UIActionParam displayNameLHSParam) {
        if(forMatched != null && "true".equals(forMatched.getValue())) {
            return titleConstants.matched() + "." + displayNameLHSParam.getValue();
        } else {
            return displayNameLHSParam.getValue();
        }
    }

    /**
     * The label is added only for a non-empty label name and is resolved through the rules
     * constants. The value is added only when present and non-empty. It is treated as a date when
     * the data type value equals the DATE name ignoring case, so date and DATE both qualify.
     */
    public void addParamValuePanel(FlowPanel parentActionP, UIActionParam valueParam, UIActionParam dataTypeParam, String labelName, boolean isDiff) {
        if (StringUtils.isNotEmpty(labelName)) {
            parentActionP.add(boldLabelWithMargin(constants.getString(labelName), isDiff));
        }
        if (valueParam != null && StringUtils.isNotEmpty(valueParam.getValue())) {     
            if (dataTypeParam != null && UIDataType.DATE.name().equalsIgnoreCase(dataTypeParam.getValue())) {
                String originDateStr = valueParam.getValue();
                parentActionP.add(valueLabel(convertToCommonDateFormatStr(originDateStr), isDiff));
            } else {
                parentActionP.add(valueLabel(valueParam.getValue(), isDiff));
            }
        }
    }

    /**
     * Joins elements with commas and no spaces, so a and b give a,b, and an empty collection gives
     * an empty string. A null element is appended as the text null by StringBuilder.
     */
    public String convertCollectionToString(Collection<String> array) {
        StringBuilder returnStr = new StringBuilder();
        for(String ele : array) {
            returnStr.append(ele).append(",");
        }
        // Drops the trailing comma that the loop leaves after the last element.
        if(returnStr.length() > 0) {
            return returnStr.substring(0, returnStr.length() - 1);
        }
        
        return "";
    }
    
    /**
     * Any criteria mode other than EPISODE is shown as series.
     */
    public String getTitleType(UiCriteriaMode critMode) {
    	if (critMode.equals(UiCriteriaMode.EPISODE)) {
    		return titleConstants.episode();
    	} else {
    		return titleConstants.series();
    	}
    }
    
    /**
     * Unhighlighted value label with a hover tooltip.
     */
    public Label valueLabel(String labText, String tipText) {
        Label widget = valueLabel(labText);
        widget.setTitle(tipText);
        return widget;
    }
    
    /**
     * Null or empty text gives a blank label with no style or tooltip. Otherwise the text is
     * wrapped in brackets, gets the delete style, and the tooltip explains the deletion.
     */
    public Label deletedLabel(String labText, String tipText, boolean isDiff) {
        if(labText == null || labText.isEmpty()) return new Label();
        
        Label field = new Label("["+labText+"]");
        field.addStyleName(RULESET_HISTORY_MARGIN_LEFT_STYLE);
        field.addStyleName(RULESET_HISTORY_DELETE_LABEL_STYLE);
        field.setTitle(tipText);
        if (isDiff) {
            field.addStyleName(RED_TXT_STYLE);
        }
        return field;
    }
    
    /**
     * A deleted field ignores tipText and uses the field-deleted message as its tooltip. A live
     * field shows its display name with tipText, the extended display name, as its tooltip.
     */
    public Label fieldLabel(String displayName, boolean isDeleted, String tipText, boolean isDiff) {
        Label field;
        if(isDeleted) {
            field = deletedLabel(displayName, messages.fieldDeleted(displayName), isDiff);
        } else {
            field = valueLabel(displayName, isDiff);
            field.setTitle(tipText);
        }
        return field;
    }

    /**
     * Renders Key: in bold followed by the value, never highlighted; used for the title type row.
     */
    public Widget keyValueLabel(String key, String value) {
    	FlowPanel fp = createFlowPanel();
    	fp.add(boldLabel(key + colonDelemiter));
    	Widget titleType = valueLabel(value);
    	fp.add(titleType);
		return fp;
    }
    
    /**
     * The whole time string is lower-cased before the am and pm enum texts are replaced by their
     * localized forms; replaceAll treats those enum texts as regular expressions. A null specific
     * time gives an empty string.
     */
    public String getScheduleSpecificTime(ScheduleInfo scheduleInfo) {
        if(scheduleInfo.getSpecificTime() != null) {
            return scheduleInfo.getSpecificTime().toLowerCase().replaceAll(AmPm.am.toString(), schedulingConstants.am()).replaceAll(AmPm.pm.toString(), schedulingConstants.pm());
        }
        
        return "";
    }
    
    /**
     * Returned instead of null, so callers can add the result to a panel directly.
     */
    public Widget emptyPanel() {
        return new SimplePanel();
    }
    
    /**
     * Prefixes the text with the horizontal bar and a space, so Item becomes - Item.
     */
    public String getListStyleStr(String text) {
        return HORIZONTAL_BAR + " " + text;
    }    
    
    /**
     * Chooses the catalogue for getActionDisplayName for every instance; it must be called before
     * any action is rendered.
     */
    public static void setPackages(Packages pkgs) {
    	packages = pkgs;
    }

}
