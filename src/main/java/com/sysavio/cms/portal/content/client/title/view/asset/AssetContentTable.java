package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

/**
 * Provides a grid or table where rows are dynamically added.  The grid defines the structure of the table
 * by having header labels that describe the data.
 */
public class AssetContentTable extends Composite
{
   /**
    * Row 0 of this table is always the heading row. Every public body row index is shifted by one:
    * body row 0 is table row 1.
    */
   private FlexTableContainer table = new FlexTableContainer();

   private static final String TABLE_STYLE = "assetContentTable";
   private static final String ROW_STYLE = "assetContentTable-row";
   private static final String ROW_HEADER_STYLE = ROW_STYLE + "-header";
   private static final String ROW_BODY_STYLE = ROW_STYLE + "-body";
   private static final String CELL_STYLE = "assetContentTable-cell";
   private static final String CELL_HEADER_STYLE = CELL_STYLE + "-header";
   private static final String CELL_BODY_STYLE = CELL_STYLE + "-body";
   private static final String CELL_HEADER_LABEL_STYLE = "assetContentTable-header-text";
   public static final String CELL_DELETE_COLUMN_STYLE = CELL_BODY_STYLE + "-delete";

   /**
    * Creates an asset content table that provides a grid using a flex table.  It
    * starts with a single heading row and no body rows.
    */
   public AssetContentTable()
   {
      initialize();
   }

   /**
    * Initializes the table.
    */
   private void initialize()
   {
      table.addStyleName(TABLE_STYLE);
      // The heading row is created before anything else, so every later row index offset by one is
      // valid.
      table.insertRow(0);
      table.getRowFormatter().addStyleName(0, ROW_STYLE);
      table.getRowFormatter().addStyleName(0, ROW_HEADER_STYLE);

      initWidget(table);
   }

   /**
    * Returns an instance of the flex table container.
    * @return FlexTableContainer.
    */
   protected FlexTableContainer getTable()
   {
      return table;
   }

   /**
    * Returns the number of cells in the header.
    * @return The number of cells in the header; 0 will always be returned if the table has no headings.
    */
   public int getHeadingCellCount()
   {
      return this.table.getCellCount(0);
   }
   
   /**
    * Adds another heading cell.
    * @param heading The heading to add.
    */
   public void addHeading(String heading)
   {
      // determine the next index for the cells
      int cellIndex = this.table.getCellCount(0);
      // Using the current count as the index appends the heading at the end of the row.
      this.table.insertCell(0, cellIndex);

      this.table.getCellFormatter().addStyleName(0, cellIndex, CELL_STYLE);
      this.table.getCellFormatter().addStyleName(0, cellIndex, CELL_HEADER_STYLE);

      updateHeading(heading, cellIndex);
   }

   /**
    * Updates the heading in the specified column.  If no heading is present, a new heading is created.
    * @param heading The heading text.
    * @param cellIndex The index of the cell.
    */
   public void updateHeading(String heading, int cellIndex)
   {
      LabelWidget label = getHeadingWidget(cellIndex);
      // A new label is created when the cell is empty or holds a widget that is not a LabelWidget;
      // setWidget replaces that widget.
      if (label == null)
      {
         label = new LabelWidget(heading);
         label.addStyleName(CELL_HEADER_LABEL_STYLE);
         this.table.setWidget(0, cellIndex, label);
      }
      else
      {
         label.setText(heading);
      }
   }

   /**
    * Removes the cell and and all the widgets that might be existing already.
    * @param cellIndex The position of the cell.
    */
   public void removeHeading(int cellIndex)
   {
      // Later heading cells shift left by one. Body cells in that column are left in place.
      this.table.removeCell(0, cellIndex);
   }

   /**
    * Determines whether there is a heading at the index including an empty heading.
    * @param cellIndex The position to be checked.
    * @return returns true if the heading exists; otherwise false.
    */
   public boolean isHeadingPresent(int cellIndex)
   {
      return this.table.isCellPresent(0, cellIndex);
   }

   /**
    * Returns the widget in the specified heading cell index.  It can return null if the widget does not exist
    * yet or the widget is not a {@link LabelWidget}.
    * @param headingColumnIndex The cell position.
    * @return Returns the {@link LabelWidget} at the heading cell index.
    */
   public LabelWidget getHeadingWidget(int headingColumnIndex)
   {
      Widget widget = this.table.getWidget(0, headingColumnIndex);
      // Returns null both for an empty cell and for a widget of another type.
      return (widget instanceof LabelWidget) ? ((LabelWidget)widget) : null;
   }

