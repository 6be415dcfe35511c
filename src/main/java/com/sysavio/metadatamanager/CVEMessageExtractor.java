package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.assetkey.IndexInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Turns a database duplicate-key error message into text of the form "SPECNAME.assetKey=xpath :
 * value,xpath : value".
 */
public class CVEMessageExtractor {
	
	//detail message pattern
	//Detail: Key (all_column_indexes)=(Clienttest2, C, AMC, MDB, 4, REVENGE, HULU) already exists.
	//for DML with on conflict, no detail
	
	public static String getDuplicateKeyAndValueMessage(String errorMsg){		
		StringBuilder sb = new StringBuilder(100);
		// The spec name comes from the quoted constraint name, and the key/value pairs come from
		// the "Detail: Key (...)=(...) already exists" part.
		sb.append(getSpecNameFromErrorMessage(errorMsg));
		sb.append(".assetKey=");
		sb.append(getDetailDuplicateMessage(errorMsg));					
		return sb.toString();
	}
	
	private static String getSpecNameFromErrorMessage(String errorMsg){
		//sample error msg: ERROR: duplicate key value violates unique constraint "all_column_indexes_d5705016_specname"
		//sample error msg: ERROR: duplicate key value violates unique constraint "md_5df82746_specname"
		Pattern pattern = Pattern.compile("\"(.*?)\"");
		Matcher matcher = pattern.matcher(errorMsg);
		// An error message with no quoted name yields null, and the builder in the caller appends
		// that as the text "null".
		if (!matcher.find()) {
			return null;
		}
		//we will get the quoted name: "all_column_indexes_d5705016_specName"
		String uniqueIndexName = matcher.group(0);
		//remove the quotes.
		uniqueIndexName = uniqueIndexName.substring(1, uniqueIndexName.length()-1);
		// Only the text after the last occurrence of the asset key index name is kept,
		// upper-cased, so "..._specname" becomes "SPECNAME". If the name does not contain it, the
		// whole quoted name is used.
		String[] tokens = uniqueIndexName.split(IdDAO.assetKeyTableUniqueIndexName);
		return tokens[tokens.length-1].toUpperCase();
	}
	
	
	private static String getDetailDuplicateMessage(String errorMsg){
		//Detail: Key (all_column_indexes)=(Clienttest2, C, AMC, MDB, 4, REVENGE, HULU) already exists.
		Pattern pattern = Pattern.compile("Key (.*)already exists");
		Matcher matcher = pattern.matcher(errorMsg);		
		// An insert with on conflict gives no Detail line, so the message carries no key/value
		// part.
		if(!matcher.find()) {
			return "";
		}
		String result = matcher.group(0);
		// The match always starts with "Key ", which these four characters are. For example "Key
		// (a, b)=(x, y) already exists" becomes "(a, b)=(x, y) already exists".
		result = result.substring(4);
		result = result.split("already exists")[0];		
		//0 is the field name, 1 is the field values.
		String[] tokens = result.split("=");
		String uniqueKeys = StringUtils.trim(tokens[0]);
		String uniqueValues = StringUtils.trim(tokens[1]);
		// This drops the surrounding parentheses of the values only, so "(x, y)" becomes "x, y".
		uniqueValues = uniqueValues.substring(1, uniqueValues.length() - 1);
		String[] keys = uniqueKeys.split(",");
		String[] values = uniqueValues.split(",");
		List<String> resultMessage = new ArrayList<String>();
		// Keys and values are paired by position after both are split on commas.
		for(int i=0; i<keys.length; i++){
			StringBuilder sb = new StringBuilder(50);
			sb.append(IndexInfoUtil.getXpathFromIndexFieldName(keys[i]));
			sb.append(" : ");
			sb.append(StringUtils.trim(values[i]));
			resultMessage.add(sb.toString());
		}
		return StringUtils.join(resultMessage, ",");
	}
}
