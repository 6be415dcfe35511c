package com.sysavio.metadatamanager.customfield.persistence;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Service for saving, retrieving and deleting custom field groups and grouped custom fields
 *
 */
public class CustomFieldPersistenceService implements ICustomFieldPersistenceService{

	/**
	 * Errors in this class are logged here, and most are then rethrown to the caller.
	 */
	private static Logger logger = Logger.getLogger(CustomFieldPersistenceService.class);
	
	private HibernateTemplate template;
	
	private PlatformTransactionManager platformTxMgr;
		
	public PlatformTransactionManager getPlatformTxMgr() {
		return platformTxMgr;
	}
	
	public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
		this.platformTxMgr = platformTxMgr;
	}
	
	/**
	 * Bean setter 
	 * @param template
	 */
	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}
		
	/**
	 * Singleton method for getting instance of service
	 * @param context spring {@link ApplicationContext} 
	 * @return {@link ICustomFieldPersistenceService} implementing class instance 
	 */
	public static synchronized ICustomFieldPersistenceService getInstance(ApplicationContext context){
		// The first context passed in wins. Later calls return the cached bean and ignore their
		// argument.
		if(CustomFieldPersistenceService.instance==null){
			CustomFieldPersistenceService.instance = (ICustomFieldPersistenceService)context.getBean("customFieldPersistenceService");
		}
				
		return CustomFieldPersistenceService.instance;
	}
	
	
	
	
	/**
	 * Retrieve all {@link CustomFieldGroup} JPA objects
	 * @return List of {@link CustomFieldGroup} JPA objects
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	@Override
	public List<CustomFieldGroup> getAllGroups() {
		return (List)inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException,
					SQLException {
				// Native SQL, ordered by createdate, so callers get groups in creation order.
				SQLQuery query = session.createSQLQuery( "select * from mdm_custom_field_group order by createdate").addEntity(CustomFieldGroup.class);
				return query.list();
			}
		});	    
	}

	/**
	 * @see com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService#getAllGroupsPerAsset()
	 */
	@Transactional
	@Override
	public Map<String, List<CustomFieldGroup>> getAllGroupsPerAsset() {
		// Groups are keyed by asset path and keep the createdate order inside each list. A null
		// asset path becomes its own key.
		List<CustomFieldGroup> groups  = getAllGroups();
		Map<String, List<CustomFieldGroup>> map = new HashMap<String, List<CustomFieldGroup>>();
		if (groups != null) {
			for (CustomFieldGroup group : groups) {
				String path = group.getAssetPath();
				List<CustomFieldGroup> list = map.get(path);
				if (list == null) {
					list = new ArrayList<CustomFieldGroup>();
					map.put(path, list);
				}
				list.add(group);
			}
		}
		return map;
	}


	/**
	 * Helper method for executing a callback within a native Hibernate session
	 * @param callback method to execute within the session
	 * @return Object return as a result of invoking the callback
	 */
	public <T> T inHibernateSession(HibernateCallback callback){
	    // The unchecked cast is resolved by the caller's target type. A mismatch fails at the call
	    // site, not here.
	    return (T)getTemplate().executeWithNativeSession(callback);
	}

	/**
	 * @return the template
	 */
	public HibernateTemplate getTemplate() {
		return template;
	}

	/**
	 * {@link ICustomFieldPersistenceService} implementation instance
	 */
	private static ICustomFieldPersistenceService instance;

	
	/**
	 * @see com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService#getInstance()
	 */
	public static ICustomFieldPersistenceService getInstance() {
		// Stays null until the context-taking getInstance has run once.
		return instance;
	}

	@Override
	@Transactional(rollbackFor = CustomFieldDeleteCallbackException.class)
	public void saveGroups(final List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
		// variable to hold and re-throw the exception
		final CustomFieldDeleteCallbackException[] exceptionHolder = new CustomFieldDeleteCallbackException[] {null};
		// The callback cannot throw the checked exception, so it is parked in exceptionHolder and
		// rethrown after the session returns. Any other exception is wrapped and rethrown the same
		// way, and the whole save is rolled back.
		inHibernateSession(new HibernateCallback() {
			@Override
		    public Object doInHibernate(Session session) throws HibernateException, SQLException {
				try {
			        for (CustomFieldGroup group : groupList) {
			        	if (group.getId() != null) {	        		
			        		// An id with no stored row yields null here; the resulting exception
			        		// lands in the generic catch below.
			        		CustomFieldGroup oldGroup = (CustomFieldGroup)session.get(CustomFieldGroup.class, group.getId());
			            	// The delete list is computed before updateGroup changes oldGroup. An
			            	// old field is kept only if the incoming list has one with the same
			            	// name, ignoring case, and the same id. A renamed field therefore
			            	// counts as deleted.
			            	List<CustomField> deleteFields = getDeletedFields(oldGroup.getCustomFieldList(), group.getCustomFieldList());
			            	deleteFields(deleteFields, session);

			        		updateGroup(group, oldGroup, session); 	
			        		session.saveOrUpdate(oldGroup);
			        	} else {
			        			session.saveOrUpdate(group);
			                
			        	}
			        }	 
				} 
				 catch (CustomFieldDeleteCallbackException e) {
						logger.error("Could not save custom field groups: " + e);
						// save the exception to be re-thrown
						exceptionHolder[0] = e;
				}
				catch (Exception e) {
					logger.error("Could not save custom field groups: " + e);
					exceptionHolder[0] = new CustomFieldDeleteCallbackException("Exception on save custom field groups: " + e.getMessage());
					
				}
  	
		        return null;
		    }
	 });
		// check to see if an exception was thrown and re-throw
		if( exceptionHolder[0] != null ) {
			throw exceptionHolder[0];
		}
	    
	}
	
	
	
	/**
	 * Executes custom field pre and post delete handlers through spi.
	 * 
	 * @param deleteFields
	 * @param session
	 */
	private void deleteFields(final List<CustomField> deleteFields, Session session) throws CustomFieldDeleteCallbackException {
		// For each field, before-callbacks run ahead of its row delete. A failing before-callback
		// stops the remaining deletes, and the save is rolled back.
		// After-callbacks run only if every delete got through, once the transaction commits.
		final ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
		if (deleteFields != null) {
			try {
				for(CustomField field: deleteFields) {
					// A fresh iterator per field, so every provider sees every field.
					Iterator<ICustomFieldDeleteCallback> serviceIterator = loader.iterator();					
					while (serviceIterator != null && serviceIterator.hasNext()) {
						ICustomFieldDeleteCallback callback = serviceIterator.next();
						callback.beforeCustomFieldDelete(field);
					}			
					// The native delete bypasses the session, so oldGroup's in-memory list still
					// holds the field.
					Query query = session.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?").addEntity(CustomField.class).setLong(0, field.getId());
					query.executeUpdate();
				}
			} catch (CustomFieldDeleteCallbackException e) {
				logger.error("Could not delete custom field group: " + e);
				throw e;
			}
	
			// After-callbacks run on a separate thread once the transaction commits. Each failure
			// is logged and does not stop the rest. An empty list still starts a thread.
			execute(new Runnable() {
				@Override
				public void run() {			
					for(CustomField field: deleteFields) {
						Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();					
						while (iter != null && iter.hasNext()) {
							try {
								ICustomFieldDeleteCallback callback = iter.next();
								callback.afterCustomFieldDelete(field);
		
							} catch (CustomFieldDeleteCallbackException e){
								logger.error("Could not perform after delete operation for  custom field : " + field.getName() + " : " + e);
							}
						}
					}							
				}
			});
	
		}
	}


	
	/**
	 * Updates the {@link CustomFieldGroup} with passed in {@link CustomFieldGroup}
	 * @param group the source of the new/updated data
	 * @param oldGroup the target to be updated
	 */
	private void updateGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) {
		
		oldGroup.setDisplayName(group.getDisplayName());
		// An empty or missing stored list is replaced wholesale by the incoming one. Otherwise
		// fields with an id are updated in place and fields without one are appended and saved.
		if(group.getCustomFieldList()!= null && (oldGroup.getCustomFieldList()==null || oldGroup.getCustomFieldList().isEmpty())){
			oldGroup.setCustomFieldList(group.getCustomFieldList());
		} else if (group.getCustomFieldList()!=null){
			for (CustomField field: group.getCustomFieldList()) {
				//field exists in existing list
				if (field.getId()!=null) {
					updateExistingField(oldGroup, field);
				} else {
					//new field
					oldGroup.getCustomFieldList().size();
					oldGroup.getCustomFieldList().add(field);
					session.save(field);
					session.merge(oldGroup);
				}
			}			
		}
			
	}

	/**
	 * Update existing field when importing
	 * @param oldGroup
	 * @param field
	 */
	private void updateExistingFieldFromImport(CustomFieldGroup oldGroup, CustomField field) {
		// Matching here is by name, ignoring case, not by id. Name and dataType are never
		// overwritten. The schedule flag is checked against the incoming dataType.
		for (CustomField oldField : oldGroup.getCustomFieldList()) {
			if (oldField.getName().equalsIgnoreCase(field.getName())) {
				oldField.setDisplayName(field.getDisplayName());
				oldField.setFieldType(field.getFieldType());
				oldField.setJobParameter(field.getJobParameter());
				oldField.setMultiValue(field.getMultiValue());
				oldField.setJobScheduleParameter(validateJobScheduleParameter(field).getJobScheduleParameter());			
			}
		}
	}	
	
	/**
	 * A null incoming list marks every old field for deletion. A null old list yields an empty
	 * result. Membership uses CustomField.equals.
	 */
	private List<CustomField> getDeletedFields(List<CustomField> oldList, List<CustomField> customFieldList) {
		List<CustomField> deleteList = new ArrayList<CustomField>();
		
		if (oldList != null) {		
			for (CustomField oldField : oldList) {
				if (customFieldList != null) {
					if (!customFieldList.contains(oldField)) {
						deleteList.add(oldField);
					}				
				} else {
					deleteList.add(oldField);
				}
			}
		}
		return deleteList;
		
	}
	/**
	 * update existing field
	 * @param oldGroup
	 * @param field
	 */
	private void updateExistingField(CustomFieldGroup oldGroup, CustomField field) {
		
		for (CustomField oldField : oldGroup.getCustomFieldList()) {
			// Matching is by id. Name is copied but dataType is not, and the schedule flag is not
			// validated on this path.
			if (oldField.getId().longValue() == field.getId().longValue()) {
				oldField.setName(field.getName());
				oldField.setDisplayName(field.getDisplayName());
				oldField.setFieldType(field.getFieldType());
				oldField.setJobParameter(field.getJobParameter());
				oldField.setMultiValue(field.getMultiValue());
				oldField.setJobScheduleParameter(field.getJobScheduleParameter());			
			}
		}
		
	}
	/**
	 * Method to check if the custom field name already exists for the given Asset path and other parameters(Name, DisplayName)
	 * 
	 * @param name the name of the field to check
	 * @param displayName the displayname of field
	 * @param path the asset path
	 * 
	 * @return boolean value. true if exists else false 
	 */
	@Override
	@Transactional
	public boolean validField(final String name, final String displayName, final String path,final String groupDisplayname) { 
		
		// Returns true when a field with this exact name, as compared by the database, sits in a
		// group with the same asset path, group display name and field display name (the last
		// three ignoring case). True therefore means a clash already exists.
		return (Boolean)inHibernateSession(new HibernateCallback() {
			@Override
		    public Object doInHibernate(Session session) throws HibernateException, SQLException {
		
		        Query query = session.createSQLQuery("select * from mdm_custom_field where name = ?").addEntity(CustomField.class).setString(0, name);
		        List<CustomField> list = query.list();
		        
		        if (list != null && !list.isEmpty()) {
		        	for (CustomField field: list) {
		        		if (field.getGroup().getAssetPath() != null && field.getGroup().getAssetPath().equalsIgnoreCase(path) && field.getGroup().getDisplayName().equalsIgnoreCase(groupDisplayname) && field.getDisplayName().equalsIgnoreCase(displayName)) {
		        			return true;
		        		}
		        	}
		        }
		        return false; 
			}
		});		
	}
	

	/**
	 *  Delete custom fields
	 *  @param field the customfield that should be deleted.
	 */
	@Override
	@Transactional
	public void deleteCustomField(final CustomField field) { 
		
		// No delete callbacks run on this path. Failures, including an unknown id, are logged
		// and rethrown.
		inHibernateSession(new HibernateCallback() {
			@Override
		    public Object doInHibernate(Session session) throws HibernateException, SQLException {
				try {
					CustomField customField = (CustomField)session.get(CustomField.class, field.getId());
						session.delete(customField);				
				} catch (Exception e) {
					logger.error("Could not delete custom field: " + e);				
					throw new HibernateException("Could not delete custom field", e);
				}
		      
		        return null;
		    }
		});	
	}
	
	/**
	 *  Delete custom field groups
	 *  @param group the customfield group that should be deleted.
	 */
	@Override
	@Transactional
	public void deleteCustomFieldGroup(final CustomFieldGroup group) { 
		
		inHibernateSession(new HibernateCallback() {
			@Override
		    public Object doInHibernate(Session session) throws HibernateException, SQLException {
				try {					
					CustomFieldGroup oldGroup = (CustomFieldGroup)session.get(CustomFieldGroup.class, group.getId());
					session.delete(oldGroup);				
				} catch (Exception e) {
					logger.error("Could not delete custom field group: " + e);				
					throw new HibernateException("Could not delete custom field group", e);
				}
		      
		        return null;
		    }
		});	
	}


	@Override
	@Transactional
	public void deleteCustomFieldGroups(final List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException {

		// variable to hold and re-throw the exception
		final CustomFieldDeleteCallbackException[] exceptionHolder = new CustomFieldDeleteCallbackException[] {null};
		
		// Each group is handled separately: before-callbacks and a row delete per field, then the
		// group row, then after-callbacks on a new thread.
		final ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
		inHibernateSession(new HibernateCallback() {
			@Override
		    public Object doInHibernate(Session session) throws HibernateException, SQLException {
				for (final CustomFieldGroup group : deletedGroups) {
					// A failure in one group does not stop the loop. Only the last recorded
					// exception is rethrown, and groups already processed remain deleted.
					try {					
						CustomFieldGroup oldGroup = (CustomFieldGroup)session.get(CustomFieldGroup.class, group.getId());					
						final List<CustomField> fieldList = oldGroup.getCustomFieldList();
						if (fieldList != null) {							
							for (CustomField field : fieldList ) {
								Iterator<ICustomFieldDeleteCallback> serviceIterator = loader.iterator();					
								while (serviceIterator != null && serviceIterator.hasNext()) {
									ICustomFieldDeleteCallback callback = serviceIterator.next();
									callback.beforeCustomFieldDelete(field);
								}
								
								Query query = session.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?").addEntity(CustomField.class).setLong(0, field.getId());
								query.executeUpdate();
							}						
						}
						
						Query query = session.createSQLQuery("delete from mdm_custom_field_group where group_id = ?").addEntity(CustomFieldGroup.class).setLong(0, group.getId());
						query.executeUpdate();
								
						execute(new Runnable() {
							@Override
							public void run() {
								// A loader of its own, so this thread does not share one with the caller.
								ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
								for(CustomField field: fieldList) {
									Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();					
									while (iter != null && iter.hasNext()) {
										try {
											ICustomFieldDeleteCallback callback = iter.next();
											callback.afterCustomFieldDelete(field);
					
										} catch (CustomFieldDeleteCallbackException e){
											logger.error("Could not perform after delete operation for  custom field : " + field.getName() + " : " + e);
										}
									}					
								}
								Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();					
								while (iter != null && iter.hasNext()) {
									try {
										ICustomFieldDeleteCallback callback = iter.next();
										callback.afterCustomFieldGroupDelete(group);
									} catch (CustomFieldDeleteCallbackException e){
										logger.error("Could not perform after delete operation for  custom field group: " + group.getName() + " : " + e);
									}
								}												
							}
						});
						
					} catch (CustomFieldDeleteCallbackException e) {
						logger.error("Could not delete custom field group: " + e);
						// save the exception to be re-thrown
						exceptionHolder[0] = e;
					}
					catch (Exception e) {
						logger.error("Could not delete custom field group: " + e);
						// Non-callback failures are wrapped so the caller sees a single exception
						// type.
						exceptionHolder[0] = new CustomFieldDeleteCallbackException("Exception on delete custom field: " +e.getMessage());
					
					}
				}
		        return null;
		    }
	 });
		// check to see if an exception was thrown and re-throw
		if( exceptionHolder[0] != null ) {
			throw exceptionHolder[0];
		}	    
		
	}
	/**
	 * Save imported {@link CustomFieldGroup} JPA objects
	 * @param groupList List of {@link CustomFieldGroup} JPA objects
	 * @return 1 if some fields could not be imported, else 0
	 */
	@Transactional
	@Override
	public int saveImportedCustomFields(final List<CustomFieldGroup> groupList) throws Exception {
		// variable to hold and re-throw the exception
		final Exception[] exceptionHolder = new Exception[] {null};
		final int[] isError = new int[]{0};
		inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException,
					SQLException {
				try {
					for (CustomFieldGroup group : groupList) {
						// verify if exist group with the same uuid or display name
						Query query = session.createSQLQuery("select * from mdm_custom_field_group where uuid = ? or display_name = ?").addEntity(CustomFieldGroup.class).setString(0, group.getUuid()).setString(1, group.getDisplayName());
						try {
							CustomFieldGroup oldGroup = (CustomFieldGroup)query.uniqueResult();

							if (oldGroup != null) {
								if (group.getUuid() != null) {
									oldGroup.setUuid(group.getUuid());
								}
								// save old id to be used in import
								group.setId(oldGroup.getId());
								int flag = updateImportedGroup(group, oldGroup, session);
								// Once set to 1 the flag stays 1 for the rest of the import.
								if(isError[0]==0){
									isError[0]=flag;
								}
								session.saveOrUpdate(oldGroup);
							} else {			
								//check whether import fields already exist in system
								Iterator<CustomField> iter = group.getCustomFieldList().iterator();
								while(iter.hasNext()){
									CustomField field = iter.next();
									if(fieldExistInCustomFieldsList(field.getName())){
										iter.remove();
										logger.error("Failed to Import as same field name exists in different group:"+ field.getName());
										isError[0]=1;

									}
								}
								session.saveOrUpdate(group);	

							}

						} catch (NonUniqueResultException e) {
							// A conflicting group is skipped with a log entry only. It does not
							// set isError.
							logger.error("Failed to import group with conflicting Display Name: " + group.getDisplayName() + " and UUID: " + group.getUuid());				
						}				
					}	 
				}  catch (Exception e) {
					// The first unexpected exception ends the loop. Groups saved before it stay in
					// the session, and the exception is rethrown to the caller.
					logger.error("Could not import/save custom field groups: " + e);	
					//re-throw the exception
					exceptionHolder[0] = e;
				}

				return null;
			}
		});

		// check to see if an exception was thrown and re-throw
		if( exceptionHolder[0] != null ) {
			throw exceptionHolder[0];
		}
		
		if(isError[0]==1){
			return 1;
		}
		return 0;
	}
	
	/**
	 * Updates the {@link CustomFieldGroup} with passed in {@link CustomFieldGroup}
	 * @param group the source of the new/updated data
	 * @param oldGroup the target to be updated
	 * @return 1 if a field name already exists in a different group, else 0
	 */
	private int updateImportedGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) {
		int isError = 0;
		oldGroup.setDisplayName(group.getDisplayName());
		// As in updateGroup, an empty stored list is replaced wholesale. On that path there is no
		// duplicate-name check and no schedule-flag validation.
		if(group.getCustomFieldList()!= null && (oldGroup.getCustomFieldList()==null || oldGroup.getCustomFieldList().isEmpty())){
			oldGroup.setCustomFieldList(group.getCustomFieldList());
		} else if (group.getCustomFieldList()!=null){
			for (CustomField field: group.getCustomFieldList()) {
				//field exists in existing list
				if (fieldExists(field.getName(), group.getAssetPath(), group.getDisplayName())) {
					updateExistingFieldFromImport(oldGroup, field);
				} else {
					//field exists in different group
					if(fieldExistInCustomFieldsList(field.getName())){						
						logger.error("Failed to Import as same field name exists in different group:"+ field.getName());						
						isError= 1;
					} else{
						//new field
						oldGroup.getCustomFieldList().size();
						field = validateJobScheduleParameter(field);
						oldGroup.getCustomFieldList().add(field);
						session.save(field);						
						session.merge(oldGroup);											
					}				
				}
			}			
		}
		return isError;
	}
	
	private boolean fieldExistInCustomFieldsList(final String name) {

		return (Boolean)inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {

				// Matches the name across all groups, compared as the database compares text.
				Query query = session.createSQLQuery("select * from mdm_custom_field where name = ?").addEntity(CustomField.class).setString(0, name);				
				List<CustomField> list = query.list();

				if (list != null && !list.isEmpty()) {
					return true;
				}
				return false; 
			}
		});			
	}	

	
	private boolean fieldExists(final String name, final String assetPath, final String groupDisplayName) { 

		return (Boolean)inHibernateSession(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {

				Query query = session.createSQLQuery("select * from mdm_custom_field where name = ?").addEntity(CustomField.class).setString(0, name);				
				List<CustomField> list = query.list();

				if (list != null && !list.isEmpty()) {
					for (CustomField field: list) {
						if (field.getGroup().getAssetPath() != null && field.getGroup().getAssetPath().equalsIgnoreCase(assetPath) && field.getGroup().getDisplayName().equalsIgnoreCase(groupDisplayName)) {
							return true;
						}					
					}
				}
				return false; 
			}
		});		
	}
	/**
	 * Only fields of data type Date may be job schedule parameters; otherwise the flag is reset to "N".
	 * @param field
	 * @return the same field
	 */
	private CustomField validateJobScheduleParameter(CustomField field){
			 // dataType and jobScheduleParameter must both be non-null. For example, "String" with
			 // "Y" becomes "N", while "Date" with "Y" is left as is.
			 if(!field.getDataType().equalsIgnoreCase("Date") && field.getJobScheduleParameter().equalsIgnoreCase("Y")){
				 field.setJobScheduleParameter("N");
			 }
		 return field;
	 }
	/**
	 * Runs the given task on a new thread.
	 * @param r
	 */
	private void execute(final Runnable r) {
		// The thread is not joined. When a transaction is active, it starts once that
		// transaction has committed.
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
				@Override
				public void afterCommit() {
					new Thread(r).start();
				}
			});
		} else {
			new Thread(r).start();
		}
	}

}