   /**
    * Sets the style to the table heading row based on the style name.
    * @param styleName The style name.
    */
   public void setTableHeadingStyle(String styleName)
   {
      this.table.getRowFormatter().setStyleName(0, styleName);
   }

   /**
    * Adds the style to the table heading row based on the style name.
    * @param styleName The style name.
    */
   public void addTableHeadingStyle(String styleName)
   {
      this.table.getRowFormatter().addStyleName(0, styleName);
   }

   /**
    * Removes the style from the table heading row based on the style name.
    * @param styleName The style name.
    */
   public void removeTableHeadingStyle(String styleName)
   {
      this.table.getRowFormatter().removeStyleName(0, styleName);
   }

   /**
    * Sets the style to the table heading cell based on the style name.
    * @param cellIndex The cell index of the heading cell.
    * @param styleName The style name.
    */
   public void setTableHeadingStyle(int cellIndex, String styleName)
   {
      this.table.getCellFormatter().setStyleName(0, cellIndex, styleName);
   }

   /**
    * Adds the style to the table heading cell based on the style name.
    * @param cellIndex The cell index of the heading cell.
    * @param styleName The style name.
    */
   public void addTableHeadingStyle(int cellIndex, String styleName)
   {
      this.table.getCellFormatter().addStyleName(0, cellIndex, styleName);
   }

   /**
    * Removes the style from the table heading cell based on the style name.
    * @param cellIndex The cell index of the heading cell.
    * @param styleName The style name.
    */
   public void removeTableHeadingStyle(int cellIndex, String styleName)
   {
      this.table.getCellFormatter().removeStyleName(0, cellIndex, styleName);
   }

   /**
    * Returns the count of the table row to be displayed.  The first row of the table is reserved to headings.  Therefore
    * the first row of the table is not taken into consideration for the row count.  Note to add a new row, just add
    * the number of rows you want minus 1. Example: if rows 5 are currently available and you want to add another is to call
    * the method addRow(rows - 1).  This will force the table to insert a new row which will increase the count to 6.
    * @return The number of rows being displayed.
    */
   public int getRowCount()
   {
      // subtract 1 because of the header
      return this.table.getRowCount() - 1;
   }

   /**
    * Dynamically adds and shows an empty body row to the end of the table.
    * @return Returns the index of the row added.
    */
   public int addRow()
   {
      // The body row count is also the index just past the last body row. With 5 body rows,
      // addRow(5) inserts table row 6.
      return this.addRow(getRowCount());
   }

   /**
    * Dynamically adds and shows an empty body row to the table based on the index.
    * @param index The index where the row will be added.
    * @return Returns the index of the row added.
    */
   public int addRow(int index)
   {
      // Only negative indexes are rejected here. Larger ones are passed to the underlying table.
      validateBodyRow(index);
      // Body index 0 becomes table row 1, just below the heading.
      int fixedAdditionalRowsToTable = index + 1; // add additional row to account for header.

      this.table.insertRow(fixedAdditionalRowsToTable);

      this.table.getRowFormatter().addStyleName(fixedAdditionalRowsToTable, ROW_STYLE);
      this.table.getRowFormatter().addStyleName(fixedAdditionalRowsToTable, ROW_BODY_STYLE);

      // Returns the body index, not the table row index.
      return index;
   }

   /**
    * Removes the row of the table based on its index.
    * @param index The index of the table.
    */
   public void removeRow(int index)
   {
      validateBodyRow(index);
      this.table.removeRow(index + 1); // add a row for the table header
   }

   /**
    * Removes all the rows created in the body of the table.
    */
   public void removeAllRows()
   {
      int rowCount = getRowCount();
      // Goes from last to first, because each removal shifts later rows up. The heading row is
      // never removed.
      for (int i=rowCount-1; i>=0; i--)
      {
         removeRow(i);
      }
   }

   /**
    * Returns the count of the cells in the specified row.
    * @param rowIndex The row to get the cell count.
    * @return The number of cells in the row.
    */
   public int getCellCount(int rowIndex)
   {
      // rowIndex is a body index; -1 would address the heading row.
      return this.table.getCellCount(rowIndex + 1);// plus 1 because first row is reserved for the heading.
   }

   /**
    * Adds a cell at the next cell index for the specified row.
    * @param rowIndex The row index.
    * @param widget The widget to be added to the new cell. Adds null if this is empty.
    */
   public void addCell(int rowIndex, Widget widget)
   {
      // The current cell count is the index just past the last cell, so the cell is appended.
      addCell(rowIndex, getCellCount(rowIndex), widget);
   }

