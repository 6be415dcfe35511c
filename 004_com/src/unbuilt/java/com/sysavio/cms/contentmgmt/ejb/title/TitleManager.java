/*
 * Stateless EJB that handles title creation, metadata updates, rollback and unmapped-file queries
 * by passing each call on to back-end services. Creates and updates go to an IPMMUIService looked
 * up from the default ServiceRegistry on every call. Each one passes the fixed component name, the
 * null entity name and the caller's principal name with it. Rollbacks go to a title manager from
 * the same registry, and file queries go to the AssetsManager bound to the current thread. The
 * bean keeps no per-caller state between calls.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.service.title.ITitleManager;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.jms.JMSException;

@Stateless
public class TitleManager implements ITitleManager
{
  private static final String COMPONENT_NAME = "Content Management";
  /**
   * Sent as the entity name alongside COMPONENT_NAME in every delegated call and in every rollback
   * action source.
   */
  private static final String ENTITY_NAME = null;

  /**
   * Injected by the container; its caller principal supplies the user name attached to each
   * action, so every method except the two file queries needs an authenticated caller.
   */
  @Resource
  private SessionContext sessionContext;

  /**
   * Creates a new title.
   */
  @Override
  public SaveResult createTitle(Title title) throws TitleValidationException, JMSException
  {
    // The user name is read on each call rather than stored, because a stateless bean instance may
    // serve different callers in turn.
    return getPMMUIService().createTitle(title, COMPONENT_NAME, ENTITY_NAME,
        sessionContext.getCallerPrincipal().getName());
  }

  /**
   * Creates a new title as a draft.
   */
  @Override
  public Title createTitleAsDraft(Title title) throws TitleValidationException
  {
    return getPMMUIService().createTitleAsDraft(title, COMPONENT_NAME, ENTITY_NAME,
        sessionContext.getCallerPrincipal().getName());
  }

  /**
   * Updates a title's metadata.
   */
  @Override
  public SaveResult updateTitleMetadata(Title title, Long requestKey, String action, String listOfAssetIds)
      throws TitleValidationException, JMSException
  {
    return getPMMUIService().updateTitleMetadata(title, requestKey, action, listOfAssetIds, COMPONENT_NAME, ENTITY_NAME,
        sessionContext.getCallerPrincipal().getName());
  }

  /**
   * Updates a title's metadata as a draft.
   */
  @Override
  public Title updateTitleMetadataAsDraft(Title title) throws TitleValidationException
  {
    return getPMMUIService().updateTitleMetadataAsDraft(title, COMPONENT_NAME, ENTITY_NAME,
        sessionContext.getCallerPrincipal().getName());
  }

  /**
   * Updates multiple titles' metadata.
   */
  @Override
  public void batchUpdateTitleMetadata(Title title, List<Long> titleIds, boolean currentStatus)
      throws TitleValidationException, JMSException
  {
    getPMMUIService().batchUpdateTitleMetadata(title, titleIds, currentStatus, COMPONENT_NAME, ENTITY_NAME,
        sessionContext.getCallerPrincipal().getName());
  }

  /**
   * Rolls back a title.
   */
  @Override
  public Title rollbackTitle(Long titleId, String version) throws TitleValidationException
  {
    String userName = sessionContext.getCallerPrincipal().getName();

    // set the source
    ITitleActionSource source = new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, userName);

    // Passing false here is the only difference from rollbackAndSaveAsDraft, which passes true;
    // both unwrap the saved result to return just the title.
    ISavedTitle savedTitle = getTitleManager().rollback(titleId, version, false, source);

    return savedTitle.getTitle();
  }

  /**
   * Rolls back a title and saves it as a draft.
   */
  @Override
  public Title rollbackAndSaveAsDraft(Long titleId, String version) throws TitleValidationException
  {
    String userName = sessionContext.getCallerPrincipal().getName();

    // set the source
    ITitleActionSource source = new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, userName);

    // The true flag marks this rollback to be kept as a draft, per this method's contract.
    ISavedTitle savedTitle = getTitleManager().rollback(titleId, version, true, source);

    return savedTitle.getTitle();
  }

  /**
   * Get unmapped file repository.
   */
  @Override
  public File getUnmappedFileRepository()
  {
    return getAssetsManager().getUnmappedFilesDirectory();
  }

  /**
   * Get list of unmapped files.
   */
  @Override
  public List<File> getUnmappedFiles() throws IOException
  {
    return getAssetsManager().getUnmappedFiles();
  }

  

  /**
   * Fully qualified because the simple name ITitleManager already refers to the interface this
   * bean implements; the registry is queried fresh on each call rather than cached.
   */
  private com.sysavio.watchpoint.pmm.title.ITitleManager getTitleManager()
  {
    ServiceRegistry registry = ServiceRegistry.getDefault();

    return registry.lookup(com.sysavio.watchpoint.pmm.title.ITitleManager.class);
  }

  /**
   * Gets a reference to the asset manager.
   *
   * @return The AssetManager.
   */
  private AssetsManager getAssetsManager()
  {
    // The instance is tied to the calling thread, so what it returns depends on the thread running
    // the request.
    return AssetsManager.getThreadLocalInstance();
  }

  /**
   * Returns an instance of {@link IPMMUIService}
   */
  private IPMMUIService getPMMUIService()
  {
    return ServiceRegistry.getDefault().lookup(IPMMUIService.class);
  }
}
