/*
 * Turns one search Predicate into an XPath condition string for asset search. The static
 * getCondition entry picks a builder from the data type that DataTypeMappingReader reports for the
 * predicate's left field, then dispatches on the predicate's operator to the matching method. This
 * base class supplies the shared pieces: the left-hand path from getXpath, right-hand values read
 * by casting the predicate to PredicateRightValue, and helpers for lists and single values. Of the
 * operator methods it builds only the empty and not-empty checks; the rest throw. For left fields
 * under /Fields, those two checks also look for UnparsableFields entries whose @xpath begins with
 * the field path.
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.search.ConditionBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

public class AssetConditionBuilder
{
    /**
     * The predicate being translated; every helper reads its left field, section type and values
     * from here.
     */
    protected Predicate predicate;
    protected final static String UNPARSABLE_PATH = "UnparsableFields/UnparsableField";
    protected final static String UNPARSABLE_ATTRIBUTE = "@xpath";

    protected AssetConditionBuilder( Predicate predicate )
    {
        this.predicate = predicate;
    }


    /**
     * True only when the left field begins with the literal custom field prefix, which is 39
     * characters long.
     */
    protected boolean isCustomField()
    {
        return predicate.getFieldLeft().startsWith("/Fields/CustomFields/CustomField[@name=");
    }


    protected String getCustFieldName()
    {
        if(isCustomField())
        {
            // Offset 39 skips the custom field prefix, and the name runs to the first "]". For
            // example "/Fields/CustomFields/CustomField[@name=Genre]/Value" gives @name="Genre". A
            // field that is not custom yields an empty string.
            String field = predicate.getFieldLeft();
            // get the criteria attr and value
            return "@name=\"" + field.substring(39, field.indexOf("]")) + "\"";
        }
        else
            return "";
    }


    /**
     * Appends " and " to the custom name criterion; for a field that is not custom the result is
     * just " and ".
     */
    protected String getCustomCriteria()
    {
        return getCustFieldName() + " and ";
    }


    /**
     * Retrieve the rhs value.
     * @param aIndex If the expression is in or notin the property has more that 1 value.
     * @return The rhs value.
     */
    protected String getRhsValue( int aIndex )
    {
        // The cast throws ClassCastException when the predicate carries no right-hand values, so
        // the value helpers serve only operators that take values; aIndex must be below
        // getRhsValueCount.
        PredicateRightValue prv = (PredicateRightValue)predicate;
        return ConditionBuilder.encodeValue( prv.getValue().get(aIndex) );
    }


    protected int getRhsValueCount()
    {
        PredicateRightValue prv = (PredicateRightValue)predicate;
        return prv.getValue().size();
    }


    protected List<String> getValues()
    {
        PredicateRightValue prv = (PredicateRightValue)predicate;
        return prv.getValue();
    }


   /**
    * @return The left side path.
    */
    protected String getXpath()
    {
        // Builds the left path. When the section type counts as cardinality 1, the section name
        // from AssetSearchQueryBuilder comes first and the field is joined to it with exactly one
        // "/". Otherwise the field's leading "/" is dropped so the path is relative. For example,
        // field "/Fields/Title" in a section without that status gives "Fields/Title".
        StringBuilder xpath = new StringBuilder();

        boolean kindaCard1 = AssetSearchQueryBuilder.assetTypeIsKindaHasCardinality1(predicate.getFieldLeftSectionType() );

        if( kindaCard1 )
        	xpath.append( AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType()  ,false) );
        
        String field = predicate.getFieldLeft();
        
        if( isCustomField() )
        {
        	// Custom fields are rewritten by CustomFieldXPathConverter before joining, while the
        	// prefix test above uses the raw left field.
        	field = CustomFieldXPathConverter.getActualXpath(field);
            
        }
        
        if (kindaCard1)
        {
        	if (!field.startsWith("/")) xpath.append("/");
        	xpath.append(field);
        }
        else
        {
        	if (field.startsWith("/")) xpath.append(field.substring(1)); else xpath.append(field);
        }
        
        return( xpath.toString() );
    }


    /**
     * Joins one term per right-hand value, each made of the path, the operator and the value, with
     * the conjunction between terms and one pair of parentheses around all of them. With values a
     * and b, conjunction "or" and operator "=", the result is "(P=a or P=b)". getXpath is
     * evaluated once and reused for each term.
     */
    protected String inHelper( String conjunction, String aOperator )
    {
    	int valueCnt = getRhsValueCount();
        // NotIn without any items is the same as just checking the parent presence
        if( valueCnt == 0 )
            return "";

        StringBuffer condition = new StringBuffer();

        String xpath = getXpath();

        condition.append("(");

        for( int i = 0; i < valueCnt; i++ )
        {
            if( i > 0 )
            {
                condition.append(" ");
                condition.append( conjunction );
                condition.append(" ");
            }

            condition.append(xpath);
            condition.append(aOperator);
            condition.append(getRhsValue(i));
        }

        condition.append(")");

        return( condition.toString() );
    }



    /**
     * Builds the path, the operator and the first right-hand value, with no parentheses; the
     * predicate needs at least one value.
     */
    protected String simpleConditionHelper( String operator )
    {
        StringBuffer condition = new StringBuffer();
        
        condition.append(getXpath());
        condition.append(operator);
        condition.append(getRhsValue( 0 ) );
        
        return( condition.toString() );
    }



    protected String isEmpty()
    {
        StringBuffer condition = new StringBuffer();

        condition.append("not(");
        condition.append(getXpath() );
        condition.append(")");

        // only for fields under /Fields, which may also be stored as UnparsableFields:
        if( predicate.getFieldLeft().startsWith( "/Fields" ) )
        {
            // The opening parenthesis goes at the front so that both terms form one grouped
            // condition when the caller combines it with others.
            condition.insert( 0, "(" );
            condition.append(" and ");
            condition.append(" not(" );

            // if the parent section is compatible with ECFM (and thus - has cardinality 1),
            // add this Section Name:
            if( AssetSearchQueryBuilder.assetTypeIsKindaHasCardinality1(predicate.getFieldLeftSectionType()  ))
            {
            	// The unparsable path gets the same section prefix as getXpath, so both terms are
            	// rooted alike.
            	condition.append( AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType()  ,false) );
            	condition.append("/");
            }


            // F is not rewritten for custom fields, so matching uses the left field exactly as
            // given.
            condition.append( UNPARSABLE_PATH );
            condition.append( "[" );
            condition.append( "fn:starts-with" );
            condition.append( "(" );
            condition.append( UNPARSABLE_ATTRIBUTE );
            condition.append( ", \"" );
            condition.append( predicate.getFieldLeft() );
            condition.append( "\")]" );
            condition.append( "))" );
        }

        return( condition.toString() );
    }


    // notnull
    protected String isNotEmpty()
    {
        // Mirrors isEmpty. It returns the path alone, or for /Fields paths "(P or
        // S/UnparsableFields/UnparsableField[fn:starts-with(@xpath, "F")])", so either a parsed
        // field or an unparsable entry for it counts as present.
        StringBuffer condition = new StringBuffer();

        condition.append(getXpath() );

        // only for fields under /Fields, which may also be stored as UnparsableFields:
        if( predicate.getFieldLeft().startsWith( "/Fields" ) )
        {
            condition.insert( 0, "(" );
            condition.append(" or ");

            // if the parent section is compatible with ECFM (and thus - has cardinality 1),
            // add this Section Name:
            if( AssetSearchQueryBuilder.assetTypeIsKindaHasCardinality1(predicate.getFieldLeftSectionType()  ))
            {
            	condition.append( AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType()  ,false) );
            	condition.append("/");
            }

            condition.append( UNPARSABLE_PATH );
            condition.append( "[" );
            condition.append( "fn:starts-with" );
            condition.append( "(" );
            condition.append( UNPARSABLE_ATTRIBUTE );
            condition.append( ", \"" );
            condition.append( predicate.getFieldLeft() );
            condition.append( "\")]" );
            condition.append( ")" );
        }

        return( condition.toString() );
    }


    /**
     * Each operator method from here on throws in this class. A plain AssetConditionBuilder, which
     * getConditionBuilder creates when the data type is null or unrecognised, handles only the
     * empty and not-empty operators.
     */
    protected String contains()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String endsWith()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String equal()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String greaterThan()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String greaterThanEqual()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String greaterThanToday()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String in()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String lessThan()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String lessThanEqual()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String lessThanToday()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String notContains()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String notEqual()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String startsWith()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String notIn()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String notLessThanToday()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String notGreaterThanToday()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String between()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String doesNotEndWith()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    protected String doesNotStartWith()
    {
        throw new RuntimeException( "Unsupported Operation" );
    }

    /**
     * Maps "integer" and "float" to the number builder, and "string" and "boolean" to their own
     * builders; null or any other type falls back to this base class.
     */
    private static AssetConditionBuilder getConditionBuilder( Predicate predicate )
    {
        DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
        String dataType = dtr.determineDataType( predicate.getFieldLeft() );

        if( dataType == null )
            return new AssetConditionBuilder( predicate );
        else if( dataType.equals( "integer" ) || dataType.equals( "float" ) )
            return new AssetNumberConditionBuilder( predicate );
        else if( dataType.equals( "string" ) )
            return new AssetStringConditionBuilder( predicate );
        else if( dataType.equals( "boolean" ) )
            return new AssetBooleanConditionBuilder( predicate );
        else
            return new AssetConditionBuilder( predicate );
    }



    private String getCondition()
    {
        // ISNULL and ISEMPTY share isEmpty, and ISNOTNULL and ISNOTEMPTY share isNotEmpty, so the
        // generated condition does not tell null from empty.
        switch( predicate.getSearchComplientOperator() )
        {
            case EQUAL:            return( equal() );
            case NOTEQUAL:         return( notEqual() );
            case LESSTHAN:         return( lessThan() );
            case GREATERTHAN:      return( greaterThan() );
            case LESSTHANEQUAL:    return( lessThanEqual() );
            case GREATERTHANEQUAL: return( greaterThanEqual() );
            case ISNULL:           return( isEmpty() );
            case ISNOTNULL:        return( isNotEmpty() );
            case ISEMPTY:          return( isEmpty() );
            case ISNOTEMPTY:       return( isNotEmpty() );
            case CONTAINS:         return( contains() );
            case DOESNOTCONTAIN:   return( notContains() );
            case IN:               return( in() );
            case NOTIN:            return( notIn() );
            case STARTSWITH:       return( startsWith() );
            case ENDSWITH:         return( endsWith() );
            case DOESNOTSTARTWITH: return( doesNotStartWith() );
            case DOESNOTENDWITH:   return( doesNotEndWith() );
            case GREATERTHANTODAY: return( greaterThanToday() );
            case LESSTHANTODAY:    return( lessThanToday() );
            case NOTGREATERTHANTODAY: return( notGreaterThanToday() );
            case NOTLESSTHANTODAY:    return( notLessThanToday() );
            case BETWEEN:          return( between() );
            // Any operator not listed here, even a valid enum constant, fails with its name in the
            // message.
            default: throw( new RuntimeException( "Encountered the unsupported operator " + predicate.getSearchComplientOperator() ) );
        }
    }



    /**
     * Creates a fresh builder on each call, so no predicate state carries over between calls.
     */
    public static String getCondition( Predicate predicate )
    {
        AssetConditionBuilder conditionBuilder = getConditionBuilder( predicate );
        return conditionBuilder.getCondition();
    }
}
