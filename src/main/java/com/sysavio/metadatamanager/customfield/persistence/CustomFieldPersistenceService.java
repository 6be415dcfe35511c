/*
 * Stores and loads custom field groups and their fields through a Hibernate template, running each
 * database step as a callback inside a native session. Saving an existing group diffs it against
 * the loaded copy: fields missing from the incoming list are deleted by SQL after before-delete
 * callbacks found through ServiceLoader, fields with ids are copied over and new fields are saved.
 * Deleting fields or groups schedules after-delete callbacks on a new thread, deferred until
 * commit when transaction synchronization is active. Checked failures are captured in one-slot
 * arrays inside the session callback and rethrown once it returns.
 */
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
 * Responsible for persisting custom field groups and fields and retrieving them
 */
public class CustomFieldPersistenceService implements ICustomFieldPersistenceService
{
 	private static Logger logger = Logger.getLogger(CustomFieldPersistenceService.class);
	/**
	 * Injected by Spring; every query below goes through it, so it must be set before any other
	 * method is called.
	 */
	private HibernateTemplate template;
	private PlatformTransactionManager platformTxMgr;
	/**
	 * Filled by the first getInstance(context) call and shared by all later callers of either
	 * getInstance.
	 */
	private static ICustomFieldPersistenceService instance;
	
	

	
	public PlatformTransactionManager getPlatformTxMgr()
	{
		return platformTxMgr;
	}

	
	public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr)
	{
		this.platformTxMgr = platformTxMgr;
	}
	

	
	public void setTemplate(HibernateTemplate template)
	{
		this.template = template;
	}

	/**
	 * Synchronized so two first callers cannot both look up the bean; once cached, the context
	 * argument is ignored.
	 */
	public synchronized static ICustomFieldPersistenceService getInstance(ApplicationContext context)
	{
		if(instance == null)
		{
			instance = (ICustomFieldPersistenceService) context.getBean("customFieldPersistenceService");
		}
		return instance;
	}

	/**
	 * Loads and return all the groups in the system along with the custom fields associated with it
	 * @return List of all groups
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Transactional
	public List<CustomFieldGroup> getAllGroups() 
	{
		return inHibernateSession(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException, SQLException 
			{
				// Native SQL mapped onto the entity, ordered by creation date ascending, so the
				// oldest group comes first.
				SQLQuery query = session.createSQLQuery("select * from mdm_custom_field_group order by createdate").addEntity(CustomFieldGroup.class);
				return query.list();
			}
			
		});
	}
	
	/**
	 * Loads and return all the groups in the system along with the custom fields associated with it
	 * in a map identified by the asset path
	 * @return Map of asset path to the groups of that asset
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Transactional
	public Map<String,List<CustomFieldGroup>> getAllGroupsPerAsset() 
	{
		List<CustomFieldGroup> groups = getAllGroups();
		Map<String,List<CustomFieldGroup>> map = new HashMap<String, List<CustomFieldGroup>>();
		
		// A null list yields an empty map rather than null.
		if(groups != null)
		{
			for(CustomFieldGroup group : groups)
			{
				// Groups are bucketed by asset path in load order, e.g. A(/x), B(/y), C(/x) gives
				// {/x:[A,C], /y:[B]}; a null path becomes a key of its own.
				String path = group.getAssetPath();
				List<CustomFieldGroup> list = map.get(path);
				if(list == null)
				{
					list = new ArrayList<CustomFieldGroup>();
					map.put(path, list);
				}
				list.add(group);
			}
		}
		return map;
	}
	
	
	/**
	 * Unchecked cast of whatever the callback returns to the type the caller expects; a mismatch
	 * surfaces as a ClassCastException at the call site.
	 */
	public <T> T inHibernateSession(HibernateCallback callback)
	{
		return (T)getTemplate().executeWithNativeSession(callback);
	}

	public HibernateTemplate getTemplate() 
	{
		return template;
	}

	/**
	 * Returns null until getInstance(context) has run once.
	 */
	public static ICustomFieldPersistenceService getInstance() 
	{
		return instance;
	}

	/**
	 * Saves the list of custom field in a transaction
	 * 
	 * @param groupList list of groups to save
	 * @throws CustomFieldDeleteCallbackException 
	 */
	@Override
	@Transactional(rollbackFor = CustomFieldDeleteCallbackException.class)
	public void saveGroups(final List<CustomFieldGroup> groupList) 
			throws CustomFieldDeleteCallbackException
	{
		// doInHibernate cannot throw this checked exception, so the callback stores it here and
		// the method rethrows it after the session work returns.
		final CustomFieldDeleteCallbackException[] exceptionHolder = new CustomFieldDeleteCallbackException[]{null};
		inHibernateSession(new HibernateCallback(){
			
			public Object doInHibernate(Session session) throws HibernateException, SQLException
			{
				
				try
				{
					for(CustomFieldGroup group : groupList)
					{
						// A group with an id is merged into its persistent copy. The deleted-field
						// diff must be computed before updateGroup runs, since updateGroup can
						// replace the old group's field list.
						if(group.getId() != null)
						{
							CustomFieldGroup oldGroup = (CustomFieldGroup) session.get(CustomFieldGroup.class, group.getId());
							List<CustomField> deleteFields = getDeletedFields(oldGroup.getCustomFieldList(), group.getCustomFieldList());
							deleteFields(deleteFields, session);
							updateGroup(group, oldGroup, session);
							session.saveOrUpdate(oldGroup);
						}
						else
						{
							// A group without an id is saved as given, with its fields.
							session.saveOrUpdate(group);
						}
					}
				}
				catch(CustomFieldDeleteCallbackException e)
				{
					logger.error("Could not save custom field groups: " + e);
					// The first failure ends the loop; it is rethrown below, where the rollbackFor
					// rule on this method can act on it.
					exceptionHolder[0] = e;
				}
				catch(Exception e)
				{
					// Other failures are wrapped and rethrown the same way.
					logger.error("Could not save custom field groups: " + e);
					// A missing group makes session.get return null, and the resulting
					// NullPointerException lands here.
					exceptionHolder[0] = new CustomFieldDeleteCallbackException("Exception on save custom field groups: " + e.getMessage());
				}
				return null;
			}

		
		});
		if(exceptionHolder[0] != null)
		{
			throw exceptionHolder[0];
		}
		
	}

	
	/**
	 * For each field, every registered callback's beforeCustomFieldDelete runs first; if any
	 * throws, the loop stops before that field's delete statement and no after-delete work is
	 * scheduled.
	 */
	private void deleteFields(final List<CustomField> deleteFields, Session session) throws CustomFieldDeleteCallbackException
	{
		final ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
		
		if(deleteFields != null)
		{
			try
			{
				for(CustomField field : deleteFields)
				{
					// A ServiceLoader iterator is single-pass, so each field gets a fresh one; the
					// loader caches providers, so later iterators reuse the same instances.
					Iterator<ICustomFieldDeleteCallback> serviceIterator = loader.iterator();
					while(serviceIterator != null && serviceIterator.hasNext())
					{
						ICustomFieldDeleteCallback cb = serviceIterator.next();
						cb.beforeCustomFieldDelete(field);
					}
					
					// The field id is bound to parameter 0 and must be non-null, since it is
					// unboxed by setLong.
					Query query = session.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?").addEntity(CustomField.class).setLong(0, field.getId());
					query.executeUpdate();
				}
			}
			catch(CustomFieldDeleteCallbackException e)
			{
				logger.error("Could not delete custom field group: " + e);
				throw e;
			}
			
			// After-delete callbacks run on a separate thread started once the transaction
			// commits. Each failure is logged on its own, so one failing callback does not stop
			// the others.
			execute(new Runnable()
			{
				
				@Override
				public void run() 
				{
					for(CustomField field : deleteFields)
					{
						Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
						while(iter != null && iter.hasNext())
						{
							try {
								ICustomFieldDeleteCallback cb = iter.next();
								cb.afterCustomFieldDelete(field);
							} catch (CustomFieldDeleteCallbackException e) 
							{
								logger.error("Could not perform after delete operation for " +
										" custom field : " + field.getName() + " : " + e);
							}
							
						}
						
						
					}
					
					
				}
				
			}
			);
			
		}
		
	}

	/**
	 * Copies incoming state onto the persistent group. If the old group has no fields, the
	 * incoming list replaces it wholesale; otherwise fields with ids update their match by id and
	 * fields without ids are appended and saved. A null incoming list leaves the old list
	 * untouched, even though getDeletedFields has already deleted every old field.
	 */
	private void updateGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) 
	{
		oldGroup.setDisplayName(group.getDisplayName());
		if(group.getCustomFieldList() != null && (oldGroup.getCustomFieldList() == null || oldGroup.getCustomFieldList().isEmpty()))
		{
			oldGroup.setCustomFieldList(group.getCustomFieldList());
		}
		else if (group.getCustomFieldList() != null)
		{
			for(CustomField field : group.getCustomFieldList())
			{
				if(field.getId() != null)
				{
					updateExistingField(oldGroup, field);
				}
				else
				{
					// The discarded size() call reads the collection, which initializes it first
					// if Hibernate loads it lazily.
					oldGroup.getCustomFieldList().size();
					oldGroup.getCustomFieldList().add(field);
					// The new field is saved first, so it has an identity, and then the group is
					// merged to record its new list.
					session.save(field);
					session.merge(oldGroup);
				}
			}
		}
	}
	
	
	/**
	 * Matches by name ignoring case and does not break, so every match in this group is updated;
	 * the name itself is kept. A field whose name is not in this group is left unchanged.
	 */
	private void updateExistingFieldFromImport(CustomFieldGroup oldGroup, CustomField field)
	{
		for(CustomField oldField : oldGroup.getCustomFieldList())
		{
			if(oldField.getName().equalsIgnoreCase(field.getName()))
			{
				oldField.setDisplayName(field.getDisplayName());
				oldField.setFieldType(field.getFieldType());
				oldField.setJobParameter(field.getJobParameter());
				oldField.setMultiValue(field.getMultiValue());
				// validateJobScheduleParameter changes the incoming field in place and returns it.
				oldField.setJobScheduleParameter(validateJobScheduleParameter(field).getJobScheduleParameter());
				
			}
		}
		
	}
	


	/**
	 * Membership uses CustomField.equals. For example, old [a,b,c] and new [a,c] gives [b]; a null
	 * new list gives all old fields; a null old list gives an empty list.
	 */
	private List<CustomField> getDeletedFields(List<CustomField> oldList, List<CustomField> customFieldList)
	{
		List<CustomField> deleteList = new ArrayList<CustomField>();
		if(oldList != null)
		{
			for(CustomField oldField : oldList)
			{
				if(customFieldList != null)
				{
					if(!customFieldList.contains(oldField))
					{
						deleteList.add(oldField);
					}
				}
				else
				{
					deleteList.add(oldField);
				}
			}
		}
		
		return deleteList;
	}



	/**
	 * Ids are compared with longValue so Long objects match by value, not identity; both ids must
	 * be non-null. Unlike the import path, the name is copied too.
	 */
	private void updateExistingField(CustomFieldGroup oldGroup, CustomField field)
	{
		for(CustomField oldField : oldGroup.getCustomFieldList())
		{
			if(oldField.getId().longValue() == field.getId().longValue())
			{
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
	 * True when some field with exactly this name belongs to a group whose asset path and display
	 * name, and the field's own display name, all match ignoring case. For example, a stored field
	 * named region in group geo at /A, shown as REGION, matches a query for region, Region, /a and
	 * Geo.
	 */
	@Override
	@Transactional
	public boolean validField(final String name, final String displayName, final String path, final String groupDisplayname) {
		return (Boolean) inHibernateSession(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createSQLQuery("select * from mdm_custom_field " +
						"where name = ?").addEntity(CustomField.class).setString(0, name);
				@SuppressWarnings("unchecked")
				List<CustomField> list = query.list();
				if(list != null && !list.isEmpty())
				{
					for(CustomField field : list)
					{
						if(field.getGroup().getAssetPath() != null && field.getGroup().getAssetPath().equalsIgnoreCase(path) && field.getGroup().getDisplayName().equalsIgnoreCase(groupDisplayname) && field.getDisplayName().equalsIgnoreCase(displayName))
						{
							return true;
						}
					}
				}
				return false;
			}
			
		});
	}
		/**
	 * Deletes a custom field from the system
	 * @param field Custom field id must be set
	 */
	@Override
	@Transactional
	public void deleteCustomField(final CustomField field) 
	{
		// Deletes through the session by loaded entity, so only Hibernate's mapping rules apply;
		// unlike saveGroups, no delete callbacks run here. Any failure is logged and rethrown as
		// an unchecked HibernateException.
		inHibernateSession(new HibernateCallback(){
			
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				try
				{
					CustomField customField = (CustomField) session.get(CustomField.class, field.getId());
					session.delete(customField);
				}
				catch(Exception e)
				{
					logger.error("Could not delete custom field: " + e);
					throw new HibernateException("Could not delete custom field", e);
				}
				return null;
			}

			
		});
	}
	
	
	/**
	 * Deletes a custom field group from the system
	 * @param group Custom field group id must be set
	 */
	@Override
	@Transactional
	public void deleteCustomFieldGroup(final CustomFieldGroup group) 
	{
		// Same pattern as deleteCustomField, for one group loaded by id, with no callbacks.
		inHibernateSession(new HibernateCallback(){
			
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				try
				{
					CustomFieldGroup oldGroup = (CustomFieldGroup) session.get(CustomFieldGroup.class, group.getId());
					session.delete(oldGroup);
				}
				catch(Exception e)
				{
					logger.error("Could not delete custom field group: " + e);
					throw new HibernateException("Could not delete custom field group", e);
				}
				return null;
			}

	
		});
	}

	/**
	 * For each group, runs before-delete callbacks and an SQL delete per field, then deletes the
	 * group row and schedules the after-delete callbacks. Failures are caught per group, so the
	 * loop goes on to the next group and only the last failure is kept and rethrown. Under
	 * Spring's default rules a checked exception does not mark the transaction for rollback, so
	 * groups deleted earlier stay deleted when the transaction commits.
	 */
	@Override
	@Transactional
	public void deleteCustomFieldGroups(final List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException 
	{
		final CustomFieldDeleteCallbackException[] exceptionHolder = new CustomFieldDeleteCallbackException[]{null};
		final ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
		
		inHibernateSession(new HibernateCallback(){
			
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				for(final CustomFieldGroup group : deletedGroups)
				{
					try
					{
						// A group id with no row gives null here, and the NullPointerException is
						// caught below and wrapped.
						final CustomFieldGroup oldGroup = (CustomFieldGroup) session.get(CustomFieldGroup.class, group.getId());
						final List<CustomField> fieldList = oldGroup.getCustomFieldList();
						if(fieldList != null)
						{
							for(CustomField field : fieldList)
							{
								Iterator<ICustomFieldDeleteCallback> serviceIterator = loader.iterator();
								while(serviceIterator != null && serviceIterator.hasNext())
								{
									ICustomFieldDeleteCallback cb = serviceIterator.next();
									cb.beforeCustomFieldDelete(field);
								}
									
								Query query = session.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?").addEntity(CustomField.class).setLong(0, field.getId());
								query.executeUpdate();
								
							}
							
						}

						// The group row is deleted only after all of its field rows.
						Query query = session.createSQLQuery("delete from mdm_custom_field_group where group_id = ?").addEntity(CustomFieldGroup.class).setLong(0, group.getId());
						query.executeUpdate();
						
						// Scheduled only after both deletes for this group succeeded; the Runnable
						// reads fieldList and group after the session work has finished.
						execute(new Runnable()
							{
								
								@Override
								public void run() 
								{
									// A loader of its own, so this thread does not share one with the caller.
									ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
									for(CustomField field : fieldList)
									{
										
										Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
										while(iter != null && iter.hasNext())
										{
											try {
												ICustomFieldDeleteCallback cb = iter.next();
												cb.afterCustomFieldDelete(field);
											} catch (CustomFieldDeleteCallbackException e) 
											{
												logger.error("Could not perform after delete operation for " +
														" custom field : " + field.getName() + " : " + e);
											}
											
										}
									}
									
									// A fresh iterator for the group-level pass, after every
									// field's after-delete callbacks have run.
									Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
									while(iter != null && iter.hasNext())
									{
										
											try {
												ICustomFieldDeleteCallback cb = iter.next();
												cb.afterCustomFieldGroupDelete(group);
											} catch (CustomFieldDeleteCallbackException e) 
											{
										logger.error("Could not perform after delete operation for " +
												" custom field group: " + group.getName() + " : " + e);
											}
									}
								}
								
							}
							);
					}
					catch(CustomFieldDeleteCallbackException e)
					{
						logger.error("Could not delete custom field group: " + e);
						exceptionHolder[0] = e;
					}
					catch (Exception e) 
					{
						logger.error("Could not delete custom field group: " + e);
						exceptionHolder[0] = new CustomFieldDeleteCallbackException("Exception on delete custom field: " + e.getMessage());
					}
				}
				return null;
			}

			
		});
		if(exceptionHolder[0] != null)
		{
			throw exceptionHolder[0];
		}
		
	}

	/**
	 * Save the imported custom fields
	 * @return 1 if some fields were skipped because the name exists in a different group, 0 otherwise
	 */
	@Override
	@Transactional
	public int saveImportedCustomFields(final List<CustomFieldGroup> groupList) throws Exception
	{
		// The data type of fields that already exist is not changed on import
		
		
		final Exception[] exceptionHolder = new Exception[]{null};
		// A one-slot flag that the callback can set; it becomes the method's return value.
		final int[] isError = new int[] {0};
		
		
		inHibernateSession(new HibernateCallback()
		{
			
			public Object doInHibernate(Session session) throws HibernateException, SQLException
			{
				try
				{
					for(CustomFieldGroup group : groupList)
					{
						// Matches an existing group by uuid, or by display name together with
						// asset path. A null uuid is bound as SQL NULL, and uuid = NULL is never
						// true, so only the name and path rule can match.
						Query query = session.createSQLQuery("select * from mdm_custom_field_group where uuid = ? or (display_name = ? and asset_path = ?)").addEntity(CustomFieldGroup.class)
						.setString(0, group.getUuid()).setString(1, group.getDisplayName()).setString(2, group.getAssetPath());
						 
						try{
							// If the uuid and the name and path rules hit different rows,
							// uniqueResult throws; the catch below skips that group, logs it and
							// does not set the flag.
							CustomFieldGroup oldGroup = (CustomFieldGroup) query.uniqueResult();
							if(oldGroup != null)
							{
								// A stored uuid is overwritten only when the import supplies one.
								if(group.getUuid() != null)
								{
									oldGroup.setUuid(group.getUuid());
								}
								// The stored id is copied onto the incoming group so later code
								// sees it as the existing group.
								group.setId(oldGroup.getId());
								updateImportedGroup(group, oldGroup, session);
								session.saveOrUpdate(oldGroup);
							}
							else
							{
								// For a new group, fields whose name already exists anywhere under
								// the field's own group's asset path are dropped before saving.
								// For example, importing x and y to /a when x exists in another
								// group at /a saves only y and returns 1. The field list and each
								// field's group must be non-null.
								for (Iterator iter = group.getCustomFieldList().iterator(); iter.hasNext();) 
								{
					            	CustomField field = (CustomField) iter.next();
					            	if(fieldExists(field.getName(),field.getGroup().getAssetPath())){
					            		iter.remove();
					            		logger.error("Failed to Import as same field name exists in different group:"+field.getName());
					            		isError[0]=1;						    
					            		}
					            	} 
									session.saveOrUpdate(group);
							}
						}
						catch (NonUniqueResultException e) {
							logger.error("Failed to import group with conflicting Display Name: "+group.getDisplayName()+ " and UUID: "+group.getUuid(), e);
						}
					}
				}
				catch(Exception e)
				{
					// Any other failure stops the import of the remaining groups and is rethrown
					// after the callback returns.
					logger.error("Could not import/save custom field groups: " + e);
					exceptionHolder[0] = e;
				}
				return null;
			}

		
		});
		if(exceptionHolder[0] != null)
		{
			throw exceptionHolder[0];
		}
		if(isError[0]==1) return 1;
		return 0;
	}
	
	/**
	 * fieldExists looks across every group under the asset path, so a name that exists only in a
	 * sibling group is neither added here nor updated by updateExistingFieldFromImport.
	 */
	private void updateImportedGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) 
	{
		oldGroup.setDisplayName(group.getDisplayName());
		if(group.getCustomFieldList() != null )
		{
			for(CustomField field : group.getCustomFieldList())
			{
				if(fieldExists(field.getName(),group.getAssetPath()))
				{
					updateExistingFieldFromImport(oldGroup, field);
				}
				else
				{
					oldGroup.getCustomFieldList().size();
					// New imported fields have the job schedule rule applied before being
					// appended, saved and merged into the group.
					field = validateJobScheduleParameter(field);
					oldGroup.getCustomFieldList().add(field);
					session.save(field);
					session.merge(oldGroup);
				}
			}
		}
	}
	
	private boolean fieldExists(final String name, final String assetPath)
	{
		// The name must match exactly in SQL and the asset path ignoring case; a field in any
		// group under that path counts.
		return (Boolean) inHibernateSession(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException, SQLException
			{
				Query query = session.createSQLQuery("select * from mdm_custom_field " +
						"where name = ?").addEntity(CustomField.class).setString(0, name);
				@SuppressWarnings("unchecked")
				List<CustomField> list = query.list();
				if(list != null && !list.isEmpty())
				{
					for(CustomField field : list)
					{
						if(field.getGroup().getAssetPath() != null && field.getGroup().getAssetPath().equalsIgnoreCase(assetPath))
						{
							return true;
						}
					}
				}
				return false;
			}
		});
	}
	
	// For imported fields - change Jobschedule parameter to N if the field is not of type date
	private CustomField validateJobScheduleParameter(CustomField field)
	{	if(field != null){
			// A Y flag, in any case, on a non-date field becomes N: a String field with y becomes
			// N, while a field of type date keeps its value. getDataType must be non-null whenever
			// the flag is set.
			if(field.getJobScheduleParameter() != null && !field.getDataType().equalsIgnoreCase("Date") && field.getJobScheduleParameter().equalsIgnoreCase("Y"))
			{
				field.setJobScheduleParameter("N");
			}
		}
		return field;
	}

	private void execute(final Runnable r)
	{
		// Every call starts a new unpooled thread, after the current transaction has committed
		// when one is active.
		if(TransactionSynchronizationManager.isSynchronizationActive())
		{
			// The work is tied to afterCommit, so it runs only if the transaction commits; on
			// rollback the callbacks never run.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
			{
				@Override
				public void afterCommit()
				{
					new Thread(r).start();
				}
			});
		}
		else
		{
			// Without transaction synchronization the thread starts right away, while the caller
			// may still be working.
			new Thread(r).start();
		}
	}
	
}
