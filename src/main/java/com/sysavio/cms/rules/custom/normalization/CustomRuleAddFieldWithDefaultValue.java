/*
 * Reads xPaths from ChangedXpath.txt and, for each one that has no field in the PACKAGE/TITLE
 * lineage of the given title, adds a field holding a default value. runRule drives the loop: it
 * drops blank and '#' lines, keeps the text before the first comma, resolves a datatype through
 * FindDataTypeOfXpath and passes xPath and datatype to addFieldWithDefaultValue. The boolean
 * results of those calls are OR-ed into the modified flag of the returned RuleResults. The rule
 * takes no parameters, so its behaviour rests wholly on the two files under /opt/sysavio/cms/conf.
 */
package com.sysavio.cms.rules.custom.normalization;

import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class CustomRuleAddFieldWithDefaultValue implements CustomNormalizationRule{
	private static final Logger logger = Logger.getLogger(CustomRuleAddFieldWithDefaultValue.class);


	public RuleResults runRule(Map<String, Object> parameters, Title title) {

		RuleResults result = new RuleResults(title);
		BufferedReader br = null;
		FileReader freader=null;
		boolean added = false;
		try{
			String xPath="";

			File f = new File("/opt/sysavio/cms/conf/ChangedXpath.txt");
			
			freader = new FileReader(f);
			
			br = new BufferedReader(freader);
			// Any exception, such as a missing file or a failing datatype lookup, ends the loop,
			// so later lines are not processed for this title.
			while ((xPath = br.readLine()) != null) {   
				if(!xPath.isEmpty()){
					logger.info("XPath ="+xPath+ "is not empty ");
					
					/*skipping the comment lines*/
					Pattern p = Pattern.compile("^#.*");
					Matcher m = p.matcher(xPath);
					if(!m.matches()){
						// Only the first comma-separated column is used; a line made only of
						// commas, such as ",,", splits to an empty array and is skipped.
						String[] st = xPath.split(",");
						if (st.length!=0){
							xPath=st[0];
							String datatype = new FindDataTypeOfXpath().returnDataTypeOfXpath(xPath);
							if(!datatype.isEmpty()){
								logger.info("addFieldWithDefaultValue Called with XPath ="+xPath + ", Datatype ="+datatype);
								// |= is used rather than ||, so addFieldWithDefaultValue is still
								// called for every later xPath once one field has been added.
								added |= addFieldWithDefaultValue(xPath, datatype, title);
							}
							else{
								// indexOf must be above zero, so "/Title/TimeCode" (index 7) is
								// treated as TimeCode, while an xPath that begins with "TimeCode"
								// falls through to string.
								if(xPath.indexOf("TimeCode")>0){
									logger.info("addFieldWithDefaultValue Called with XPath ="+xPath + ", Datatype = Timecode");
									added |= addFieldWithDefaultValue(xPath, "TimeCode", title);
								}
								else{
									logger.info("addFieldWithDefaultValue Called with XPath ="+xPath + ", Datatype =string");
									added |= addFieldWithDefaultValue(xPath, "string", title);
								}
							}

						}	
					}
					// The pause follows every non-empty line, comment lines included, so a file
					// with 10 such lines holds the rule for about 50 seconds.
					logger.info("Sleeping now for 5 seconds..");
					Thread.sleep(5000);
				
					logger.info("Waking up..");
					
					

				}

			}

		}catch(InterruptedException e){
			// Restores the interrupt flag that sleep cleared, so callers can still see the
			// interruption; the result keeps whatever was added before it.
			Thread.currentThread().interrupt();
			logger.warn("Interrupted while reading the file for xpath " + e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			logger.warn("Something went wrong while reading the file for xpath " + e.getMessage());
		}finally{
			try{
				if(br!=null)
					br.close();
				if(freader!=null)
					freader.close();
			}catch(Exception e){
				logger.warn("Failed to closed the file: " + e.getMessage());
			}
		}

		
		// Modified only when a field was added, also when reading failed after that.
		result.setModified(added);
		return result;

	}
	
	@Override
	public String getName(Locale locale){
		return "CustomRuleAddFieldWithDefaultValue";
	}
	

	@Override
    public List<CustomRuleParameter> getParameters(Locale locale){
        return new ArrayList<CustomRuleParameter>();
    }
	
	/**
	 * Adds a field for xPath only when none exists in the PACKAGE/TITLE lineage, and leaves
	 * existing fields untouched. The defaults are 100 for integer, true for boolean, and "ACTOR"
	 * for every other type, TimeCode included. Returns whether a field was added.
	 */
	public boolean addFieldWithDefaultValue(String xPath, String datatype, Title title){
		
		List<String> titleAsset = new ArrayList<String>();
		titleAsset.add("PACKAGE");
		titleAsset.add("TITLE");
		// The new field goes to the first asset of this lineage, so at least one PACKAGE/TITLE
		// asset must exist whenever a field is missing, or get(0) throws.
		List<Asset> titleAssetObj = title.getAsset().getAllAssetsWithLineage(titleAsset);
		List<Field> availFields = title.getAsset().getAllFieldsForXpath(titleAsset, xPath);
		
		logger.info("XPath ="+xPath+ ", Size ="+availFields.size());
		boolean added = availFields.size()==0;
		if(added){
			//Add this field with an initial indices.
			Field field =new Field();
			field.setTtvXPath(xPath);
			if(datatype.equalsIgnoreCase("integer")){
				field.setTypedValue(new Integer(100));
			}
			else if(datatype.equalsIgnoreCase("boolean")){
				field.setTypedValue(new Boolean(true));
			}
			else{
				field.setTypedValue("ACTOR");
			}
			
			// getNewIndices gives one 1 for each non-attribute element after the leading empty
			// one, so "/Title/Name/@lang" yields [1, 1].
			field.setIndices(FindDataTypeOfXpath.getNewIndices(xPath));
			titleAssetObj.get(0).addField(field);
		}
		// Re-queries after the addition only to log the first field's value; this does not change
		// the returned flag.
		availFields = title.getAsset().getAllFieldsForXpath(titleAsset, xPath);
		
		logger.info("XPath ="+xPath+ ", Size ="+availFields.size());
		if( availFields.size() > 0 && availFields.get(0).getParsable()){
			String strValue = availFields.get(0).getValue();
			String xPathStrValueConcat = xPath + "=" + strValue + "/";
			logger.info("Value =" + xPathStrValueConcat);
		}
		return added;
	}

}
