/*
 * Gathers search parameters and joins their partial where clauses with OR inside one pair of
 * parentheses.
 */
package com.sysavio.workflow.driver.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of which one must hold: its predicate joins their where clauses with OR.
 */
public class OrParameterMap extends SearchParameterBase {

    private final List<SearchParameterBase> parameters = new ArrayList<SearchParameterBase>();

    public OrParameterMap(String name) {
        super(name);
    }

    public void addParameter(SearchParameterBase parameter) {
        parameters.add(parameter);
    }

    @Override
    public String getPredicate() {
        StringBuilder predicate = new StringBuilder("(");
        for (SearchParameterBase parameter : parameters) {
            // Anything past "(" means a clause is already written, so OR goes between clauses
            // only: a and b give "(a OR b)", and no parameters give "()".
            if (predicate.length() > 1) {
                predicate.append(" OR ");
            }
            predicate.append(parameter.getPartialWhereClause());
        }
        return predicate.append(")").toString();
    }
}
