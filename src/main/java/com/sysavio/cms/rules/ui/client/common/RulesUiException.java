/*
 * Checked exception for rules UI errors, offering the four usual Exception constructor forms.
 */
package com.sysavio.cms.rules.ui.client.common;

public class RulesUiException extends Exception {

    /**
     * Fixed serialization version for this Serializable exception.
     */
    private static final long serialVersionUID = 1L;

    public RulesUiException() {
        super();
    }

    public RulesUiException( String msg ) {
        super( msg );
    }

    public RulesUiException( Throwable throwable ) {
        super( throwable );
    }

    public RulesUiException( String msg, Throwable throwable ) {
        super( msg, throwable );
    }
}
