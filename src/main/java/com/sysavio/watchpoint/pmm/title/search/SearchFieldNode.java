package com.sysavio.watchpoint.pmm.title.search;

/**
 * A node in a search expression tree. The node can be a SearchFieldNodeList or a SearchField.
 */
public abstract class SearchFieldNode {

}
