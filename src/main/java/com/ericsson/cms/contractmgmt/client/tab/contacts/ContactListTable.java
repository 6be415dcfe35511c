/*
 * Builds the editable contacts grid. createTable adds a name column, an email column, three phone
 * columns and a notify checkbox column, each backed by a getter and setter on UiContact. Every
 * field updater writes the new value into the row's contact and calls setDirty. The email and
 * phone updaters also redraw the row, so their validator-driven error style follows the edit. A
 * list sort handler over the data provider's list holds one comparator per column, and the table
 * is sorted by name once at the end of createTable.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.MaxLenTextInputCell;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContactType;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.SafeHtmlHeader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactListTable extends AbstractEditableTable<UiContact> {
	/**
	 * CSS class that the email and phone columns' getCellStyleNames returns when ContactValidator
	 * rejects the current value; a valid value gets an empty class string.
	 */
	private static final String ERROR_STYLE = "contract-ValidationView-error";
	private UiContactType contactType;
	
	public ContactListTable(List<UiContact> contactList, String recordDisplayName) {
		super(contactList, null, recordDisplayName, false);
	}
		
	@Override
	public List<UiContact> getCollapsedRecordList() {
		List<UiContact> collapsedList = new ArrayList<UiContact>();
		
		for (UiContact curContact : recordList) {
			if (!curContact.isEmpty()) {
				collapsedList.add(curContact);
			}
		}
		
		return collapsedList;
	}
	
	@Override
	public void addNewRecord() {
    	// Appends a fresh UiContact; while isEmpty() is true for it, getCollapsedRecordList leaves
    	// it out.
    	getRecords().add(new UiContact());
    }
	
	public UiContactType getContactType() {
		return contactType;
	}

	public void setContactType(UiContactType contactType) {
		this.contactType = contactType;
	}

	@Override
	protected void createTable(CellTable<UiContact> table) {	
		/* Create column and add it. Also add a column sorter. */
		final Column<UiContact, String> nameColumn = createNameColumn();
		// Name and email headers carry a required-field asterisk; the phone columns use plain
		// string headers.
		table.addColumn(nameColumn, createRequiredColumnHeader(constants.contactName()));
		
		final Column<UiContact, String> emailColumn = createEmailColumn();
		table.addColumn(emailColumn, createRequiredColumnHeader(constants.contactEmail()));	
		
		final Column<UiContact, String> phoneOfficeColumn = createPhoneOfficeColumn();
		table.addColumn(phoneOfficeColumn, constants.contactPhoneOffice());
		
		final Column<UiContact, String> phoneWorkColumn = createPhoneWorkColumn();
		table.addColumn(phoneWorkColumn, constants.contactPhoneWork());
		
		final Column<UiContact, String> phoneMobileColumn = createPhoneMobileColumn();
		table.addColumn(phoneMobileColumn, constants.contactPhoneMobile());		
		
		final Column<UiContact, Boolean> notifyColumn = createNotifyColumn();
		// The notify header is raw HTML: the label, a question mark, a non-breaking space and an
		// info icon whose title attribute shows the tips text as a tooltip.
		table.addColumn(notifyColumn, new SafeHtml() {
			private static final long serialVersionUID = 1L;
		
			@Override
			public String asString() {
				String htmlString = constants.contactNotify() + "?&nbsp;" +
				"<img src='neptune_framework/images/information_black_16px.svg' " +
				    "class='SettingsUiHelpIcon' " +
					"title='" + constants.contactNotifyTips() +
					"' style='vertical-align: middle;' />";

				return htmlString; 
			}
		});	
		
        // ListHandler sorts the data provider's backing list in place when a sortable column
        // header is clicked, using the comparator registered for that column.
        ColumnSortEvent.ListHandler<UiContact> sortHandler = new ColumnSortEvent.ListHandler<UiContact>(dataProvider.getList());
        
        // A null contact sorts before a non-null one. Names are compared with String.compareTo, so
        // the order is case-sensitive: "Zoe" comes before "adam" because uppercase letters have
        // lower code points, and a null name throws NullPointerException.
        Comparator<UiContact> nameCompare = new Comparator<UiContact>() {
        	public int compare(UiContact o1, UiContact o2) {
            	if(o1 != null) {
            		return (o2 != null) ?
            				o1.getName().compareTo(o2.getName()) : 1;
            	}
            	else {
            		return -1;
            	}
            }
        };
        sortHandler.setComparator(nameColumn, nameCompare);
        
        // Same null handling as the name comparator, applied to email; the three phone comparators
        // below follow the same pattern.
        sortHandler.setComparator(emailColumn, new Comparator<UiContact>() {
        	public int compare(UiContact o1, UiContact o2) {
            	if(o1 != null) {
            		return (o2 != null) ?
            				o1.getEmail().compareTo(o2.getEmail()) : 1;
            	}
            	else {
            		return -1;
            	}
            }
			
		});    
        
        sortHandler.setComparator(phoneMobileColumn, new Comparator<UiContact>() {
        	public int compare(UiContact o1, UiContact o2) {
            	if(o1 != null) {
            		return (o2 != null) ?
            				o1.getPhoneMobile().compareTo(o2.getPhoneMobile()) : 1;
            	}
            	else {
            		return -1;
            	}
            }
        });
        
        sortHandler.setComparator(phoneOfficeColumn, new Comparator<UiContact>() {
        	public int compare(UiContact o1, UiContact o2) {
            	if(o1 != null) {
            		return (o2 != null) ?
            				o1.getPhoneOffice().compareTo(o2.getPhoneOffice()) : 1;
            	}
            	else {
            		return -1;
            	}
            }
        });
        
        sortHandler.setComparator(phoneWorkColumn, new Comparator<UiContact>() {
        	public int compare(UiContact o1, UiContact o2) {
            	if(o1 != null) {
            		return (o2 != null) ?
            				o1.getPhoneWork().compareTo(o2.getPhoneWork()) : 1;
            	}
            	else {
            		return -1;
            	}
            }
        });
        // Makes a notifying contact compare greater than a non-notifying one, e.g. (true, false)
        // gives 1 and (false, true) gives -1. The column is built with setSortable(false), so its
        // header does not trigger this sort.
        sortHandler.setComparator(notifyColumn, new Comparator<UiContact>() {
        	public int compare(UiContact o1, UiContact o2) {
            	if(o1.isNotify() == true) {
            		return o2.isNotify() == true ? 0 : 1;
            	}
            	else {
            		return -1;
            	}
            }
        });
        table.addColumnSortHandler(sortHandler);
        
		// push puts the name column at the front of the sort list in its default ascending
		// direction but does not reorder the data itself; firing the event runs the handler so the
		// table first appears sorted ascending by name.
		table.getColumnSortList().push(nameColumn);
		ColumnSortEvent.fire(table, table.getColumnSortList());
	}

	private Header<?> createRequiredColumnHeader(final String headerName) {
		SafeHtml headerHtml = new SafeHtml() {
			private static final long serialVersionUID = 7221753341040162362L;

			public String asString() {
				// headerName is concatenated into the HTML as is, followed by a span styled as the
				// required marker.
				return headerName + "<span class='nwt-FormContainer-required'> *</span>";
			}			
		};
		return new SafeHtmlHeader(headerHtml);
	}
	
	private Column<UiContact, String> createNameColumn() {
		// Create editable name column
		final Column<UiContact, String> nameColumn = new Column<UiContact, String>(
		    new MaxLenTextInputCell()) {
			public String getValue(UiContact contact) {
				return contact.getName();
			}
		};
		
		// Name has no validation style, so unlike the email and phone columns this updater does
		// not redraw the row; setDirty flags the table as changed.
		nameColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
			@Override
			public void update(int index, UiContact contact, String value) {
				contact.setName(value);
				setDirty();
			}
		});
		nameColumn.setSortable(true);
		nameColumn.setDefaultSortAscending(true);
		return nameColumn;
	}
	
	/**
	 * Email input is capped at 150 characters by MaxLenTextInputCell, while the name column uses
	 * that cell's no-argument constructor.
	 */
	private Column<UiContact, String> createEmailColumn() {
		// Create editable email column
		final Column<UiContact, String> emailColumn = new Column<UiContact, String>(
		    new MaxLenTextInputCell(150)) {
			// Evaluated each time the cell renders, so the class follows the email stored in the
			// contact.
			public String getCellStyleNames(Cell.Context context, UiContact contact) {
				String styleNames = "";
				if (!ContactValidator.validateEmail(contact.getEmail())) {
					styleNames = ERROR_STYLE;
				}
				return styleNames;
			}
			
			public String getValue(UiContact contact) {
				return contact.getEmail();
			}
		};
		
		emailColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
			@Override
			public void update(int index, UiContact contact, String value) {
				contact.setEmail(value);
				// Redrawing the row runs getCellStyleNames again, so the error highlight appears
				// or clears as soon as the edit is committed.
				cellTable.redrawRow(index);
				setDirty();
			}
		});
		emailColumn.setSortable(true);
		emailColumn.setDefaultSortAscending(true);
		return emailColumn;
	}	
	
	/**
	 * Phone inputs are capped at 20 characters and checked by ContactValidator.validatePhone; the
	 * work and mobile columns repeat this shape with their own getters and setters.
	 */
	private Column<UiContact, String> createPhoneOfficeColumn() {
		final Column<UiContact, String> phoneOfficeColumn = new Column<UiContact, String>(
		    new MaxLenTextInputCell(20)) {
			public String getCellStyleNames(Cell.Context context, UiContact contact) {
				String styleNames = "";
				if (!ContactValidator.validatePhone(contact.getPhoneOffice())) {
					styleNames = ERROR_STYLE;
				}
				return styleNames;
			}
			
			public String getValue(UiContact contact) {
				return contact.getPhoneOffice();
			}

		};
		phoneOfficeColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
			@Override
			public void update(int index, UiContact contact, String value) {
				contact.setPhoneOffice(value);
				cellTable.redrawRow(index);
				setDirty();
			}	
		});
		phoneOfficeColumn.setSortable(true);
		phoneOfficeColumn.setDefaultSortAscending(true);
		return phoneOfficeColumn;
	}

	private Column<UiContact, String> createPhoneWorkColumn() {
		final Column<UiContact, String> phoneWorkColumn = new Column<UiContact, String>(
		    new MaxLenTextInputCell(20)) {
			public String getCellStyleNames(Cell.Context context, UiContact contact) {
				String styleNames = "";
				if (!ContactValidator.validatePhone(contact.getPhoneWork())) {
					styleNames = ERROR_STYLE;
				}
				return styleNames;
			}
			
			public String getValue(UiContact contact) {
				return contact.getPhoneWork();
			}
		};
				
		phoneWorkColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
			@Override
			public void update(int index, UiContact contact, String value) {
				contact.setPhoneWork(value);
				cellTable.redrawRow(index);
				setDirty();
			}
		});
		phoneWorkColumn.setSortable(true);
		phoneWorkColumn.setDefaultSortAscending(true);
		return phoneWorkColumn;
	}

	private Column<UiContact, String> createPhoneMobileColumn() {
		final Column<UiContact, String> phoneMobileColumn = new Column<UiContact, String>(
		    new MaxLenTextInputCell(20)) {
			public String getCellStyleNames(Cell.Context context, UiContact contact) {
				String styleNames = "";
				if (!ContactValidator.validatePhone(contact.getPhoneMobile())) {
					styleNames = ERROR_STYLE;
				}
				return styleNames;
			}
			
			public String getValue(UiContact contact) {
				return contact.getPhoneMobile();
			}
		};
				
		phoneMobileColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
			@Override
			public void update(int index, UiContact contact, String value) {
				contact.setPhoneMobile(value);
				cellTable.redrawRow(index);
				setDirty();
			}
		});
		
		phoneMobileColumn.setSortable(true);
		phoneMobileColumn.setDefaultSortAscending(true);
		return phoneMobileColumn;
	}
	
	private Column<UiContact, Boolean> createNotifyColumn() {
        CheckboxCell checkboxCell = new CheckboxCell();
        // The CheckboxCell shows the contact's notify flag; ticking or clearing it sends the new
        // Boolean to the field updater.
        final Column<UiContact, Boolean> notifyColumn = new Column<UiContact, Boolean>(checkboxCell) {
			public Boolean getValue(UiContact contact) {
				return contact.isNotify();
			}
		};
		
		notifyColumn.setFieldUpdater(new FieldUpdater<UiContact, Boolean>() {
			@Override
			public void update(int index, UiContact contact, Boolean value) {
				contact.setNotify(value);
				setDirty();
			}
		});
		// Sorting is off for this column even though createTable registers a comparator for it.
		notifyColumn.setSortable(false);
		return notifyColumn;
	}
}
