/*
 * An editable text cell for contact rows. It stores the contact selection model passed to its
 * constructor and renders exactly as the inherited EditTextCell does.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.EditTextCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.view.client.SelectionModel;

public class ContactEditTextCell extends EditTextCell {
	private SelectionModel<UiContact> selectionModel;
	
	public ContactEditTextCell(SelectionModel<UiContact> selectionModel) {
		this.selectionModel = selectionModel;
	}

	@Override
	public void render(Cell.Context context, String value, SafeHtmlBuilder sb) {
		super.render(context, value, sb);
	}
}
