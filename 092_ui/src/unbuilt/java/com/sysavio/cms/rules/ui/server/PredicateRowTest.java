/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.sysavio.cms.rules.ui.server;

public class PredicateRowTest {

}
