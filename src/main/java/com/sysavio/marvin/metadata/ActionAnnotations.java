/*
 * Runtime-retained annotations that reflection can read: one for types that carries a name, and
 * two nested ones for methods, one describing an action's parameters, filters and allowed field
 * and asset types, the other pairing data types with value types.
 */
package com.sysavio.marvin.metadata;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.marvin.udt.DataTypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionAnnotations {
	
	String name();

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Action {
	
		String name();

		String[] parms();

		String[] ignoreParams() default { };

		String[] parmLabels() default { };

		String[] xpathFilter() default { };

		/**
		 * Unless overridden, only ASSET fields are allowed.
		 */
		FieldType[] fieldTypesAllowed() default {FieldType.ASSET};

		String[] assetTypesAllowed() default { };

		/**
		 * Unlike the other string arrays, this defaults to one entry rather than none.
		 */
		String[] assetTypesDisallowed() default "SERIES.*";

		boolean useSuggestedValues() default false;

		boolean matchedOnly() default false;

		boolean allowMatchedRootNodes() default true;

		boolean allowAssets() default true;

	}

    @Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface GenericTypeMapping {
	
    	DataTypes[] dataType();
    
    	DataTypes[] valueType();
    
    }

}
