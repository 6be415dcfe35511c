/*
 * Shows the values of one search criterion as a vertical stack of ValueListRow rows. When the
 * operator is multi-valued and the type is integer, float or string, a trailing empty row is kept
 * and watched: a value change in it appends a new empty row and moves the watch, so values can
 * keep being added. Otherwise only the first row is used. getValues and validate skip the trailing
 * row in list mode, and hackDataType replaces the type for operators whose input is a number or
 * nothing.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class ValueList extends VerticalContainer {
    /**
     * Mirrors this container's rows in display order; in list mode the last entry is the empty row
     * being watched.
     */
    private List<ValueListRow> rows = new ArrayList<ValueListRow>();
    private UIFieldDataType dataType;
    private SearchOperator op;
    private ValueListRow watchWidget;
    /**
     * Kept so the handler can be removed when the watch moves to a newer row.
     */
    private HandlerRegistration currentKeyHandler;
  
    public ValueList(){
        dataType = new StringDataType();
        op = SearchOperator.EQUAL;
        ValueListRow row = new ValueListRow( this);
        rows.add(row);
        add(row);
    }
    public ValueList( UIFieldDataType dataType){
        // The field keeps the string type while only the first row gets the given type, so rows
        // added later by addEmptyRow are string rows until resetField runs.
        this.dataType = new StringDataType();
        op = SearchOperator.EQUAL;
        ValueListRow row = new ValueListRow( this, dataType, false);
        rows.add(row);
        add(row);
        setListener();
    }
    /**
     * In list mode, values a and b give rows a, b with an X, and an empty row; otherwise only
     * values.get(0) is shown, so values must then hold at least one entry.
     */
    public ValueList( UIFieldDataType dataType, List<String> values){
        this.dataType = dataType;
        op = SearchOperator.EQUAL;
        if(canList()){
            for(int i = 0; i < values.size(); i++){
                String val = values.get(i);
                ValueListRow row = new ValueListRow(this, dataType, val, i!=0);
                rows.add(row);
                add(row);
            }
            addEmptyRow();
        }else{
            ValueListRow row = new ValueListRow(this, dataType, values.get(0), false);
            rows.add(row);
            add(row);
        }
        if(canList()){
            setListener();
        }
    }

    // watches the last row; once it gets a value a new empty row is appended
    private void setListener(){
        // Outside list mode no row is watched.
        if(!canList()){
            return;
        }
        if(currentKeyHandler != null){
            currentKeyHandler.removeHandler();
            // The row being left gets its X button only once there are more than two rows, so the
            // first row never gets one here.
            if(rows.size() > 2){
                watchWidget.setXVisible(true);
            }
        }
        watchWidget = rows.get(rows.size()-1);
        TextBox box = watchWidget.getData().getTextWidget();
        ValueChangeHandler<String> h = new ValueChangeHandler<String>(){
            public void onValueChange(ValueChangeEvent<String> event) {
                // Each value change in the watched row adds exactly one empty row and moves the
                // watch to it.
                addEmptyRow();
                setListener();
            }
        };
        currentKeyHandler=box.addValueChangeHandler(h);
    }

    private void addEmptyRow(){
        ValueListRow row = new ValueListRow( this, dataType, false);
        rows.add(row);
        add(row);
    }

    public void resetField(SearchOperator op,UIFieldDataType dataType){
        this.op = op;
        this.dataType = hackDataType(op,dataType);
        resetField();
    }

    /**
     * Keeps only the first row, retypes it, and in list mode adds and watches a fresh empty row.
     */
    private void resetField(){
    	ValueListRow firstRow = rows.get(0);
    	// The REGEX operator puts the first row into regex mode.
    	boolean isFegex = op.equals(SearchOperator.REGEX);
    	rows.get(0).getData().resetField(  dataType,  isFegex);
    	// get rid of all but the first row
        for(int i = 1; i < rows.size(); i++){
            remove(rows.get(i));
        }
        rows = new ArrayList<ValueListRow>();
        rows.add(firstRow);
        if(canList()){
            addEmptyRow();
            setListener();
        }
    }
    
    
    /**
     * Today-relative and length operators take an integer whatever the field's type. ISEMPTY,
     * ISNOTEMPTY and CONTAINSUNPARSABLE take no value, and the null type hides every input of the
     * row.
     */
    private UIFieldDataType  hackDataType(SearchOperator op, UIFieldDataType dataType){
    	UIFieldDataType returnVal = dataType;
    	if(op.equals(SearchOperator.GREATERTHANTODAY)
    		|| op.equals(SearchOperator.LESSTHANTODAY)
    		|| op.equals(SearchOperator.LENGTHEQUALS) 
    		|| op.equals(SearchOperator.LENGTHGREATERTHAN) 
    		|| op.equals(SearchOperator.LENGTHLESSTHAN)){
    		returnVal = new IntegerDataType();
    	}else if(op.equals(SearchOperator.ISEMPTY)
    			||op.equals(SearchOperator.ISNOTEMPTY)
    			||op.equals(SearchOperator.CONTAINSUNPARSABLE)){
    		returnVal = null;
    	}
    	return returnVal;
    }

    /**
     * Rebuilds every row from values under the adjusted type; values may be null or empty only
     * outside list mode.
     */
    public void resetField(SearchOperator op, UIFieldDataType dataType,List<String> values){
        this.op = op;
        this.dataType = hackDataType(op,dataType);
        for(int i = 0; i < rows.size(); i++){
            remove(rows.get(i));
        }
        rows = new ArrayList<ValueListRow>();
        if(canList()){
            for(int i = 0; i < values.size(); i++){
                String val = values.get(i);
                ValueListRow row = new ValueListRow(this, this.dataType, val, i!=0);
                rows.add(row);
                add(row);
            }
            addEmptyRow();
            setListener();
        }else{
        	String val = null;
        	if( values != null && values.size() > 0 ){
        		val = values.get(0);
        	}
            ValueListRow row = new ValueListRow(this, this.dataType, val, false);
            rows.add(row);
            add(row);
        }

    }
    
    /**
     * List mode needs both a multi-valued operator and a text-based type; a null type from
     * hackDataType never qualifies.
     */
    private boolean canList(){
        if(op.multiValued() && (dataType instanceof IntegerDataType
                  || dataType instanceof FloatDataType
                  || dataType instanceof StringDataType)){
            return true;
        }
        return false;
    }

    /**
     * Acts only when listable is true: it hides every row after the first, and in list mode with a
     * single row it adds and watches an empty row.
     */
    public void setListable(boolean listable){
        if(listable){// making listable
            if(canList()){
                for(int i = 1; i < rows.size(); i++){
                    rows.get(i).setVisible(false);
                }
                if(rows.size() == 1){
                    addEmptyRow();
                    setListener();
                }
            }else{
                for(int i = 1; i < rows.size(); i++){
                    rows.get(i).setVisible(false);
                }
            }
        }
    }
    
    /**
     * In list mode the trimmed values of all rows except the trailing empty one; otherwise the
     * untrimmed value of the first row only.
     */
    public List<String> getValues(){
        List<String> results = new ArrayList<String>();
        if(canList()){
            for(int i = 0; i < rows.size()-1; i++){
                ValueListRow row = rows.get(i);
                results.add(row.getValue().trim());
            }
        }else{
        	results.add(rows.get(0).getValue());
        }
        return results;
    }
    public List<ValueListRow> getRows() {
		return rows;
	}
    
    /**
     * Uses the strict check, so a blank row fails, and stops at the first failing row.
     */
    public boolean validate(){
    	if(canList()){
            for(int i = 0; i < rows.size()-1; i++){
                if(!rows.get(i).getData().validate()){
                	return false;
                }
            }
            return true;
        }else{
        	return rows.get(0).getData().validate();
        }
    }
    
    public SearchOperator getOperator(){
      return op;
    }
    
    /**
     * True when every value is empty; in list mode with only the trailing row, getValues is empty,
     * so this returns true.
     */
    public boolean isEmpty(){
    	for(String s: this.getValues()){
    		if(!s.equals("")){
    			return false;
    		}
    	}
    	return true;
    }
}
