/*
 * Contract for checking an object and reading its validation messages.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import java.util.List;

/**
 * The Interface Validatable.
 */
public interface Validatable {
    boolean validate();

    List<String> getValidationMessages();
}
