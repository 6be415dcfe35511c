/*
 * Configures the JAX-RS application. The constructor builds one shared instance each of the rules,
 * titles and content-class services, and registers two exception mapper classes for the runtime to
 * create.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.services.titles.TitlesService;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class CmsRestServicesApplication extends Application {

	/**
	 * Both sets are filled once in the constructor, and the getters return these same sets on
	 * every call.
	 */
	HashSet<Object> singletons;
	HashSet<Class<?>> classes;

	public CmsRestServicesApplication() {
		super();
		singletons = new HashSet<Object>();
		classes = new HashSet<Class<?>>();

		singletons.add(new RulesService());
		singletons.add(new TitlesService());
		singletons.add(new ContentClassService());

		classes.add(AuthorizationExceptionMapper.class);
		classes.add(InvalidScheduleExceptionMapper.class);
	}

	@Override
	public Set<Class<?>> getClasses() {
		return classes;
	}

	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}

}