   /**
    * Adds a cell includes creating its cell index.
    * @param rowIndex The row index where the cell will be added.
    * @param cellIndex The index where the cell will be added.
    * @param widget The widget to be added to the new cell.  Adds null if this is empty.
    */
   public void addCell(int rowIndex, int cellIndex, Widget widget)
   {
      int rowIndexFixed =  rowIndex + 1; // add a row for the header
      // Existing cells at and after cellIndex shift right by one.
      table.insertCell(rowIndexFixed, cellIndex);

      table.getCellFormatter().addStyleName(rowIndexFixed, cellIndex, CELL_STYLE);
      table.getCellFormatter().addStyleName(rowIndexFixed, cellIndex, CELL_BODY_STYLE);

      updateCell(rowIndex, cellIndex, widget);
   }

   /**
    * Sets the widget in the specified cell index.  Existing widget will be removed.
    * @param rowIndex The row index.
    * @param cellIndex The index of the cell.
    * @param widget The widget for the cell.
    */
   public void updateCell(int rowIndex, int cellIndex, Widget widget)
   {
      rowIndex += 1; // add a row for the header
      // Clearing first drops any existing widget or text before the new widget is set.
      table.clearCell(rowIndex, cellIndex);

      table.setWidget(rowIndex, cellIndex, widget);
   }

   /**
    * Removes the cell and and all the widgets that might be existing already.
    * @param rowIndex The position of the row.
    * @param cellIndex The position of the cell.
    */
   public void removeCell(int rowIndex, int cellIndex)
   {
      rowIndex += 1; // add a row for the header
      table.removeCell(rowIndex, cellIndex);
   }

   /**
    * Checks whether there is a cell at the index including an empty cell.  The result is not returned.
    * @param rowIndex The position of the row.
    * @param cellIndex The position to be checked.
    */
   public void isCellPresent(int rowIndex, int cellIndex)
   {
      rowIndex += 1; // add a row for the header
      table.isCellPresent(rowIndex, cellIndex);
   }

   /**
    * Returns the widget object in the specified row and cell index.  It can return null if the widget does not exist
    * yet.
    * @param rowIndex The row index.
    * @param cellIndex The cell position.
    * @return The widget at the position; returns null if empty.
    */
   public Widget getCellWidget(int rowIndex, int cellIndex)
   {
      rowIndex += 1; // add a row for the header
      return table.getWidget(rowIndex, cellIndex);
   }

   /**
    * Returns the row index at a particular widget.
    * @param widget The widget to find the index of.
    * @return The row index of the widget, -1 if not found.
    */
   public int getRow(Widget widget)
   {
      // Scans body cells row by row and returns the first row that holds the widget. The widget
      // must not be null, because equals is called on it.
      for(int rowIndex=0; rowIndex<getRowCount(); rowIndex++)
      {
         for(int cellIndex=0; cellIndex<getCellCount(rowIndex); cellIndex++)
         {
            if (widget.equals(getCellWidget(rowIndex, cellIndex)))
            {
               return rowIndex;
            }
         }
      }
      return -1;
   }

   /**
    * Validates the Body row index should be >= 0.
    * @param rowIndex The row index in the body.
    */
   private void validateBodyRow(int rowIndex)
   {
      // Only the lower bound is checked.
      if (rowIndex < 0)
      {
         throw new IllegalArgumentException("The row index cannot be less than 0.");
      }
   }

   /**
    * Sets the style to the table body row based on the style name.
    * @param rowIndex The row index in the body.
    * @param styleName The style name.
    */
   public void setTableRowStyle(int rowIndex, String styleName)
   {
      // These style methods do not validate the index. Body index -1 maps to the heading row.
      table.getRowFormatter().setStyleName(rowIndex + 1, styleName);
   }

   /**
    * Adds the style to the table body row based on the style name.
    * @param rowIndex The row index in the body.
    * @param styleName The style name.
    */
   public void addTableRowStyle(int rowIndex, String styleName)
   {
      table.getRowFormatter().addStyleName(rowIndex + 1, styleName);
   }

   /**
    * Removes the style from the table body row based on the style name.
    * @param rowIndex The row index in the body.
    * @param styleName The style name.
    */
   public void removeTableRowStyle(int rowIndex, String styleName)
   {
      table.getRowFormatter().removeStyleName(rowIndex + 1, styleName);
   }

