/*
 * Remote stateless EJB that forwards title ingest operations to an ITitleIngester from the default
 * ServiceRegistry: ingesting metadata alone or a whole package, sending ingested events, and
 * validating. Unlike the other proxies, its public methods go through titleIngester(), which looks
 * the service up once per bean instance and caches it in a field. getService(), the override of
 * the base-class method, still does its own lookup without caching.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngester;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(ITitleIngester.class)
@Stateless
public class TitleIngesterProxy extends ServiceProxy<ITitleIngester> implements ITitleIngester {

    /**
     * Stays null until the first call to titleIngester(); after that the same pooled bean instance
     * reuses it for as long as the instance lives.
     */
    private ITitleIngester titleIngesterInstance;

    @Override
    public ISavedTitle ingestMetadata(String metadataFilePath, String providerId, String contentClass, ITitleActionSource source)
                        throws TitleIngestException, TitleValidationException{
        return titleIngester().ingestMetadata( metadataFilePath, providerId, contentClass, source );
    }

    /**
     * assetsNotInPackage and both paths are passed on unchanged; this proxy checks none of them.
     */
    @Override
    public ISavedTitle ingestPackage(String metadataFilePath, String packageFolderPath, List<String> assetsNotInPackage, String providerId,
                        String contentClass, ITitleActionSource source)
                  throws TitleIngestException, TitleValidationException {
        return titleIngester().ingestPackage( metadataFilePath, packageFolderPath, assetsNotInPackage, providerId, contentClass, source );
    }

    /**
     * The two sendIngestedEvent overloads accept either an id or a full Title; both return void
     * and declare no checked exceptions.
     */
    @Override
    public void sendIngestedEvent(Long titleId) {
        titleIngester().sendIngestedEvent( titleId );
    }

    @Override
    public void sendIngestedEvent(Title title) {
        titleIngester().sendIngestedEvent( title );
    }


    @Override
    public List<TitleValidationMessage> validate(Title title) {
        return titleIngester().validate( title );
    }

    @Override
    protected ITitleIngester getService() {
        return ServiceRegistry.getDefault().lookup(ITitleIngester.class);
    }

    /**
     * Lazy initialization: it looks the service up only while the field is null. If the lookup
     * returns null, the field stays null and the next call tries again.
     */
    private ITitleIngester titleIngester() {
        if( titleIngesterInstance == null ) {
            titleIngesterInstance = ServiceRegistry.getDefault().lookup(ITitleIngester.class);
        }
        return titleIngesterInstance;
    }
}
