/*
 * Holds a paging position (start, count, total) over a base UriBuilder and produces first,
 * previous, next and last links carrying start and count query parameters. The settings methods
 * chain. param adds to the supplied builder itself, while each link method clones it, so building
 * links adds nothing to the base. total stays 0 until total() is called.
 */
package com.sysavio.cms.services.util;

import javax.ws.rs.core.UriBuilder;

public class PaginableUrlBuilder {

	private final UriBuilder baseUrl;
	private int start;
	private int count;
	private int total;
	
	/**
	 * Construct new builder. start=0, count=100
	 * 
	 * @param baseUrl - the base URL builder
	 */
	public PaginableUrlBuilder(UriBuilder baseUrl) {
		this.start = 0;
		this.count = 100;
		this.baseUrl = baseUrl;
	}

	public PaginableUrlBuilder start(int start) {
		this.start = start;
		return this;
	}

	public PaginableUrlBuilder count(int count) {
		this.count = count;
		return this;
	}
	
	public PaginableUrlBuilder total(int total) {
		this.total = total;
		return this;
	}
	
	public PaginableUrlBuilder param(String key, String value) {
		this.baseUrl.queryParam(key, value);
		return this;
	}

	public PaginableUrlBuilder build() {
		return this;
	}

	public boolean isFirst() {
		if(start==0) return true;
		return false;
	}
	
	public boolean isLast() {
		if((start + count) >= total) return true;
		return false;
	}
	
	public String first() {
		return baseUrl.
				clone().
				queryParam("start", 0).
				queryParam("count", count>total ? total : count).
				build().toString();
	}
	
	/**
	 * If a full page does not fit before start, the link goes to start 0 with count=start.
	 * Example: start 30, count 50 gives start 0, count 30.
	 */
	public String prev() {
		boolean isEnough = start - count >= 0;
		return baseUrl.
				clone().
				queryParam("start", !isEnough ? 0:start - count).
				queryParam("count", !isEnough ? start: count).
				build().toString();
	}
	
	/**
	 * On the last page, the link repeats the current page. Example: start 80, count 10, total 85
	 * gives start 80, count 5.
	 */
	public String next() {
		int end = start + count;
		if (end >= total)
			return baseUrl.
				clone().
				queryParam("start", start).
				queryParam("count", total - start).
				build().toString();
		boolean isEnough = end + count <= total;
		return baseUrl.
				clone().
				queryParam("start", end).
				queryParam("count", !isEnough ? total - end : count).
				build().toString();
	}
	
	/**
	 * The last page holds the remainder. Example: total 45, count 10 gives start 40, count 5;
	 * total 40 gives start 30, count 10.
	 */
	public String last() {
		if(count >= total)
			return baseUrl.
				clone().
				queryParam("start", 0).
				queryParam("count", total).
				build().toString();
		int remainder = total % count;
		int size = remainder == 0 ? count : remainder;
		return baseUrl.
				clone().
				queryParam("start", total - size).
				queryParam("count", size).
				build().toString();
	}
	
}
