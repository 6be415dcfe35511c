package com.sysavio.cms.title.search.entities;

import java.util.List;

/** Defines a search result
 * 
 * 
 */
public class TitleQuickSearchResult {
	private List<QuickSearchRow> rows;
	private int count;

	/**
	 * The count is stored as given and is not derived from rows.size().
	 */
	public TitleQuickSearchResult(List<QuickSearchRow> rows, int count) {
		this.rows = rows;
		this.count = count;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the rows
	 */
	public List<QuickSearchRow> getRows() {
		return rows;
	}
	
	/**
	 * One result row: a long id plus its field values in display order.
	 */
	public static class QuickSearchRow {
		private long id;
		private List<String> fields;
		
		public QuickSearchRow(long id, List<String> fields) {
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

}
