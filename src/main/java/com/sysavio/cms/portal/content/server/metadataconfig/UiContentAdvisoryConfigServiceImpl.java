/*
 * Serves content advisory configuration to remote UI clients by delegating to a metadata reader
 * and a metadata configurator, both looked up by name when the service object is built. Each
 * public operation first calls the authorization manager with one permission name, then calls the
 * backend and converts between server ContentAdvisory entities and UiContentAdvisory objects,
 * copying only the advisory name and description. Backend failures reach the client as
 * NeptuneException. Update and delete keep the message of a MetadataConfigException; every other
 * exception gets a fixed message.
 */
package com.sysavio.cms.portal.content.server.metadataconfig;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiContentAdvisoryConfigService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;

import java.util.ArrayList;
import java.util.List;

public class UiContentAdvisoryConfigServiceImpl implements UiContentAdvisoryConfigService, NeptuneRemoteService
{
    
    /**
     * Used only to list all advisories; single lookups, updates and deletes go through the
     * configurator below.
     */
    private final IMetadataConfigurationReader metadataConfigReader = 
            InjectionUtil.injectInstance("cms/MetadataConfigReaderProxy/local", IMetadataConfigurationReader.class);

    private final IMetadataConfigurator metadataConfigurator = 
            InjectionUtil.injectInstance("cms/MetadataConfiguratorProxy/local", IMetadataConfigurator.class);
            
    
    // ////////////////////////////////////////////////////////////////////
    // The following methods are for Remote Service Interface.
    // ////////////////////////////////////////////////////////////////////
    @Override
    @Transactional
    public Boolean deleteContentAdvsory(final List<String> contentAdvisories)
                                                    throws NeptuneException
    {
        // The delete permission is checked before the configurator is reached.
        NeptuneAuthorizationManager.isAuthorized(new String[]{
                "MetadataConfiguration_Delete"});

        Boolean result = Boolean.FALSE;
        try
        {
            result = this.metadataConfigurator.deleteContentAdvsory(contentAdvisories);
        }
        catch (MetadataConfigException me)
        {           
            // A configuration error keeps its own message so the client sees the backend's reason;
            // any other exception falls to the next handler and gets a fixed text with the cause
            // dropped.
            throw new NeptuneException(me.getMessage());
        }
        catch (Exception e)
        {
            throw new NeptuneException("Could not delete selected ADvisory(ies)");  
        }

        return result;
    }
    
    @Override
    @Transactional
    public List<UiContentAdvisory> getAllContentAdvisories(final String sortColumn, final Boolean descending)
            throws NeptuneException
    {
        // Listing needs the View permission, the same one the single lookup uses.
        NeptuneAuthorizationManager.isAuthorized(new String[]{
                "MetadataConfiguration_View"});

        List<UiContentAdvisory> results = new ArrayList<UiContentAdvisory>();
        try
        {
            // The sort column and direction pass through unchanged, so the reader does the
            // ordering.
            List<ContentAdvisory> serverResult = this.metadataConfigReader.getAllContentAdvisories(sortColumn, descending);
            // A null list from the reader leaves the empty list in place, so the client gets an
            // empty list rather than null.
            if (serverResult != null)
            {
                results = convertAdvisoriesToUi(serverResult);
            }
            
            return results;
        }
        catch (Exception e)
        {
            throw new NeptuneException("Could not retrieve Advisory list");
        }
    }
    
    @Override
    @Transactional
    public UiContentAdvisory getContentAdvisory(final String contentAdvisory)
            throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[]{
                "MetadataConfiguration_View"});

        UiContentAdvisory result = null;

        try
        {
            ContentAdvisory serverResult = this.metadataConfigurator.getContentAdvisory(contentAdvisory);
            // A null from the configurator is returned to the client as null, not raised as an
            // error.
            if (serverResult != null)
            {              
                result = convertAdvisoryToUi(serverResult);
            }
            
            return result;
        }
        catch (Exception e)
        {
            throw new NeptuneException("Could not retrieve Advisory");
        }
    }
    
    @Override
    @Transactional
    public UiContentAdvisory updateContentAdvisory(final UiContentAdvisory contentAdvisory)
        throws NeptuneException
    {
        // An update is gated by the Create permission.
        NeptuneAuthorizationManager.isAuthorized(new String[]{
                "MetadataConfiguration_Create"});

        UiContentAdvisory result = null;
        
        // Conversion runs before the try block, so a null argument becomes null and is still
        // passed to the configurator.
        final ContentAdvisory updatedAdvisory = this.convertUiToAppType(contentAdvisory);

        try
        {
            ContentAdvisory serverResult = this.metadataConfigurator.updateContentAdvisory(updatedAdvisory);
            if (serverResult != null)
            {                
                result = this.convertAdvisoryToUi(serverResult);
            }
            
            return result;
        }
        catch (MetadataConfigException me)
        {
            // As in delete, configuration errors keep their message and all others get a fixed
            // text.
            throw new NeptuneException(me.getMessage());

        }
        catch (Exception e)
        {
            throw new NeptuneException("Could not update Advisory");
        }
    }
    
    @Override
    public String getRelativePath()
    {
        // The path under which the remote service framework exposes this service.
        return "service/content/metadataconfig/UiContentAdvisoryConfigService";
    }
    
    @Override
    public Class<?> getServiceImplementation() 
    {
        // Returns the runtime class, so a subclass reports itself rather than this class.
        return this.getClass();
    }
    
    /**
     * Copies only the name and description. For example, a UI object named "V" with description
     * "Violence" yields an entity with exactly those two values set.
     */
    private ContentAdvisory convertUiToAppType(UiContentAdvisory uiAdvisory)
    {
        if (uiAdvisory == null)
        {
            return null;
        }
        
        ContentAdvisory retVal = new ContentAdvisory();
        
        retVal.setContentAdvisory(uiAdvisory.getContentAdvisory());     
        
        retVal.setDescription(uiAdvisory.getDescription());
        
        return retVal;
    }
    
    private UiContentAdvisory convertAdvisoryToUi(ContentAdvisory advisory)
    {
        // A null entity yields null, which lets a null entry flow through the list conversion
        // below.
        if (advisory == null)
        {
            return null;
        }
        
        UiContentAdvisory retVal = new UiContentAdvisory();
        retVal.setContentAdvisory(advisory.getContentAdvisory());
        retVal.setDescription(advisory.getDescription());
                
        return retVal;
    }
    
    private List<UiContentAdvisory> convertAdvisoriesToUi(final List<ContentAdvisory> advisories)
    {
        // The argument must not be null; getAllContentAdvisories checks for null before calling.
        // Entries keep their order, and any null entry becomes a null element.
        final List<UiContentAdvisory> retVal = new ArrayList<UiContentAdvisory>();
        for(ContentAdvisory advisory: advisories)
        {
            retVal.add(this.convertAdvisoryToUi(advisory));
        }
        
        return retVal;
    }

}
