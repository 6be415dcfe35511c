/*
 * Plain holder for a result column's id, name, order and TitleSearch reference, set through either
 * constructor or the setters with no checking of its own.
 */
package com.sysavio.cms.title.search.entities;

/**
 * One displayed column of a saved title search, at its position in the result table.
 */
public class TitleSearchResultColumn {
	/**
	 * Boxed, so it can be null, which is what the no-argument constructor leaves it as.
	 */
	private Integer id;
	private String name;
	/**
	 * A primitive int, so an unset order reads as 0 rather than null.
	 */
	private int order;
	private TitleSearch ts;

	public TitleSearchResultColumn() {
	}

	public TitleSearchResultColumn(Integer id, String name, int order, TitleSearch ts) {
		this.id = id;
		this.name = name;
		this.order = order;
		this.ts = ts;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public TitleSearch getTs() {
		return ts;
	}

	public void setTs(TitleSearch ts) {
		this.ts = ts;
	}
}
