/*
 * execute settles the month, builds a base URL for the page's own links, then runs the schedule
 * search with criteria built from the request and the form. Each schedule found is added to the
 * form under the entity it belongs to. Distribution schedules go under the site of their context
 * id, and the others go under their source partner. Schedules whose site or partner cannot be
 * found are not shown.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The schedule timetable (/pmm/schedules.do): the month's active pitch schedules and planners
 * that the search page's criteria select, one timeline per destination site or source partner.
 * The month is the one of the startDate parameter, or of the month and year chosen, or the
 * current one.
 */
public class ScheduleTimetableAction extends Action {
    private static final Logger logger = Logger.getLogger(ScheduleTimetableAction.class);
    private static final String SUCCESS = "success";
    /**
     * Appended after the servlet context path to build the page's own URL.
     */
    private static final String PATH = "/pmm/schedules.do";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ScheduleTimetableForm form = (ScheduleTimetableForm) actionForm;
        // The month is fixed on the form before the query and the search criteria are built from
        // it.
        form.setCurrent(getMonth(request, form));
        // With context path "/app" and spec "abc" this gives "/app/pmm/schedules.do?spec=abc", and
        // a null spec gives "?spec=". A titlelisttypeid of 7 then adds "&titlelisttypeid=7".
        // Values are appended as received, without URL encoding.
        StringBuilder query = new StringBuilder(request.getContextPath()).append(PATH).append("?spec=");
        query.append(form.getSpec() == null ? "" : form.getSpec());
        String titleListTypeId = request.getParameter("titlelisttypeid");
        if (titleListTypeId != null) {
            query.append("&titlelisttypeid=").append(titleListTypeId);
        }
        form.setQuery(query.toString());

        SearchCriteria criteria = ScheduleCriteriaBuilder.newInstance(request, form).getSearchCriteria();
        IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        Collection<Schedule> schedules = searchService.search(criteria);
        logger.debug("Schedules found: " + schedules.size());

        IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local",
                ISitePartnerManager.class);
        for (Schedule schedule : schedules) {
            // A distribution schedule with no site for its context id, or any other schedule with
            // no source partner id, is dropped.
            if (schedule instanceof DistributionSchedule) {
                Site site = sitePartnerManager.getSiteByContextId(schedule.getContextID());
                if (site != null) {
                    form.addSchedule(schedule, new PartnerBean(Long.valueOf(site.getId().intValue()), site.getName(),
                            schedule.getContextID()));
                }
            } else if (schedule.getSourcePartnerID() != null) {
                // A source partner id that finds no partner is skipped rather than shown.
                Partner partner = partnerManager.getPartner(schedule.getSourcePartnerID());
                if (partner != null) {
                    form.addSchedule(schedule, new PartnerBean(partner.getId(), partner.getName()));
                }
            }
        }
        return mapping.findForward(SUCCESS);
    }

    private Date getMonth(HttpServletRequest request, ScheduleTimetableForm form) {
        // A non-blank startDate takes precedence over the month and year chosen on the form.
        String startDate = request.getParameter(ScheduleRequest.STARTDATE_PARAMETER.toString());
        if (startDate != null && startDate.trim().length() > 0) {
            try {
                // The pattern comes from the "dateFormat" key of the application UI bundle.
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over, and
                // text after a parsable prefix is ignored.
                return new SimpleDateFormat(CommonUtils.getApplicationUIResourceBundle().getString("dateFormat"))
                        .parse(startDate.trim());
            } catch (ParseException e) {
                // An unparsable date is logged, and the month is then taken from the form's month
                // and year.
                logger.warn("Ignoring the start date " + startDate, e);
            }
        }
        // Starts at the current date and time. The year and the month each override it only when
        // given as digits, so giving only one of them keeps the other current.
        Calendar calendar = new GregorianCalendar();
        if (isNumber(form.getYear())) {
            calendar.set(Calendar.YEAR, Integer.parseInt(form.getYear().trim()));
        }
        if (isNumber(form.getMonth())) {
            // The day is set to 1 so a month shorter than today's day does not roll over: on the
            // 31st, choosing "2" would otherwise resolve to early March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Form months are 1-based and Calendar months are 0-based, so "3" becomes MARCH (2).
            // Because the calendar is lenient, "13" becomes January of the following year.
            calendar.set(Calendar.MONTH, Integer.parseInt(form.getMonth().trim()) - 1);
        }
        return calendar.getTime();
    }

    private static boolean isNumber(String value) {
        // Trimmed values made only of digits pass. Null, "", "-1" and "3a" fail, so they leave the
        // calendar unchanged.
        return value != null && value.trim().matches("\\d+");
    }
}
