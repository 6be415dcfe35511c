/*
 * Runtime-retained method annotation that binds a JAX-RS resource method to HTTP PATCH requests
 * through the HttpMethod meta-annotation.
 */
package com.sysavio.cms.services.httpmethods;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@HttpMethod("PATCH")
public @interface PATCH {
}
