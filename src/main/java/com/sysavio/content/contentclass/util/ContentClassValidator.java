package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

/**
 * Checks a content class, and changes to the content classes that a title-group content class may
 * reference, before they are saved. A failed check throws IllegalStateException with the reason.
 */
public class ContentClassValidator {

	private ContentClassValidator() {
	}

	public static void validate(ContentClass cc) {
		if (cc == null) {
			throw new IllegalStateException("Content class is empty");
		}
		if (cc.getName() == null || cc.getName().trim().isEmpty()) {
			throw new IllegalStateException("Content class name is empty");
		}
		if (cc.getType() == null) {
			throw new IllegalStateException(String.format("Content class: %s has no type", cc.getName()));
		}
	}

	public static void validateAddingAllowedContentClasses(ContentClass contentClass, List<ContentClass> adding) {
		checkTitleGroup(contentClass);
		for (ContentClass allowed : adding) {
			if (allowed.getName().equalsIgnoreCase(contentClass.getName())) {
				throw new IllegalStateException(String.format("Content class: %s cannot reference itself", contentClass.getName()));
			}
		}
	}

	/**
	 * A content class may not be removed while titles of the title group still reference titles of it.
	 */
	public static void validateRemovingAllowedContentClasses(ContentClass contentClass, List<ContentClass> removing)
			throws ContentClassPersistenceException {
		checkTitleGroup(contentClass);
		IContentClassService service = ServiceRegistry.getDefault().lookup(IContentClassService.class);
		for (ContentClass allowed : removing) {
			if (service.isTitleAssociatedBetweenContentClasses(contentClass.getId(), allowed.getId())) {
				throw new IllegalStateException(String.format("Titles of content class: %s still reference titles of content class: %s",
						contentClass.getName(), allowed.getName()));
			}
		}
	}

	private static void checkTitleGroup(ContentClass contentClass) {
		if (!contentClass.isTitleGroup()) {
			throw new IllegalStateException(String.format("Content class: %s is not a title group", contentClass.getName()));
		}
	}
}
