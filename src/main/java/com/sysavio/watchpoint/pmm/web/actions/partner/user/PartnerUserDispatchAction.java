/*
 * Manages which user accounts are attached to a partner, as a Struts DispatchAction: listing
 * current links, searching accounts by name, and attaching or detaching selected users. The
 * partner comes from the form's context id through a container cache found in the service
 * registry. Links are handled through the partner user manager, while account details such as
 * names, active flag and roles come from the user manager. The list and search reads run inside
 * JTA transactions. createPartnerUser and deletePartnerUser collect one info or error message per
 * selected entry, store them on the request, and then call getUsersForPartner so the page is
 * redrawn with the refreshed list. Service references and the transaction manager are looked up on
 * first use and cached in instance fields.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner.user;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.user.PartnerUserListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.user.PartnerUserManagerForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.message.util.StringUtils;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.util.PageSizeHandler;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Dispatch action for partner user management
 */
public class PartnerUserDispatchAction extends DispatchAction {

    /**
     * Joins role names for display; preparePartnerUserForm trims one trailing copy of it.
     */
    private static final String ROLE_SEPARATOR = ", ";
   
	private static final Logger logger = Logger.getLogger(PartnerUserDispatchAction.class);

    /**
     * Registry name used to find the container cache, which maps context ids to containers such as
     * partners.
     */
    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil(
            "partner");

    /**
     * Instance fields, filled lazily by the getters below. Some handlers also assign these fields
     * directly from those getters.
     */
    private ICacheService<IContainer> containerCache;
    private IUserManager userManager;
    private IPartnerUserManager partnerUserManager;

	private TransactionManager transactionManager;

    /**
     * Custom method to add specific partner user that are selected from the list.
     *
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward createPartnerUser(ActionMapping actionMapping,
    								ActionForm actionForm,
    								HttpServletRequest request,
    								HttpServletResponse response) throws Exception {
    	PartnerUserManagerForm userManagerForm = (PartnerUserManagerForm) actionForm;
    	// Here the selected values are user names. In deletePartnerUser they are partner-user
    	// record ids instead.
    	String[] strUserIds = userManagerForm.getSelectedUsers();
        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();
    	// The context id must parse as a long and map to a Partner. Otherwise a
    	// NumberFormatException or ClassCastException is thrown before any user is processed, so
    	// no messages are saved.
    	IContainer container = getContainerCache().get(
                 Long.parseLong(userManagerForm.getContextId()));
    	Partner partner = (Partner) container;
    	for (int i=0; i<strUserIds.length; i++) {
    		try {
    		    partnerUserManager = getPartnerUserManager();
    			PartnerUser partnerUser = new PartnerUser();
    			partnerUser.setUserName(strUserIds[i]);
    			partnerUser.setPartnerId(partner.getId());

    			// Ensure the user can only be created once per partner
    			if (partnerUserManager.getByPartnerAndUserName(partnerUser.getPartnerId(), partnerUser.getUserName()) == null) {
    			    partnerUserManager.create(partnerUser);
    			    messages.add("infoMessages", new ActionMessage(
    			    		messageUtil.getMessageValue(
                                   "user.create.successful",
                                   new Object[] { strUserIds[i] }),
    			    		false));
    			} else {
    				// The user is already linked to this partner, so nothing is created and an
    				// error message names both the user and the partner.
    				errorMessages.add(
    						"errorMessages",
                                new ActionMessage(
                                		messageUtil.getMessageValue(
                                            "user.already.associated",
                                            new Object[] { strUserIds[i], partner.getName() }),
                                        false));
    			}
    		} catch (Exception exception) {
    			// Any failure for one user becomes an error message and the loop continues with
    			// the next user. A DataOperationException cause supplies the text; otherwise the
    			// exception's own message is used. Passing false makes ActionMessage treat the
    			// text as literal, not as a resource key.
    			String message = exception.getMessage();
                if (exception.getCause() instanceof DataOperationException) {
                    message = exception.getCause().getMessage();
                }

                errorMessages.add("errorMessages", new ActionMessage(message, false));
    		}
    	}
    	
    	 // Messages are stored before delegating so they appear alongside the refreshed list.
    	 saveErrors(request, errorMessages);
         saveMessages(request, messages);
         
         request.setAttribute("Search_Criteria", userManagerForm);
         
    	// The same form is passed on. Since it is a PartnerUserManagerForm, getUsersForPartner
    	// takes its manager-form branch and forwards to "userList".
    	return getUsersForPartner(actionMapping, actionForm, request, response);
    }
    
    /**
     * Lazily looks up the user manager.
     *
     * @return User manager
     */
    private IUserManager getUserManager() {
        if (userManager == null) {
            userManager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
        }

        return userManager;
    }
    
