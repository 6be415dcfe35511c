package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.activity.UITitleActivity;
import com.sysavio.cms.portal.content.client.title.service.ITitleActivityViewService;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleActivityBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleBuilder;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleActivityService;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import org.apache.log4j.Logger;

/**
 * This is the service class used by the view layer when it requests information that relates to the title's asset
 * activity.
 * This is the service interface implementation class used by the View tier.
 */
public class TitleActivityViewService implements ITitleActivityViewService, NeptuneRemoteService {

  /**
   * Collaborators are looked up by their local names once, when each service instance is created.
   */
  private ITitleActivityService activityManager = InjectionUtil.injectInstance(
      "cms/TitleActivityServiceProxy/local", ITitleActivityService.class);

  private ITitleManager titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local",
      ITitleManager.class);

  private ISiteManager siteManager = InjectionUtil
      .injectInstance("cms/SiteManager/local", ISiteManager.class);

  private ITitleCopyService copyService = InjectionUtil.injectInstance(
      "cms/TitleCopyServiceProxy/local", ITitleCopyService.class);

  private TitleActionExceptionHandler errorHandler = new TitleActionExceptionHandler();

  private static final Logger logger = Logger.getLogger(TitleActivityViewService.class);

  /**
   * Returns the {@link com.sysavio.cms.portal.content.client.title.model.UITitle} for the given id, with its
   * activity filled in.
   * @param titleId The id of the Title
   * @return the UITitle associated with the titleId, including its activity
   */
  @Override
  @Transactional
  public UITitle getTitleActivity(Long titleId) throws NeptuneException {
    // Authorization is checked before the title is loaded.
    NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" });
    try {
      Title title = titleManager.get(titleId);

      // activity of a deleted title cannot be read
      if (!title.getIsActive()) {
        // Uses "TPS-003", the code that TitleActionExceptionHandler turns into
        // ReadDeletedTitleException.
        throw new TitlePersistenceException("TPS-003");

      }
      // The activity is built separately and then attached to the title model, so the builder
      // never sees the UITitle.
      UITitleActivity uiActivity = new UITitleActivity();

      UITitleActivityBuilder activityBuilder = new UITitleActivityBuilder(activityManager);
      activityBuilder.buildActivityItemsForTitle(titleId, uiActivity);

      UITitleBuilder titleBuilder = new UITitleBuilder(siteManager, copyService);
      UITitle uiTitle = titleBuilder.buildUITitle(title);
      uiTitle.setActivity(uiActivity);
      return uiTitle;
    } catch (RuntimeException ex) {
      logger.error("Error getting the title activity for title[" + titleId + "]: " + ex.getLocalizedMessage(), ex);
      throw errorHandler.handleException(ex);
    }
  }

  public String getRelativePath() {
    return "service/content/title/ITitleActivityViewService";
  }

  public Class<?> getServiceImplementation() {
    return getClass();
  }
}
