/*
 * Rule actions that rewrite, reshape or delete field values in a title's asset tree, each exposed
 * through ActionAnnotations under a label name. Every public action first asks findFields for its
 * targets: the evaluator's matched field trees, its matched assets, or every field of the asset
 * type in the title when forMatched is false. It then edits each returned Field in place. String
 * actions concatenate, truncate or substitute, and arithmetic actions work on Float or Long typed
 * values. Category actions split a slash-separated path with breakApartCategory, edit its tiers
 * and rejoin them with buildCategory; remove detaches assets through removeAssets or drops single
 * fields.
 */
package com.sysavio.marvin.actions;

import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.GenericType;
import com.sysavio.marvin.udt.GenericType.DataTypes;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * In every action below, the parms names match the method parameters one to one and in order, with
 * matchedItems sitting in the EvaluatorResults slot.
 */
@ActionAnnotations(name = "NORMALIZATION")
public class NormalizationActions extends Action{
	
	/**
	 * Used both to split category paths and to join them back. StringTokenizer treats each
	 * character of its delimiter string as a separate delimiter, while the joins insert the whole
	 * string, so the two only agree while this stays a single character.
	 */
	private static final String CATEGORY_SEPERATOR = "/";
	
	/**
	 * Starts empty and can be replaced wholesale through setMessages; no action in this class adds
	 * to it, and printMessages reads it.
	 */
	private List<ActionMessage> messages = new ArrayList<ActionMessage>();
	
	/**
	 * Text path of the category field, given as the xpathFilter of every slash-path action below.
	 */
	private static final String CATEGORY_XPATH = "/tns:Fields/tns:Category/tns:Text";
	
