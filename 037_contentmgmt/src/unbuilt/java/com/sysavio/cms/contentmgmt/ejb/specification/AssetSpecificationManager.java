/*
 * Gives the content module access to title specifications and their table layouts. The
 * specification methods fetch the specification manager from the default ServiceRegistry on every
 * call. They differ in what they return: every specification, the one named by the PMM
 * "specification" property, or the one the caller names. Table layouts come from the
 * pmm/table-config.xml file supplied by the injected configuration service, and TableConfig
 * resolves them with the specification name passed in as a runtime property.
 */
package com.sysavio.cms.contentmgmt.ejb.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class AssetSpecificationManager implements
        IAssetSpecificationManager {

    private final static String SPECIFICATION_NAME_PROPERTY = "specificationName";

    @EJB
    private IConfigurationService configurationService;

    private static final String PMM_FOLDER_NAME = "pmm";
    private static final String TABLE_CONFIG_FILE_NAME = "table-config.xml";

    private static String SPECIFICATION = "specification";

    @Override
    public Collection<Specification> getAllSpecifications() {
        ISpecificationManager specificationManager = getSpecificationManager();
        return specificationManager.getAllSpecifications();
    }

    @Override
    public Specification getDefaultSpecification() {
        ISpecificationManager manager = getSpecificationManager();
        Collection<Specification> specifications = manager.getAllSpecifications();
        // Fails early on a null or empty set, so the property lookup below only runs when there
        // are candidates.
        if (specifications == null || specifications.size() == 0) {
            throw new RuntimeException("No specifications exist.");
        }

        String spec;
        try {
            spec = PMMProperties.getInstance().getProperty(SPECIFICATION);
        } catch (Exception e) {
            // A failed property read is wrapped together with its cause, so callers see one
            // unchecked exception type for every way of not finding the default.
            throw new RuntimeException("Could not find configured specification: ", e);
        }

        // Find specification
        List<Specification> all = new ArrayList<Specification>(specifications);
        for (Specification s : all) {
            // Names match regardless of case, so the property value "hd" selects a specification
            // named "HD". The first match in the collection's iteration order wins. A null
            // property value never matches and ends in the exception below, whose message then
            // shows "null".
            if (s.getName().equalsIgnoreCase(spec)) {
                return s;
            }
        }

        String msg = "The default specification with name: " + spec + " does not exist.";
        throw new RuntimeException(msg);
    }
    
    @Override
    public Specification getSpecification(String name) {
        ISpecificationManager specificationManager = getSpecificationManager();
        Specification specification = specificationManager.getSpecificationByName(name);
        // A missing name becomes an exception instead of a null return, so this method only ever
        // returns a found specification.
        if (specification == null) {
            throw new RuntimeException("No specification with name: " + name + " exists.");
        }
        
        return specification;
    }

    @Override
    public Table getTableConfiguration(String specificationName, String tableName) {
        TableConfig configuration = TableConfig.getInstance();
        Map<String,String> runtimeProperties = new HashMap<String,String>();
        // The caller's specification name reaches TableConfig as the runtime property
        // specificationName, together with the table name and the configuration file.
        runtimeProperties.put(SPECIFICATION_NAME_PROPERTY, specificationName);
        File tableFile = configurationService.getFile(PMM_FOLDER_NAME,TABLE_CONFIG_FILE_NAME);

        return configuration.getTable(tableName, tableFile, runtimeProperties);
    }

    private ISpecificationManager getSpecificationManager() {
        return (ISpecificationManager) ServiceRegistry.getDefault()
                .lookup(ISpecificationManager.class);
    }
}
