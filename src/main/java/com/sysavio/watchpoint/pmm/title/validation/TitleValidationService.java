/*
 * Aggregates title checks: validate finds every implementation of the core check interface
 * registered for ServiceLoader, runs each one on the same title and draft flag, and returns all of
 * their messages in a single list. start and stop hold no state.
 */
package com.sysavio.watchpoint.pmm.title.validation;

import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Runs every title check of the product (the com.sysavio.watchpoint.pmm.core.ITitleValidationService
 * implementations listed in META-INF/services) and gathers their messages.
 */
public class TitleValidationService implements ITitleValidationService {

	public String getServiceName() {
		return "Title Validation Service";
	}

	public void start() {
	}

	public void stop() {
	}

	public List<TitleValidationMessage> validate(Title title, boolean isDraft) {
		List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
		// ServiceLoader.load runs on every call, so each validation makes fresh check instances;
		// when no check is registered, the list comes back empty.
		for (com.sysavio.watchpoint.pmm.core.ITitleValidationService check
				: ServiceLoader.load(com.sysavio.watchpoint.pmm.core.ITitleValidationService.class)) {
			messages.addAll(check.validate(title, isDraft));
		}
		return messages;
	}
}
