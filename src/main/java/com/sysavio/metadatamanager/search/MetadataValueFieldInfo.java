package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.NestedQueryEntity;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Single-value criterion on a metadata field. Negative operators are built in their positive form
 * and wrapped by inverse in a NOT IN over active root assets.
 */
public class MetadataValueFieldInfo extends FieldInfo {
	
	TreLogicalOperator operator;
	String value;
	
	public MetadataValueFieldInfo(String ttvxpath,TreLogicalOperator operator,String value){
		this.ttvxpath=ttvxpath;
		this.operator=operator;
		this.value=value;
		isConjunction=true;
	}
	
	public MetadataValueFieldInfo(String ttvxpath,TreLogicalOperator operator,String value, boolean isConjunction){
		this.ttvxpath=ttvxpath;
		this.operator=operator;
		this.value=value;
		this.isConjunction=isConjunction;
	}	

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * @return the operator
	 */
	public TreLogicalOperator getOperator() {
		return operator;
	}

	/**
	 * @param the operator to set
	 */
	public void setOperator(TreLogicalOperator operator) {
		this.operator = operator;
	}
	
	/**
	 * Changes from
	 * assetQuery:Entity, field:Entity, asset:Entity,...field(ttvxpath=X)
	 * to
	 * assetQuery:Entity,...field:Entity,...field(ttvxpath=X)
	 */
	@Override
	public void createEntity(String property,Entity assetEntity){
		// Paths without a leading "/" only produce criteria for the unparsable and emptiness
		// operators; any other operator adds nothing. A null ttvxpath throws NullPointerException.
		if(!(ttvxpath.startsWith("/"))){
			if (operator.equals(TreLogicalOperator.CONTAINSUNPARSABLE) || operator.equals(TreLogicalOperator.DOESNOTCONTAINUNPARSABLE)) {
				Entity field = new Entity("field", property, "f");;	//f used so that we have aliases for the subquery extension that is made onto this filed(sub) entity				
				field.addParameter(new ValueParameter("parsable", SearchType.NUMERIC, "0", SearchOperator.EQUAL));				
				ValueParameter assetTypeParam = addAssetTypeCriteria();
				if (assetTypeParam != null && !assetTypeParam.getValue().equals(AssetSearchKey.ROOT_TYPE.toString())) { //when assetType is ROOT asset type does not need to be part of the criteria
					field.addParameter(assetTypeParam);
				}
				if (operator.equals(TreLogicalOperator.DOESNOTCONTAINUNPARSABLE)) {
					inverse(field, assetEntity);
				} else {
					assetEntity.addParameter(field, isConjunction());
				}
			} else if (operator.equals(TreLogicalOperator.ISEMPTY) || operator.equals(TreLogicalOperator.ISNOTEMPTY)) {
				SearchParameterBase param = null; 
				// Without an asset type criterion the root asset is meant, as for ROOT.
				ValueParameter assetTypeParam = addAssetTypeCriteria();
				if (assetTypeParam == null || assetTypeParam.getValue().equals(AssetSearchKey.ROOT_TYPE.toString())) {
					param = new ValueParameter(AssetSearchKey.ASSET_TYPE.toString(), SearchType.STRING, AssetSearchKey.ROOT_TYPE.toString(), SearchOperator.EQUAL);
					assetEntity.addParameter(param, isConjunction());
				} else { //if assetType is specific then need to specify all valid descendant assets
					// Matches assets that have a descendant of the requested type; ISEMPTY
					// excludes them through inverse.
					param = new Entity("asset", AssetSearchKey.ALL_DESCENDANT_ASSETS.toString(), "desasset"); 					
					((Entity)param).addParameter(new ValueParameter(AssetSearchKey.ASSET_TYPE.toString(), SearchType.STRING, assetTypeParam.getValue(), SearchOperator.EQUAL));
				}
				if (operator.equals(TreLogicalOperator.ISEMPTY)) { 
					inverse (param, assetEntity);
				} else if (operator.equals(TreLogicalOperator.ISNOTEMPTY)){
					assetEntity.addParameter(param, isConjunction());					
				}
			}
		}
		else{
			if(operator.equals(TreLogicalOperator.ISEMPTY)){
				// assets NOT IN the active assets that have a field with this ttvXPath
				Entity internalField = new Entity("field", property, "internalField");
				internalField.addParameter(new ValueParameter(AssetSearchKey.TTV_XPATH.toString(), SearchType.STRING, ttvxpath, SearchOperator.ISNOTEMPTY));
				ValueParameter assetTypeParam = addAssetTypeCriteria();
				if (assetTypeParam != null) {
					internalField.addParameter(assetTypeParam);
				}
				inverse(internalField, assetEntity);
			}	
			else {
				Entity field = new Entity("field", property, "f");;	//f used so that we have aliases for the subquery extension that is made onto this filed(sub) entity

				if (operator.equals(TreLogicalOperator.ISNOTEMPTY)) {
					field.addParameter(new ValueParameter(AssetSearchKey.TTV_XPATH.toString(), SearchType.STRING, ttvxpath, SearchOperator.valueOf(operator.toString())));
				}
				else {			
					String valueColumnName = "";
					SearchType searchType = SearchType.STRING;
					if (operator.equals(TreLogicalOperator.CONTAINSUNPARSABLE) || operator.equals(TreLogicalOperator.DOESNOTCONTAINUNPARSABLE)) {
						// For the unparsable operators the path test is ISNOTEMPTY, and the value
						// test becomes parsable = 0 below.
						field.addParameter(new ValueParameter(AssetSearchKey.TTV_XPATH.toString(), SearchType.STRING, ttvxpath, SearchOperator.ISNOTEMPTY)); //fixed value
					}
					else {
						field.addParameter(new ValueParameter(AssetSearchKey.TTV_XPATH.toString(), SearchType.STRING, ttvxpath, SearchOperator.EQUAL));
					}
					valueColumnName = getValueColumnName();
					searchType = getSearchTypeBasedOnColumn(valueColumnName);
	
					// EQUAL on a date becomes a range whose two ends are the same yyyy-MM-dd
					// string.
					if (searchType == SearchType.DATE && operator.equals(TreLogicalOperator.EQUAL)) {
						RangeParameter range = handleEqualsOnDate(field,valueColumnName);
						field.addParameter(range);
					} else {
						// convertDate may rewrite operator for the NOT...TODAY variants, so it
						// must run before operator is read below. value is overwritten with the
						// converted string.
						if ( searchType == SearchType.DATE) //else not sure what to do but flow with it
							 value = convertDate();
	
						if (operator.equals(TreLogicalOperator.CONTAINSUNPARSABLE) || operator.equals(TreLogicalOperator.DOESNOTCONTAINUNPARSABLE)) {
							field.addParameter(new ValueParameter("parsable", SearchType.NUMERIC, "0", SearchOperator.EQUAL));
						}
						else if(operator.equals(TreLogicalOperator.DOESNOTSTARTWITH)){ 
							field.addParameter(new ValueParameter(valueColumnName, searchType, value, SearchOperator.STARTSWITH, ignoreCase));
						}
						else if(operator.equals(TreLogicalOperator.DOESNOTENDWITH)){
							field.addParameter(new ValueParameter(valueColumnName, searchType, value, SearchOperator.ENDSWITH, ignoreCase));
						}						
						else{							
							field.addParameter(new ValueParameter(valueColumnName, searchType, value, SearchOperator.valueOf(operator.toString()), ignoreCase));
						}
					}
				}
				ValueParameter assetTypeParam = addAssetTypeCriteria();
				if (assetTypeParam != null) {
					field.addParameter(assetTypeParam);
				}
				// The field's operator is set to the complement, e.g. DOESNOTSTARTWITH becomes
				// STARTSWITH, and the whole field goes into the NOT IN.
				if (operator.equals(TreLogicalOperator.DOESNOTSTARTWITH) || operator.equals(TreLogicalOperator.DOESNOTENDWITH) || operator.equals(TreLogicalOperator.DOESNOTCONTAINUNPARSABLE)) {
					field.setOperator(SearchOperator.valueOf(operator.invert().toString()));
					inverse(field, assetEntity);					
				} else {
					assetEntity.addParameter(field, isConjunction());
				}
			}			
		}
	}
	
