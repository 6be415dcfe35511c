package com.ericsson.cms.categorymgmt.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a category fails validation. It names the failing field, and may group the
 * failures of the fields below it as children.
 */
public class ValidationFailedCategoryException extends CategoryManagerException {

    private static final long serialVersionUID = 1L;

    private final String field;

    private List<ValidationFailedCategoryException> children = new ArrayList<ValidationFailedCategoryException>();

    public ValidationFailedCategoryException(String message) {
        this(null, message);
    }

    public ValidationFailedCategoryException(String field, String message) {
        super(message);
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public List<ValidationFailedCategoryException> getChildren() {
        return children;
    }

    public void setChildren(List<ValidationFailedCategoryException> children) {
        this.children = children;
    }

    /**
     * @return "field: message", followed by the children's texts in brackets
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (field != null) {
            text.append(field).append(": ");
        }
        text.append(getMessage());
        if (children != null && !children.isEmpty()) {
            text.append(' ').append(children);
        }
        return text.toString();
    }
}
