/*
 * Serves asset specifications, UI specifications, table configurations and lookup key names
 * through IAssetSpecificationManager. Specification queries look up ISpecificationManager in the
 * default ServiceRegistry on each call. Listing methods return filtered copies that leave out the
 * specification named TTV. getSpecsWithFromTTVTranslator also keeps only specifications whose
 * handler has a from-TTV translator. Lookup keys come from a manager resolved once in the
 * constructor and are flattened into sorted asset type and name strings. Table configurations are
 * read from the file TableConfigHelper supplies, with the specification name property fixed to UI.
 */
package com.sysavio.cms.contentmgmt.ejb.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.util.TableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Manages Asset Specifications and appropriate specification translators
 */
@Stateless
public class AssetSpecificationManager implements IAssetSpecificationManager
{
    private Logger logger = Logger.getLogger(AssetSpecificationManager.class);

    /**
     * Runtime property key under which getTableConfiguration passes the specification name to the
     * table configuration.
     */
    private static final String SPECIFICATION_NAME_PROPERTY = "specificationName";
    @EJB
    private IConfigurationService configurationService;

    private static final String PMM_FOLDER_NAME = "pmm";
    private static final String TABLE_CONFIG_FILE_NAME = "table-config.xml";
    /**
     * Name of the specification that both listing methods leave out of their results.
     */
    private static final String SPEC_NAME_TTV = "TTV";
    
  	private ILookupKeyManager lookupKeyManager;

    public AssetSpecificationManager()
    {
        // Resolved once per bean instance at construction, by a name matching the local
        // LookupKeyManagerServiceProxy bean rather than through @EJB, and then reused by every
        // getAllLookupKeys call.
        lookupKeyManager = InjectionUtil.injectInstance("cms/LookupKeyManagerServiceProxy/local",
				ILookupKeyManager.class);
    }

    /**
     * Retrieves all Asset Specifications
     *
     * @return All Asset's specifications
     */
    public Collection<Specification> getAllSpecifications()
    {
        // get all specifications
        ISpecificationManager specificationManager = getSpecificationManager();
        // Entries are removed from a copy: the manager's collection is its own, live one.
        Collection<Specification> allSpecifications = new ArrayList<Specification>(specificationManager.getAllSpecifications());
        Iterator<Specification> allSpecificationsIterator = allSpecifications.iterator();
        while (allSpecificationsIterator.hasNext())
        {
            Specification specification = allSpecificationsIterator.next();
            // Comparing as SPEC_NAME_TTV.equals(...) keeps a specification with a null name
            // instead of throwing.
            if (SPEC_NAME_TTV.equals(specification.getName()))
            {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the collection inside the loop would raise.
                allSpecificationsIterator.remove();
            }
        }

        return allSpecifications;
    }
    
	@Override
	public Collection<Specification> getSpecsWithFromTTVTranslator()
	{
        ISpecificationManager specificationManager = getSpecificationManager();
        // Filtering works on a copy here too, so the specification manager's own collection is
        // left unchanged.
        Collection<Specification> specs = new ArrayList<Specification>(specificationManager.getAllSpecifications());
        
        Iterator<Specification> itr = specs.iterator();
        while (itr.hasNext())
        {
            Specification spec = itr.next();
            if (SPEC_NAME_TTV.equals(spec.getName()))
            {
                itr.remove();
                // The continue skips the handler check for TTV, so TTV is dropped whether or not
                // it has a from-TTV translator.
                continue;
            }
            ISpecHandler handler = spec.getSpecHandler();
            // Drops specs with no from-TTV translator: given specs A with a translator, B without
            // and TTV, only A is returned.
            if ( handler.getFromTTV() == null)
            {
            	itr.remove();
            }
        }
        return specs;
	}


    /**
     * Retrieves an Asset Specification for the given name.
     *
     * @param name Name of specification to retrieve
     * @return Asset specification for given name
     */
    public Specification getSpecification(String name)
    {
        ISpecificationManager specificationManager = getSpecificationManager();
        Specification specification = specificationManager.getSpecificationByName(name);
        // An unknown name is an error rather than a null result: it is logged and thrown as an
        // unchecked RuntimeException, so callers must expect the exception instead of checking for
        // null.
        if (specification == null)
        {
            String errorMsg = "No specification with name: " + name + " exists.";
            logger.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return specification;
    }

    /**
     * Retrieves a Web-Tag based table configuration for the given name
     *
     * @param tableName Name of the table configuration
     * @return Table configuration object
     */
    public Table getTableConfiguration(String tableName)
    {
        TableConfig configuration = TableConfig.getInstance();
        Map<String, String> runtimeProperties = new HashMap<String, String>();
        // The specification name is always UI here, whatever tableName is requested.
        runtimeProperties.put(SPECIFICATION_NAME_PROPERTY, "UI");
        File tableFile = TableConfigHelper.getTableConfigFile();
        return configuration.getTable(tableName, tableFile, runtimeProperties);
    }

    private ISpecificationManager getSpecificationManager()
    {
        return ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
    }

    /**
     * Retrieves all lookup keys
     * @return list of lookup keys (asset types - key names)
     */
    public List<String> getAllLookupKeys()
    {
        // Each key yields one string per asset type it lists, so a key named Title with asset
        // types movie and episode gives "movie-Title" and "episode-Title". A key with no asset
        // types contributes nothing.
        List<String> lookupKeysStrList = new ArrayList<String>();
        List<LookupKey> lookupKeys = lookupKeyManager.getLookupKeys();

        for (LookupKey lookupKey : lookupKeys)
        {
            for (String assetType : lookupKey.getAssetTypes())
            {
                lookupKeysStrList.add(assetType + "-" + lookupKey.getName());
            }
        }
        // Natural String order groups entries by asset type prefix, putting "episode-Title" before
        // "movie-Title". The order is case-sensitive, so uppercase sorts before lowercase.
        Collections.sort(lookupKeysStrList);

        return lookupKeysStrList;
    }

	@Override
	public UISpecification getUISpecification(UISpecification.Type type)
	{
        ISpecificationManager specificationManager = getSpecificationManager();
        // Returned as the specification manager gives it, with no null check, unlike
        // getSpecification.
        return specificationManager.getUISpecification(type);
	}




}
