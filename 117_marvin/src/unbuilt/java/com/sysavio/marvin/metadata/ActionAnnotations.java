/*
 * Defines annotations kept at runtime so that JarThing can read them by reflection. The outer one
 * names a class. Action names a method and gives its parameter names, optional labels, XPath
 * filters and a suggested-values flag. GenericTypeMapping pairs data types with value types.
 */
package com.sysavio.marvin.metadata;

import com.sysavio.marvin.udt.GenericType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/******************************************************************************************************************************
 * 
 * ActionAnnotations.  Marks action classes; the nested annotations mark their methods.
 * 
 *******************************************************************************************************************************/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionAnnotations {
	String name();
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Action {
		String name();
		String[] parms();
		/**
		 * Defaults to empty, so its length need not match parms.
		 */
		String[] parmLabels() default {};
		String[] xpathFilter() default {};
		boolean useSuggestedValues() default false;
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface GenericTypeMapping {
		GenericType.DataTypes[] dataType();
		GenericType.DataTypes[] valueType();
	}
}
