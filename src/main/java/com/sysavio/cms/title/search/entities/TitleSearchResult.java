package com.sysavio.cms.title.search.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the results of a title search request: the rows returned by the
 * search as well as whether the page includes all or only some of all possible
 * results.
 *
 */
public class TitleSearchResult {

   private List<SearchRow> rows;
   private int count; // count of searched records irrespective of paging.
   private boolean hasMoreResults;

   /**
    * Note: Not using defaults so that the code does not leave values
    * uninitialized.
    *
    * @param rows
    *            list of rows
    * @param count
    *            number of all rows
    * @param hasMoreResults
    *            whether more results are available beyond these rows
    */

   public TitleSearchResult(List<SearchRow> rows, int count,
         boolean hasMoreResults) {
      // Rows are kept by reference; getRows returns this same list.
      this.rows = rows;
      this.count = count;
      this.hasMoreResults = hasMoreResults;
   }

   /**
    * Leaves hasMoreResults false and starts with an empty, modifiable row list.
    */
   public TitleSearchResult() {
      this.rows = new ArrayList<SearchRow>();
      this.count = 0;
   }

   public int getCount() {
      return count;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public List<SearchRow> getRows() {
      return rows;
   }

   public static class SearchRow {
      private long id;
      private List<String> fields;

      public SearchRow(long id, List<String> fields) {
         this.id = id;
         this.fields = fields;
      }

      /**
       * Takes an int, so an id beyond the int range can only be set through the constructor.
       */
      public void setId(int id) {
         this.id = id;
      }

      public long getId() {
         return id;
      }

      public void setFields(List<String> fields) {
         this.fields = fields;
      }

      public List<String> getFields() {
         return fields;
      }

   }

   public boolean hasMoreResults() {
      return hasMoreResults;
   }

   public void setHasMoreResults(boolean hasMoreResults) {
      this.hasMoreResults = hasMoreResults;
   }

}
