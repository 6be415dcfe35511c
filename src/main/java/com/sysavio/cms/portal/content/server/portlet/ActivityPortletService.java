/*
 * Builds the activity portlet rows for the calling user. It turns the user's partners into a
 * provider filter, pages through current title activity, and keeps only activity whose title is
 * still active. Each kept item becomes a record with its site, workflow process and formatted
 * start time. getData drives the flow, getActivityTypes supplies the search type set, and
 * createRecord and safeFormat shape each row.
 */
package com.sysavio.cms.portal.content.server.portlet;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.cms.portal.content.client.portlet.activity.ActivityPortletData;
import com.sysavio.cms.portal.content.client.portlet.activity.ActivityPortletRecord;
import com.sysavio.cms.portal.content.client.portlet.activity.IActivityPortletService;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleActivityService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the activity portlet service.
 * Returns the current title activity of active titles visible to the user,
 * with start times formatted using the configured portlet date format.
 */
public class ActivityPortletService implements IActivityPortletService,NeptuneRemoteService {

  /**
   * Collaborators are looked up by name through InjectionUtil when the instance is constructed;
   * the partner manager below is static, so it is looked up once when the class is initialised.
   */
  private ITitleActivityService titleActivityService =  InjectionUtil.injectInstance("cms/TitleActivityServiceProxy/local", ITitleActivityService.class);
  private ITitleManager titleManager =  InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
  private ISiteManager siteManager =  InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
  private static final IPartnerUserManager parnterService =  
          InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);
  private static final String DATE_FORMAT_KEY = "ContentComponent.portlets.dateFormat";
  PreferenceProvider preferenceProvider=new PreferenceProvider();


  @Override
  public ActivityPortletData getData(int recordCount) throws NeptuneException {
    NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
    String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
    List<Partner> partners = parnterService.getPartnersByUserName(userName);
    List<String> providerIds  = new ArrayList<String>();
    // No partners, or a record count of zero or less, returns an empty result before any activity
    // search is made.
    if (partners.size() == 0 || recordCount <= 0) {
      return new ActivityPortletData();
    }
    else {
      // a SELF partner means no provider restriction
      for (Partner p : partners) {
        if (p.getType().equals(PartnerType.SELF)) {
          // Replacing the list drops provider ids gathered from earlier partners, so a SELF
          // partner anywhere in the list yields an empty filter.
          providerIds = new ArrayList<String>();
          break;
        }
        providerIds.add(p.getProviderId());
      }
    }
    DateFormat dateFormat  = preferenceProvider.getDateFormat(DATE_FORMAT_KEY);
    List<ActivityPortletRecord> records = new ArrayList<ActivityPortletRecord>();
    int startRecord = 0;
    // The search starts at record 0 with recordCount as the page size; the same criteria object is
    // reused and only its start record moves per page.
    TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria(getActivityTypes(),0, recordCount,providerIds);
    Long count = titleActivityService.countActivity(criteria);
    // Pages are fetched until the total is used up or enough records are collected, because
    // skipped inactive titles can leave a page short. With recordCount 5, a total of 12 and two
    // inactive titles in the first page, page 0 gives 3 records, page 5 fills the last 2, and page
    // 10 is never fetched.
    while (startRecord < count && records.size() < recordCount) {
      List<ITitleActivity> activityList = titleActivityService.getActivity(criteria);
      for (ITitleActivity activity : activityList) {
        if (!titleManager.isActive(activity.getTitleId())) {
          continue;
        }
        records.add(createRecord(activity, dateFormat));
        if (records.size() == recordCount) {
          // This leaves only the inner loop; the outer condition then sees the full list and
          // stops.
          break;
        }
      }
      startRecord += recordCount;
      criteria.setStartRecord(startRecord);
    }
    return new ActivityPortletData(records);
  }

  private ActivityPortletRecord createRecord(ITitleActivity activity, DateFormat dateFormat) {
    // The title column shows the numeric title id as text; the process fields come from the
    // activity's workflow process and its root token.
    String title = String.valueOf(activity.getTitleId());
    Long processId = activity.getWorkflowProcess().getId();
    String processName = activity.getWorkflowProcess().getProcessDefinition().getFullName();
    Date startTime = activity.getWorkflowProcess().getStart();
    String statusName = activity.getWorkflowProcess().getRootToken().getStatus().toString();
    DistributionSite site = siteManager.getAssociatedDistributionSite(activity.getTitleId());
    // A title with no associated distribution site gets an empty site name and a null site id.
    String siteName = "";
    Integer siteId = null;
    if (site != null) {
      siteId = site.getId();
      siteName = site.getName();
    }
    ActivityPortletRecord rec = new ActivityPortletRecord();
    rec.setTitleId(activity.getTitleId());
    rec.setTitle(title);
    rec.setSiteId(siteId);
    rec.setSiteName(siteName);
    rec.setProcessId(processId);
    rec.setProcessName(processName);
    rec.setStartTime(safeFormat(startTime, dateFormat));
    rec.setStatusName(statusName);
    return rec;
  }

  /**
   * Returns null when the date or the configured format is missing, or when formatting throws, so
   * one bad value blanks the start time instead of failing the request.
   */
  private String safeFormat(Date date, DateFormat dateFormat) {
    if (date == null || dateFormat == null) {
      return null;
    }
    try {
      return dateFormat.format(date);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getRelativePath() {
    return "service/portlet/ActivityPortletService";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<?> getServiceImplementation() {
    return this.getClass();
  }


  /**
   * Only CURRENT activity is searched, and a new set is built on each call.
   */
  private Set<TitleActivityType> getActivityTypes() {
    Set<TitleActivityType> activityTypes = new HashSet<TitleActivityType>();
    activityTypes.add(TitleActivityType.CURRENT); 
    return activityTypes;
  }

}