	/*
	 * @param paramToApplyOn: param to apply inverse on (NOT).
	 * @param - outerEntity: original where the param to gets applied on. 
	 * The inverse  or NOT statement gets applied by:
	 * Step 1:
	 * entity(rootAsset) {
 	 * 		alias(internalAsset)
	 * 		operator(NOTIN) 
	 *		!parameter( all that apply on asset (inner param to apply inverse on)
	 *			!ValueParameter(state:ACTIVE)
	 *			!paramToApplyOn  
	 *		)
	 *   }
	 * Step 2:
	 * alias parameter from asset to rootAsset. 
	 * Add updated Entity to outerEntity.
	 *   
	 */
	private void inverse(SearchParameterBase paramToApplyOn, Entity outerEntity) {
		//nested(rootAsset) where rootAsset (:=argument) is all assets that are match the inverse.
		//NOT findings op not exactly availible at nested query level so use NOTIN to achieve a similar function
		Entity internalAssetEntity = new Entity("rootAsset", Asset.class, "internalAsset");
		// Only ACTIVE assets enter the excluded set, so a non-active asset matching paramToApplyOn
		// is never excluded. State is compared by ordinal, so reordering AssetState changes the
		// value searched.
		internalAssetEntity.addParameter(new ValueParameter(AssetSearchKey.ASSET_STATE.toString(), SearchType.NUMERIC, AssetState.ACTIVE.ordinal()));
		internalAssetEntity.addParameter(paramToApplyOn);
		//Adjust alias used throughout the return Entity because the nestedQuery is on rootAsset and returns childAssets 
		NestedQueryEntity n = new NestedQueryEntity("rootAsset", Asset.class, outerEntity.getAlias());
		n.setOperator(SearchOperator.NOTIN);
		n.addParameter(internalAssetEntity);
		outerEntity.addParameter(n, isConjunction());
	}

