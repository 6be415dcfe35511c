/*
 * Serves asset specifications to the client as a remote service. It fetches service-side
 * Specification objects from an injected manager and converts them with
 * UIAssetSpecificationBuilder. getAll returns lightweight list items sorted by display name, while
 * get and getDefault return fully converted trees. Every single lookup returns null when the
 * manager finds nothing.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UISpecificationManager implements IUISpecificationManager, NeptuneRemoteService {

    /**
     * The manager is looked up under a fixed name once per instance, when the field is
     * initialised.
     */
    private IAssetSpecificationManager specificationManager = (IAssetSpecificationManager)
            InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);

    @Override
    public List<UIAssetSpecificationListItem> getAll() {
        Collection<Specification> specifications = specificationManager.getAllSpecifications();
        List<UIAssetSpecificationListItem> all = new ArrayList<UIAssetSpecificationListItem>();
        // A null collection from the manager yields an empty list rather than null.
        if(specifications != null){
            IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
            for (Specification specification : specifications) {
                UIAssetSpecificationListItem listItem = builder.buildListItem(specification);
                all.add(listItem);
            }

            // Sorting is locale-aware through a Collator for the default locale, so accented names
            // sort beside their unaccented forms instead of after all plain letters.
            Collections.sort(all, new Comparator<UIAssetSpecificationListItem>() {
                @Override
                public int compare(UIAssetSpecificationListItem o1, UIAssetSpecificationListItem o2) {
                    // A Collator instance is obtained on every comparison, not once per sort.
                    Collator collator = Collator.getInstance();
                    return collator.compare(o1.getDisplayName(), o2.getDisplayName());
                }
            });
        }

        return all;
    }

    @Override
    public UIAssetSpecificationListItem getDefaultListItem(){
        Specification defaultSpecification = specificationManager.getDefaultSpecification();
        IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();

        // Only the name pair is built here, and the result is null when no default specification
        // exists.
        return (defaultSpecification != null) ? builder.buildListItem(defaultSpecification) : null;
    }

    @Override
    public UIAssetSpecification getDefault() {
        // get the default
        Specification defaultSpecification = specificationManager.getDefaultSpecification();

        // build the spec from the service spec
        IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
        return (defaultSpecification != null) ? builder.build(defaultSpecification) : null;
    }

    @Override
    public UIAssetSpecification get(String name) {
        // get the spec by name
        Specification specification = specificationManager.getSpecification(name);

        // build the spec from the service spec
        UIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
        return (specification != null) ? builder.build(specification) : null;
    }

    public String getRelativePath() {
        // Relative path under which this service is exposed.
        return "service/title/specification/IUISpecificationManager";
    }

    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports itself rather than this class.
        return this.getClass();
    }
}
