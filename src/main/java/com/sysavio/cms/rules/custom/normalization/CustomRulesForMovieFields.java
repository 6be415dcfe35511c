/*
 * Reads xPaths from ChangedMovieXpath.txt and adds a field with a default value for each one
 * missing from the PACKAGE/MOVIE lineage of the title. runRule drops blank lines and lines that
 * IsSubStrFound matches as comments, keeps the text before the first comma and resolves a datatype
 * through FindDataTypeOfXpath. When the lookup file has no datatype, it falls back to TimeCode or
 * string. addFieldWithDefaultValue reports whether it created a field, and those results are OR-ed
 * into the modified flag; the rule takes no parameters.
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

public class CustomRulesForMovieFields implements CustomNormalizationRule{
	private static final Logger logger = Logger.getLogger(CustomRulesForMovieFields.class);

	public RuleResults runRule(Map<String, Object> parameters, Title title) {

		RuleResults result = new RuleResults(title);
		BufferedReader br =null;
		FileReader freader=null;
		boolean added = false;
		try{
			String xPath="";

			File f = new File("/opt/sysavio/cms/conf/ChangedMovieXpath.txt");
			
			freader = new FileReader(f);
			
			br = new BufferedReader(freader);
			while ((xPath = br.readLine()) != null) {   
				if(!xPath.isEmpty()){
					
					/*skipping the comment lines*/
					boolean isComment = IsSubStrFound(xPath,"^#.*");
					
					if(!isComment){

						String[] st = xPath.split(",");
						if (st.length!=0){
							xPath=st[0];
							String datatype = new FindDataTypeOfXpath().returnDataTypeOfXpath(xPath);
							if(!datatype.isEmpty()){
								logger.info("addFieldWithDefaultValue Called with XPath ="+xPath + ", Datatype ="+datatype);
								added |= addFieldWithDefaultValue(xPath, datatype, title);
							}
							else{
								// The index must be above zero: "/Movie/TimeCode" becomes TimeCode
								// and later gets "00:00:01:10", while any other xPath becomes
								// string and so gets "Default".
								if(xPath.indexOf("TimeCode")>0){
									logger.info("addFieldWithDefaultValue Called with XPath ="+xPath + ", Datatype ="+datatype);
									added |= addFieldWithDefaultValue(xPath, "TimeCode", title);
								}
								else{
									logger.info("addFieldWithDefaultValue Called with XPath ="+xPath + ", Datatype ="+datatype);
									added |= addFieldWithDefaultValue(xPath, "string", title);
								}
							}

						}
					}
					// Every non-empty line, comment or not, costs five seconds before the next is
					// read; an interrupt ends the loop, and the catch below restores the thread's
					// interrupt flag.
					logger.info("Sleeping now for 5 seconds..");
					Thread.sleep(5000);
				
					logger.info("Waking up..");

				}

			}

		}catch(InterruptedException e){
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
		return "CustomRulesForMovieFields";
	}
	

	@Override
    public List<CustomRuleParameter> getParameters(Locale locale){
        return new ArrayList<CustomRuleParameter>();
    }
	
	/**
	 * Creates the field only when none exists for xPath under PACKAGE/MOVIE. The defaults are 100
	 * for integer, true for boolean, "00:00:01:10" for TimeCode, and "Default" otherwise.
	 * Returns whether a field was added.
	 */
	public boolean addFieldWithDefaultValue(String xPath, String datatype, Title title){
		
		List<String> titleAsset = new ArrayList<String>();
		titleAsset.add("PACKAGE");
		titleAsset.add("MOVIE");

		// The new field is attached to the first asset of this lineage, so at least one
		// PACKAGE/MOVIE asset must exist whenever a field is missing, or get(0) throws.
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
			else if(datatype.equalsIgnoreCase("TimeCode")){
				// The match ignores letter case, so a lookup result of "timecode" also lands here;
				// this default is stored as text through setValue, while the others go through
				// setTypedValue.
				field.setValue("00:00:01:10");
			}
			else{
				field.setTypedValue("Default");
			}
			
			// For "/Movie/Duration" the split gives ["", "Movie", "Duration"], and the indices
			// become [1, 1].
			field.setIndices(FindDataTypeOfXpath.getNewIndices(xPath));
			titleAssetObj.get(0).addField(field);
		}
		// Re-queries only to log the first field's value; the returned flag was fixed before the
		// addition.
		availFields = title.getAsset().getAllFieldsForXpath(titleAsset, xPath);
		logger.info("XPath ="+xPath+ ", Size ="+availFields.size());
		if( availFields.size() > 0 && availFields.get(0).getParsable()){
			String strValue = availFields.get(0).getValue();
			String xPathStrValueConcat = xPath + "=" + strValue + "/";
			logger.info("Value =" + xPathStrValueConcat);

		}
		return added;
	}
	
	/**
	 * The test is a full match: subStr is compiled as a regular expression, and true is returned
	 * only when the entire text matches it. For example, "^#.*" gives true on "#x" and false on
	 * "ab#", and a malformed pattern throws PatternSyntaxException.
	 */
	public boolean IsSubStrFound(String text, String subStr) {
		boolean b = false;
		Pattern p = Pattern.compile(subStr);
		Matcher m = p.matcher(text);
		if (m.matches()) {
			b = true;
		}
		return b;
	}

}