    /**
     * Lazily looks up the partner user manager.
     *
     * @return Partner User manager
     */
    private IPartnerUserManager getPartnerUserManager() {
        if (partnerUserManager == null) {
            partnerUserManager = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        }

        return partnerUserManager;
    }

    /**
     * Returns the User Forms associated with the Partner
     * @param partnerContextId
     * @return
     */
    private List<PartnerUserManagerForm> getUserFormsForPartner(Long partnerContextId) throws Exception {
    	// Loads the links for the given context id and joins each one with its user account, all
    	// within one transaction. On any failure it logs, rolls back and rethrows; if the rollback
    	// fails, that exception is thrown instead of the original.
    	List<PartnerUserManagerForm> userForms=new ArrayList<PartnerUserManagerForm>();
    	transactionManager = getTransactionManager();
    	try {
    		transactionManager.begin();
    		
    		List<PartnerUser> partnerUsers = getPartnerUserManager().getAllUsersAssociatedWithPartner(partnerContextId);
    		
    		userManager = getUserManager();
    		
    		for (PartnerUser partnerUser : partnerUsers) {
    			// The account may be missing. preparePartnerUserForm accepts a null user and then
    			// fills only the link fields.
    			User user = userManager.getUser(partnerUser.getUserName());
    			PartnerUserManagerForm userManagerForm = preparePartnerUserForm(partnerUser,user);
    			userForms.add(userManagerForm);
    		}
    		
    		transactionManager.commit();
    		
    		return userForms;
    	} catch (Exception e) {
    		logger.error(e);
    		try {
    			transactionManager.rollback();
    		} catch (Exception t) {
    			logger.error("Error rolling back transaction", t);
    			throw t;
    		}
    		
    		throw e;
    	}
    }
    
    /**
     * Convert search criteria to search metadata, search metadata are used to query the users
     *
     * @param criteria
     */
    private SearchMetadata searchCriteriaToSearchMetadata(SearchCriteria criteria) {
        // Copies the paging window and turns sorted parameters into a single sort field and order.
        // Each parameter with a sorting order overwrites the previous one, so the last wins. For
        // example, name ASCENDING followed by lastName DESCENDING sorts by lastName descending. An
        // order other than the two listed changes the field but keeps any earlier order.
        SearchMetadata metadata = new SearchMetadata();

        metadata.setMaximumRecordCount(criteria.getRecordsCount());
        metadata.setStartRecord(criteria.getStartingRecordNumber());

        // Convert search parameters
        for (SearchParameterBase param : criteria.getSearchList()) {
            if (param.getSortingOrder() == null) continue;

            String orderProperty = param.getFieldName();
            metadata.setSortField(orderProperty);

            switch (param.getSortingOrder()) {
                case ASCENDING:
                    metadata.setSortOrder(SearchMetadata.SortOrder.Ascending);
                    break;
                case DESCENDING:
                    metadata.setSortOrder(SearchMetadata.SortOrder.Descending);
                    break;
                default:
                    break;
            }
        }

        return metadata;
    }

