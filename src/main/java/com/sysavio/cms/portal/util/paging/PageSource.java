package com.sysavio.cms.portal.util.paging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method (int beginIndex, int length, String sortBy, boolean isAscending) whose page
 * target queries PagingAspect pages and sorts; the total count goes to the result through the
 * setter of the bean property named here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PageSource {

	String countBeanPropertyName();
}
