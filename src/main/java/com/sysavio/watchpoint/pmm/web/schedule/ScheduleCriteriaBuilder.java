/*
 * Builds the search query for the schedule timetable by filling in the hooks of
 * AbstractSearchCriteriaBuilder: the default criteria select active schedule records, the page
 * layout comes from the "schedulesearch" page config, and the month, year and title list type
 * fields are kept out of the generic field handling. getSearchCriteria then extends the "schedule"
 * entity in place. It adds title-list-type filters for pitch and planner schedules, chosen by the
 * "titlelisttypeid" request parameter and limiting planners to the current user's partners, and a
 * pitch-date range that ends on the last day of the form's current month. Instances are made
 * through newInstance with the request and a ScheduleTimetableForm.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.ScheduleProxy;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.web.search.AbstractSearchCriteriaBuilder;
import com.sysavio.watchpoint.pmm.web.util.PMMPageConfig;
import com.sysavio.watchpoint.pmm.web.util.PMMPageconfigHelper;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.GroupingEntity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class ScheduleCriteriaBuilder extends AbstractSearchCriteriaBuilder {
	private HttpServletRequest request;
    private ActionForm form;
	private static final Logger logger = Logger.getLogger(ScheduleCriteriaBuilder.class);

	private ScheduleCriteriaBuilder(HttpServletRequest request, ActionForm form ) {
		this.request = request;
		this.form = form;
	}

	public static ScheduleCriteriaBuilder newInstance(HttpServletRequest request, ActionForm form ) {
		return new ScheduleCriteriaBuilder(request, form);
	}

	@Override
	public SearchCriteria getSearchCriteria() {
		SearchCriteria criteria = super.getSearchCriteria();

		// Class.cast throws ClassCastException when the form is not a ScheduleTimetableForm.
		ScheduleTimetableForm form = ScheduleTimetableForm.class.cast(getForm());

		// The schedule entity placed by getDefaultSearchCriteria; parameters below are added to it
		// in this order.
		Entity e = getEntity(criteria);
		
		String titleListTypeIdStr = request.getParameter("titlelisttypeid");
		// -1 means no type was requested, and both the pitch and the planner filters are then
		// considered. The value is compared with enum ordinals, so the request must carry an
		// ordinal, and Integer.parseInt throws on non-numeric text.
		int titleListTypeId = -1;
		if(titleListTypeIdStr != null) {
			titleListTypeIdStr = titleListTypeIdStr.trim();
			if(!titleListTypeIdStr.isEmpty()) {
				titleListTypeId = Integer.parseInt(titleListTypeIdStr);
			}
		}
		
		// tl1 is added with true here and tl2 with false after the type filters, so every
		// title-list-type parameter sits between this pair.
		GroupingEntity grouping = new GroupingEntity("tl1", true);
		e.addParameter(grouping);
		// for planner AND pitch, add query params to query for title list type pitch
		if(titleListTypeId == -1 || titleListTypeId == TitleListType.PITCH.ordinal()) {
			// The pitch type is matched by its ordinal, as a numeric value.
			ValueParameter titleListTypePitch = new ValueParameter(ScheduleSearchKey.TITLE_LIST_TYPE.toString(), SearchType.NUMERIC , TitleListType.PITCH.ordinal());
			e.addParameter(titleListTypePitch);
		}
				

		if(titleListTypeId == -1 || titleListTypeId == TitleListType.PLANNER.ordinal()) {
			// The planner filter is considered only when no type, or the planner ordinal, was
			// requested. For example, a request carrying the pitch ordinal gets only the pitch
			// filter.
			IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance("cms/PartnerUserManager/local",IPartnerUserManager.class); 
			List<Partner> associatedPartners = partnerUserManager.getPartnersByCurrentUser();
			// if the user is not associated with any partners, not including the planners in the query
			if (!partnerUserManager.isSelfPartnerUser() && (associatedPartners == null || associatedPartners.isEmpty())) {
				logger.debug("This user is not associated with any src partners so not adding the criteria to show any planners");
			} else {
				GroupingEntity planner1 = new GroupingEntity("planner1", true);
				// The second argument is true only when a specific type was requested.
				e.addParameter(planner1, titleListTypeId != -1);
						
				ValueParameter titleListTypePlanner = new ValueParameter(ScheduleSearchKey.TITLE_LIST_TYPE.toString(), SearchType.NUMERIC , TitleListType.PLANNER.ordinal());
				e.addParameter(titleListTypePlanner);

				// If there are associated partners to the user, we will filter planner based on source partners
				if (!partnerUserManager.isSelfPartnerUser()) {
					ListParameter partnersParam = new ListParameter("sourcePartnerID", SearchType.NUMERIC);

					// Reached only for users who are not self partner users, and the check above
					// guarantees that for those users the list is non-null and non-empty.
					for(Partner p: associatedPartners) {
						partnersParam.addValue(p.getId());
					}
					e.addParameter(partnersParam);
				}
				
				// Closes the planner1 pair opened above with false, the same pattern as tl1 and
				// tl2.
				GroupingEntity planner2 = new GroupingEntity("planner2", false);
				e.addParameter(planner2);
			}	
		}
		GroupingEntity tl2 = new GroupingEntity("tl2", false);
		e.addParameter(tl2);

		// The range starts at the form's current date, not at the first of its month. A current
		// date on day 10 of a 30-day month gives days 10 to 30.
		Date start = form.getCurrent();
		Date end = getMonthEnd(start);		
		logger.debug("Start "+start +" end "+ end);
		// Only the day is sent; the time of day of both ends is dropped by the yyyy-MM-dd pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(start));
		range.setTo(formatter.format(end));
		e.addParameter(range);

		return criteria;
	}

	@Override
	protected SearchCriteria getDefaultSearchCriteria() {
		SearchCriteria criteria = new SearchCriteria();
		// The entity is registered as "schedule", which is the name getEntity looks up, and it is
		// filtered to rows where isActive is 1.
		Entity schedule = new Entity("schedule", ScheduleProxy.class, "s");
		schedule.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));
		criteria.addParameter(schedule);
		return criteria;
	}

	@Override
	protected Entity getEntity(SearchCriteria criteria) {
		return criteria.getParameter("schedule", Entity.class);
	}

	@Override
	protected Page getPage() {
		Page page = null;

		try {
			// Any failure while loading the page config is rethrown unchecked, with the cause
			// kept.
			page = PMMPageConfig.getInstance().getPage("schedulesearch", PMMPageconfigHelper.getPageConfigFile());
		}
		catch (Exception e) {
			throw new RuntimeException("Failed to build search page", e); //$NON-NLS-1$
		}

		return page;
	}

	@Override
	protected ActionForm getForm() {
		return form;
	}

	@Override
	protected HttpServletRequest getRequest() {
		return request;
	}

	// end date is last day of given month
	private Date getMonthEnd(Date date)
	{
		// Uses the default time zone and keeps the input's time of day. For a February date in a
		// leap year, the maximum is 29, so the result is February 29.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, max);		
		return calendar.getTime();
	}

	@Override
	protected void addSearchCriteria(SearchCriteria criteria, Field field, String ... values) {
		// skip the month and the year as we use them to get the start and end date
		if(!skipField(field.getName())) {
			super.addSearchCriteria(criteria, field, values);
		}
	}

	/**
	 * Matches the month, year and title list type field names. The title list type is skipped
	 * because getSearchCriteria reads it straight from the request instead.
	 */
	private boolean skipField(String name) {
		return Arrays.asList(ScheduleRequest.MONTH_PARAMETER.toString(), ScheduleRequest.YEAR_PARAMETER.toString(), ScheduleSearchKey.TITLE_LIST_TYPE.toString()).contains(name);
	}
}
