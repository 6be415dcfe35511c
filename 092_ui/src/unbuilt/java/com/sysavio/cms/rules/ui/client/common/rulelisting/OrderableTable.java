package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.allen_sauer.gwt.dnd.client.DragHandlerAdapter;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RulesConfirmation;
import com.sysavio.cms.rules.ui.client.common.RulesUiException;
import com.sysavio.cms.rules.ui.client.common.events.ConfirmationEvent;
import com.sysavio.cms.rules.ui.client.common.events.ConfirmationHandler;
import com.sysavio.cms.rules.ui.client.common.events.TabChangeEvent;
import com.sysavio.cms.rules.ui.client.common.events.TabChangeHandler;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Column layout: drag handle at 0, then a checkbox column if the user may delete, then the data
 * columns in the order they were added.
 */
public class OrderableTable extends VerticalContainer
{
	// / data /////////////////////////////////////////////////////////////////

	private class RowIterator implements Iterator<TableRow>
	{

		int cursor;
		OrderableTable tbl;

		public RowIterator(OrderableTable table)
		{
			cursor = 0;
			tbl = table;
		}

		@Override
		public boolean hasNext()
		{
			if (cursor < tbl.getRowCount())
				return true;
			else
				return false;
		}

		@Override
		public TableRow next()
		{
			return tbl.getTableRow(cursor++);
		}

		/**
		 * Does nothing, so rows cannot be removed through this iterator.
		 */
		@Override
		public void remove()
		{
		}

	}

	private static final String DRAG_HANDLE_IMAGE_URL = "cms_rules_ui/images/drag_drop_cue.gif";
	
	private static int HEADER_ROW = 0;
	private int DRAG_COLUMN;
	/**
	 * Stays 0 without delete rights, the same as DRAG_COLUMN, so CHKBOX_COLUMN + 1 is always the
	 * first data column.
	 */
	private int CHKBOX_COLUMN;
	/**
	 * Keep track of if we have checkbox. checkboxes are tied to user permissions, if they have
	 * permission to delete, they get a checkbox.
	 */
	private boolean hasChkBox;
	private boolean isDirty;

	/** current column index */
	private int curColIndex;

	/** internal table */
	private FlexTableContainer table;

	// / config ///////////////////////////////////////////////////////////////

	private List<String> columns = new ArrayList<String>(8);
	private List<String> displayNames = new ArrayList<String>();
	
	private RowDragController rowDragger;

	/**
	 * Must be set before user calls {@link #getSelectedIds()}
	 */
	private String idColName;

	// / code /////////////////////////////////////////////////////////////////

	public OrderableTable(String idColName)
	{
		// dynamic & inferred security/permission checking
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		isDirty = false;
		this.idColName = idColName;
		hasChkBox = false;
		curColIndex = 0;
		table = new FlexTableContainer();
		// The drag controller must exist before rows are added, since addItem makes every row
		// handle draggable.
		rowDragger = createDragDropHandler(table);

		hasChkBox = security.isUserInRole(Permissions.DELETE);
		// The drag column must be added before the checkbox column so that it takes index 0.
		addDragColumn();
		addCheckboxColumn(hasChkBox);
		add(table);
		addTabChangeHandler();
	}

	public void addColumn(String displayName, String name)
	{
		// Physical table column; the name's position in columns is its logical index, and the two
		// differ by CHKBOX_COLUMN + 1.
		int index = curColIndex++;
		final String hdr_style = "table-header-row";
		String txt_style = "table-header-nonSortable-text";
		LabelWidget label = new LabelWidget(displayName);
		label.addStyleName(txt_style);

		table.setWidget(HEADER_ROW, index, label);
		table.getRowFormatter().setStyleName(HEADER_ROW, hdr_style);

		// Add this name to our column lookup table
		columns.add(name);
		displayNames.add(displayName);
	}

	public void addItem(int row, String col, HTMLWidget value)
			throws RulesUiException
	{
		int index = columns.indexOf(col);
		// account for header row
		int dataRow = row + HEADER_ROW + 1;
		String styleName = (dataRow % 2 == 0) ? "table-data-even-row"
				: "table-data-odd-row";
		if (index != -1)
		{
			ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
			rowDragger.makeDraggable(handle);
			table.setWidget(dataRow, DRAG_COLUMN, handle);
			// +1 offsets past the checkbox column (or the drag column when there is no checkbox)
			table.setWidget(dataRow, index + CHKBOX_COLUMN + 1, value);
			table.getRowFormatter().setStyleName(dataRow, styleName);
			value.setStyleName("table-data-link");
			if (hasChkBox)
			{
				CheckBoxWidget cBox = createCheckbox();
				table.setWidget(dataRow, CHKBOX_COLUMN, cBox);
			}
			/*
			 * handle getSelected #s, there must be a problem in the caller
			 * since if there were no problems then column indexes must be
			 * common between calls
			 */
			if (columns.indexOf(idColName) == -1)
				throw new RulesUiException("ID Column not set");
		}
		else
			throw new RulesUiException(
					new StringBuilder().append(
							"adding to unknown column: ")
							.append(col).toString());
	}

