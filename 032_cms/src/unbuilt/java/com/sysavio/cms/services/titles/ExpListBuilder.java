package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.ParamType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Responsible for building the filter criteria for titles lookup.
 */
public class ExpListBuilder {

    private List<String> andFilters;
    private List<String> orFilters;
    private String modifiedAfter;
    private List<Integer> siteIds;
    private List<Integer> trackingSiteIds;

    private static final String ECMF_SPEC_PREFIX = "/ECMFSpec/";

    private static final Pattern DATE_PATTERN = Pattern.compile("^(20|19)[\\d]{2}-(0[1-9]|[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|[1-9]|3[0-1])$");
    private static final Pattern TIME_PATTERN = Pattern.compile("^([0-9]|[0-1][0-9]|2[0-3])(:([0-9]|[0-5][0-9])){2}(\\.[\\d]{3}){0,1}$");


    public ExpList build() {
        ExpList andList = createListNode(andFilters, "AND");

        andList = addModifiedAfterPredicate(andList, modifiedAfter);
        andList = addSiteIds(andList);

        ExpList orList = createListNode(orFilters, "OR");

        ExpList rootList = SearchHelper.joinFilters(andList, orList);

        return rootList;
    }


    public void setAndFilters(List<String> andFilters) {
        this.andFilters = andFilters;
    }


    public void setOrFilters(List<String> orFilters) {
        this.orFilters = orFilters;
    }

    public void setModifiedAfter(String modifiedAfter) throws ParseException {
        // validates a non-blank 'modifiedAfter' value as a date before storing it
        if (StringUtils.isNotBlank(modifiedAfter)) {
            validateDate(modifiedAfter);
        }
        this.modifiedAfter = modifiedAfter;
    }

    public void setSiteIds(List<Integer> ids) {
        this.siteIds = ids;
    }

    public void setTrackingSiteIds(List<Integer> trackingSiteIds) {
        this.trackingSiteIds = trackingSiteIds;
    }

    /**
     * Converts the String expressions into an ExpList whose items are combined
     * with the given list operator.
     *
     * @param filters the list of filters
     * @param listOperator operator to be used for combining the filters
     * @return an ExpList object
     */
    private static ExpList createListNode(List<String> filters, String listOperator) {

        if (filters == null || filters.isEmpty()) {
            return null;
        }

        ExpList expList = new ExpList(listOperator);
        for (String filter : filters) {

            int fieldEnd = filter.indexOf(":");
            int operatorEnd = filter.indexOf(":", fieldEnd+1);
            if (fieldEnd < 1) {
                throw new IllegalArgumentException("Invalid condition string: " + filter);
            }

            String lhs = filter.substring(0, fieldEnd);
            LogicalOperator operator;
            String value = null;
            if (operatorEnd < 0) {
                operator = LogicalOperator.lookUp( filter.substring(fieldEnd+1));
            } else {
                operator = LogicalOperator.lookUp( filter.substring(fieldEnd+1, operatorEnd));
                if (operatorEnd < filter.length()) {
                    value = filter.substring(operatorEnd+1, filter.length());
                }
            }


            FieldType fieldType;
            String fieldLeftSectionType;
            String fieldLeft;
            if (lhs.startsWith(ECMF_SPEC_PREFIX)) {
                fieldType = FieldType.ASSET;
                String xpath = lhs.substring(ECMF_SPEC_PREFIX.length());
                int startOfFields = xpath.indexOf("/Fields/");
                if (startOfFields < 0) {
                    throw new IllegalArgumentException("Invalid condition string: " + filter);
                }
                fieldLeftSectionType = xpath.substring(0, startOfFields).toUpperCase();
                fieldLeft = xpath.substring(startOfFields);

            } else {
                FieldAliases aliases = FieldAliases.getInstance();
                if (!aliases.containsAlias(lhs)) {
                    throw new IllegalArgumentException("Unsupported alias: " + lhs);
                }
                FieldAlias fieldAlias = aliases.getFieldAlias(lhs);
                fieldType = fieldAlias.getFieldType();
                fieldLeftSectionType = StringUtils.upperCase(fieldAlias.getAssetType());
                fieldLeft = fieldAlias.getField();
            }

            String dataType = SearchHelper.dataTypeLookup(fieldType, "", fieldLeft);


            if (!operator.getParamType().equals(ParamType.NONE) && value == null) {
                throw new IllegalArgumentException("Invalid condition string: " + filter);
            }

            if (!operator.getParamType().equals(ParamType.NONE)) {
                List<String> values;
                if (operator.getParamType().equals(ParamType.LIST)) {
                    values = Arrays.asList(value.split(","));
                } else {
                    values = Arrays.asList(value);
                }

                try {
                    validateParameter(dataType, values);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e.getMessage());
                }

                if (LogicalOperator.NOTEQUAL.equals(operator)) {
                    expList.addItem(new ExpValue(new PredicateRightValue(fieldLeft, fieldLeftSectionType,
                            fieldType, values, LogicalOperator.EQUAL, dataType, true)));

                } else if (LogicalOperator.NOTIN.equals(operator)) {
                    expList.addItem(new ExpValue(new PredicateRightValue(fieldLeft, fieldLeftSectionType,
                            fieldType, values, LogicalOperator.IN, dataType, true)));

                } else {
                    expList.addItem(new ExpValue(new PredicateRightValue(fieldLeft, fieldLeftSectionType,
                            fieldType, values, operator, dataType, false)));
                }

            } else {
                expList.addItem(new ExpValue(new Predicate(fieldLeft, fieldLeftSectionType,
                        fieldType, operator, dataType, false)));
            }
        }

