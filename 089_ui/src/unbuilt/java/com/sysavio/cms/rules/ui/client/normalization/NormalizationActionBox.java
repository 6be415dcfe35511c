/*
 * One row of a normalization rule editor, holding a read-only field box that opens a field-tree
 * popup, a list of actions, up to two value widgets and add/remove buttons. Picking a field in the
 * popup calls updateFields, which refilters the actions to those fitting the field's data type and
 * xpath, then rebuilds the value widgets and labels. Changing the action rebuilds the widgets and
 * labels too. The static action list must be loaded through setActionsListCache before any box is
 * built, because the constructor filters it. getAction turns the row into a cloned UIAction, and
 * the second constructor reverses that to restore a saved action.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.criteria.UIGenericType;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.common.RulesActionValueFactory;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NormalizationActionBox extends HorizontalContainer
{

	/**
	 * Key looked up in an action's value-type map when the selected field has a null data type.
	 */
	public static final String COMPLEX = "complex";
	
	private RulesConstants myConstants = GWT.create( RulesConstants.class );
	
	/**
	 * Shared by every box, a sorted copy made by setActionsListCache; it stays null until then,
	 * which cacheLoaded reports.
	 */
	private static List<UIAction> actionsList;
	private ListBoxWidget<UIAction> actionsListBox;
	
	/**
	 * Both containers stay in the layout for the box's lifetime, and resetValue swaps value
	 * widgets in and out of them.
	 */
	private SimpleContainer value1Container = new SimpleContainer();
	private SimpleContainer value2Container = new SimpleContainer();
	
	private SingleValueWidget value1;
	/**
	 * When the chosen action has no VALUE2, the container is cleared but this field still refers
	 * to the last widget built.
	 */
	private SingleValueWidget value2;
	
	private LabelWidget value1Label;
	private LabelWidget value2Label;
	
	private TextBoxWidget fieldBox;
	
	private NormalizationRule rule;
	
	private ButtonWidget plusButton;
	private ButtonWidget delButton;
	
	private NormalizationActionFieldSelector fieldSelector;

	public NormalizationActionBox( NormalizationRule rule, Collection<TreeItem> existingMacthedItems )
	{
		this.rule = rule;
		putItTogether( existingMacthedItems );
	}
	
	/**
	 * Each parameter is read only if the action holds it, so strings default to empty and
	 * forMatched to false. The field is restored before the action because setFieldItem leads to
	 * filterActions, which clears and refills the list box and would lose an earlier selection. If
	 * no tree node matches, setFieldItem returns early and the list stays filtered for a string
	 * field with empty xpath.
	 */
	public NormalizationActionBox( UIAction uiaction, NormalizationRule rule, Collection<TreeItem> existingMacthedItems )
	{
		this.rule = rule;
		putItTogether( existingMacthedItems );		
		
		UIGenericType val1 = null;
		UIGenericType val2 = null;
		String sectionType = "";
		String xpath = "";
		String rootxpath = "";
		boolean forMatched = false;
		
		if ( uiaction.containsParam( ActionParams.VALUE ) )
			val1 = uiaction.getParam( ActionParams.VALUE ).getValue();
		
		if ( uiaction.containsParam( ActionParams.VALUE2 ) )
			val2 = uiaction.getParam( ActionParams.VALUE2 ).getValue();
		
		if ( uiaction.containsParam( ActionParams.SECTIONTYPE ) )
			sectionType = uiaction.getParam( ActionParams.SECTIONTYPE ).getValue().getStringValue();
			
		if ( uiaction.containsParam( ActionParams.XPATH ) )
			xpath = uiaction.getParam( ActionParams.XPATH ).getValue().getStringValue();
		
		if ( uiaction.containsParam( ActionParams.ROOTXPATH ) )
			rootxpath = uiaction.getParam( ActionParams.ROOTXPATH ).getValue().getStringValue();
			
		if ( uiaction.containsParam( ActionParams.FORMATCHED ) )
			forMatched = uiaction.getParam( ActionParams.FORMATCHED ).getValue().getBooleanValue();
		
		/*
		 * Restore field name
		 */
		fieldSelector.setFieldItem( sectionType, xpath, rootxpath, forMatched );
		
		/*
		 * Restore action list
		 */
		actionsListBox.setSelectedItem( uiaction );
		
		// resetValue carries the current widget text into the new widgets, so the saved values are
		// written afterwards to take precedence.
		resetValue();
		resetLabels();
		
		/*
		 * Restore rhs values
		 */
		if ( value1 != null && val1 != null )
		{
			value1.setValue( val1.toString() );
		}
		
		if ( value2 != null && val2 != null )
		{
			value2.setValue( val2.toString() );
		}
	}

	private void createPlus()
	{
		plusButton = new ButtonWidget("+");
		plusButton.addClickHandler( new ClickHandler()
		{
			
			public void onClick( ClickEvent event )
			{
				// Hides this row's plus button before the rule adds a new row.
				setAddVisiblilty( false );
				rule.addAction();	
			}
		});		
		plusButton.addStyleDependentName( "action-button" );
		add( plusButton );		
	}
	
	private void createDelete()
	{
		delButton = new ButtonWidget("-");
		delButton.addClickHandler( new ClickHandler()
		{
			public void onClick( ClickEvent event )
			{
				rule.removeAction( NormalizationActionBox.this );
			}
		});		
		delButton.addStyleDependentName( "action-button" );
		add( delButton );
	}
	
	/**
	 * Any failed check adds a warning to the rule, so one call can add two messages. value1 is
	 * always validated, while value2 is checked only for the replace action or an action with a
	 * VALUE2 parameter. Returns false if any check fails.
	 */
	public boolean validate()
	{
		boolean passes = true;		
		if ( fieldSelector.getCurrentSelected() == null )
		{
			fieldBox.addStyleName( "pinkbox" ); 
			rule.addWarningMessage( myConstants.ruleValidationBlankFieldAction() );
			passes = false;
		}
		boolean value2Passes = true;
		
		if ( actionsListBox.getSelectedItem().getLabelKey().equals( "normalizationReplaceLabel" ) )
		{
			value2Passes = value2.validate();
		}
		else
		if ( actionsListBox.getSelectedItem().containsParam( ActionParams.VALUE2 ) )
		{
			value2Passes = value2.validate();
		}
		
		
		if ( ! value1.validate() || ! value2Passes )
		{
			passes = false;
			rule.addWarningMessage( myConstants.ruleValidationBlankAction() );
		}
		
		return passes;
	}
	
	/**
	 * Adds the item to the matched branch of the field tree.
	 */
	public void addMatchedItem( TreeItem item )
	{
		fieldSelector.addMatchedItemToTree( item );
	}
	
	/**
	 * filterActions runs while the selector has no selection, so the first list holds actions
	 * allowing the string type and an empty xpath. It also builds the first value widgets before
	 * the containers are added. Matched items are copied into the selector's tree last.
	 */
	private void putItTogether( Collection<TreeItem> existingMacthedItems )
	{		
		fieldSelector = new NormalizationActionFieldSelector( this );
		fieldSelector.setAutoHideEnabled( true );
		
		fieldBox = new TextBoxWidget();
		fieldBox.setReadOnly( true );
		fieldBox.addStyleName( "black-txt" );
		// The selector is itself the click handler, so clicking the box opens the field popup.
		fieldBox.addClickHandler( fieldSelector );

		actionsListBox = new ListBoxWidget<UIAction>(); 
		actionsListBox.addChangeHandler( new ChangeHandler()
		{
			public void onChange( ChangeEvent event )
			{
				resetLabels();
				resetValue();			
			}
		});
		value1Label = new LabelWidget();
		value1Label.setHorizontalAlignment( ALIGN_RIGHT );
		value2Label = new LabelWidget();	
		value2Label.setHorizontalAlignment( ALIGN_RIGHT );
		
		filterActions();		
		
		add( fieldBox );
		add( actionsListBox );
		add( value1Label );
		add( value1Container );
		add( value2Label );
		add( value2Container );
		createPlus();
		createDelete();
		
		for ( TreeItem item : existingMacthedItems )
		{
			addMatchedItem( item );
		}		
	}
	
	/**
	 * Label text comes from the constants by the parameter's label name. A label is blank when its
	 * parameter is missing or has an empty label name. It expects an action to be selected in the
	 * list.
	 */
	private void resetLabels()
	{
		UIAction action = actionsListBox.getSelectedItem();		
					
		UIActionParam value1Param =  action.getParam( ActionParams.VALUE );
		UIActionParam value2Param =  action.getParam( ActionParams.VALUE2 );
		
		if ( value1Param == null || value1Param.getLabelName().equals( "" ) )
		{
			value1Label.setText( "" );
		}
		else
		{
			value1Label.setText( myConstants.getString( value1Param.getLabelName() ) );
		}
		
		if ( value2Param == null || value2Param.getLabelName().equals( "" ) )
		{
			value2Label.setText( "" );
		}
		else
		{
			value2Label.setText( myConstants.getString( value2Param.getLabelName() ) );
		}
	}
	
	/**
	 * Rebuilds the value widgets through RulesActionValueFactory for the current field and action.
	 * The previous widget's text is passed in so the new widget can keep a value when the field or
	 * action changes.
	 */
	private void resetValue()
	{
		IFieldTreeObject treeObject = fieldSelector.getCurrentSelected();
		UIAction action = actionsListBox.getSelectedItem();
		
		// String to recreate value
		String strValue1 = ( value1 == null ) ? null : value1.getValue();
		value1 = RulesActionValueFactory.getRHSWidget( treeObject, action, strValue1 );
		value1Container.setWidget( value1 );
		
		if ( actionsListBox.getSelectedItem().containsParam( ActionParams.VALUE2 ) )
		{
			//  String to recreate value
			String strValue2 = (value2 == null ) ? null : value2.getValue(); 			
			
			value2 = RulesActionValueFactory.getRHSWidget( treeObject, action, strValue2 );
			value2Container.setWidget( value2 );
		}
		else
		{
			value2Container.clear();
		}
	}
	
	/**
	 * An action is listed when its value-type map has the field's type name and it allows the
	 * field's xpath. For example, a field with a null data type is looked up as "complex", and
	 * with no field selected the string type name and xpath "" are used. The previous action stays
	 * selected only if it survives the filter.
	 */
	private void filterActions()
	{
		UIFieldDataType selectedType = new StringDataType();
		
		String selectedXpath = "";
		//saves the currently selected action
		UIAction currItem = actionsListBox.getSelectedItem();
		if ( fieldSelector.getCurrentSelected() != null )
		{
			selectedType = fieldSelector.getCurrentSelected().getDataType();
			selectedXpath = fieldSelector.getCurrentSelected().getField();
		}
		
		String selectedTypeName = ( selectedType != null ) ? 
				selectedType.getName() : COMPLEX;	
		
		actionsListBox.clear();
		boolean hasSelectedItem = false;
		
		for ( UIAction action : actionsList )
		{
			Map<String, UIFieldDataType> map = action.getValueTypeMap();
			boolean containsKey = map.containsKey( selectedTypeName );
			//if the action allows for that data type and allows the xpath
			if ( containsKey 
					&& action.allowsXpath( selectedXpath ) )
			{
				String itemKey = myConstants.getString( action.getLabelKey() );
				actionsListBox.addItem( itemKey , action );
				if ( currItem != null
						&& currItem.equals( action ) )
				{
					hasSelectedItem = true;
				}
			}
		}
		
		if ( hasSelectedItem )
		{
			actionsListBox.setSelectedItem( currItem );
		}
		resetValue();
		resetLabels();
	}
	
	/**
	 * Clones the selected action and fills in only the parameters it contains. Both values are
	 * converted with the type the action maps to the field's type name. ROOTXPATH gets the matched
	 * parent's xpath or null, and FORMATCHED is true exactly when the field was picked under the
	 * matched branch. A field must be selected, as validate checks.
	 */
	public UIAction getAction()
	{
		UIAction result = actionsListBox.getSelectedItem().clone();
		
		IFieldTreeObject fieldObject = fieldSelector.getCurrentSelected();
		IFieldTreeObject currParent = fieldSelector.getCurrentSelectedParent();
		
		String dataTypeStr;
		if ( fieldObject.getDataType() != null ) 
		{
			dataTypeStr = fieldObject.getDataType().getName();
		}
		else
		{
			dataTypeStr = COMPLEX;
		}
		

		UIFieldDataType valDataType = result.getValueTypeMap().get( dataTypeStr );

		if ( result.containsParam( ActionParams.VALUE ) )
		{
			UIGenericType val = result.getParam( ActionParams.VALUE ).getValue() ;
			val.setValue( value1.getValue(), valDataType );
		}
		
		if ( result.containsParam( ActionParams.VALUE2 ) )
		{
			UIGenericType val = result.getParam( ActionParams.VALUE2 ).getValue() ;
			val.setValue( value2.getValue(), valDataType );
		}		
		
		if ( result.containsParam( ActionParams.SECTIONTYPE ) )
		{
			UIGenericType val = result.getParam( ActionParams.SECTIONTYPE ).getValue();
			val.setStringValue( fieldObject.getAssetType() );
		}
		
		if ( result.containsParam( ActionParams.XPATH ) )
		{
			UIGenericType val = result.getParam( ActionParams.XPATH ).getValue();
			val.setStringValue( fieldObject.getField() );
		}
		
		if ( result.containsParam( ActionParams.ROOTXPATH ) )
		{
			UIGenericType val = result.getParam( ActionParams.ROOTXPATH ).getValue();
			val.setStringValue( currParent == null ? null : currParent.getField() );
		}				
	
		if ( result.containsParam( ActionParams.FORMATCHED ) )
		{
			UIGenericType val = result.getParam( ActionParams.FORMATCHED ).getValue();
			val.setBooleanValue( currParent != null );
		}				
		
		return result;
	}
	
	/**
	 * Returns false only when this row's field sits under a matched item equal to the predicate
	 * row's left-hand object. No field, or a field outside the matched branch, allows removal.
	 */
	public boolean canRemovePredicateRow( PredicateRow row )
	{
		/*
		 * Check to see if this is the object in field bar
		 */
		IFieldTreeObject fieldObject = fieldSelector.getCurrentSelectedParent();
		IFieldTreeObject rowObject = row.getLhsTreeObject();
		return fieldObject == null || !fieldObject.equals( rowObject );
	}
	
	/** 
	 * Shows the selected field in the text box and refilters the actions.
	 */
	public void updateFields( IFieldTreeObject fieldObject )
	{
		// Remove border from previous property
		fieldBox.removeStyleName( "pinkbox" );
		
		// Show full display name
		fieldBox.setValue( fieldObject.getFullDisplayName() );
		fieldBox.setTitle( fieldObject.getFullDisplayName() );

		filterActions();		
	}
	
	/**
	 * The list is copied and sorted in UIAction's natural order. Existing boxes keep their listed
	 * actions until they refilter.
	 */
	public static void setActionsListCache( List<UIAction> cacheActionsList )
	{
		actionsList = new ArrayList<UIAction>();

		for ( UIAction action : cacheActionsList )
		{
			actionsList.add( action );
		}
		
		Collections.sort( actionsList );
	}
	
	public static boolean cacheLoaded()
	{
		return actionsList != null;
	}

	public void setDeleteVisiblilty( boolean visible )
	{
		delButton.setVisible( visible );
	}
	
	public void setAddVisiblilty( boolean visible )
	{
		plusButton.setVisible( visible );
	}
	
	public IFieldTreeObject getParentFieldObject()
	{
		return fieldSelector.getCurrentSelectedParent();
	}
	
	public NormalizationRule getRule( )
	{
		return rule;
	}
	
	/**
	 * Removes the matched item from this box's own selector tree only.
	 */
	public void removeMatchedItem( IFieldTreeObject oldObject )
	{
		fieldSelector.removeMatchedItemFromTree( oldObject );
	}
}
