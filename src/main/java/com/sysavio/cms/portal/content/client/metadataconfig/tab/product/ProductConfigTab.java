/*
 * Supplies the shared editable metadata tab with what is specific to products. That covers column
 * headings, an item's row values, building an item from form values, validation, the
 * UiProductRecord wrapper and the list fetch. Index 0 holds the product code and index 1 the
 * description in every array, so getColumnHeadings, getValues and createItem must change together.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.tab.product;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.EditableMetadataConfigTab;
import com.sysavio.cms.portal.content.client.metadataconfig.MetadataConfigLazyView;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigServiceAsync;

import java.util.List;

/**
 * The product tab of the standard fields: lists, creates and deletes product entries.
 */
public class ProductConfigTab extends EditableMetadataConfigTab<UiProduct, UiProductRecord> {

	/**
	 * Null until the first fetch creates the RPC proxy, then reused.
	 */
	private UiProductConfigServiceAsync service;

	public ProductConfigTab(MetadataConfigLazyView view) {
		super(view);
	}

	@Override
	protected void createController() {
		controller = new ProductConfigController(this);
	}

	@Override
	protected String[] getColumnHeadings() {
		return new String[] { myConstants.pColumnHeadingProductCode(), myConstants.pColumnHeadingDescription() };
	}

	@Override
	protected String[] getValues(UiProduct item) {
		return new String[] { item.getProductCode(), item.getDescription() };
	}

	@Override
	protected UiProduct createItem(String[] values) {
		UiProduct item = new UiProduct();
		item.setProductCode(values[0]);
		// The description is copied as given, even when blank.
		item.setDescription(values[1]);
		return item;
	}

	@Override
	protected String validate(String[] values) {
		// Only the product code is required. A non-null return is the error shown, and null
		// accepts the values.
		if (isBlank(values[0])) {
			return myConstants.errBlankProductCode();
		}
		return null;
	}

	@Override
	protected UiProductRecord createRecord(UiProduct item) {
		return new UiProductRecord(item);
	}

	@Override
	protected UiProduct getItem(UiProductRecord record) {
		return record.getItem();
	}

	@Override
	protected String getSortColumn() {
		return "productCode";
	}

	@Override
	protected void fetch(String sortColumn, boolean descending, AsyncCallback<List<UiProduct>> callback) {
		// The proxy is built by GWT.create on the first list load and kept for later loads.
		if (service == null) {
			service = (UiProductConfigServiceAsync) GWT.create(UiProductConfigService.class);
		}
		// Results and failures pass straight to the caller's callback.
		service.getAllProducts(sortColumn, descending, callback);
	}

	@Override
	public String getListHeading() {
		return myConstants.pListHeading();
	}

	@Override
	public String getCreateHeading() {
		return myConstants.pCreateHeading();
	}

	@Override
	public String getTabName() {
		return PRODUCT_TAB_NAME;
	}
}
