/*
 * Exposes product metadata configuration to the UI layer by delegating to an injected
 * configuration reader and configurator, and converting between the server Product entity and the
 * UiProduct model. Each public operation first calls the authorization manager with a permission
 * name. It then calls the delegate inside a try block and rewraps any failure as a
 * NeptuneException. Listing goes through the reader, while single fetch, update and delete go
 * through the configurator.
 */
package com.sysavio.cms.portal.content.server.metadataconfig;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;

import java.util.ArrayList;
import java.util.List;

public class UiProductConfigServiceImpl implements UiProductConfigService, NeptuneRemoteService {

    /**
     * Looked up by name once, when the instance is created, and used only by getAllProducts.
     */
    private final IMetadataConfigurationReader metadataConfigReader = InjectionUtil.injectInstance("cms/MetadataConfigReaderProxy/local", IMetadataConfigurationReader.class);

    /**
     * Looked up by name at construction and used by getProduct, updateProduct and deleteProduct.
     */
    private final IMetadataConfigurator metadataConfigurator = InjectionUtil.injectInstance("cms/MetadataConfiguratorProxy/local", IMetadataConfigurator.class);

    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService#deleteProduct(java.util.List)
     */
    @Transactional
    public Boolean deleteProduct(List<String> productCodes) throws NeptuneException {
        // Called with the delete permission before any work; its return value is not used here.
        NeptuneAuthorizationManager.isAuthorized(new String[]{"MetadataConfiguration_Delete"});
        Boolean result = Boolean.FALSE;
        try {
            result = this.metadataConfigurator.deleteProduct(productCodes);
        }
        catch (MetadataConfigException me) {
            // A MetadataConfigException keeps its own message for the caller. The later catch on
            // Exception handles other failures with a fixed message.
            throw new NeptuneException(me.getMessage());
        }
        catch (Exception e) {
            throw new NeptuneException("Could not delete selected Product(s)");
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService#getAllProducts(java.lang.String, java.lang.Boolean)
     */
    @Transactional
    public List<UiProduct> getAllProducts(String sortColumn, Boolean descending) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[]{"MetadataConfiguration_View"});
        List<UiProduct> results = new ArrayList<UiProduct>();
        try {
            List<Product> serverResult = metadataConfigReader.getAllProducts(sortColumn, descending);
            // A null list from the reader leaves the empty list created above, so callers get an
            // empty list rather than null.
            if (serverResult != null) {
                results = convertProductsToUi(serverResult);
            }
        }
        catch (Exception e) {
            // The caught exception is dropped, and only this fixed message reaches the caller.
            throw new NeptuneException("Could not retrieve Product list");
        }
        return results;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService#getProduct(java.lang.String)
     */
    @Transactional
    public UiProduct getProduct(String productCode) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[]{"MetadataConfiguration_View"});
        UiProduct result = null;
        try {
            Product serverResult = metadataConfigurator.getProduct(productCode);
            // When the configurator finds nothing, null is returned to the caller rather than an
            // exception.
            if (serverResult != null) {
                result = convertProductToUi(serverResult);
            }
        }
        catch (Exception e) {
            throw new NeptuneException("Could not retrieve Product");
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService#updateProduct(com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct)
     */
    @Transactional
    public UiProduct updateProduct(UiProduct product) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[]{"MetadataConfiguration_Create"});
        UiProduct result = null;
        // Conversion runs outside the try, so a null input becomes a null Product handed to the
        // configurator.
        Product updatedProduct = convertUiToProduct(product);
        
        try {
            Product serverResult = this.metadataConfigurator.updateProduct(updatedProduct);
            if (serverResult != null) {
                result = convertProductToUi(serverResult);
            }
        }
        catch (MetadataConfigException me) {
            // As in deleteProduct, configuration errors pass their message through, while other
            // failures get a fixed text.
            throw new NeptuneException(me.getMessage());
        }
        catch (Exception e) {
            throw new NeptuneException("Could not update Product");
        }
        return result;
    }

    public String getRelativePath() {
        // Fixed path reported through NeptuneRemoteService, alongside getServiceImplementation
        // returning this class.
        return "service/content/metadataconfig/UiProductConfigService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
    
    /**
     * Null maps to null, and a new Product receives only the code and description.
     */
    private Product convertUiToProduct(UiProduct uiProduct) {
        if (uiProduct == null) {
            return null;
        }
        Product retVal = new Product();
        retVal.setProductCode(uiProduct.getProductCode());
        retVal.setDescription(uiProduct.getDescription());
        return retVal;
    }
    
    /**
     * Mirror of convertUiToProduct, copying the same two fields into a new UiProduct.
     */
    private UiProduct convertProductToUi(Product product) {
        if (product == null) {
            return null;
        }
        UiProduct retVal = new UiProduct();
        retVal.setProductCode(product.getProductCode());
        retVal.setDescription(product.getDescription());
        return retVal;
    }

    /**
     * Keeps the size and order of the input, and a null element yields a null entry. The list
     * itself must not be null, which getAllProducts checks before calling.
     */
    private List<UiProduct> convertProductsToUi(List<Product> products) {
        List<UiProduct> retVal = new ArrayList<UiProduct>();
        for (Product product : products) {
            retVal.add(convertProductToUi(product));
        }
        return retVal;
    }

}
