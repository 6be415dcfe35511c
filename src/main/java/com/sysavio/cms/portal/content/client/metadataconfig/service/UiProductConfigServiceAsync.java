/*
 * Async partner of UiProductConfigService under the GWT RPC naming rule: same names and arguments,
 * plus a trailing AsyncCallback for the result, returning void.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import java.util.List;

/**
 * Asynchronous twin of {@link UiProductConfigService}.
 */
public interface UiProductConfigServiceAsync {

	void deleteProduct(List<String> productCodes, AsyncCallback<Boolean> callback);

	/**
	 * ProductConfigTab.fetch calls this with its callback.
	 */
	void getAllProducts(String sortColumn, Boolean descending, AsyncCallback<List<UiProduct>> callback);

	void getProduct(String productCode, AsyncCallback<UiProduct> callback);

	void updateProduct(UiProduct product, AsyncCallback<UiProduct> callback);
}
