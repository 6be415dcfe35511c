package com.sysavio.cms.title.search.entities;

import java.util.ArrayList;
import java.util.List;

/** Defines a search result
 * 
 * 
 */
public class TitleSearchResult {
	private List<SearchRow> rows;
	private int count;
	private boolean hasMoreResults;

	/**
	 * The rows list is used directly, so addRow needs a non-null list that accepts additions.
	 */
	public TitleSearchResult(List<SearchRow> rows, int count, boolean hasMoreResults) {
		this.rows = rows;
		this.count = count;
		this.hasMoreResults = hasMoreResults;
	}

	/**
	 * Empty, growable list with count 0 and hasMoreResults false, ready for addRow.
	 */
	public TitleSearchResult() {
		this.rows = new ArrayList<SearchRow>();
		this.count = 0;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		// Independent of the row list; addRow never changes it.
		this.count = count;
	}
	
	/**
	 * @return the rows
	 */
	public List<SearchRow> getRows() {
		return rows;
	}
	
	/**
	 * Appends without touching count or hasMoreResults.
	 */
	public void addRow(SearchRow row)  {
		rows.add(row);
	}
	
	/** Defines a row in the search result
	 * 
	 *
	 */
	
	public static class SearchRow {
		private long id;
		private List<String> fields;
		
		public SearchRow(long id, List<String> fields) {
			this.id = id;
			this.fields = fields;		
		}
		
		/**
		 * @param id the id to set
		 */
		public void setId(int id) {
			this.id = id;
		}
		/**
		 * @return the id
		 */
		public long getId() {
			return id;
		}
		/**
		 * @param fields the fields to set
		 */
		public void setFields(List<String> fields) {
			this.fields = fields;
		}
		/**
		 * @return the fields
		 */
		public List<String> getFields() {
			return fields;
		}
		
		
	}

	/**
	 * @return the hasMoreResults
	 */
	public boolean hasMoreResults() {
		return hasMoreResults;
	}

	/**
	 * @param hasMoreResults the hasMoreResults to set
	 */
	public void setHasMoreResults(boolean hasMoreResults) {
		this.hasMoreResults = hasMoreResults;
	}
	

}
