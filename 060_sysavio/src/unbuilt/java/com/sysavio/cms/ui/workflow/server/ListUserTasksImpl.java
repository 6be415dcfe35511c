/*
 * Lists the workflow user tasks of the signed-in user for the User Tasks List portlet. After the
 * "Home"/"Dashboard" check, it reads an optional upper limit from UIPropertyProvider and finds the
 * workflow Resource for the user name. It sorts that resource's users newest first. For each one
 * it loads the token and process, then fills a UserTask with the template, node, resource group
 * name and the open task instance on the token's node. Users who are not self-partner users only
 * see processes whose provider id belongs to one of their partners. The reported total is the
 * unfiltered number of resource users.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IListUserTasks;
import com.sysavio.cms.ui.workflow.client.UserTask;
import com.sysavio.cms.ui.workflow.client.UserTaskList;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.resourcemanager.FinderException;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;

public class ListUserTasksImpl implements IListUserTasks, NeptuneRemoteService {
	private static final Logger logger = Logger.getLogger(ListUserTasksImpl.class);
	/**
	 * Key in workflow/ui.properties holding the maximum number of tasks to list.
	 */
	private static final String PROP_UPPER_LIMIT="workflow.userTasks.upperLimit";
	private IAuthorizationService authService = 
        (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	
	private static final String PARTNER_SERVICE = "PartnerServices/PartnerUserManager";
	private IPartnerUserManager partnerservice = 
	            (IPartnerUserManager)InjectionUtil.injectInstance(PARTNER_SERVICE,IPartnerUserManager.class);

	
	@Override
	public String getRelativePath() {
		// Matches the @RemoteServiceRelativePath declared on IListUserTasks.
		return "service/watchpoint/IListUserTasks";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

    private void verifyAuthority() throws InsufficientRolesException {
        if (!authService.isAuthorized("Home", "Dashboard")) {
            throw new InsufficientRolesException();
        }
    }
	
	/* (non-Javadoc)
	 * @see com.sysavio.cms.ui.workflow.client.IListUserTasks#getUserTasks()
	 */
	@Override
	public UserTaskList getUserTasks() throws NeptuneException {
		verifyAuthority();
		
		UserTaskList userTaskList = new UserTaskList();
		Integer numUserTasks = null;
		// A missing or blank value leaves the limit null, meaning no limit. A value such as "abc"
		// throws NumberFormatException, which is logged, and the list then stays unlimited as
		// well.
		try {
			UIPropertyProvider propProvider = new UIPropertyProvider();
			String numUserTasksStr = propProvider.getInfo().get(PROP_UPPER_LIMIT);
			if(numUserTasksStr!=null && numUserTasksStr.trim().length()!=0) {
				numUserTasks = Integer.parseInt(numUserTasksStr);
			}
		} catch(Exception e) {
			logger.error("Unable to get upper limit for number of user tasks ["+PROP_UPPER_LIMIT+"] for User Tasks List Portlet. Ignoring limit.", e);
		}
		
		IPersistenceService service = (IPersistenceService)ServiceRegistry.getDefault().lookup(IPersistenceService.class);
		ResourceManagement resourceManager = (ResourceManagement)ServiceRegistry.getDefault().lookup(ResourceManagement.class);
		String userName = authService.getUserName();
		Resource resource = resourceManager.getResourceByUser(userName);
		// If the user has no resource or the resource has no users, an empty list is returned
		// without setting the total.
		if(resource != null) {
			Collection<ResourceUser> resourceUsers = resource.getUsers();
			if(resourceUsers != null) {
				// Taken before filtering and limiting, e.g. 30 resource users, a limit of 5 and 12
				// matching providers give a total of 30 with 5 tasks listed.
				userTaskList.setTotalNumUserTasks(resourceUsers.size()); //save total number of user tasks
				ArrayList<ResourceUser> sortedResourceUsers = new ArrayList<ResourceUser>(resourceUsers);
		        Collections.sort(sortedResourceUsers,new Comparator<ResourceUser>() {
					public int compare(ResourceUser o1, ResourceUser o2) {
						return o2.getUsageStartDate().compareTo(o1.getUsageStartDate());
					}
				});
		        int count = 0;
		        
		        // Computed once before the loop, even when the user turns out to be a self-partner
		        // user who skips filtering.
		        Collection<String> providerIds = getProviderIds();
		        for (ResourceUser resourceUser:sortedResourceUsers) {
		        	// count advances only after the provider filter, so skipped tasks do not use up
		        	// the limit. A limit of 0 lists nothing, and a negative limit never matches.
		        	if ((numUserTasks != null) && (count == numUserTasks)) { //only retrieve limited number of user tasks
		        		break;
		        	}
		        	UserTask userTask = new UserTask();
		        	long tokenID = resourceUser.getId();
					Token token = service.getToken(tokenID);
					WorkflowProcess process = (WorkflowProcess) token.getProcessInstance();
					// filter returns true for processes to exclude; the self-partner check is
					// repeated on every iteration.
					if(!partnerservice.isSelfPartnerUser() && filter(process, providerIds)){
					        continue;
					 }
					count++;
					
					userTask.setTemplateName(process.getProcessDefinition().getFullName());
					userTask.setTemplateId(process.getProcessDefinition().getId());
					userTask.setName(token.getNode().getName());
					userTask.setNodeId(token.getNode().getId());
					long rgId = resourceUser.getResourceGroupId();
					String rgName = null;
					// If the group id is unknown, the error is logged and the task is still added
					// with a null group name.
					try {
						rgName = resourceManager.getResourceGroup(rgId).getName();
					} catch(FinderException e) {
						logger.error("Human resource [" + userName + "] is associated with a resource group of id [" + rgId + "] that does not exist", e);
					}
					userTask.setResourceGroupName(rgName);
					userTask.setProcessId(process.getId());
					
					Collection<TaskInstance> taskInstances = process.getTaskMgmtInstance().getTaskInstances();
					if(taskInstances != null) {
						for(Iterator taskIterator = taskInstances.iterator(); taskIterator.hasNext(); ) {
							TaskInstance taskInstance = (TaskInstance) taskIterator.next();
							// Takes the first task instance that has not ended and sits on the
							// token's current node; if none qualifies, no task instance id is set.
							if (!taskInstance.hasEnded() && taskInstance.getTask().getTaskNode().getId() == token.getNode().getId()) {
								userTask.setTaskInstanceId(taskInstance.getId());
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
	 * Returns true when the process should be hidden. A process without the PROVIDER_ID variable
	 * is always hidden. For example, with providerIds {"P1","P2"}, a process whose variable is
	 * "P3" is hidden and one with "P1" is kept.
	 */
	private boolean filter(WorkflowProcess process, Collection<String> providerIds){
		 Object value= process.getContextInstance().getVariable(ReservedVariable.PROVIDER_ID.toString());
		 if(value == null) {
			 return true;
		 }
		 String providerId = value.toString();
		 logger.debug(process.getRootToken() + ", provider Id variable " + providerId);
		 return !providerIds.contains(providerId);
	}
	
	/**
	 * The HashSet removes duplicate provider ids when several partners share one.
	 */
	protected Collection<String> getProviderIds(){
		Collection<String> providerIds = new HashSet<String>();
		Collection<Partner> partners = partnerservice.getPartnersByCurrentUser();
		for(Partner partner : partners){
			providerIds.add(partner.getProviderId());
			logger.debug("Adding filter by provider id " + partner.getProviderId());
		}
		return providerIds;
	}
}