    /**
     * Custom method to search for users by user name to allow addition of partner users.
     *
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward searchUsers(ActionMapping actionMapping,
    										ActionForm actionForm,
    										HttpServletRequest request,
    										HttpServletResponse response) throws Exception {
    	PartnerUserManagerForm partnerUserListForm = (PartnerUserManagerForm) actionForm;
        // Applies a page size chosen by the user, if there is one, before the search runs.
        updatePageSize(partnerUserListForm, request, response);
        // Switches the form to the user search table so the view renders search results, not
        // partner links.
        partnerUserListForm.setTable(partnerUserListForm.getUserSearchTable());

        String userNameFilter = partnerUserListForm.getUserNameFilter();
        if (userNameFilter != null) {
            userNameFilter = userNameFilter.trim();
        }

        boolean hasErrors = false;
        // A null or blank filter puts the required-field text under property "userNameFilter", in
        // both the error list and the message list. The search is then skipped, leaving zero
        // records and an empty list.
        if (StringUtils.isBlank(userNameFilter)) {
	        ActionMessages messages = new ActionMessages();
	        messages.add("userNameFilter", new ActionMessage(messageUtil.getMessageValue("user.name.required"), false));

	        saveErrors(request, messages);
	        saveMessages(request, messages);

	        hasErrors = true;
        }

        transactionManager = getTransactionManager();

        List<PartnerUserManagerForm> userForms = new ArrayList<PartnerUserManagerForm>();
        int iTotalRecords=0;

        if (!hasErrors) {
	        try {
	        	// The user manager receives the trimmed filter plus the paging and sort settings
	        	// from the form.
	        	SearchMetadata searchMetadata = searchCriteriaToSearchMetadata(partnerUserListForm.getSearchCriteria());
	        	transactionManager.begin();
	        	SearchResult<User> searchResult = getUserManager().getUsers(userNameFilter, searchMetadata);
	        	
	        	for(User user : searchResult.getRecords()) {
	        		logger.debug("User Name is---->" + user.getUserName());
	        		PartnerUserManagerForm userForm = new PartnerUserManagerForm();
	        		userForm.setSpec(partnerUserListForm.getSpec());
	        		// A null link makes the row take its user name from the account and leaves id
	        		// and inherited unset.
	        		userForm = preparePartnerUserForm(null,user);
	        		userForms.add(userForm);
	        	}
	        	
	        	// Total matching count reported by the search, which can exceed the number of
	        	// records returned for this page.
	        	iTotalRecords = searchResult.getCount();
	        	
	        	transactionManager.commit();
	        } catch (Exception e) {
                logger.error(e);
                try {
                    transactionManager.rollback();
                } catch (Exception t) {
                    logger.error("Error rolling back transaction", t);
                    throw t;
                }

                throw e;
            }
        }

        logger.debug("Total number of records -->" + iTotalRecords);
        partnerUserListForm.setTotalRecords(iTotalRecords);

        // The context id must parse as a long. The partner name is shown only when the container
        // is a partner.
        IContainer container = getContainerCache().get(
                Long.valueOf(partnerUserListForm.getContextId()));

        ContainerType containerType = container.getContainerType();

        if (containerType == ContainerType.PARTNER) {
            Partner partner = (Partner) container;
            partnerUserListForm.setName(partner.getName());
        }

        
        partnerUserListForm.setUserList(userForms);
        request.setAttribute("Search_Criteria", partnerUserListForm);

        // Both search handlers return to the "userFilter" view.
        return actionMapping.findForward("userFilter");
    }

    /**
     * Custom method to setup user search
     *
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward prepareUserSeach(ActionMapping actionMapping,
    										ActionForm actionForm,
    										HttpServletRequest request,
    										HttpServletResponse response) throws Exception {
    	// Shows the search page with no results: total zero and an empty list, with no query made.
    	PartnerUserManagerForm partnerUserListForm = (PartnerUserManagerForm) actionForm;
        updatePageSize(partnerUserListForm, request, response);
        List<PartnerUserManagerForm> userForms = new ArrayList<PartnerUserManagerForm>();
        partnerUserListForm.setTotalRecords(0);
        partnerUserListForm.setUserList(userForms);
        
        IContainer container = getContainerCache().get(
                Long.valueOf(partnerUserListForm.getContextId()));

        ContainerType containerType = container.getContainerType();

        if (containerType == ContainerType.PARTNER) {
            Partner partner = (Partner) container;
            partnerUserListForm.setName(partner.getName());
        }
        
        request.setAttribute("Search_Criteria", partnerUserListForm);
        
        return actionMapping.findForward("userFilter");
    }
    
    
    /**
     * Custom method to get a list of users currently associated with a partner.
     *
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getUsersForPartner(ActionMapping actionMapping,
    										ActionForm actionForm,
    										HttpServletRequest request,
    										HttpServletResponse response) throws Exception {
        // Accepts either a list form or a manager form, since the create and delete handlers pass
        // their manager form here.
        PartnerUserListForm partnerUserListForm = null;
    	PartnerUserManagerForm partnerUserManagerForm = null;
    	Long contextId;

    	if (actionForm instanceof PartnerUserListForm) {
    		partnerUserListForm = (PartnerUserListForm) actionForm;
    		contextId=Long.parseLong(partnerUserListForm.getContextId());
    	} else {
	    	partnerUserManagerForm = (PartnerUserManagerForm) actionForm;
    	    contextId=Long.parseLong(partnerUserManagerForm.getContextId());
    	}
    	
    	
    	// The context id, not the partner id, is passed to the partner user manager to select the
    	// links.
    	List<PartnerUserManagerForm> userForms = getUserFormsForPartner(contextId);
    	int iTotalRecords=userForms.size();
    	logger.debug("Total number of records -->" + iTotalRecords);
    	
    	String partnerName = null;
    	String partnerType = null;
    	IContainer container = getContainerCache().get(
                contextId);
    	
        ContainerType containerType = container.getContainerType();
        
        if (containerType == ContainerType.PARTNER) {
            Partner partner = (Partner) container;
            partnerName=partner.getName();
            PartnerType pt = partner.getType();
            // Converts the partner type to a display string. Any type other than SOURCE or
            // DISTRIBUTION, null included, shows as "SELF". For a non-partner container, both the
            // name and the type stay null.
            if(pt==PartnerType.SOURCE) {
            	partnerType="SOURCE";
            } else if(pt==PartnerType.DISTRIBUTION) {
            	partnerType="DISTRIBUTION";
            } else {
            	partnerType = "SELF";
            }
        }
    	// Fills whichever form type was given with the same results and publishes it under
    	// "Search_Criteria".
    	if(actionForm instanceof PartnerUserListForm) {
    		if(partnerUserListForm != null) {
    			partnerUserListForm.setTotalRecords(iTotalRecords);
    			partnerUserListForm.setName(partnerName);
    			partnerUserListForm.setTypeName(partnerType);
    			partnerUserListForm.setUserList(userForms);
    			request.setAttribute("Search_Criteria", partnerUserListForm);
    		}
    	} else {
    	   	if(partnerUserManagerForm != null) {
    	   		partnerUserManagerForm.setTotalRecords(iTotalRecords);
	    		partnerUserManagerForm.setName(partnerName);
	    		partnerUserManagerForm.setTypeName(partnerType);
	    		partnerUserManagerForm.setUserList(userForms);
	    		request.setAttribute("Search_Criteria", partnerUserManagerForm);
	    	}
    	}
    	return actionMapping.findForward("userList");
    }

    
    /**
     * Custom method to remove a specific partner user that are selected.
     *
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deletePartnerUser(ActionMapping actionMapping,
    										ActionForm actionForm,
    										HttpServletRequest request,
    										HttpServletResponse response) throws Exception {
    	// Here the selected values are partner-user record ids. A non-numeric id, or an id whose
    	// record lookup fails, becomes an error message for that entry only.
    	PartnerUserManagerForm userManagerForm = (PartnerUserManagerForm) actionForm;
    	String[] strUserIds = userManagerForm.getSelectedUsers();
        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();

    	for (int i=0; i<strUserIds.length; i++) {
    		try {
    			partnerUserManager = getPartnerUserManager();
    			
    			long partnerUserID=Long.parseLong(strUserIds[i]);
    			PartnerUser partnerUser = partnerUserManager.get(partnerUserID);
    			
    			// A false return from delete produces a failure message naming the user, instead
    			// of an exception.
    			boolean isDeleted=partnerUserManager.delete(partnerUser.getId());
    			if(isDeleted) {
    				messages.add("infoMessages", new ActionMessage(
	    			    		messageUtil.getMessageValue(
	                                   "user.association.remove.successful",
	                                   new Object[] { partnerUser.getUserName() }),
	    			    		false));
    			}
    			else {
    				errorMessages.add(
    						"errorMessages",
                                new ActionMessage(
                                		messageUtil.getMessageValue(
                                            "user.association.remove.failed",
                                            new Object[] { partnerUser.getUserName() }),
                                        false));
    			}
    			
    		} catch (Exception exception) {
    			String message = exception.getMessage();
                if (exception.getCause() instanceof DataOperationException) {
                    message = exception.getCause().getMessage();
                }

                errorMessages.add("errorMessages", new ActionMessage(message, false));
    		} 
    	}
    	
    	 saveErrors(request, errorMessages);
         saveMessages(request, messages);
         
         request.setAttribute("Search_Criteria", userManagerForm);
         
    	// Like createPartnerUser, this redraws the partner's user list with the saved messages.
    	return getUsersForPartner(actionMapping, actionForm, request, response);
    	
    }
    
    /**
     * Prepare a PartnerUserForm object from the partner user and the user.
     *
     * @param partner the partner user, may be null
     * @param user the user, may be null
     * @return a PartnerUserForm object
     */
    private PartnerUserManagerForm preparePartnerUserForm(PartnerUser partner, User user) {
    	// Link fields are set first, so a link's user name is never overwritten by the account's.
    	// The account's name is used only when no link is given.
    	PartnerUserManagerForm partnerUserForm = new PartnerUserManagerForm();

    	
    	if(partner != null) {
	        partnerUserForm.setId(Long.toString(partner.getId()));
	        partnerUserForm.setUserName(partner.getUserName());
	        partnerUserForm.setInherited(partner.getInheritedFlag());
    	}

        if(user != null) {
        	partnerUserForm.setActive(user.isActive());
        	partnerUserForm.setFirstName(user.getFirstName());
        	partnerUserForm.setLastName(user.getLastName());

            if (partner==null)
                partnerUserForm.setUserName(user.getUserName());

        	StringBuilder roles = new StringBuilder();
        	// Builds the roles text. For example, roles Admin and Editor give "Admin, Editor, ",
        	// which is trimmed to "Admin, Editor". With no roles, the roles value is left unset.
        	for (Role r : user.getRoles()) {
        		roles.append(r.getName()).append(ROLE_SEPARATOR);
        	}

        	if (roles.length() > 0) {
        		// Remove the last ', '
        		String rolesStr = roles.substring(0, roles.length() - ROLE_SEPARATOR.length());
        		partnerUserForm.setRoles(rolesStr);
        	}
        }
    	
    	return partnerUserForm;
    }

    /**
     * Helper method which applies a valid page size from the request to the form.
     *
     * @param form		User form
     * @param request	User request
     * @param response	Server response
     */
    private void updatePageSize(
            PartnerUserManagerForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        // Reads the page size under the "PartnerUserSearch_pageSize" key from the request. A
        // non-positive result leaves the form's current page size unchanged.
        PageSizeHandler handler = new PageSizeHandler("PartnerUserSearch_pageSize");
        int pageSize = handler.getPageSize(request, response);

        if (pageSize > 0) {
            form.setPageSize(pageSize);
        }
    }

    private ICacheService<IContainer> getContainerCache() {
    	if (containerCache == null) {
    		// Looked up by name and cast unchecked to a cache of containers; cached for this
    		// action instance.
    		this.containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    	}


        return containerCache;
    }

	/**
	 * JNDI lookup done once per action instance and reused by the list and search transactions.
	 */
	private TransactionManager getTransactionManager() throws NamingException {
		if (transactionManager == null) {
			transactionManager =
					(TransactionManager)new InitialContext().lookup("java:/TransactionManager");
		}

		return transactionManager;
	}
}
