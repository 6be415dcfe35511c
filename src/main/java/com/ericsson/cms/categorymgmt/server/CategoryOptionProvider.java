/*
 * Supplies the selectable values for a title configuration variable. Each category path from the
 * injected manager becomes a VariableOption that uses the path string for both arguments.
 */
package com.ericsson.cms.categorymgmt.server;

import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.List;

public class CategoryOptionProvider implements IVariableOptionProvider {
    private ICategoryManagerLocal categoryManager = InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManagerLocal.class);

    public List<VariableOption> getOptions(){
        List<VariableOption> results = new ArrayList<VariableOption>();

        List<String> list = categoryManager.getCategoryPathList();

        for(String item:list){
            // Options keep the order of the manager's path list, and duplicate paths produce
            // duplicate options.
            VariableOption pair = new VariableOption(item, item);
            results.add(pair);
        }
        return results;
    }
}
