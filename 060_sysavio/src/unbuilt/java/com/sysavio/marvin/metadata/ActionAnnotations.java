/*
 * Runtime-retained annotations that describe action methods. The type-level annotation carries a
 * name. The nested Action annotation lists an action's parameters and labels, and which field
 * types and asset types it applies to. GenericTypeMapping pairs data types with value types for a
 * method.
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
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public static @interface Action {
        String name();
        String[] parms();
        String[] parmLabels() default {};
        String[] xpathFilter() default {};
        /**
         * Unless an action sets this element, it accepts only ASSET fields.
         */
        FieldType[] fieldTypesAllowed() default {FieldType.ASSET};
        String[] assetTypesAllowed() default {};
        /**
         * By default, "SERIES.*" is excluded; setting this element replaces that default rather
         * than adding to it.
         */
        String[] assetTypesDisallowed() default {"SERIES.*"};
        boolean useSuggestedValues() default false;
        boolean matchedOnly() default false;
        boolean allowMatchedLeafNodes() default true;
    }

    /**
     * Both elements are required, and each takes an array of DataTypes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public static @interface GenericTypeMapping {
        DataTypes[] dataType();
        DataTypes[] valueType();
    }

    String name();
}
