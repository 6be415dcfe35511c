package com.sysavio.watchpoint.search;

/**
 * Opens or closes a parenthesised group of conditions among the parameters of an entity; the
 * conjunction flag of the opening one joins the group to what comes before it.
 */
public class GroupingEntity extends SearchParameter {

	private final boolean open;

	public GroupingEntity(String name, boolean open) {
		super(name);
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isClosed() {
		return !open;
	}

	@Override
	public String getPartialWhereClause() {
		return open ? "(" : ")";
	}

	@Override
	public String getPredicate() {
		return "";
	}
}