        return expList;
    }


    /**
     * Method which validates the filter parameter value provided in the API based on the datatype
     *
     * @param dataType datatype of the search parameter (string, boolean, integer, float, date, time)
     * @param values list of the string parameters provided in API to be validated
     * @throws java.text.ParseException if the string parameter can't be parsed into a 
     *         corresponding data type.
     */
    private static void validateParameter( String dataType, List<String> values) throws ParseException {
    	// If the datatype of filter parameter is string, no need to validate it
        if ("string".equalsIgnoreCase(dataType)) {
            return;
        // If the datatype of filter parameter is date, validate it using the DATE_PATTERN 
        // if the date provided in API is not in valid format, throw ParseException with the message
        } else if ("date".equalsIgnoreCase(dataType)) {
            for(String value : values) {
                validateDate(value);
            }
        // If the datatype of filter parameter is boolean, each value must be TRUE or FALSE (any case)
        } else if ("boolean".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                if (value == null || ( !value.equalsIgnoreCase("TRUE") && !value.equalsIgnoreCase("FALSE"))) {
            		throw new ParseException("Unable to parse the boolean:" + value, -1);
            	}
            }
        // If the datatype of filter parameter is integer, try to obtain the long value of the
        // filter parameter value provided in the API by using the parseLong method. If the correct conversion 
        // fails then NumberFormatException is thrown by Java itself, which 
        // will be handled through IllegalArgumentException
        } else if ("integer".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                Long.parseLong(value);
            }
        // If the datatype of filter parameter is float, try to obtain the double value of the
        // filter parameter value provided in the API by using the parseDouble method. If the correct conversion 
        // fails then NumberFormatException is thrown by Java itself, which 
        // will be handled through IllegalArgumentException
        } else if ("float".equalsIgnoreCase(dataType)) {
            for (String value : values) {
                Double.parseDouble(value);
            }
        // If the datatype of filter parameter is time, validate it through TIME_PATTERN
        // if the value provided in API is not in valid format, throw ParseException with the message
        } else if ("time".equalsIgnoreCase(dataType)) {
            for(String value : values) {
                validateTime(value);
            }
        }
    }


    /**
     * Method which validates the filter parameter value is in proper Time
     * format based on TIME_PATTERN
     *
     * @param value character to be validated for Time format
     * @throws java.text.ParseException if the passed parameter value is
     * not in correct Time format
     */
    private static void validateTime(String value) throws ParseException {
	    if (!TIME_PATTERN.matcher(value).find()) {
			throw new ParseException("Unable to parse the time:" + value, -1);
		}   	
    }


    /**
     * Method which validates the filter parameter value is in proper Date 
     * format based on DATE_PATTERN
     *
     * @param value character to be validated for Date format
     * @throws java.text.ParseException if the passed parameter value is
     * not in correct Date format
     */    
    private static void validateDate(String value) throws ParseException {
	    if (!DATE_PATTERN.matcher(value).find()) {
	      throw new ParseException("Unable to parse the date:" + value, -1);
	    }
    }


    /**
     * Adds a modifiedAfter criteria to the list.  This is just a simple PMM_TITLE lastModifiedTime predicate.
     *
     * @param expList the current list node
     * @param modifiedAfter the value lastModifiedTime should be greater than or equal to
     * @return expList with predicate added
     */
    private static ExpList addModifiedAfterPredicate(ExpList expList, String modifiedAfter) {
        if (modifiedAfter == null || modifiedAfter.isEmpty()) {
            return expList;
        }
        if (expList == null) {
            expList = new ExpList();
        }
        PredicateRightValue predicate = new PredicateRightValue();
        predicate.setFieldLeft("lastModifiedTime");
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("date");
        predicate.setOperator(LogicalOperator.GREATERTHANEQUAL);
        predicate.setValue(modifiedAfter);
        expList.addItem(new ExpValue(predicate));

        return expList;
    }

    /**
     * returns a ExpList object after adding sites info to the input ExpList object.
     *
     * @param expList the current list node
     *
     * @return the new expList which includes the sites info
     */
    private ExpList addSiteIds(ExpList expList){
    	if ((siteIds==null || siteIds.isEmpty()) && (trackingSiteIds==null || trackingSiteIds.isEmpty())){
    		return expList;
    	}else{
    		ExpList l = expList ==null? new ExpList(): expList;
    		ExpNode dExpValue = getExpForDistributeSiteIds();
    		ExpNode tExpValue = getExpForTrackingSiteIds();
    		if (dExpValue!=null && tExpValue!=null){
    			l.addItem(new ExpList("OR", Arrays.asList(dExpValue, tExpValue)));
    		}else if (dExpValue!=null && tExpValue==null){
    			l.addItem(dExpValue);
    		}else if (dExpValue == null && tExpValue!=null){
    			l.addItem(tExpValue);
    		}
    		return l;
    	}

    }

    /**
     * returns an expression node for the siteIds user has specified.
     * note that the siteIds consist of only the id of distribution sites.
     *
     *
     * @return an ExpNode object
     */
    private ExpNode getExpForDistributeSiteIds(){
    	if (siteIds == null || siteIds.isEmpty()){
    		return null;
    	}else{
    		PredicateRightValue predicate = new PredicateRightValue();
    		predicate.setFieldLeft("distributionSiteId");
    		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
    		predicate.setDataType("integer");
    		if (siteIds.size() != 1) {
    			predicate.setOperator(LogicalOperator.IN);
    			List<String> siteIdsList = new ArrayList<>();
    			for (int siteId: siteIds) {
    				siteIdsList.add(String.valueOf(siteId));
    			}
    			predicate.setValue(siteIdsList);
    		}else{
    			predicate.setOperator(LogicalOperator.EQUAL);
    			predicate.setValue(String.valueOf(siteIds.get(0)));
    		}
    		return new ExpValue(predicate);

    	}    	
    }

    /**
     * returns an expression node for the siteIds user has specified for tracking purpose.
     * note that the siteIds consist of only the id of tracking sites.
     *
     *
     * @return an ExpNode object
     */
    private ExpNode getExpForTrackingSiteIds(){
    	if (trackingSiteIds == null || trackingSiteIds.isEmpty()){
    		return null;
    	}else{
    		List<ExpNode> l = new ArrayList<>(50);
    		for (Integer id: trackingSiteIds){
    			l.add(getExpNodeForTrackingSite(id));
    		}
    		if (l.size() ==1){
    			return l.get(0);
    		}else{
    			return new ExpList("OR",l);
    		}
    	}    	
    }

    /**
     * returns an expression node checking that the title has a status for the given tracking site.
     *
     *
     * @return an ExpNode object
     */    
    private static ExpNode getExpNodeForTrackingSite(Integer siteId){
		PredicateRightValue predicate = new PredicateRightValue();
		predicate.setFieldLeft("/siteStatus/" + siteId);
		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
		predicate.setDataType("integer");    
		predicate.setOperator(LogicalOperator.ISNOTEMPTY);
		return new ExpValue(predicate);		    	
    }

}
