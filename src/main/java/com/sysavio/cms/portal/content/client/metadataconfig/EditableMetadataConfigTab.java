/*
 * Base for standard-field tabs whose entries are rows of string values. Subclasses supply the
 * headings, the values of an entry, entry creation, validation, record wrapping and the fetch. The
 * base builds a table with one column per heading and a create form with one text box per heading.
 * The create button trims and validates the typed values, then hands a new entry to the
 * controller's update. Delete sends the keys of the selected records to the controller. The data
 * provider caches the last fetched records, and getRecord looks keys up in that cache.
 */
package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard-field tab whose entries are rows of text values: the list shows one column per
 * value, with check boxes to delete entries by key, and the create form has one text box per
 * value. The first value of an entry is its key.
 */
public abstract class EditableMetadataConfigTab<E, R extends Record<String>> extends MetadataConfigTab<E, String, R> {

	/**
	 * The text boxes in heading order; refreshCreateView rebuilds them, and the create button
	 * reads them at click time.
	 */
	private List<TextBox> inputs = new ArrayList<TextBox>();

	protected EditableMetadataConfigTab(MetadataConfigLazyView view) {
		super(view);
		// getColumnHeadings is called here during construction, so it must not rely on subclass
		// instance fields.
		refreshCreateView(null);
		// The table refreshes only after it has initialized; on failure the message is shown as
		// the list error.
		table.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				table.refresh();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				setListError(caught.getMessage());
			}
		});
	}

	/**
	 * The headings of the entry's values, in the order of {@link #getValues}
	 */
	protected abstract String[] getColumnHeadings();

	/**
	 * Must return values in the order of getColumnHeadings and at least as many, because the form
	 * and the columns index into the array by heading position.
	 */
	protected abstract String[] getValues(E item);

	/**
	 * The entry made of the values typed in the create form
	 */
	protected abstract E createItem(String[] values);

	/**
	 * The error text for values that cannot be saved, or null
	 */
	protected abstract String validate(String[] values);

	protected abstract R createRecord(E item);

	protected abstract E getItem(R record);

	/**
	 * The name of the column the service sorts the list by
	 */
	protected abstract String getSortColumn();

	/**
	 * The data provider always passes descending as false.
	 */
	protected abstract void fetch(String sortColumn, boolean descending, AsyncCallback<List<E>> callback);

	@Override
	protected Table<String, R> createTable() {
		return new Table<String, R>(new ItemDataProvider());
	}

	@Override
	public void refreshCreateView(E item) {
		createPanel.clear();
		inputs.clear();
		String[] headings = getColumnHeadings();
		// Without an item, an array of nulls shows as empty boxes; for example, two headings give
		// two empty inputs.
		String[] values = item != null ? getValues(item) : new String[headings.length];
		FlexTable form = new FlexTable();
		for (int i = 0; i < headings.length; i++) {
			TextBox input = new TextBox();
			// The first input, which holds the key, is styled short; the others are styled long.
			input.addStyleName(i == 0 ? TEXT_BOX_SHORT_STYLE : TEXT_BOX_LONG_STYLE);
			input.setValue(values[i] != null ? values[i] : "");
			inputs.add(input);
			form.setText(i, 0, headings[i]);
			form.setWidget(i, 1, input);
		}
		createPanel.add(form);

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.addStyleName(BUTTON_CONTAINER_STYLE);
		Button btnCreate = new Button(myConstants.create());
		btnCreate.addStyleName(CREATE_BUTTON_STYLE);
		btnCreate.addStyleName(CREATE_BUTTON_SECONDARY_STYLE);
		// The create button needs both permissions; otherwise it stays disabled and gets no click
		// handler.
		String perms[] = new String[] { "MetadataConfiguration_View", "MetadataConfiguration_Create" };
		if (ClientAuthorizationManager.isAuthorized(perms)) {
			btnCreate.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					String[] typed = new String[inputs.size()];
					for (int i = 0; i < typed.length; i++) {
						typed[i] = inputs.get(i).getValue().trim();
					}
					// A null result means the values are valid; any other text is shown and stops
					// the create before the controller is called.
					String error = validate(typed);
					if (error != null) {
						setCreateError(error);
						return;
					}
					clearErrors();
					// Without a controller, a valid create clears the errors but sends nothing.
					if (controller != null) {
						controller.update(createItem(typed));
					}
				}
			});
		} else {
			btnCreate.setEnabled(false);
		}
		buttonPanel.add(btnCreate);
		createPanel.add(buttonPanel);
	}

	@Override
	public void delete(List<R> selectedItems) {
		// Entries are deleted by record key, taken in selection order.
		List<String> ids = new ArrayList<String>();
		for (R record : selectedItems) {
			ids.add(record.getKey());
		}
		controller.delete(ids);
	}

	/**
	 * Reads the entries from the tab's service, sorted by the sort column.
	 */
	private class ItemDataProvider implements DataProvider<String, R> {

		private final List<Column<?, R>> columns = new ArrayList<Column<?, R>>();
		/**
		 * Replaced by each successful fetch; getRecord only searches this list.
		 */
		private List<R> records = new ArrayList<R>();

		ItemDataProvider() {
			String[] headings = getColumnHeadings();
			for (int i = 0; i < headings.length; i++) {
				final int index = i;
				// Columns are named column0, column1 and so on by position. The captured index
				// picks the matching value on every render, and a null value shows as empty.
				columns.add(new ColumnBase<String, R>("column" + i, headings[i]) {
					@Override
					public View<String> getView(R record) {
						String value = getValues(getItem(record))[index];
						return new LabelStringView(value != null ? value : "");
					}
				});
			}
		}

		@Override
		public void initialize(AsyncCallback<Void> callback) {
			callback.onSuccess(null);
		}

		@Override
		public List<Column<?, R>> getColumns() {
			return columns;
		}

		@Override
		public void getRecords(final AsyncCallback<List<R>> callback) {
			// Always asks for the subclass's sort column with descending set to false.
			fetch(getSortColumn(), false, new NeptuneAsyncCallback<List<E>>() {
				@Override
				public void onNeptuneSuccess(List<E> result) {
					records = new ArrayList<R>();
					for (E item : result) {
						records.add(createRecord(item));
					}
					callback.onSuccess(records);
				}

				@Override
				public void onNeptuneFailure(Throwable caught) {
					setListError(caught.getMessage());
					callback.onFailure(caught);
				}
			});
		}

		@Override
		public void getRecord(String key, AsyncCallback<R> callback) {
			// Searches the cached records linearly. An unknown key, or any lookup before the first
			// fetch, still succeeds but with null.
			for (R record : records) {
				if (record.getKey().equals(key)) {
					callback.onSuccess(record);
					return;
				}
			}
			callback.onSuccess(null);
		}

		@Override
		public boolean isCheckboxEnabled() {
			return true;
		}

		@Override
		public boolean isRecordCountEnabled() {
			return true;
		}
	}
}
