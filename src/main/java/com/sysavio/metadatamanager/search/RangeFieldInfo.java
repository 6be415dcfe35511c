/*
 * Restricts one metadata xpath to values between two bounds. createEntity builds a field entity
 * that matches the xpath exactly. It adds a range parameter on the column from getValueColumnName,
 * typed by getSearchTypeBasedOnColumn, plus the inherited asset-type criterion when there is one.
 * It then joins the field to the asset entity with this object's flag. The operator is set to IN
 * by every constructor and has no setter.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

public class RangeFieldInfo extends FieldInfo {
    SearchOperator operator;
    String rangeStart;
    String rangeEnd;

    /**
     * This leaves the xpath and both bounds null, so they need to be set before createEntity is
     * called.
     */
    public RangeFieldInfo() {
        this.operator = SearchOperator.IN;
        this.isConjunction = true;
    }
    
    public RangeFieldInfo(String ttvxpath, String rangeStart, String rangeEnd) {
        this.ttvxpath = ttvxpath;
        this.operator = SearchOperator.IN;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.isConjunction = true;
    }

    public RangeFieldInfo(String ttvxpath, String rangeStart, String rangeEnd, boolean isConjunction) {
        this.ttvxpath = ttvxpath;
        this.operator = SearchOperator.IN;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.isConjunction = isConjunction;
    }    

    public SearchOperator getOperator() {
        return operator;
    }

    public String getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(String rangeStart) {
        this.rangeStart = rangeStart;
    }

    public String getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(String rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
    
    @Override
    public void createEntity(String property, Entity assetEntity) {
        String valueColumnName = "";
        SearchType searchType = SearchType.STRING;
        
        Entity field = new Entity("field", property, "f");
        field.addParameter(new ValueParameter("ttvXPath", SearchType.STRING, this.ttvxpath, SearchOperator.EQUAL));
        
        valueColumnName = getValueColumnName();
        searchType = getSearchTypeBasedOnColumn(valueColumnName);
        
        RangeParameter rangeParam = new RangeParameter(valueColumnName, searchType);
        // The bounds are passed unchanged, without the date conversion MetadataValueFieldInfo
        // applies, so they must already be in the column's format.
        rangeParam.setFrom(getRangeStart());
        rangeParam.setTo(getRangeEnd());
        
        field.addParameter(rangeParam);
        
        ValueParameter assetTypeParam = addAssetTypeCriteria();
        if(assetTypeParam != null) {
        	field.addParameter(assetTypeParam);
        }
        assetEntity.addParameter(field, this.isConjunction());        
    }
}
