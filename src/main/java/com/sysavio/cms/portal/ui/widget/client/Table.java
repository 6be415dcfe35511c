/*
 * Renders a paged, sortable grid fed by an IDataProvider and redraws it whenever the provider
 * calls update through the View interface. The constructor sets the first page size and registers
 * this table with the provider. It then builds the fixed widgets (page-size choices, record count,
 * delete button, navigation links) and asks for page 1. User actions on links, page-size labels,
 * sortable headers and the delete button only forward to the provider. The provider fetches data
 * and calls update, which rebuilds the FlexTable and refreshes labels and link states from the
 * provider's current state. Row checkboxes carry row ids in their names, and getSelectedRowIds
 * reads them back for deletion.
 */
package com.sysavio.cms.portal.ui.widget.client;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class Table extends Composite implements View
{
	/**
	 * All paging, sorting and record state lives in the provider; the table keeps only widgets and
	 * reads that state back during update.
	 */
	private IDataProvider dataProvider;
	// The pageSizes that can be chosen by the user
	private int[] pageSizes = new int[]{10, 25, 50, 100};
	
	// Flag to determine whether the checkboxes have to be rendered next to each row
	private boolean checkBoxEnabled = true;
	
	// Panel Structure
	private SimplePanel tablePanel;
	private HorizontalPanel buttonsPanel;
	/**
	 * These labels and links are created once in init and only restyled or shown and hidden
	 * afterwards.
	 */
	private Label numRecordsLabel;
	private Label prevLink;
	private Label nextLink;
	private Label firstLink;
	private Label lastLink;
	private List<Label> pageSizeLinks = new ArrayList<Label>();
	private Label pageCountLabel;
	/**
	 * One shared listener instance, so update can remove it by identity before re-adding it or
	 * disabling a page-size link.
	 */
	private ClickListener pageSizeClickListener;
	
	// Holds the Checkboxes
	private CheckBox headerRowCheckBox;
	/**
	 * One checkbox per data row of the current page, in display order; it is cleared and refilled
	 * on every update, so selections never carry across pages.
	 */
	private List<CheckBox> dataRowsCheckBoxes = new ArrayList<CheckBox>();
	
	// Images
	private static final String IMGURL_UP_ARROW = "icon_arrow_up.png";
	private static final String IMGURL_DOWN_ARROW = "icon_arrow_down.png";
	private static final String IMGURL_DELETE_BUTTON = "btn_delete.gif";
	
	// Styles
	private static final String STYLE_HEADER_ROW = "table-header-row";
	
	private static final String STYLE_HEADER_SORTABLE_COL_TEXT = "table-header-sortable-text";
	private static final String STYLE_HEADER_NONSORTABLE_COL_TEXT = "table-header-nonSortable-text";
	
	private static final String STYLE_DATA_EVEN_ROW = "table-data-even-row";
	private static final String STYLE_DATA_ODD_ROW = "table-data-odd-row";
	
	private static final String STYLE_DATA_TEXT = "table-data-text";
	private static final String STYLE_DATA_LINK = "table-data-link";
	
	private static final String STYLE_GENERAL_TEXT = "table-general-text";
	private static final String STYLE_BUTTON = "table-button";
	
	private static final String STYLE_PAGE_SIZE = "table-nav-pageSize";
	private static final String STYLE_CURRENT_PAGE_SIZE = "table-nav-currentPageSize";
	private static final String STYLE_UNAVAILABLE_PAGE_SIZE = "table-nav-unavailablePageSize";
	
	private static final String STYLE_TABLE_NAV_LINK = "table-nav-link";
	
	public Table(IDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
		// With BaseDataProvider this sets the size without fetching, because no view is registered
		// yet; the first fetch comes from init.
		this.dataProvider.setPageSize(pageSizes[0]);
		this.dataProvider.registerView(this);
		
		// Created before init because init ends with first(), and update, which may run during
		// that call, attaches this listener to the page-size links.
		pageSizeClickListener = new ClickListener()
		{
			@Override
			public void onClick(Widget sender)
			{
				// The label text is the page size itself, so it is parsed back into the number.
				setPageSize(Integer.parseInt( ((Label)sender).getText()));
			}
		};
		init();
	}
	
	// Customization methods
	public boolean isCheckBoxEnabled()
	{
		return checkBoxEnabled;
	}

	/**
	 * Read on every update, so a change shows at the next redraw; after a redraw with checkboxes
	 * off, getSelectedRowIds returns an empty list.
	 */
	public void setCheckBoxEnabled(boolean checkBoxEnabled)
	{
		this.checkBoxEnabled = checkBoxEnabled;
	}
	
	/**
	 * Overridable method - Subclasses can customize the available pageSizes from this method
	 */
	protected int[] getPageSizes()
	{
		return pageSizes;
	}
	
	/**
	 * Overridable method - Subclasses can add/customize the buttons displayed above the pagination widgets
	 */
	protected HorizontalPanel getButtonsPanel()
	{
		return buttonsPanel;
	}
	
	/**
	 * Builds one label per size with pipes between them, e.g. {10, 25, 50, 100} gives 10 | 25 | 50
	 * | 100 per page; styles and listeners are attached later in update.
	 */
	private Panel createPageSizePanel()
	{
		HorizontalPanel panel = new HorizontalPanel();
		boolean first = true;
		// Each label's text must stay a plain integer, because update and the click listener parse
		// it back.
		for (int pageSize : getPageSizes())
		{
			if(first)
				first = false;
			else
			{
				Label pipeLabel = new Label(" | ");
				pipeLabel.setStyleName(STYLE_GENERAL_TEXT);
				panel.add(pipeLabel);
			}
			
			Label pageSizeLink = new Label();
			pageSizeLink.setText(String.valueOf(pageSize));
			panel.add(pageSizeLink);
			pageSizeLinks.add(pageSizeLink);
		}
		
		Label suffixLabel = new Label(" per page");
		suffixLabel.setStyleName(STYLE_GENERAL_TEXT);
		panel.add(suffixLabel);
		
		return panel;
	}
	
	/**
	 * Visibility is not set here; update shows or hides each link from the provider's state after
	 * every fetch.
	 */
	private Panel createNavPanel()
	{
		prevLink = new Label();
		prevLink.setText("<prev");
		prevLink.setStyleName(STYLE_TABLE_NAV_LINK);
		prevLink.addClickListener(new ClickListener()
		{
			public void onClick(Widget sender)
			{
				prev();
			}
		});
		
		nextLink = new Label();
		nextLink.setText("next>");
		nextLink.setStyleName(STYLE_TABLE_NAV_LINK);
		nextLink.addClickListener(new ClickListener()
		{
			public void onClick(Widget sender)
			{
				next();
			}
		});
		
		firstLink = new Label();
		firstLink.setText("<<first");
		firstLink.setStyleName(STYLE_TABLE_NAV_LINK);
		firstLink.addClickListener(new ClickListener()
		{
			
			@Override
			public void onClick(Widget sender)
			{
				first();
			}
		});
		
		lastLink = new Label();
		lastLink.setText("last>>");
		lastLink.setStyleName(STYLE_TABLE_NAV_LINK);
		lastLink.addClickListener(new ClickListener()
		{
			public void onClick(Widget sender)
			{
				last();
			}
		});
			
		HorizontalPanel navPanel = new HorizontalPanel();
		navPanel.setSpacing(3);
		navPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		navPanel.add(firstLink);
		navPanel.add(prevLink);
		navPanel.add(nextLink);
		navPanel.add(lastLink);
		
		return navPanel;
	}
	
	/**
	 * Every widget that update touches is built before first() is called, since update may run
	 * during that call and reads the labels, links and table panel.
	 */
	private void init()
	{
		tablePanel = new SimplePanel();
		
		SimplePanel numRecordsPanel = new SimplePanel();
		numRecordsLabel = new Label();
		numRecordsLabel.setStyleName(STYLE_GENERAL_TEXT);
		numRecordsPanel.setWidget(numRecordsLabel);
		
		// Kept in a field so subclasses can reach it through getButtonsPanel and add their own
		// buttons next to delete.
		buttonsPanel = new HorizontalPanel();
		buttonsPanel.setSpacing(5);
		
		com.google.gwt.user.client.ui.Image deleteImage = new com.google.gwt.user.client.ui.Image(IMGURL_DELETE_BUTTON); 
		deleteImage.addClickListener(new ClickListener()
		{
			@Override
			public void onClick(Widget sender)
			{
				delete();
			}
		});
		deleteImage.setStyleName(STYLE_BUTTON);
		buttonsPanel.add(deleteImage);
		
		Panel pageSizePanel = createPageSizePanel();
		Panel navPanel = createNavPanel();
		
		HorizontalPanel paginationPanel = new HorizontalPanel();
		paginationPanel.setWidth("100%");
		paginationPanel.setSpacing(15);
		paginationPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_CENTER);
		paginationPanel.add(pageSizePanel);
		pageCountLabel = new Label();
		pageCountLabel.setStyleName(STYLE_GENERAL_TEXT);
		paginationPanel.add(pageCountLabel);
		paginationPanel.add(navPanel);
		
		//-----------------------------------------------------------------------------------------
		VerticalPanel vp = new VerticalPanel();
		vp.setSpacing(3);
		// Each alignment call applies to widgets added after it: table and count centered, buttons
		// left, pagination centered.
		vp.setHorizontalAlignment(VerticalPanel.ALIGN_CENTER);
		vp.add(tablePanel);
		vp.add(numRecordsPanel);
		vp.setHorizontalAlignment(VerticalPanel.ALIGN_LEFT);
		vp.add(buttonsPanel);
		vp.setHorizontalAlignment(VerticalPanel.ALIGN_CENTER);
		vp.add(paginationPanel);
		
		// Requests page 1; the grid itself is filled when the provider calls update.
		first();
		initWidget(vp);
	}
	
	@Override
	public void update()
	{
		// The whole grid is rebuilt on each call rather than patched, so every header and cell
		// reflects the provider's state at this moment.
		FlexTable table = new FlexTable();
		tablePanel.setWidget(table);
		
		table.getRowFormatter().setStyleName(0, STYLE_HEADER_ROW);
		int colIndex = 0;
		// With checkboxes on, column 0 holds them and every header and data cell shifts one column
		// right.
		if(isCheckBoxEnabled())
		{
			// A new header checkbox each redraw, so select-all starts unchecked on every page.
			headerRowCheckBox = new CheckBox();
			headerRowCheckBox.addClickListener(new ClickListener()
			{
				public void onClick(Widget sender)
				{
					CheckBox cb = (CheckBox) sender;
					
					// This will either select all checkboxes or unselect all checkboxes
					for (CheckBox dataRowCB : dataRowsCheckBoxes)
					{
						// Copies the header state to every row checkbox of the current page.
						dataRowCB.setChecked(cb.isChecked());
					}
				}
			});
			table.setWidget(0, colIndex++, headerRowCheckBox);
		}
		
		for (ColumnHeader col : dataProvider.getHeader().getColumns())
		{
			HorizontalPanel headerColPanel = new HorizontalPanel();
			headerColPanel.setSpacing(3);
			headerColPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
			
			Label headerLabel = new Label(col.getName());
			headerColPanel.add(headerLabel);
			
			if(col.isSortable())
			{	
				// If the data is being sorted on the column, show the arrow icon depending on current sort order.
				if( dataProvider.getSortColumn().equals(col.getName()) )
				{	
					// Up arrow for ascending, down for descending, shown only on the column the
					// provider currently sorts by.
					com.google.gwt.user.client.ui.Image img = new com.google.gwt.user.client.ui.Image(dataProvider.getSortOrder() == SortOrder.ASCENDING ? IMGURL_UP_ARROW : IMGURL_DOWN_ARROW);
					headerColPanel.add(img);
				}
				headerLabel.setStyleName(STYLE_HEADER_SORTABLE_COL_TEXT);
				headerLabel.addClickListener(new ClickListener()
				{
					public void onClick(Widget sender)
					{
						// Sends the label text, which is the column name, to the provider; a
						// column that is not yet the sort column gives ascending on the first
						// click and descending on the second.
						sort(((Label)sender).getText());
					}
				});
			}
			else
			{
				headerLabel.setStyleName(STYLE_HEADER_NONSORTABLE_COL_TEXT);
			}
			
			table.setWidget(0, colIndex++, headerColPanel);
		}
		
		// Drops the previous page's checkboxes so getSelectedRowIds only sees rows shown now.
		dataRowsCheckBoxes.clear();
		// Row 0 is the header, so data starts at row 1.
		int rowIndex = 1;
		// No page has been fetched yet if the first fetch failed
		List<Row<ColumnData>> currentPage = dataProvider.getCurrentPage();
		if(currentPage != null)
		{
			for (final Row<ColumnData> row : currentPage)
			{
				// Counting from 1 makes the first data row odd: rows 1, 2, 3 get the odd, even,
				// odd styles.
				String styleName = rowIndex % 2 == 0 ? STYLE_DATA_EVEN_ROW : STYLE_DATA_ODD_ROW;
				table.getRowFormatter().setStyleName(rowIndex, styleName);
				colIndex = 0;
				
				if(isCheckBoxEnabled())
				{
					CheckBox dataRowCheckBox = new CheckBox();
					// The row id is stored as the checkbox name, and getSelectedRowIds reads it
					// back.
					dataRowCheckBox.setName(row.getRowId());
					dataRowCheckBox.addClickListener(new ClickListener()
					{
						public void onClick(Widget sender)
						{
							// If one of the Data checkboxes is unchecked, 
							// then the header checkbox should also be unchecked.
							if( headerRowCheckBox.isChecked())
							{
								// Unchecking any row clears select-all; checking rows never sets
								// it again.
								CheckBox cb = (CheckBox) sender;
								if(!cb.isChecked())
									headerRowCheckBox.setChecked(false);
							}
						}
					});
					dataRowsCheckBoxes.add(dataRowCheckBox);
					table.setWidget(rowIndex, colIndex++, dataRowCheckBox);
				}
			
				for (ColumnData col : row.getColumns())
				{
					// The cell widget depends on the column's subtype; rowId is passed so details
					// links know their row.
					Widget cellWidget = getWidget(col, row.getRowId());
					table.setWidget(rowIndex, colIndex, cellWidget);
					colIndex++;
				}
				rowIndex++;
			}
		}
		
		// Update labels
		
		numRecordsLabel.setText(dataProvider.getTotalCount() + " record(s) found");
		// Page count comes from total records and page size, e.g. 30 records at 10 per page reads
		// Page 2 of 3 on the second page.
		pageCountLabel.setText("Page " + dataProvider.getCurrentPageNumber() + " of " + dataProvider.getNumPages());
		
		int currentPageSize = dataProvider.getPageSize();
		for (Label pageSizeLink : pageSizeLinks)
		{
			// Remove and re-add the click listener so it is registered exactly once;
			// it is removed again below for unavailable page sizes.
			pageSizeLink.removeClickListener(pageSizeClickListener);
			pageSizeLink.addClickListener(pageSizeClickListener);
			
			// Sizes are compared by parsing the label text. With 30 records and size 10, 10 is
			// highlighted, 25 stays clickable, and 50 and 100 are marked unavailable and lose
			// their listener.
			int pageSizeLinkValue = Integer.parseInt(pageSizeLink.getText());
			if(pageSizeLinkValue == currentPageSize)
			{	// the current page size is highlighted
				// The current size keeps its listener; clicking it changes nothing because
				// setPageSize returns early on an unchanged size.
				pageSizeLink.setStyleName(STYLE_CURRENT_PAGE_SIZE);
			}
			// if the pagesize is less than or equal to the no of records found,
			// then it is marked available and stays clickable.
			else if(pageSizeLinkValue <= dataProvider.getTotalCount())
			{
				pageSizeLink.setStyleName(STYLE_PAGE_SIZE);
			}
			// if the pagesize is greater than the no of records found,
			// then it is marked disabled/unavailable and the component is not clickable.
			else
			{
				pageSizeLink.setStyleName(STYLE_UNAVAILABLE_PAGE_SIZE);
				pageSizeLink.removeClickListener(pageSizeClickListener);
			}
		}
		
		// prev and first show whenever the current page is above 1; next and last show only when
		// the following page exists, e.g. on page 3 of 3 only prev and first remain.
		prevLink.setVisible(dataProvider.hasPrevPage());
		nextLink.setVisible(dataProvider.hasNextPage());
		firstLink.setVisible(dataProvider.hasPrevPage());
		lastLink.setVisible(dataProvider.hasNextPage());
	}
	
	/**
	 * Picks a widget by the cell's runtime type; the unqualified Image is this package's column
	 * type, so the GWT widget is written with its full name.
	 */
	private Widget getWidget(final ColumnData col, final String rowId)
	{
		if(col instanceof Hyperlink)
		{
			Hyperlink hyperlink = (Hyperlink)col;
			// URL and display text are escaped before being concatenated into markup, so
			// characters such as < or quotes in the data show as text instead of closing the
			// attribute or tag.
			HTML html = new HTML("<a href=\"" + escapeHtml(hyperlink.getUrl()) + "\">" + escapeHtml(hyperlink.getDisplayText()) + "</a>");
			html.setStyleName(STYLE_DATA_LINK);
			return html;
		}
		else if(col instanceof Image)
		{
			Image img = (Image) col;
			// The alt text is shown as the image's title tooltip.
			com.google.gwt.user.client.ui.Image imgWidget = new com.google.gwt.user.client.ui.Image(img.getUrl());
			imgWidget.setTitle(img.getAltText());
			return imgWidget;
		}
		else if(col instanceof Text)
		{
			Text text = (Text) col;
			Label label = new Label(text.getText());
			
			// Only Text cells honor the details flag; Hyperlink and Image cells render the same
			// whatever it is set to.
			if(text.isDetailsLink())
			{
				label.setStyleName(STYLE_DATA_LINK);
				label.addClickListener(new ClickListener()
				{
					public void onClick(Widget sender)
					{
						// rowId is captured per cell, so each link reports its own row.
						viewDetails(rowId);
					}
				});	
			}
			else
			{
				label.setStyleName(STYLE_DATA_TEXT);
			}
			return label;
		}
		else
		{
			// Unknown column type: fall back to a plain label with the column name.
			return new Label(col.getName());
		}
	}
	
	// Escapes text before it is placed into HTML markup
	private static String escapeHtml(String value)
	{
		// null passes through unchanged.
		if(value == null)
			return null;
		// Ampersands are replaced first; otherwise the & inside a later &lt; would be escaped
		// again, turning a<b into a&amp;lt;b instead of a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private void viewDetails(String rowId)
	{
		// Only shows an alert naming the row; nothing is fetched.
		Window.alert("viewDetails called for: "+rowId);
	}
	
	private void prev()
	{
		// Reachable only while update shows the prev link, that is, above page 1.
		dataProvider.gotoPrevPage();
	}
	
	private void next()
	{
		// Reachable only while update shows the next link, that is, when a following page exists.
		dataProvider.gotoNextPage();
	}
	
	private void first()
	{
		dataProvider.gotoFirstPage();
	}
	
	private void last()
	{
		// The provider picks the last page from the total count, never below page 1.
		dataProvider.gotoLastPage();
	}
	
	private void delete()
	{
		// At least one checked row is required; otherwise only an alert is shown and the provider
		// is not called.
		List<String> selectedRowIds = getSelectedRowIds();
		if(selectedRowIds.isEmpty())
		{
			Window.alert("Please select atleast one record");
			return;
		}
		
		// BaseDataProvider refetches the current page on success and redraws without refetching on
		// failure.
		dataProvider.delete(selectedRowIds);
	}
	
	private void setPageSize(int pageSize)
	{
		if(pageSize == dataProvider.getPageSize())
		{	// Page size has not changed
			return;
		}
		
		// A changed size sends BaseDataProvider back to page 1 and triggers a fetch.
		dataProvider.setPageSize(pageSize);
	}
	
	private void sort(String columnName)
	{
		dataProvider.sort(columnName);
	}
	
	// --------------------------------------------------------------------------------
	// Public interface for interfacing with the Table
	// --------------------------------------------------------------------------------
	/**
	 * Returns the list of row Ids checked in the table. (Works only when the 'checkBoxEnabled' property is true) 
	 * 
	 * @return List of row Ids
	 */
	public List<String> getSelectedRowIds()
	{
		// Builds a new list on each call, in display order; it is empty when nothing is checked or
		// checkboxes are off.
		List<String> selectedRowIds = new ArrayList<String>();
		for (CheckBox cb : dataRowsCheckBoxes)
		{
			if(cb.isChecked())
				selectedRowIds.add(cb.getName());
		}
		return selectedRowIds;
	}

}