	public List<TableRow> getTableRows()
	{
		List<TableRow> rows = new ArrayList<TableRow>();
		for (int i = 0; i < getRowCount(); ++i)
		{
			rows.add(getTableRow(i));
		}
		return rows;
	}

	public TableRow getTableRow(int rowIndex)
	{
		TableRow row = new TableRow(columns, isChecked(rowIndex + HEADER_ROW + 1));
		for (int j = 0; j < getColumnCount(); ++j)
		{
			String cellValue = getText(rowIndex, j);
			row.setValue(columns.get(j), cellValue);
		}
		return row;
	}

	public void resetDirty()
	{
		isDirty = false;
	}

	/**
	 * With delete rights and two data columns, curColIndex is 4 and this gives 4 - 1 - 1 = 2;
	 * without them it is 3 - 0 - 1 = 2.
	 */
	public int getColumnCount()
	{
		// curColIndex = 1 index number of last column, must remove drag column
		// and chk box column widjet count.
		return curColIndex - CHKBOX_COLUMN - 1;
	}

	public int getRowCount()
	{
		// Excludes the header row.
		return table.getRowCount() - (HEADER_ROW + 1);
	}

	/**
	 * Returns the ids of the checked rows, read from the id column.
	 * 
	 * @return a list of ids in the order prescribed by drag drop
	 */
	public List<Integer> getSelectedIds()
	{
		List<Integer> ids = new ArrayList<Integer>();
		int idColIndex = getIdColumn();
		// Table order, so the ids follow any drag-drop reordering. Each id cell must parse as an
		// integer.
		for (int row = HEADER_ROW + 1; row < table.getRowCount(); ++row)
		{
			String id = table.getText(row, idColIndex);
			// Expects a checkbox in this cell, so this needs a table built for a user with delete
			// rights.
			CheckBox checkBox = (CheckBox) table.getWidget(row, CHKBOX_COLUMN);
			if (checkBox.getValue())
			{
				ids.add(Integer.parseInt(id));
			}
		}
		return ids;
	}

	public boolean isChecked(int row)
	{
		Widget w = table.getWidget(row, CHKBOX_COLUMN);
		if (w instanceof CheckBox)
		{
			CheckBox cBox = (CheckBox) w;
			if (cBox.getValue())
				return true;
		}
		return false;
	}

	public Iterator<TableRow> rowIterator()
	{
		return new RowIterator(this);
	}

	@Override
	public void clear()
	{
		// Number of leading fixed columns, 1 or 2. For example, with a checkbox and 3 data
		// columns, this is 5 - 3 = 2.
		int offset = curColIndex - columns.size();

		final String hdr_style = "table-header-row";
		String txt_style = "table-header-nonSortable-text";

		// clear the internal table
		System.out.println(table.getRowCount());
		table.clear();
		// Also removes the header row, so the header is rebuilt below from the stored column
		// names.
		while (table.getRowCount() > 0)
		{
			table.removeRow(0);
		}

		// The old select-all box went with the header row, so a new one is created.
		if (hasChkBox)
			table.setWidget(HEADER_ROW, CHKBOX_COLUMN, createTopCheckBox());
		table.setWidget(HEADER_ROW, DRAG_COLUMN, new LabelWidget(""));

		for (int i = 0; i < columns.size(); i++)
		{
			String display = displayNames.get(i);
			LabelWidget label = new LabelWidget(display);
			label.addStyleName(txt_style);
			table.setWidget(HEADER_ROW, i + offset, label);
		}

		table.getRowFormatter().setStyleName(HEADER_ROW, hdr_style);
	}

	// / private //////////////////////////////////////////////////////////////

	private void addCheckboxColumn(boolean hasCheckBox)
	{
		if (hasCheckBox)
		{
			// the order is important here, CHKBOX_COLUMN is used when adding
			CheckBoxWidget chkBox = createTopCheckBox();
			// Must be taken from curColIndex before any data column is added, since addItem and
			// getText offset by this value.
			CHKBOX_COLUMN = curColIndex++;
			table.setWidget(HEADER_ROW, CHKBOX_COLUMN, chkBox);
		}
	}

	private void addDragColumn()
	{
		// here too, order is important.
		DRAG_COLUMN = curColIndex++;
		table.setWidget(HEADER_ROW, DRAG_COLUMN, new LabelWidget(""));
	}