	private RangeParameter handleEqualsOnDate(Entity field,String valueColumnName) {
		String buffer = convertDate();
		RangeParameter range = new RangeParameter(valueColumnName,SearchType.DATE,buffer);
		range.setTo(buffer);
		return range;
	}

	/**
	 * Returns null for null, and "" for empty or unparsable text; otherwise yyyy-MM-dd. For the
	 * TODAY operators value is a day offset, e.g. "-7" gives seven days before now. Non-integer
	 * text throws NumberFormatException, which is not caught.
	 */
	private String convertDate() {
		if (value == null) {
			return null;
		} else if (value.equals("")) 
			return "";
		Calendar calendar = new GregorianCalendar();
		try {
			if (operator.equals(TreLogicalOperator.LESSTHANTODAY) || operator.equals(TreLogicalOperator.GREATERTHANTODAY) || 
					operator.equals(TreLogicalOperator.NOTGREATERTHANTODAY )|| operator.equals(TreLogicalOperator.NOTLESSTHANTODAY)) {
				//value will contain a number in days in this case from negative to positive (or should it be zero/0?)
				//the NOT variants are turned into inclusive comparisons against the computed date
					if(operator.equals(TreLogicalOperator.NOTGREATERTHANTODAY)){
						// The rewrite persists on this object, so a later call sees LESSTHANEQUAL
						// or GREATERTHANEQUAL and parses value as a date.
						operator = TreLogicalOperator.LESSTHANEQUAL;
					}
					else if(operator.equals(TreLogicalOperator.NOTLESSTHANTODAY)){
						operator = TreLogicalOperator.GREATERTHANEQUAL;
					}
					
					calendar.setTime(new Date());
					calendar.add(Calendar.DATE, Integer.parseInt(value));
			}
			else {
				calendar.setTime(DateUtil.convertDate(value));
			}
		} catch (DateParseException e) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		// Calendar months are zero-based, so index 2 becomes "03". The year is not padded.
		buffer.append(twoDigit(calendar.get(Calendar.MONTH) + 1));
		buffer.append("-");
		buffer.append(twoDigit(calendar.get(Calendar.DAY_OF_MONTH)));	
		return buffer.toString();
	}

	/**
	 * Pads only 0 to 9; negatives and values of 10 or more are returned unchanged.
	 */
	private String twoDigit(int i) {
		if (i >= 0 && i < 10) {
		    return "0" + String.valueOf(i);
		}
		return String.valueOf(i);
	    }

}
