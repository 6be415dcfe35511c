package com.sysavio.cms.portal.util.paging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose Hibernate queries PagingAspect pages and counts: they select the entity
 * entityClass under the alias entityName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PageTarget {

	String entityName();

	String entityClass();
}