	/**
	 * Only this action sets useSuggestedValues, and it accepts all six listed scalar types for
	 * both the field and the value.
	 */
	@ActionAnnotations.Action(name="normalizationChangeLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},useSuggestedValues=true)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING,DataTypes.FLOAT,DataTypes.LONG,DataTypes.BOOLEAN,DataTypes.DATE,DataTypes.TIME},valueType={DataTypes.STRING,DataTypes.FLOAT,DataTypes.LONG,DataTypes.BOOLEAN,DataTypes.DATE,DataTypes.TIME})
	public void change(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		// Field lookup and the edit itself are delegated to NormalizationChangeAction, built fresh
		// on each call so nothing carries over between invocations.
		NormalizationChangeAction changer = new NormalizationChangeAction(sectionType,rootxpath,xpath,forMatched,value,evalResults,title);
		
		changer.change();
	}
	
	@ActionAnnotations.Action(name="normalizationPrefixLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType=DataTypes.STRING,valueType={DataTypes.STRING})
	public void prefix(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		// The value's text goes in front of the current text, so a value of "ID-" on a field
		// holding "42" stores "ID-42" through setTypedValue.
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			field.setTypedValue(value.getStringValue()+field.getValue());
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationAppendLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType=DataTypes.STRING,valueType={DataTypes.STRING})
	public void append(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		// Same selection as prefix, but the value's text goes after the current text: "42" with
		// "kg" becomes "42kg".
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			field.setTypedValue(field.getValue()+value.getStringValue());
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationTruncateLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType=DataTypes.STRING,valueType={DataTypes.LONG})
	public void truncate(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			// Example with "Hello": a value of 3 keeps "Hel", 5 falls through to substring and
			// stores the same text, 10 leaves the field untouched, and 0 or -5 clamps to 0 and
			// takes the removal branch.
			String str = field.getValue();
			
			int size;
			
			//get the size we want to truncate to, but clamp it to
			//integer values, where negative values are 0 and 
			//potentially greater than the max integer values are
			//integer.MAX_VALUE.
			long longValue = value.getLongValue();
			if(longValue < 0){
				size = 0;
			} else if (longValue >= Integer.MAX_VALUE) {
				size = Integer.MAX_VALUE;
			} else {
				size = (int)longValue;
			}
			
			//a string shorter than the size needs no truncation,
			//so leave it as it is.
			if(str.length() < size){
				
				size = str.length();
				
				continue;
				
			} 
			
			//check to see if we end up truncating the string to an 
			//empty string, if so, then just remove the attribute all
			//together
			else if (size < 1){
				
				remove(sectionType,rootxpath,xpath,forMatched,evalResults,title);
				
				continue;
				
			}
			
			//truncate the string to the desired size.
			field.setTypedValue(str.substring(0,size));
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationMultiplyLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.LONG,DataTypes.FLOAT},valueType={DataTypes.LONG,DataTypes.FLOAT})
	public void multiply(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		// Only fields whose data type string is "float" or "integer" are changed; any other data
		// type is passed over without an error.
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			if(field.getDataType().equals("float")){
				
				// A "float" field's typed value is read as a Float; the multiplier comes from the
				// value's float form.
				Float fieldValue = (Float)field.getTypedValue();
				
				fieldValue = fieldValue * value.getFloatValue();
				
				// An infinite product is discarded and the old value kept: Float.MAX_VALUE times 2
				// overflows to infinity, so the field is not rewritten.
				if(!Float.isInfinite(fieldValue)){
					
					field.setTypedValue(fieldValue);
					
				}
				
			} else if(field.getDataType().equals("integer")){
				
				Long fieldValue = (Long)field.getTypedValue();
				
				// The arithmetic uses the full stored Long, and the result is computed and stored
				// as a long. Subtract, add and divide do the same.
				fieldValue = fieldValue.longValue() * value.getLongValue();
				
				field.setTypedValue(fieldValue);
				
			} 
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationSubtractLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.LONG,DataTypes.FLOAT},valueType={DataTypes.LONG,DataTypes.FLOAT})
	public void subtract(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		// Same shape as multiply: Float fields keep their old value when the difference overflows
		// to infinity, and Long fields take the plain long result.
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			if(field.getDataType().equals("float")){
				
				Float fieldValue = (Float)field.getTypedValue();
				
				fieldValue = fieldValue - value.getFloatValue();
				
				if(!Float.isInfinite(fieldValue)){
					
					field.setTypedValue(fieldValue);
					
				}
				
			} else if(field.getDataType().equals("integer")){
				
				Long fieldValue = (Long)field.getTypedValue();
				
				fieldValue = fieldValue.longValue() - value.getLongValue();
				
				field.setTypedValue(fieldValue);
				
			} 
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationAddLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.LONG,DataTypes.FLOAT},valueType={DataTypes.LONG,DataTypes.FLOAT})
	public void add(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		// Same shape as multiply, with addition in place of the product.
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			if(field.getDataType().equals("float")){
				
				Float fieldValue = (Float)field.getTypedValue();
				
				fieldValue = fieldValue + value.getFloatValue();
				
				if(!Float.isInfinite(fieldValue)){
					
					field.setTypedValue(fieldValue);
					
				}
				
			} else if(field.getDataType().equals("integer")){
				
				Long fieldValue = (Long)field.getTypedValue();
				
				fieldValue = fieldValue.longValue() + value.getLongValue();
				
				field.setTypedValue(fieldValue);
				
			} 
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationDivideLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.LONG,DataTypes.FLOAT},valueType={DataTypes.LONG,DataTypes.FLOAT})
	public void divide(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		// A zero divisor ends the action before any field is looked up, checked against the
		// value's own type: 0f when it is FLOAT, 0L when it is LONG.
		if(value.getDataType().equals(DataTypes.FLOAT)){
			
			if(value.getFloatValue() == 0f){
				return;
			}
			
		} else if(value.getDataType().equals(DataTypes.LONG)){
			
			if(value.getLongValue() == 0L){
				return;
			}
			
		}
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
			
			if(field.getDataType().equals("float")){
				
				Float fieldValue = (Float)field.getTypedValue();
				
				// Float division follows the same infinity guard as the other float actions.
				fieldValue = fieldValue / value.getFloatValue();
				
				if(!Float.isInfinite(fieldValue)){
					
					field.setTypedValue(fieldValue);
					
				}
				
			} else if(field.getDataType().equals("integer")){
				
				Long fieldValue = (Long)field.getTypedValue();
				
				// Long division truncates toward zero, so 7 / 2 stores 3 and -7 / 2 stores -3.
				fieldValue = fieldValue.longValue() / value.getLongValue();
				
				field.setTypedValue(fieldValue);
				
			} 
			
			
		}
		
		
		
	}
	
	@ActionAnnotations.Action(name="normalizationRemoveLabel",parms={"sectionType","rootxpath","xpath","forMatched","matchedItems","title"})
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.NULL,DataTypes.STRING,DataTypes.FLOAT,DataTypes.LONG,DataTypes.DATE,DataTypes.BOOLEAN,DataTypes.TIME},valueType={DataTypes.NULL,DataTypes.NULL,DataTypes.NULL,DataTypes.NULL,DataTypes.NULL,DataTypes.NULL,DataTypes.NULL})
	public void remove(String sectionType, String rootxpath,String xpath,Boolean forMatched,
			EvaluatorResults evalResults,Title title) {
		
		// When xpath equals sectionType, whole assets are detached: the matched ones, or
		// every asset of that type in the title. When the two differ, individual fields are
		// dropped instead. forMatched is unboxed here, so it must not be null.
		if(forMatched && sectionType.equals(xpath)){
			
			// Each matched asset is unlinked from its tree by removeAssets; the matched set comes
			// from the evaluator, not from the title.
			removeAssets(evalResults.getMatchedAssets());
			
		} else if(sectionType.equals(xpath)){
			
			// Every asset of sectionType found under the title's root asset is detached, whether
			// it matched or not.
			removeAssets(title.getAsset().getAllAssetsOfType(sectionType));
			
		} else{
			
			// addChildren is true only on this path, so fields whose path lies under xpath, such
			// as xpath plus "/child", are removed along with the field at xpath itself.
			List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,true);
			
			for (Field field : fields) {
				
				// Each field is taken out of its own parent asset's field list, so fields from
				// different assets are handled in one pass.
				field.getParentAsset().getFields().remove(field);
				
			}
		}
		
	}
	
	@ActionAnnotations.Action(name="normalizationReplaceLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","value2","matchedItems","title"},parmLabels={"","","","","find","replace","",""})
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void replace(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value, GenericType value2,
			EvaluatorResults evalResults,Title title) {
		
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
			
		for (Field field : fields) {
			
			// String.replace swaps every literal, non-regex occurrence: find "-" with replace " "
			// turns "a-b-c" into "a b c".
			String val = field.getValue().replace(value.getStringValue(), value2.getStringValue());
			
			field.setValue(val);
			
		}
			
	}
	
	@ActionAnnotations.Action(name="normalizationInsertBeforeLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","value2","matchedItems","title"},parmLabels={"","","","","find","insert","",""},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void InsertBefore(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value, GenericType value2,
			EvaluatorResults evalResults,Title title) {
		
		
		String find = value.getStringValue();
		String insert = value2.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
			
		for (Field field : fields) {
				
			// Splitting drops empty tiers, so a leading, trailing or doubled slash in the stored
			// path is gone once the tiers are rejoined.
			List<String> categoryList = breakApartCategory(field.getValue());
			
			String result = "";
				
			for (int i=0;i<categoryList.size();i++) {
					
				// Every tier equal to find gets the insert placed just before it. Trace "A/B/C"
				// with find B and insert X: A gives "A", the match adds "/X", then "/B" and "/C"
				// follow, giving "A/X/B/C".
				if(categoryList.get(i).equals(find)){
					
					if(i > 0){
						
						result += CATEGORY_SEPERATOR;					
						
					}
					
					result += insert;
					
					// At index 0 nothing comes before the insert, so its separator goes after it
					// instead, and the i > 0 test below is false for the first tier; find A on
					// "A/B" yields "X/A/B" with one slash.
					if(i == 0){
						
						result += CATEGORY_SEPERATOR;					
						
					}
				}
				
				if(i > 0){
					
					result += CATEGORY_SEPERATOR;					
					
				}
				
				result += categoryList.get(i);
				
			}
				
			field.setValue(result);
				
		}
			
	}
	
	@ActionAnnotations.Action(name="normalizationInsertAfterLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","value2","matchedItems","title"},parmLabels={"","","","","find","insert","",""},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void InsertAfter(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value, GenericType value2,
			EvaluatorResults evalResults,Title title) {
		
		
		String find = value.getStringValue();
		String insert = value2.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
						
		for (Field field : fields) {
				
			List<String> categoryList = breakApartCategory(field.getValue());
			
			String result = "";
				
			for (int i=0;i<categoryList.size();i++) {
					
				if(i > 0){
					
					result += CATEGORY_SEPERATOR;
					
				}	
				
				result += categoryList.get(i);
					
				// The insert is appended right after the matched tier: "A/B/C" with find B and
				// insert X becomes "A/B/X/C", and a match on the last tier adds a new final tier.
				if(categoryList.get(i).equals(find)){
					
					result += CATEGORY_SEPERATOR;					
					result += insert;
					
				}
				
			}
			
			
				
			field.setValue(result);
			
		}
			
	}
	
	@ActionAnnotations.Action(name="normalizationReplaceBeforeLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","value2","matchedItems","title"},parmLabels={"","","","","find","replace","",""},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void ReplaceBefore(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value, GenericType value2,
			EvaluatorResults evalResults,Title title) {
		
		
		String find = value.getStringValue();
		String replace = value2.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
			
		for (Field field : fields) {
				
			List<String> categoryList = breakApartCategory(field.getValue());
			
				
			for (int i=0;i<categoryList.size();i++) {	
					
				// Each match overwrites the tier just before it, and a match on the first tier has
				// nothing before it and is ignored: "A/B/C" with find C and replace Z becomes
				// "A/Z/C".
				if(categoryList.get(i).equals(find) && i > 0){
					
					categoryList.set(i-1, replace); 
					
				}
				
				
				
			}
				
			// buildCategory rejoins without a leading slash, so a stored "/A/B" comes back as
			// "A/B" even when no tier matched.
			field.setValue(buildCategory(categoryList));
			
		}
			
	}
	
	@ActionAnnotations.Action(name="normalizationReplaceAfterLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","value2","matchedItems","title"},parmLabels={"","","","","find","replace","",""},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void ReplaceAfter(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value, GenericType value2,
			EvaluatorResults evalResults,Title title) {
		
		
		String find = value.getStringValue();
		String replace = value2.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
				
			List<String> categoryList = breakApartCategory(field.getValue());
			
				
			for (int i=0;i<categoryList.size();i++) {	
					
				// Each match overwrites the tier after it, and a match on the last tier is
				// ignored: "A/B/C" with find A and replace Z gives "A/Z/C".
				if(categoryList.get(i).equals(find) && i < categoryList.size()-1){
					
					categoryList.set(i+1, replace); 
					
				}
				
				
				
			}
				
			field.setValue(buildCategory(categoryList));
			
		}
			
	}
	
	@ActionAnnotations.Action(name="normalizationRemoveBeforeLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void RemoveBefore(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		String find = value.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
					
		for (Field field : fields) {
				
			List<String> categoryList = breakApartCategory(field.getValue());
			
				
			for (int i=0;i<categoryList.size();i++) {	
					
				// Removing the tier at i-1 slides the match down to i-1, so stepping i back makes
				// the loop's increment land on the tier just after the match. Trace "A/B/B" with
				// find B: index 1 matches and A goes, leaving [B,B] with i at 0. Index 1 matches
				// again and the first B goes, leaving "B".
				if(categoryList.get(i).equals(find) && i > 0){
					
					categoryList.remove(i-1); 
					i--;
					
				}
				
				
				
			}
				
			field.setValue(buildCategory(categoryList));
			
		}
			
	}
	
	@ActionAnnotations.Action(name="normalizationRemoveAfterLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void RemoveAfter(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		String find = value.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
		
		for (Field field : fields) {
				
			List<String> categoryList = breakApartCategory(field.getValue());
			
				
			for (int i=0;i<categoryList.size();i++) {	
					
				// Only the single tier after each match is removed, and the tier that shifts into
				// i+1 is checked on the next pass: "A/B/C/D" with find A becomes "A/C/D", while a
				// match on the last tier removes nothing.
				if(categoryList.get(i).equals(find) && i < categoryList.size()-1){
					
					categoryList.remove(i+1);
					
				}
				
				
				
			}
				
			field.setValue(buildCategory(categoryList));
			
		}
			
	}
	
	/**
	 * Turns a list of Strings into a single category string
	 */
	private String buildCategory(List<String> category){
		
		// Tiers are joined with the separator between them and none at either end, so [A,B] gives
		// "A/B" and an empty list gives an empty string.
		String result = "";
		
		for (int i=0;i<category.size();i++) {
			
			if(i > 0){
				result = result + CATEGORY_SEPERATOR;
			}
			result = result + category.get(i);
			
		}
		
		return result;
		
	}
	
	/**
	 * breaks apart a category string into an ordered list of individual
	 * part elements.
	 */
	private List<String> breakApartCategory(String category){
		
		List<String> result = new ArrayList<String>();
		
		// StringTokenizer never returns empty tokens, so "/A//B/" splits into [A,B].
		StringTokenizer tokenizer = new StringTokenizer(category,CATEGORY_SEPERATOR);
		
		while(tokenizer.hasMoreTokens()){
			result.add(tokenizer.nextToken());
		}
		
		return result;
		
	}
	
	@ActionAnnotations.Action(name="normalizationAddTopLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void AddTop(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		String top = value.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
					
		for (Field field : fields) {
				
			String category = field.getValue();
			
			// Keeps one separator between the new top tier and the old path: top X on "A/B" or on
			// "/A/B" gives "X/A/B" either way.
			if(!category.startsWith("/")){
				
				category = "/" + category;
				
			}
			
			field.setValue(top + category);
			
		}
			
	}
	

	@ActionAnnotations.Action(name="normalizationAddChildLabel",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void AddChild(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		
		String child = value.getStringValue();
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
					
		for (Field field : fields) {
				
			String category = field.getValue();
			
			// A trailing slash is added only when missing, so "A/B" and "A/B/" with child C both
			// become "A/B/C".
			if(!category.endsWith("/")){
				
				category = category + "/";
				
			}
			
			field.setValue(category + child);
			
		}
			
	}
	
	/**
	 * The four tier actions differ only in the 1-based tier number they hand to replaceTier.
	 */
	@ActionAnnotations.Action(name="normalizationReplaceTier1Label",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void replaceTier1(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		replaceTier(sectionType,rootxpath,xpath,forMatched,value,evalResults,title,1);
			
	}
	
	@ActionAnnotations.Action(name="normalizationReplaceTier2Label",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void replaceTier2(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		replaceTier(sectionType,rootxpath,xpath,forMatched,value,evalResults,title,2);
			
	}
	
	@ActionAnnotations.Action(name="normalizationReplaceTier3Label",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void replaceTier3(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		replaceTier(sectionType,rootxpath,xpath,forMatched,value,evalResults,title,3);
			
	}
	
	@ActionAnnotations.Action(name="normalizationReplaceTier4Label",parms={"sectionType","rootxpath","xpath","forMatched","value","matchedItems","title"},xpathFilter=CATEGORY_XPATH)
	@ActionAnnotations.GenericTypeMapping(dataType={DataTypes.STRING},valueType={DataTypes.STRING})
	public void replaceTier4(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title) {
		
		replaceTier(sectionType,rootxpath,xpath,forMatched,value,evalResults,title,4);
			
	}
	
	private void replaceTier(String sectionType, String rootxpath,String xpath,Boolean forMatched, GenericType value,
			EvaluatorResults evalResults,Title title,int tier) {
		
		
		List<Field> fields = findFields(sectionType,rootxpath,xpath,forMatched,evalResults,title,false);
					
		for (Field field : fields) {
				
			// Empty tiers are skipped here too, and the rebuilt value never starts with a slash.
			StringTokenizer tokenizer = new StringTokenizer(field.getValue(),"/");
			
			int currTier = 1;
			
			String newVal = "";
			
			// Copies the tiers before the target one unchanged; for tier 1 this loop does not run.
			while(currTier < tier && tokenizer.hasMoreTokens()){
				
				if(currTier > 1){
					
					newVal = newVal + "/";
					
				}
				
				newVal = newVal + tokenizer.nextToken();

				currTier++;
				
			}
			
			// The target tier is replaced only if the path reaches it: "A/B/C" at tier 2 with X
			// gives "A/X/C", while "A" at tier 3 is written back as "A".
			if(tokenizer.hasMoreTokens()){
				
				// currTier above 1 means earlier tiers were already written and need a separator;
				// at tier 1 the new value opens the path.
				if(currTier > 1){
					
					newVal = newVal + "/";
					
				}

				newVal = newVal + value.getStringValue();						
				// The old tier's token is read only to skip it.
				tokenizer.nextToken();
				
				currTier++;
				
			}
			
			
			
			// Copies any tiers after the replaced one, each preceded by a separator.
			while(tokenizer.hasMoreTokens()){
				
				if(currTier > 1){
					
					newVal = newVal + "/";
					
				}
				
				newVal = newVal + tokenizer.nextToken();			
				
				currTier++;
				
			}
			
			field.setValue(newVal);
			
		}
			
	}
	
	
	
	/**
	 * Detaches each asset by deleting, from the other assets of its tree, every relation whose
	 * target or owner has the asset's id. No step here deletes the asset object itself.
	 */
	private void removeAssets(List<Asset> assetsToRemove){
		
		
		
		for(Asset assetToRemove : assetsToRemove){
			
			// The list gathered from the root is extended with the root, so relations held by the
			// root are searched too.
			List<Asset> potentialParents = assetToRemove.getRoot().getAllDescendantItems(true);
			potentialParents.add(assetToRemove.getRoot());
			
			for(Asset potParent : potentialParents){
				
				// Skipping the asset itself leaves its own relation list intact.
				if(((Object) potParent).equals(assetToRemove)){
					continue;
				}
				
				Iterator<Relation> parentRelationIterator = potParent.getRelations().iterator();

				while(parentRelationIterator.hasNext()){
					Relation r = parentRelationIterator.next();
					
					if(r.getTargetAsset().getId() == assetToRemove.getId() || r.getOwnerAsset().getId() == assetToRemove.getId()){
						// Iterator.remove deletes the current relation without breaking the walk
						// over the same list.
						parentRelationIterator.remove();
					}
					
				}
				
				
			}
			
			
		}
		
		
		
	}
	
	/**
	 * Writes each message's text to standard output, in list order.
	 */
	public void printMessages(){
		
		for (ActionMessage message : messages) {
			
			System.out.println(message.getMessage());
			
		}
		
	}

	/**
	 * Cleanup consists only of printing whatever messages the list holds.
	 */
	public void cleanUpAction(){
		
		printMessages();
		
	}
	
	public void setMessages(List<ActionMessage> messages) {
		this.messages = messages;
	}
	
	public List<ActionMessage> getMessages() {
		return messages;
	}
	
	
	/**
	 * Picks the fields an action will edit. With forMatched set and rootxpath unlike the asset
	 * type, it searches the matched field trees. With forMatched set, rootxpath equal to the asset
	 * type and a non-empty matched-asset list, it searches those assets. With forMatched false it
	 * asks the title. Any other case returns an empty list, so the calling action changes nothing.
	 */
	private List<Field> findFields(String assetType,String rootxpath,String xpath,Boolean forMatched,EvaluatorResults evalResults,Title title,boolean addChildren){
		
		List<FieldTree> matchedFieldTrees = evalResults.getMatchedItems();
		List<Asset> matchedAssets = evalResults.getMatchedAssets();
		
		List<Field> fields = new ArrayList<Field>();
		
		if(forMatched && !rootxpath.equals(assetType)){
			
			for (FieldTree fieldTree : matchedFieldTrees) {
				
				List<FieldTreeNode> ftn = fieldTree.toList();
				
				// Trees whose root element name differs from rootxpath are passed over.
				if(fieldTree.getRootElement().getName().equals(rootxpath)){
					
					for (FieldTreeNode node : ftn) {
						
						Field field = node.getField();
						
						// Nodes without a field are skipped, and a field counts only if its parent
						// asset has the requested type.
						if(field != null && field.getParentAsset().getAssetType().equals(assetType)){
							
							// An exact path match always counts; with addChildren a path under
							// xpath counts too, and the added slash keeps "/a/bc" from matching
							// xpath "/a/b".
							if(field.getTtvXPath().equals(xpath)){
								
								fields.add(field);
								
							} else if(addChildren && field.getTtvXPath().startsWith(xpath + "/")){
								
								fields.add(field);
								
							}
							
						}
						
					}
					
					
					
				}
				
			}
			
		} else if(forMatched && (matchedAssets != null && matchedAssets.size() > 0)){
			
			for(Asset asset : matchedAssets){
				
				if(asset.getAssetType().equals(assetType)){
				
					// getFieldsForXpath tests only a plain prefix, which would let "/a/bc" through
					// for "/a/b"; the check below narrows it to the exact path or, with
					// addChildren, a true child path.
					for(Field f : getFieldsForXpath(asset, xpath)){
						if(f.getTtvXPath().equals(xpath) || (addChildren && f.getTtvXPath().startsWith(xpath + "/"))){
							fields.add(f);
						}
					}
					
				}
				
			}
			
		} else if(!forMatched){
			
			// The title's root asset supplies the fields of the asset type at xpath; this path
			// uses neither rootxpath nor addChildren.
			fields = title.getAsset().getAllFieldsForXpath(assetType, xpath);
			
		}
		
		return fields;
		
	}
	
	/**
	 * Collects the asset's fields whose path starts with xpath, in the asset's field order;
	 * callers apply their own exact-or-child test.
	 */
	private ArrayList<Field> getFieldsForXpath(Asset asset,String xpath){
		
		ArrayList<Field> list = new ArrayList<Field>();
		
		for(Field f : asset.getFields()){
			
			if(f.getTtvXPath().startsWith(xpath)){
				list.add(f);
			}
			
		}
		
		return list;
	}
	
}
