/*
 * Serves the UI a list of subscription profiles read from an injected metadata-enhancement
 * provider, each copied into a UI profile that holds one UI field per provider field. Field data
 * types are mapped by the shared converter in UiActionServiceImpl, and the service is published
 * under a fixed relative path.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionFields;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProvider;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The implementation of the service to get data from the provider for the
 * User Interface
 */
public class UiEnhancementRulesDataProviderImpl implements UiEnhancementRulesDataProvider, NeptuneRemoteService{

    /**
     * Set once in the constructor, and left null if the lookup there threw.
     */
    private IMetadataEnhancementProvider metdataEnhancementProvider ;

    private static final Logger logger = Logger.getLogger(UiEnhancementRulesDataProviderImpl.class);


    public UiEnhancementRulesDataProviderImpl()
    {
        try
        {
            // The provider is looked up by name. A failure is logged and not rethrown, so the
            // object is still built.
            this.metdataEnhancementProvider = InjectionUtil.injectInstance("cms/MEManager/local", IMetadataEnhancementProvider.class);
        }
        catch (Exception e)
        {
            logger.error("could not initialize metadataEnhancementProvider", e);
        }
    }

    @Override
    public Collection<UiSubscriptionProfile> getSubscritionProvides()
    {

        List<UiSubscriptionProfile> uiSubProfiles = new ArrayList<UiSubscriptionProfile>();

        Collection<ISubscriptionProfile> subProfiles = this.metdataEnhancementProvider.getSubscriptionProfiles();

        for (ISubscriptionProfile sp : subProfiles)
        {
            UiSubscriptionProfile uiProfile = new UiSubscriptionProfile (sp.getName(), sp.getId() );
            uiSubProfiles.add(uiProfile);

            for (IMetadataEnhancementField field : sp.getFields())
            {
                // Each UI field keeps a reference back to the profile that owns it, as well as its
                // converted type, display name and identifier.
                uiProfile.addField(new UiSubscriptionFields(this.convertDataType(field.getDataType()), 
                        field.getDisplayName(),
                        field.getFieldIdentifier(),
                        uiProfile));
            }
        }

        return uiSubProfiles;
    }


    /**
     * Delegates to the static mapping in UiActionServiceImpl so both services map DataTypes in the
     * same way.
     */
    private UIFieldDataType convertDataType(DataTypes dt)
    {
        return UiActionServiceImpl.convertToUIDataType(dt); 
    }

    /**
     * Fixed path under which this remote service is reached.
     */
    public String getRelativePath() 
    {
        return "service/rules/uiEnhancementRulesDataProvider";
    }

    /**
     * Returns the runtime class of this instance.
     */
    public Class<?> getServiceImplementation() 
    {
        return this.getClass();
    }
}
