/*
 * Declares the GWT RPC calls that list, fetch, save and delete product entries, keyed by product
 * code; each call can end in NeptuneException, and the client uses UiProductConfigServiceAsync.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/metadataconfig/UiProductConfigService".
 */
@RemoteServiceRelativePath("service/content/metadataconfig/UiProductConfigService")
public interface UiProductConfigService extends RemoteService {

	/**
	 * Takes product codes, which UiProductRecord returns as keys.
	 */
	Boolean deleteProduct(List<String> productCodes) throws NeptuneException;

	List<UiProduct> getAllProducts(String sortColumn, Boolean descending) throws NeptuneException;

	/**
	 * Looks up one product by its code.
	 */
	UiProduct getProduct(String productCode) throws NeptuneException;

	UiProduct updateProduct(UiProduct product) throws NeptuneException;
}