   /**
    * Sets the style to the table body cell based on the style name.
    * @param rowIndex The row index of the body.
    * @param cellIndex The cell index of the body.
    * @param styleName The style name.
    */
   public void setTableRowStyle(int rowIndex, int cellIndex, String styleName)
   {
      table.getCellFormatter().setStyleName(rowIndex + 1, cellIndex, styleName);
   }

   /**
    * Adds the style to the table body cell based on the style name.
    * @param rowIndex The row index of the body.
    * @param cellIndex The cell index of the body.
    * @param styleName The style name.
    */
   public void addTableRowStyle(int rowIndex, int cellIndex, String styleName)
   {
      table.getCellFormatter().addStyleName(rowIndex + 1, cellIndex, styleName);
   }

   /**
    * Removes the style from the table body cell based on the style name.
    * @param rowIndex The row index in the body.
    * @param cellIndex The cell index of the body cell.
    * @param styleName The style name.
    */
   public void removeTableRowStyle(int rowIndex, int cellIndex, String styleName)
   {
      table.getCellFormatter().removeStyleName(rowIndex + 1, cellIndex, styleName);
   }

   /**
    * Returns the cell padding of the table.
    * @return The cell padding of the table.
    */
   public int getCellPadding()
   {
      return table.getCellPadding();
   }

   /**
    * Sets the cell padding of the table.
    * @param padding The cell padding in pixels.
    */
   public void setCellPadding(int padding)
   {
      table.setCellPadding(padding);
   }

   /**
    * Returns the cell spacing of the table.
    * @return The cell spacing of the table.
    */
   public int getCellSpacing()
   {
      return table.getCellSpacing();
   }

   /**
    * Sets the cell spacing of the table.
    * @param spacing The cell spacing in pixels.
    */
   public void setCellSpacing(int spacing)
   {
      table.setCellSpacing(spacing);
   }

   /**
    * Sets the border width of the table.  Setting this to 0 will make the border invisible.
    * @param borderWidth The border width in pixels.
    */
   public void setBorderWidth(int borderWidth)
   {
      table.setBorderWidth(borderWidth);
   }

   /**
    * Adds a click handler to the whole table.
    * @param handler The click handler.
    * @return The handler registration.
    */
   public HandlerRegistration addClickHandler(ClickHandler handler)
   {
      // Registers on the whole table, heading included. Use isHeadingClicked or getClickedRow to
      // tell them apart.
      return addDomHandler(handler, ClickEvent.getType());
   }

   /**
    * Determines whether the table heading is clicked.
    * @param event The event from the click handler.
    * @return Returns true if the heading of the table was clicked; otherwise false.
    */
   public boolean isHeadingClicked(ClickEvent event)
   {
      // getCellForEvent gives null when the click is not inside a cell, such as on spacing or the
      // border.
      com.google.gwt.user.client.ui.HTMLTable.Cell cell = table.getCellForEvent(event);
      if (cell != null && cell.getRowIndex() == 0)
      {
         return true;
      }
      return false;
   }

   /**
    * Determines whether the table body is clicked.
    * @param event The event from the click handler.
    * @return Returns true if the body of the table was clicked; otherwise false.
    */
   public boolean isBodyClicked(ClickEvent event)
   {
      com.google.gwt.user.client.ui.HTMLTable.Cell cell = table.getCellForEvent(event);
      // Any table row above 0 is a body row.
      if (cell != null && cell.getRowIndex() > 0)
      {
         return true;
      }
      return false;
   }

   /**
    * Returns the row position of the clicked cell.  It will return the position of the row based from 0.
    * -1 will be returned if the postion does not exist.
    * @param event The event from the click handler.
    * @return Returns the table row position.
    */
   public int getClickedRow(ClickEvent event)
   {
      com.google.gwt.user.client.ui.HTMLTable.Cell cell = table.getCellForEvent(event);
      int rowPostion = -1;
      if (cell != null && cell.getRowIndex() > 0)
      {
         // Converts a table row to a body index: table row 3 is body row 2.
         rowPostion = (cell.getRowIndex() - 1);
      }
      return rowPostion;
   }

   /**
    * Returns the column position of the clicked cell.  It will return the position of the column based from 0.
    * -1 will be returned if the position does not exist.
    * @param event The event from the click handler.
    * @return Returns the table column position.
    */
   public int getClickedColumn(ClickEvent event)
   {
      com.google.gwt.user.client.ui.HTMLTable.Cell cell = table.getCellForEvent(event);
      // Columns carry no heading offset, so the table column index is returned unchanged.
      return (cell != null) ? cell.getCellIndex() : -1;
   }
}
