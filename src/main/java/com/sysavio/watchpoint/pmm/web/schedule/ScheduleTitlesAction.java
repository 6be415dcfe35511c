package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.entities.bind.Marshaller;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.Notification;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleWithPartialSpecKeysException;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.watchpoint.pmm.web.title.TitleProgressBean;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.actions.MappingDispatchAction;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Controller action to view and edit Schedule details. Handles rendering of the schedule detail
 * views ({@link #getBasicView}, {@link #getActivityView}), and handles user actions on schedule
 * detail page such as {@link #deleteTitles} and {@link #export}.
 * 
 */
public class ScheduleTitlesAction extends MappingDispatchAction {

	private ISchedulePersistenceService service;
	private IScheduleSearchService searchService;
	private ITitleService titleService;
	private ITitleManager titleManager;
	private static final String TABLE_ID = "scheduletitles";
	private static final String ACTIVITY_TABLE_ID = "scheduleactivity";
	private static final String PLANNER_TABLE_ID = "planneractivity";
	private static final Logger logger = Logger.getLogger(ScheduleTitlesAction.class);
	private final static String DATE_FORMAT = "yyyy-MM-dd";

	private static final String SCHEDULE_EXPORT_ERRORS = "schedule.export.errors";
	private static final String SCHEDULE_EXPORT_SPEC_NAME = "scheduleExportSpecification";
	private ISpecificationManager specificationManager;
	private ICacheService<IContainer> containerCache;

	/**
	 * Looks up the services used by this action
	 */
	public ScheduleTitlesAction() {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		service = registry.lookup(ISchedulePersistenceService.class);
		searchService = registry.lookup(IScheduleSearchService.class);
		titleService = registry.lookup(ITitleService.class);
		titleManager = registry.lookup(ITitleManager.class);
		specificationManager = registry.lookup(ISpecificationManager.class);
	}

	/**
	 * Handles the initial rendering of a schedule detail view with minimal list of fields for each
	 * title
	 * 
	 * @param mapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getBasicView(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm) actionform;
		String id = form.getScheduleId();
		Schedule schedule = service.get(Long.parseLong(id));
		logger.debug("Schedule " + schedule);
		ScheduleFormPopulator.populateScheduleForm(form);
		form.setSchedule(schedule);
		setTitles(schedule);
		form.setTitles(prepareTitleProgressBean(schedule, form.getSources()));
		form.setStatistics(getScheduleStatistics(schedule));
		form.setTableId(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
		return mapping.findForward("default");
	}

	/**
	 * Prepare title progress beans to be rendered in the schedule detail view
	 * 
	 * @param schedule
	 * @return
	 */
	private Collection<TitleProgressBean> prepareTitleProgressBean(Schedule schedule, Collection<PartnerBean> sources) {

		Collection<TitleProgressBean> list = new ArrayList<TitleProgressBean>();
		IScheduleNotifier notifier = ServiceRegistry.getDefault()
		        .lookup(IScheduleNotifier.class);
		Notification notification = notifier.getNotification(schedule);

		for (Title title : schedule.getTitles()) {

			// If this is a Pitch view, then find the applicable
			// Planner information. Then look up the progress
			// for that Planner by checking progress items for
			// this title with matching assetlistid.
			Schedule planner = null;
			Collection<ProgressItem> items;
			if (schedule.getType() == TitleListType.PITCH) {
				planner = findPlanner(title, schedule.getDate());
				items = getProgressItemsForPitch(title, planner, schedule);
			} else {
				items = schedule.getProgressItems(title);
			}
			TitleProgressBean progress = new TitleProgressBean(title, items);

			// Retrieve title fields from the asset hierarchy
			progress.setTitleFields(title.getAsset().getAllDescendantAssetFields());

			// Add planner info, if appropriate
			if (planner != null) {
				Long partnerId = planner.getSourcePartnerID();
				PartnerBean plannerSource = null;
				if (sources != null) {
					for (PartnerBean partner : sources) {
						if (partnerId.equals(partner.getId())) {
							plannerSource = partner;
						}
					}
				}
				progress.addPlanner(planner, plannerSource);
			}

			if (notification != null) {
				// Lets see if this title is in notificaiton list that means it has alert
				for (Long t : notification.getTitleIds()) {
					if (t.equals(title.getId())) {
						progress.setHasAlert(true);
					}
				}
			}

			list.add(progress);
		}
		Collections.sort((List<TitleProgressBean>) list);
		return list;
	}

	/*
	 * Find the applicable planner for the supplied title. Must scan
	 * title's titlelists for a Planner assetlist with most recent date
	 * not after the supplied date
	 */
	private Schedule findPlanner(Title title, Date scheduleDate) {

		Schedule planner = null;
		for (IAssetList assetlist : title.getTitlelists()) {
			Schedule schedule = Schedule.class.cast(assetlist);
			if (schedule.getType() != TitleListType.PLANNER) {
				continue;
			}
			if (schedule.getDate().after(scheduleDate)) {
				continue;
			}
			if ((planner == null) || (planner.getDate().before(schedule.getDate()))) {
				planner = schedule;
			}
		}
		return planner;
	}

	/*
	 * Retrieve the list of progress items for the current planner
	 * first, then those for the supplied schedule or without an assetlist.
	 */
	private Collection<ProgressItem> getProgressItemsForPitch(Title title, Schedule planner,
	        Schedule schedule) {

		Collection<ProgressItem> progressItems = new ArrayList<ProgressItem>();
		if (planner != null) {
			for (ProgressItem progressItem : title.getProgressItems()) {
				if (planner.getId().equals(progressItem.getAssetListId())) {
					progressItems.add(progressItem);
				}
			}
		}

		// Then the items of this schedule or without an assetlist
		for (ProgressItem progressItem : title.getProgressItems()) {
			Long assetListId = progressItem.getAssetListId();
			if ((assetListId != null) && (!schedule.getId().equals(assetListId))) {
				continue; // skip other assetlists (including the planner)
			}
			progressItems.add(progressItem);
		}
		return progressItems;
	}

	/**
	 * Renders the schedule detail view for the supplied schedule
	 * 
	 * @param mapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward getActivityView(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm) actionform;
		String id = form.getScheduleId();
		Schedule schedule = service.get(Long.parseLong(id));
		logger.debug("Schedule " + schedule);
		ScheduleFormPopulator.populateScheduleForm(form);
		form.setSchedule(schedule);
		setTitles(schedule);
		form.setTitles(prepareTitleProgressBean(schedule, form.getSources()));
		form.setStatistics(getScheduleStatistics(schedule));
		File configFile = PMMTableConfigHelper.getTableConfigFile();
		if (schedule instanceof Planner) {
			form.setTableId(PLANNER_TABLE_ID, configFile);
		} else {
			form.setTableId(ACTIVITY_TABLE_ID, configFile);
		}
		return mapping.findForward("default");
	}

	/**
	 * Filter the titles by partners available for the current user.
	 * 
	 * @param schedule
	 */
	private void setTitles(Schedule schedule) {
		IPartnerManagement partnerManager = ServiceRegistry.getDefault()
		        .lookup(IPartnerManagement.class);
		Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
		if (!schedule.getTitles().isEmpty()) {
			List<Long> titleIds = new ArrayList<Long>();
			for (Title t : schedule.getTitles()) {
				for (Partner p : partners) {
					if (t.getPartnerId().longValue() == p.getId()) {
						titleIds.add(t.getId());
					}
				}
			}
			schedule.getTitles().clear();
			if (!titleIds.isEmpty()) {
				Collection<Title> completeTitles = titleService.getCompleteTitles(titleIds);
				schedule.getTitles().addAll(completeTitles);
			}
		}
	}

	/**
	 * Handles deletion of titles from the current schedule
	 * 
	 * @param mapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward deleteTitles(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm) actionform;
		String id = form.getScheduleId();
		Schedule schedule = service.get(Long.parseLong(id));
		logger.debug("Schedule " + schedule);
		if (form.getSelectedTitles() == null) {
			throw new ScheduleRuntimeException("At least one title must be selected");
		}
		List<Title> titles = new ArrayList<Title>();
		for (String selected : form.getSelectedTitles()) {
			Long titleId = Long.parseLong(selected);
			logger.debug("Title id " + titleId);
			Title title = schedule.getTitle(titleId);
			if (title != null) {
				titles.add(title);
			}
		}
		schedule.removeTitles(titles);
		service.save(schedule);
		ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
		redirect.addParameter("scheduleId", schedule.getId().toString());
		redirect.addParameter("spec", form.getSpec());
		return redirect;
	}

	/**
	 * Exports the current schedule along with marshalled title metadata
	 * 
	 * @param mapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward export(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm) actionform;

		String id = form.getScheduleId();
		logger.debug("Schedule id " + id);
		Schedule schedule = service.get(Long.parseLong(id));

		addTransientProperties(schedule);

		try {
			addTitleMetadata(schedule, form.getSpec());
		} catch (Exception e) {
			String message = e.getMessage();
			if (e.getCause() instanceof TitleWithPartialSpecKeysException) {
				message = e.getCause().getMessage();
			}
			ActionMessages errors = new ActionMessages();
			errors.add("errorMessages", new ActionMessage(SCHEDULE_EXPORT_ERRORS, message));
			saveErrors(request, errors);
			return mapping.findForward("basic");
		}

		Marshaller<Schedule> marshaller = new Marshaller<Schedule>();
		Node node = marshaller.marshal(schedule);

		// Replace the text of each embedded title metadata
		// with its markup, so it is written as markup.
		NodeList metadataContents = ((Document) node).getElementsByTagName("metadataContent");
		for (int i = 0; i < metadataContents.getLength(); i++) {
			Node metadataContent = metadataContents.item(i);
			Node metadata = XMLDocumentUtility.loadXml(metadataContent.getTextContent()).getDocumentElement();
			metadataContent.setTextContent(null);
			metadataContent.appendChild(((Document) node).importNode(metadata, true));
		}

		String xml = XMLDocumentUtility.convertToString(node);

		String exportFileName = generateFileName(schedule);

		writeHeaders(response, exportFileName);
		writeScheduleXml(response, xml);
		return null;
	}

	/*
	 * Generate a file name for Export of Schedule, for example: Partner_2009-04-02.xml. Currently only
	 * Planner and Distribution schedules are being handled.
	 */
	private String generateFileName(Schedule schedule) {

		String exportFileName = "";

		if (schedule instanceof Planner) {
			Long partnerId = schedule.getSourcePartnerID();
			exportFileName = getPartner(partnerId).getName();
		} else if (schedule instanceof DistributionSchedule) {
			exportFileName = ((DistributionSchedule) schedule).getPartner();
		}
		Date scheduleDate = schedule.getDate();
		DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		exportFileName += "_" + formatter.format(scheduleDate) + ".xml";
		return exportFileName;
	}

	// Get the history setting defined in the schedule resource bundle
	private ScheduleStatistics getScheduleStatistics(Schedule schedule) {
		String bundle = this.getClass().getPackage().getName() + ".schedule";
		int count = Integer.parseInt(ResourceBundle.getBundle(bundle).getString("history"));
		Collection<Schedule> previous = searchService.getPreviousSchedules(schedule, count);
		return new ScheduleStatistics(schedule, previous);
	}

	/*
	 * Include title metadata in the schedule. Use the export spec
	 * defined in properties
	 */
	private void addTitleMetadata(Schedule schedule, String spec) throws Exception {

		Collection<Title> titles = schedule.getTitles();
		logger.debug("titles.size()=" + titles.size());
		String exportSpecName = PMMProperties.getInstance().getProperty("scheduleExportSpecification");
		Specification specification = specificationManager.getSpecificationByName(exportSpecName);
		for (Title title : titles) {
			Document doc = titleManager.getDocument(title, specification);
			String metadataContent = XMLDocumentUtility.convertToString(doc);
			// Strip the xml declaration and keep the remaining content
			int xmlDeclarationEndInd = metadataContent.indexOf("?>");
			if (xmlDeclarationEndInd != -1) {


				metadataContent = metadataContent.substring(xmlDeclarationEndInd + 2);
			}
			title.setMetadataContent(metadataContent);
		}
	}


	private void addTransientProperties(Schedule schedule) {
		Long partnerId = schedule.getSourcePartnerID();
		if (partnerId != null) {
			String providerID = getPartner(partnerId).getProviderId();
			schedule.setProviderID(providerID);
		}
		Long contextID = schedule.getContextID();
		if (schedule instanceof DistributionSchedule) {
			DistributionSchedule d = DistributionSchedule.class.cast(schedule);
			String destination = getDestination(contextID);
			d.setPartner(destination);

		}
	}

	private void writeHeaders(HttpServletResponse response, String exportFileName) {
		response.setContentType("application/xml");
		response.setHeader("Pragma", "public");
		response.setHeader("Cache-Control", "max-age=0");
		response.setHeader("Content-Disposition", "attachment; filename=" + exportFileName);
	}


	private Partner getPartner(Long partnerId) {
		containerCache = getContainerCache();
		for (Serializable key : containerCache.getKeys()) {
			IContainer container = containerCache.get(key);
			if (container.getContainerType() == ContainerType.PARTNER) {
				Partner partner = Partner.class.cast(container);
				if (partnerId.longValue() == partner.getId()) {
					return partner;
				}
			}
		}
		throw new RuntimeException("Partner not found: " + partnerId);
	}

	private String getDestination(Long contextID) {
		containerCache = getContainerCache();
		IContainer container = containerCache.get(contextID.longValue());
		return container.getContainerName();
	}


	private void writeScheduleXml(HttpServletResponse response, String xml)
	        throws Exception {
		PrintWriter out = response.getWriter();
		out.write(xml);
		out.println();
		out.close();
	}


	private ICacheService<IContainer> getContainerCache() {
		if (containerCache == null) {
			containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");
		}
		return containerCache;
	}
}
