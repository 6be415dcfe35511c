/*
 * Marks the methods whose executions the transaction aspect runs inside a transaction it begins,
 * unless one is already active.
 */
package com.sysavio.cms.portal.util.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface Transactional
{
	boolean readOnly() default false;
}
