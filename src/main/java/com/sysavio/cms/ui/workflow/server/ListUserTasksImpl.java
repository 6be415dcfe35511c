/*
 * Backs the user-tasks portlet. It returns the tasks assigned to the current user, capped at a
 * configurable limit and limited to the user's partner providers, along with the portlet's column
 * layout read from an XML file. getUserTasks checks the Home/Dashboard authorization, reads the
 * limit with a default of 10, queries the workflow tasks for the user name, and converts the tasks
 * that match. A 404 from the workflow API gives an empty task list instead of an error.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IListUserTasks;
import com.sysavio.cms.ui.workflow.client.UiColumn;
import com.sysavio.cms.ui.workflow.client.UiTable;
import com.sysavio.cms.ui.workflow.client.UserTask;
import com.sysavio.cms.ui.workflow.client.UserTaskList;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.APIException;
import com.sysavio.workflow.api.Tasks;
import com.sysavio.workflow.api.model.process.Task;
import com.sysavio.workflow.api.model.process.TaskListResponse;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class ListUserTasksImpl implements IListUserTasks, NeptuneRemoteService {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private static final Logger logger = Logger.getLogger(ListUserTasksImpl.class);

	private static final String PROP_UPPER_LIMIT = "workflow.userTasks.upperLimit";

	/**
	 * The authorization service supplies both the permission check and the current user name.
	 */
	private IAuthorizationService authService = InjectionUtil
			.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

	private IConfigurationService configService = InjectionUtil.injectInstance(
			"cms/ConfigurationService/local", IConfigurationService.class);

	private static final String CONF_DIR = "workflow";

	private static String USER_TASK_TABLE_CONFIG_FILE_NAME = "usertask-table-config.xml";

	private static final String PARTNER_SERVICE = "PartnerServices/PartnerUserManager";
	private IPartnerUserManager partnerservice = InjectionUtil
			.injectInstance(PARTNER_SERVICE, IPartnerUserManager.class);

	@Override
	public String getRelativePath() {
		return "service/watchpoint/IListUserTasks"; //$NON-NLS-1$
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	private void verifyAuthority() throws InsufficientRolesException {
		// Access needs the "Dashboard" permission within "Home"; otherwise
		// InsufficientRolesException is thrown.
		if (!authService.isAuthorized("Home", "Dashboard")) {
			throw new InsufficientRolesException();
		}
	}

	@Override
	public UserTaskList getUserTasks() throws NeptuneException {
		verifyAuthority();
		Integer numUserTasks = 10;
		try {
			UIPropertyProvider propProvider = new UIPropertyProvider();
			String numUserTasksStr = propProvider.getInfo().get(PROP_UPPER_LIMIT);
			if ((numUserTasksStr != null) && (numUserTasksStr.trim().length() != 0)) {
				// A non-numeric value throws NumberFormatException, and the catch below keeps 10.
				// A value of 0 or less yields no tasks, because the cap is reached before the
				// first one is added.
				numUserTasks = Integer.parseInt(numUserTasksStr);
			}
		} catch (Exception e) {
			// keep the default limit when the property is missing or invalid
		}
		try {
			return getTasks(authService.getUserName(), numUserTasks);
		} catch (APIException e) {
			// A 404 from the workflow API is read as "no tasks" for this user and gives an empty
			// list.
			if (e.getStatusCode() != 404) {
				logger.warn("Failed to get tasks for " + authService.getUserName(), e);
				throw new NeptuneException(e.getMessage());
			}
			return new UserTaskList();
		} catch (Exception e) {
			logger.warn("Failed to get tasks for " + authService.getUserName(), e);
			throw new NeptuneException(e.getMessage());
		}
	}

	@Override
	public UiTable getUserTasksListTableConfiguration() {
		TableConfig configuration = TableConfig.getInstance();
		// A missing file, or a null returned by the configuration service, gives an empty UiTable
		// with no columns.
		File tableFile = configService.getFile(CONF_DIR, USER_TASK_TABLE_CONFIG_FILE_NAME);
		UiTable uiTable = null;
		if (tableFile == null || !tableFile.exists()) {
			uiTable = new UiTable();
		} else {
			uiTable = prepareUiTable(configuration.getTable("UserTasksPortletTable", tableFile));
		}
		return uiTable;
	}

	private UserTaskList getTasks(String username, int max) throws IOException {
		Collection<String> providerIds = getProviderIds();
		UserTaskList tasks = new UserTaskList();
		TaskListResponse response = getItems(username);
		// The total comes from the workflow response before partner filtering and the cap, so it
		// can be larger than the number of tasks added.
		tasks.setTotalNumUserTasks(response.getTotal());
		int added = 0;
		for (Task task : response.getItems()) {
			if (added >= max) {
				break;
			}
			// Self-partner users see every task, up to the cap. Other users see only tasks whose
			// provider id belongs to one of their partners. Provider ids are collected either way.
			if (partnerservice.isSelfPartnerUser() || providerIds.contains(task.getProviderId())) {
				tasks.addUserTask(from(task));
				added++;
			}
		}
		return tasks;
	}

	private UserTask from(Task task) {
		UserTask u = new UserTask();
		// A new formatter is built for each task, and the date is shown in the JVM's default time
		// zone.
		u.setAssignedDateTime(new SimpleDateFormat(DATE_FORMAT).format(task.getStart()));
		u.setName(task.getName());
		u.setResourceGroup(task.getGroup());
		u.setWorkOrderTemplate(task.getTemplate());
		u.setTaskInstanceId(Long.valueOf(task.getTaskId()));
		u.setWorkOrderID(Long.valueOf(task.getId()));
		// The task's title id is passed on under the process variable name "titleBrief".
		u.addProcessVariable("titleBrief", task.getTitleId());
		return u;
	}

	private TaskListResponse getItems(String username) throws IOException {
		Tasks tasks = tasks();
		tasks.query().user(username);
		return tasks.execute();
	}

	private Tasks tasks() {
		return new API.Builder().build().tasks();
	}

	/**
	 * Copies the name, method, parameter and width of each configured column, in configuration
	 * order.
	 */
	private UiTable prepareUiTable(Table table) {
		UiTable uiTable = new UiTable();

		for (Column col : table.getColumns()) {
			UiColumn uiCol = new UiColumn();
			uiCol.setColumnName(col.getColumnName());
			uiCol.setMethodName(col.getMethodName());
			uiCol.setParameter(col.getParameter());
			uiCol.setWidth(col.getWidth());
			uiTable.addColumn(uiCol);
		}
		return uiTable;
	}
	
	/**
	 * Duplicate provider ids from several partners collapse into one entry. A user with no
	 * partners gets an empty set, so only self-partner users then see any tasks.
	 */
	protected Collection<String> getProviderIds() {
		Collection<String> providerIds = new HashSet<String>();
		Collection<Partner> partners = partnerservice.getPartnersByCurrentUser();
		for (Partner partner : partners) {
			providerIds.add(partner.getProviderId());
			logger.debug("Adding filter by provider id " + partner.getProviderId());
		}
		return providerIds;
	}
}
