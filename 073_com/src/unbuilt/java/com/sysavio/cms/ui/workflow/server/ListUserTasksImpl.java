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
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.resourcemanager.FinderException;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;

/**
 * Remote service behind the user task portlet. It lists the current user's tasks, newest first,
 * and only for users authorized for Home/Dashboard.
 */
public class ListUserTasksImpl implements IListUserTasks, NeptuneRemoteService {
	
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	private static final Logger logger = Logger.getLogger(ListUserTasksImpl.class);
	
	private static final String PROP_UPPER_LIMIT = "workflow.userTasks.upperLimit";
	
	private IAuthorizationService authService = (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	
	//Configuration service to get settings from.
    private IConfigurationService configService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    
    //This is the directory where all configuration files for this component will be stored.
    private static final String CONF_DIR = "workflow";
    
    //This is the configuration file for the table in which User Tasks will be listed
    private static String USER_TASK_TABLE_CONFIG_FILE_NAME = "usertask-table-config.xml";

    private static final String PARTNER_SERVICE = "PartnerServices/PartnerUserManager";
    private IPartnerUserManager partnerservice = (IPartnerUserManager) InjectionUtil.injectInstance(PARTNER_SERVICE, IPartnerUserManager.class);
    
	@Override
	public String getRelativePath() {
		return "service/watchpoint/IListUserTasks";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

	private void verifyAuthority() throws InsufficientRolesException {
		if ( !authService.isAuthorized("Home", "Dashboard") )
			throw new InsufficientRolesException();
	}
	
	/**
	 * The total count is set from every resource user, before the limit and partner filtering are
	 * applied. It can therefore exceed the number of tasks returned.
	 */
	public UserTaskList getUserTasks() throws NeptuneException {
		verifyAuthority();
		
		UserTaskList userTaskList = new UserTaskList();
		
		Integer numUserTasks = null;
		try {
			// Try to get the user tasks upper limit from the user inteface properties file
			// If the property doesn't exist or is not a valid number return a list with all
			// the user tasks
			UIPropertyProvider propProvider = new UIPropertyProvider();
			// A missing or blank property means no limit. A non-numeric value is logged and
			// ignored. A limit of 0 returns an empty list, and a negative limit never matches the
			// counter, so it acts as no limit.
			String numUserTasksStr = (String)propProvider.getInfo().get(PROP_UPPER_LIMIT);
			if ( numUserTasksStr != null && numUserTasksStr.trim().length() != 0 )
				numUserTasks = Integer.parseInt(numUserTasksStr);

		} catch ( Exception e ) {
			logger.error("Unable to get upper limit for number of user tasks [" + PROP_UPPER_LIMIT + "] for User Tasks List Portlet. Ignoring limit.", e );
		}
		
		IPersistenceService service = (IPersistenceService) ServiceRegistry.getDefault().lookup(IPersistenceService.class);
		ResourceManagement resourceManager = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
		
		String userName = authService.getUserName();
		Resource resource = resourceManager.getResourceByUser(userName);
		
		if (resource != null) {
			Collection<ResourceUser> resourceUsers = resource.getUsers();
			
			if (resourceUsers != null) {
				
				//Set the total number of user tasks, not the limited number
				userTaskList.setTotalNumUserTasks(resourceUsers.size());
				
				//We need to sort by usage start date in reverse order - we want the newest on the top
				//of the list. 
				ArrayList<ResourceUser> sortedResourceUsers = new ArrayList<ResourceUser>(resourceUsers);
				Collections.sort(sortedResourceUsers, new Comparator<ResourceUser>() {
					@Override
					public int compare(ResourceUser o1, ResourceUser o2) {
						// Arguments are swapped to sort newest first. A null usage start date
						// throws here.
						return o2.getUsageStartDate().compareTo(o1.getUsageStartDate());
					}					
				});
				
				int count = 0;
				
				Collection<String> providerIds = getProviderIds();
				// SimpleDateFormat is not thread-safe, so it is created per call and never shared.
				DateFormat dateFormatter = new SimpleDateFormat( DATE_FORMAT );
				for (ResourceUser resourceUser : sortedResourceUsers) {
					
					//User has set the upper limit for the number of user task to retrieve. So if that is the case, stop here.
					if ( numUserTasks != null && (count == numUserTasks) )
						break;
					
					UserTask userTask = new UserTask();
										
					long tokenID = resourceUser.getId();					
					Token token = service.getToken(tokenID);
							
					WorkflowProcess process = (WorkflowProcess) token.getProcessInstance();
					// Only partner users are filtered. Self-partner users see every task.
					if( !partnerservice.isSelfPartnerUser() ) {
						// this user is a partner - filter their processes
						if( filter(process, providerIds) ) {
							continue;
						}
					}
					count++;
					WorkflowTemplate template =  (WorkflowTemplate) process.getProcessDefinition();
					userTask.setWorkOrderTemplate(template.getFullName());
					userTask.setName(token.getNode().getName());
					userTask.setWorkOrderID(process.getId());
					userTask.setAssignedDateTime( dateFormatter.format( token.getNodeEnter() ) );
					
					//Add process variables to the user task object
					UiTable tableConfig = getUserTasksListTableConfiguration();
					
					@SuppressWarnings("unchecked")
					Collection<UiColumn> columns = tableConfig.getColumns();
					// Only columns with a non-empty parameter copy a process variable, keyed by
					// that parameter name.
					for (UiColumn column : columns) {
						if (column.getParameter() != null && !column.getParameter().isEmpty()) {
							userTask.addProcessVariable(column.getParameter(), process.getContextInstance().getVariable(column.getParameter()));
						}
					}
					
		
					// Show the user resource to user task grouping name
					long rgId = resourceUser.getResourceGroupId();
					// If the group is not found, the task is still listed with a null resource
					// group.
					String rgName = null;
					try {
						rgName = resourceManager.getResourceGroup(rgId).getName();
					}
					catch(FinderException e) {
						logger.error("Human resource ["+userName+"] is associated with a resource group of id ["+rgId+"] that does not exist", e);
					}
					userTask.setResourceGroup(rgName);
					
					// Find the task instance that corresponds to the given user task
					Collection<TaskInstance> taskInstances = ((WorkflowProcess)process).getTaskMgmtInstance().getTaskInstances();
					if (taskInstances != null ) {
						for (TaskInstance t : taskInstances) {
							// Takes the first unended task instance on the token's current node.
							// If none matches, the task instance id is left unset.
							if ( ! t.hasEnded() && t.getTask().getTaskNode().getId() == token.getNode().getId() ) {
								userTask.setTaskInstanceId(t.getId());
								break;
							}
						}
					}
		
					userTaskList.addUserTask(userTask);
				}
			}
		}
		
		return userTaskList;
	}

	/**
	 * Return the Ui Table representing the UI configuration for the user tasks list table
	 * @return UiTable with the setting from the xml configuration file
	 */
	public UiTable getUserTasksListTableConfiguration() {
		TableConfig configuration = TableConfig.getInstance();
		File tableFile = configService.getFile(CONF_DIR, USER_TASK_TABLE_CONFIG_FILE_NAME);
		UiTable uiTable = null;
		// Without a configuration file the table has no columns, so no process variables are
		// attached.
		if ( ! tableFile.exists()) {
			
			// No configuration file: use an empty table
			uiTable = new UiTable();
		}
		else {
			uiTable = prepareUiTable(configuration.getTable("UserTasksPortletTable", tableFile));
		}
		return uiTable;
	}
	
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
	 * Returns true when the process must be hidden. A process with no provider id variable is
	 * always hidden from partner users.
	 */
	private boolean filter(WorkflowProcess process, Collection<String> providerIds) {
		Object value = process.getContextInstance().getVariable(ReservedVariable.PROVIDER_ID.toString());
		if( value == null ) {
			return true;
		}
		String providerId = value.toString();
        logger.debug(process.getRootToken() + ", provider Id variable " + providerId);
        
        return !providerIds.contains(providerId);
	}
	
	
	/**
	 * Collected into a set, so partners sharing a provider id give one entry.
	 */
	protected Collection<String> getProviderIds() {
		Collection<String> providerIds = new HashSet<String>();
		Collection<Partner> partners = partnerservice.getPartnersByCurrentUser();
		for( Partner partner : partners ) {
			providerIds.add(partner.getProviderId());
			logger.debug("Adding filter by provider id " + partner.getProviderId());
		}

		return providerIds;
	}
	
}