	/**
	 * Table column index that holds the row ids.
	 */
	private int getIdColumn()
	{
		return columns.indexOf(idColName) + CHKBOX_COLUMN + 1;
	}

	/**
	 * Give a table make it orderable.
	 * 
	 * @param table
	 *            the widjet to make orderable.
	 * @return a reference to the DragController created, so that widjets can
	 *         also be setup with drag dragging capabilities.
	 */
	private RowDragController createDragDropHandler(FlexTableContainer table)
	{
		// Create the drag controller used to drag rows around, bounded by the
		// root panel.
		AbsolutePanel boundaryPanel = RootPanel.get();

		Style boundaryStyle = boundaryPanel.getElement().getStyle();
		// gwt-dnd positions dragged widgets absolutely inside the boundary panel, so the panel
		// must be positioned.
		boundaryStyle.setProperty("position", "relative");

		RowDragController rowDragger = new RowDragController(boundaryPanel);

		rowDragger.addDragHandler(new DragHandlerAdapter());

		// Create a drop controller that marks the table dirty whenever rows
		// are moved.
		RowDropController controller = new RowDropController(table,
				new MoveCallback()
				{

					@Override
					public void move(int currentIndex, int newIndex)
					{
						// Only the fact of a move matters here; the indices are ignored.
						isDirty = true;
					}

				});

		// Register the drop controller with the drag controller.
		rowDragger.registerDropController(controller);

		return rowDragger;
	}

	private CheckBoxWidget createCheckbox()
	{
		CheckBoxWidget cBox = new CheckBoxWidget();
		cBox.addClickHandler(new ClickHandler()
		{

			@Override
			public void onClick(ClickEvent event)
			{
				int i = HEADER_ROW;
				int j = CHKBOX_COLUMN;
				// Checking or unchecking any single row clears the header's select-all box.
				CheckBoxWidget topChk = (CheckBoxWidget) table
						.getWidget(i, j);
				topChk.setValue(false);
			}
		});
		return cBox;
	}

	private CheckBoxWidget createTopCheckBox()
	{
		CheckBoxWidget cbox = new CheckBoxWidget();
		cbox.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Starts at 1 to skip the header row; each data row's box copies the header box's
				// state.
				for (int i = 1; i < table.getRowCount(); ++i)
				{
					int j = CHKBOX_COLUMN;
					CheckBoxWidget src = (CheckBoxWidget) event
							.getSource();
					CheckBoxWidget cur = (CheckBoxWidget) table.getWidget(i,
							j);
					cur.setValue(src.getValue());
				}
			}
		});
		return cbox;
	}

	private void addTabChangeHandler()
	{
		TabChangeHandler handler = new TabChangeHandler()
		{
			@Override
			public void tabChange(TabChangeEvent event)
			{

				// A table with no moved rows lets the tab change go ahead untouched.
				if (isDirty)
				{
					// remember our parent so it can be restored if the
					// change is not confirmed, and stop the tab change.
					RulesComponent.setWorkaround((Panel) getParent());
					event.kill();
					// show confirmation
					String msg = "Sure you want to move on buddy?";
					Packages pkg = event.getPackage();
					Panel target = event.getTarget();
					Panel src = event.getSource();
					RulesConfirmation.show(msg, getChangeConfirm(pkg, src,
							target));
				}
			}
		};
		RulesComponent component = RulesComponent.getInstance();
		HandlerManager hman = component.getHandlerManager();
		hman.addHandler(TabChangeEvent.TYPE, handler);
	}

	private ConfirmationHandler getChangeConfirm(final Packages pkg,
			final Panel source, final Panel target)
	{
		return new ConfirmationHandler()
		{
			@Override
			public void confirm(ConfirmationEvent event)
			{
				// Records the table's current parent before either branch, so a declined change
				// has a panel to return to.
				RulesComponent.setWorkaround((Panel) getParent());
				if (event.isConfirm())
				{
					RulesComponent.setWorkaround((Panel) getParent());
					RulesComponent.getInstance().setContents(pkg, target);
					// After a confirmed move the pending order is discarded, so the next tab
					// change is not questioned.
					isDirty = false;
				}
				else
				{
					// reset tab to active
					Panel p = RulesComponent.getWorkaround();
					RulesComponent.getInstance().setContents(pkg, p);
				}
			}
		};
	}

	private String getText(int row, int col)
	{
		// Converts zero-based data coordinates to table cells; with a checkbox, data (0, 0) is
		// cell (1, 2).
		return table.getText(row + HEADER_ROW + 1, col + CHKBOX_COLUMN + 1);
	}
}
