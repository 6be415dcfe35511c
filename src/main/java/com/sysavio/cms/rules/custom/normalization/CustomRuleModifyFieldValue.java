/*
 * Reads xPaths from ChangedXpath.txt and changes the value of the first existing field for each
 * one in the PACKAGE/TITLE lineage of the title. runRule drops blank and '#' lines, keeps the text
 * before the first comma and looks up its datatype; xPaths with no datatype in the lookup file are
 * skipped. Nothing is created here. Each modifyFieldValue result is OR-ed into the modified flag
 * of the returned RuleResults.
 */
package com.sysavio.cms.rules.custom.normalization;

import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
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

public class CustomRuleModifyFieldValue implements CustomNormalizationRule{
	private static final Logger logger = Logger.getLogger(CustomRuleModifyFieldValue.class);


	public RuleResults runRule(Map<String, Object> parameters, Title title) {

		RuleResults result = new RuleResults(title);
		FileReader freader = null;
		BufferedReader br =null;
		boolean modified = false;
		try{
			String xPath="";
			File f = new File("/opt/sysavio/cms/conf/ChangedXpath.txt");
			
			freader = new FileReader(f);
			
			br = new BufferedReader(freader);
			// No pause between lines here; any exception, including a NumberFormatException from
			// an integer field, ends the loop for the remaining lines.
			while ((xPath = br.readLine()) != null) {   
				if(!xPath.isEmpty()){
					
					/*skipping the comment lines*/
					Pattern p = Pattern.compile("^#.*");
					Matcher m = p.matcher(xPath);
					if(!m.matches()){
						String[] st = xPath.split(",");
						if (st.length!=0){
							xPath=st[0];
							String datatype = new FindDataTypeOfXpath().returnDataTypeOfXpath(xPath);
							if(!datatype.isEmpty()){
								// |= still calls modifyFieldValue for every later xPath once one
								// change has been made.
								modified |= modifyFieldValue(xPath, datatype, title);
							}
						}	
					}

				}

			}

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

		
		// Modified only when a field value was changed, also when reading failed after that.
		result.setModified(modified);
		return result;

	}
	
	@Override
	public String getName(Locale locale){
		return "CustomRuleModifyFieldValue";
	}
	

	@Override
    public List<CustomRuleParameter> getParameters(Locale locale){
        return new ArrayList<CustomRuleParameter>();
    }
	
	/**
	 * Only the first matching field is changed, and only if it is parsable. Integers are
	 * incremented (41 becomes 42), booleans are inverted, and any other type gets "-Verified"
	 * appended ("Drama" becomes "Drama-Verified"). Returns whether a value was changed.
	 */
	public boolean modifyFieldValue(String xPath, String datatype, Title title){
		
		List<String> titleAsset = new ArrayList<String>();
		titleAsset.add("PACKAGE");
		titleAsset.add("TITLE");
		List<Field> availFields = title.getAsset().getAllFieldsForXpath(titleAsset, xPath);
		
		logger.info("XPath ="+xPath+ ", Size ="+availFields.size());

		// Only a field whose getParsable is true is touched; when no field exists, the method
		// returns false without creating one.
		if( availFields.size() > 0 && availFields.get(0).getParsable()){
			String strValue = availFields.get(0).getValue();
			String xPathStrValueConcat = xPath + "=" + strValue + "/";
			logger.info("Value =" + xPathStrValueConcat);
			
			//Modify the value to add Verified after value;
			if(datatype.equalsIgnoreCase("integer")){
				// A non-numeric value such as "abc" throws NumberFormatException, which escapes to
				// the catch in runRule.
				Integer intValue = new Integer(strValue);
				intValue = intValue +1;
				availFields.get(0).setTypedValue(intValue);
				return true;
			}
			if(datatype.equalsIgnoreCase("boolean")){
				// new Boolean yields true only for "true" in any letter case; other text such as
				// "yes" reads as false and is therefore set to true.
				Boolean booleanValue = new Boolean(strValue);
				if(booleanValue){
					booleanValue = false;
				}else{
					booleanValue = true;
				}
				availFields.get(0).setTypedValue(booleanValue);
				return true;
			}
			
			// Changes are not idempotent: each run appends again, so "Drama-Verified" becomes
			// "Drama-Verified-Verified".
			strValue=strValue+"-"+"Verified";
			availFields.get(0).setValue(strValue);
			return true;
		}
		return false;
	}

}
