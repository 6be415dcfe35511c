package com.sysavio.marvin.services;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * The HQL function fts: fts(document, text) or fts('configuration', document, text) is true when
 * the text search document matches the words of the text, in the default or the given text search
 * configuration (PostgreSQL plainto_tsquery).
 */
public class PostgreSQLFTSFunction implements SQLFunction {

	@Override
	public boolean hasArguments() {
		return true;
	}

	@Override
	public boolean hasParenthesesIfNoArguments() {
		return false;
	}

	@Override
	public Type getReturnType(Type firstArgumentType, Mapping mapping) throws QueryException {
		return StandardBasicTypes.BOOLEAN;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public String render(Type firstArgumentType, List arguments, SessionFactoryImplementor factory) throws QueryException {
		if (arguments.size() == 2) {
			return "(" + arguments.get(0) + " @@ plainto_tsquery(" + arguments.get(1) + "))";
		} else if (arguments.size() == 3) {
			return "(" + arguments.get(1) + " @@ plainto_tsquery(" + arguments.get(0) + "::regconfig, " + arguments.get(2) + "))";
		}
		throw new QueryException("fts takes a document and a text, optionally after a configuration");
	}
}
