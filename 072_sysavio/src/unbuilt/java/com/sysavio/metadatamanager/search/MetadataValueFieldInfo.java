/*
 * Turns one metadata criterion (an xpath, an operator and a text value) into query entities, which
 * createEntity adds to the asset entity the caller passes in. The operator picks the shape.
 * ISEMPTY builds a NOT IN subquery over active assets that do have the xpath. ISNOTEMPTY only
 * tests that the xpath is present. Other operators match the xpath exactly and compare the column
 * that the inherited getValueColumnName returns. Date columns send the value through convertDate,
 * and equality on a date becomes a range whose two ends are the same day.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.NestedQueryEntity;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MetadataValueFieldInfo extends FieldInfo {
    SearchOperator operator;
    String value;

    public MetadataValueFieldInfo(String ttvxpath, SearchOperator operator, String value) {
        this.ttvxpath = ttvxpath;
        this.operator = operator;
        this.value = value;        
        // This constructor defaults the join flag to true, the same value the four-argument
        // constructor takes as a parameter.
        this.isConjunction = true;
    }

    public MetadataValueFieldInfo(String ttvxpath, SearchOperator operator, String value, boolean isConjunction) {
        this.ttvxpath = ttvxpath;
        this.operator = operator;
        this.value = value;        
        this.isConjunction = isConjunction;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SearchOperator getOperator() {
        return operator;
    }

    public void setOperator(SearchOperator operator) {
        this.operator = operator;
    }

    @Override
    public void createEntity(String property, Entity assetEntity) {
        
        // An asset with no value for the xpath cannot be found by testing a field row. Instead it
        // is matched as not being among the assets that have one.
        if(this.operator.equals(SearchOperator.ISEMPTY)) {
            // Entity needs to look something like
            // rootAsset.field[property.atom.value] with operator of 'Not In'
            Entity internalAssetEntity = new Entity("rootAsset", Asset.class, "internalAsset");
            // The subquery only looks at active assets, compared by the numeric ordinal of the
            // state.
            internalAssetEntity.addParameter(new ValueParameter(AssetSearchKey.ASSET_STATE.toString(), SearchType.NUMERIC, (Integer)AssetState.ACTIVE.ordinal()));
            Entity internalField = new Entity("field", property, "internalField");
            internalField.addParameter(new ValueParameter("ttvXPath", SearchType.STRING, ttvxpath, SearchOperator.ISNOTEMPTY));
            ValueParameter assetTypeParam = addAssetTypeCriteria();
            if(assetTypeParam != null) {
                internalField.addParameter(assetTypeParam);
            }
            internalAssetEntity.addParameter(internalField);
            // The nested query is built with the outer entity's alias, and NOT IN is applied to
            // it.
            NestedQueryEntity nestedEntity = new NestedQueryEntity("rootAsset", Asset.class, assetEntity.getAlias());
            nestedEntity.setOperator(SearchOperator.NOTIN);
            nestedEntity.addParameter(internalAssetEntity);
            assetEntity.addParameter(nestedEntity, isConjunction());
            
        } else {
            Entity field = new Entity("field", property, "f");
            // Presence of the xpath is the whole test here, so no value column is read.
            if(this.operator.equals(SearchOperator.ISNOTEMPTY)) {
                field.addParameter(new ValueParameter("ttvXPath", SearchType.STRING, ttvxpath, this.operator));
            } else {
                String valueColumnName = "";
                SearchType searchType = SearchType.STRING;
                // For CONTAINSUNPARSABLE the xpath only has to exist. Further down, the parsable
                // flag is tested instead of the value.
                if(this.operator.equals(SearchOperator.CONTAINSUNPARSABLE)) {
                    field.addParameter(new ValueParameter("ttvXPath", SearchType.STRING, ttvxpath, SearchOperator.ISNOTEMPTY));
                } else {
                    field.addParameter(new ValueParameter("ttvXPath", SearchType.STRING, ttvxpath, SearchOperator.EQUAL));
                }
                
                // The column's search type decides whether the date handling below applies.
                valueColumnName = getValueColumnName(); 
                searchType = getSearchTypeBasedOnColumn(valueColumnName);

                // Special handling for equality, which, because dates are a combined
                // field, is actually a comparison between two ranges, inclusively
                if(searchType == SearchType.DATE && this.operator.equals(SearchOperator.EQUAL)) {
                    // Both ends of the range are the same converted day string.
                    RangeParameter range = handleEqualsOnDate(field, valueColumnName);
                    field.addParameter(range);
                    
                } else {
                
                    // If the search value is a date, be sure to convert it to the correct format
                    if(searchType == SearchType.DATE) {
                        // This overwrites the stored value with the converted text. A second
                        // createEntity call on the same object converts the already converted
                        // string again.
                        this.value = convertDate();
                    }
                    if(this.operator.equals(SearchOperator.CONTAINSUNPARSABLE)) {
                        // Rows whose parsable flag is 0 are matched, and the search value is
                        // ignored.
                        field.addParameter(new ValueParameter("parsable", SearchType.NUMERIC, "0", SearchOperator.EQUAL));
                    } else {
                        field.addParameter(new ValueParameter(valueColumnName, searchType, this.value, this.operator, ignoreCase));
                    }
                }
            }
            // The inherited asset-type criterion, when there is one, is added in every branch
            // except ISEMPTY, which attaches it to the subquery's field instead.
            ValueParameter assetTypeParam = addAssetTypeCriteria();
            if(assetTypeParam != null) {
                field.addParameter(assetTypeParam);
            }
            assetEntity.addParameter(field, isConjunction());
        }
    }
    
    /**
     * Converts the value once and uses it as both the start and the end of the range, so an
     * equality search matches the whole day inclusively.
     */
    private RangeParameter handleEqualsOnDate(Entity field, String valueColumnName) {
        String dateValue = this.convertDate();
        RangeParameter range = new RangeParameter(valueColumnName, SearchType.DATE, dateValue);
        range.setTo(dateValue);
        return range;
    }
    
    
    
    /**
     * Returns null for a null value and "" for an empty one. For LESSTHANTODAY and
     * GREATERTHANTODAY the value is a whole number of days added to now, so "-7" gives the day
     * seven days before today. Any other value is parsed by DateUtil. Only DateParseException is
     * caught, so a non-numeric offset lets a NumberFormatException propagate.
     */
    private String convertDate() {
        
    	if(this.value == null) return null;
    	if(this.value.equals("")) return "";
    	
        Calendar calendar = new GregorianCalendar();
        try {
            if(this.operator.equals(SearchOperator.LESSTHANTODAY) || this.operator.equals(SearchOperator.GREATERTHANTODAY)) {
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, Integer.parseInt(this.value));
            } else {
                calendar.setTime(DateUtil.convertDate(this.value));
            }
        } catch(DateParseException dpe) {
        	// An unparsable date yields an empty search value
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        // The year is not padded.
        buffer.append(calendar.get(Calendar.YEAR));
        buffer.append("-");
        // Calendar.MONTH counts from zero, so the fourth month is 3 + 1, written as "04".
        buffer.append(twoDigit(calendar.get(Calendar.MONTH) + 1));
        buffer.append("-");
        buffer.append(twoDigit(calendar.get(Calendar.DAY_OF_MONTH)));
        
        return buffer.toString();
    }
    
    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07" and 11 stays "11". Negative numbers are
     * left unpadded.
     */
    private String twoDigit(int number) {        
        if(number >=0 && number < 10) {
            return "0" +  String.valueOf(number);
        }
        return String.valueOf(number);
    }
    
    
}
