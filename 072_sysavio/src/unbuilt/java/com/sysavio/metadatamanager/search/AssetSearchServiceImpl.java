/*
 * Runs asset searches through an injected HibernateTemplate, turning a SearchCriteria into HQL
 * with QueryBuilder, and also builds the SearchCriteria objects for those searches. search and
 * searchForAssetID page the same way: the starting record becomes the first result, and a record
 * count of zero means no limit. Both enable the revision filter at Integer.MAX_VALUE before
 * querying. search then unwraps each row into an Asset and loads its complete tree. getCriteria
 * and getRootAssetCriteria each assemble an Entity aliased "a" that requires the ACTIVE state. The
 * template must be set before count or either search method runs.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.Join;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class AssetSearchServiceImpl implements AssetSearchService {

	/**
	 * Must be injected through setHibernateTemplate before count, search or searchForAssetID is
	 * called, since each of them dereferences it.
	 */
	private HibernateTemplate hibernateTemplate;

	private final static Logger logger = Logger.getLogger(AssetSearchServiceImpl.class);

	@Override
	@Transactional
	public int count(final SearchCriteria criteria) {
		// Builds the count HQL from the same criteria that a search would use. The query's single
		// result is taken as an Integer and unboxed on return.
		Integer count = (Integer) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {				
				Query query = session.createQuery(getCountQuery(criteria));			
				return query.uniqueResult();
			}
		});
		return count;
	}
	/**
	 * Gets the query based on the search criteria
	 * 
	 * @param criteria
	 * @return
	 */
	public String getQuery(SearchCriteria criteria) {

		// Shared by search and searchForAssetID, so the same criteria yield the same select in
		// both.
		QueryBuilder builder = QueryBuilder.newInstance();
		return builder.buildQuery(criteria);

	}
	
	/**
	 * Count counterpart of getQuery, used by count so callers can size pages against the total
	 * number of matches.
	 */
	public String getCountQuery(SearchCriteria criteria) {

		QueryBuilder builder = QueryBuilder.newInstance();
		return builder.buildCountQuery(criteria);

	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW, readOnly=true)
	public Collection<Asset> search(final SearchCriteria criteria) {
		
		Collection<Asset> assets = new ArrayList<Asset>();

		// Set the result range if any is specified.
		final int index = criteria.getStartingRecordNumber();
		final int count = criteria.getRecordsCount();

		final String hql = getQuery(criteria);

		logger.debug("Executing query :" + System.getProperty("line.separator") + hql );
		
		// executeWithNativeSession hands the callback the Hibernate Session itself, which
		// enableFilter needs.
		List<?> result = (List<?>)getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {				
				
				// Limiting the revisions to max level, to ignore any filters defined on the thread
				session.enableFilter("relationRevisionFilter").setParameter("revisionParam", Integer.MAX_VALUE);
				
				Query query = session.createQuery(hql);
				query.setFirstResult(index);
				// setFirstResult is zero-based. For example, index 20 with count 10 returns rows
				// 21 to 30, while index 20 with count 0 returns every row from the 21st on.
				query.setMaxResults(count == 0 ? Integer.MAX_VALUE : count);

				return query.list();
			}
		});
		
		// Rows are either Asset instances or Object arrays, depending on what the criteria select;
		// getAssets normalises them to Assets.
		assets = getAssets(result);
		// Calls loadCompleteTree on the hit's root when it has one and on the hit itself
		// otherwise. This runs while this method's read-only transaction is still open.
		for(Asset asset: assets){
			if(asset.getRoot() != null){
				asset.getRoot().loadCompleteTree();
			}else{
				asset.loadCompleteTree();
			}		
		}
		return assets;

	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW, readOnly=true)
	public Collection<Long> searchForAssetID(final SearchCriteria criteria) {
		
		// Set the result range if any is specified.
		final int index = criteria.getStartingRecordNumber();
		final int count = criteria.getRecordsCount();

		final String hql = getQuery(criteria);

		logger.debug("Executing query :" + System.getProperty("line.separator") + hql );
		
		List<?> result = (List<?>)getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {				
				
				// Limiting the revisions to max level, to ignore any filters defined on the thread
				session.enableFilter("relationRevisionFilter").setParameter("revisionParam", Integer.MAX_VALUE);
				
				Query query = session.createQuery(hql);
				query.setFirstResult(index);
				query.setMaxResults(count == 0 ? Integer.MAX_VALUE : count);

				return query.list();
			}
		});

		// Unchecked cast: the elements are Longs only when the criteria select the id alone, which
		// is what CriteriaBuilder's idOnly option sets up.
		return (Collection<Long>) result;

	}

	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
	
	/**
	 * Each row is either an Asset, when only the entity is selected, or an Object array whose
	 * first element is the Asset, for instance when a sort value is selected as well. Any other
	 * row shape fails the cast.
	 */
	private Collection<Asset> getAssets(List<?> result) {
		Collection<Asset> assets = new ArrayList<Asset>();
		for(Object object: result){
			Asset asset = null;
			if(object instanceof Asset)
				asset = Asset.class.cast(object);
			else
				asset = Asset.class.cast(((Object [])object)[0]);

			assets.add(asset);
		}
		return assets;
	}
	
	@Override
	public SearchCriteria getCriteria(String rootEntityAlias, SearchInfo searchInfo, SortInfo sortInfo, int revision) {
		SearchCriteria crit = new SearchCriteria();
		Entity assetEntity = new Entity(rootEntityAlias, com.sysavio.metadatamanager.model.Asset.class, "a");
		buildActiveAssetCriteria(assetEntity);
			
		if(searchInfo != null){

			FieldInfo fieldInfo = searchInfo.getFields();
			
			// When searchInfo is given, getFields must return a non-null FieldInfo; that subclass
			// attaches its own field sub-entity to assetEntity.
			fieldInfo.createEntity(searchInfo.getProperty(), assetEntity);
		}	
		
		if(sortInfo != null){
			// A non-empty property means sorting by a field's value, using a left outer fetch join
			// on that collection filtered to the sort item's ttvXPath. With no property, the sort
			// item name is used directly as an Asset property.
			if(sortInfo.getProperty() != null && !sortInfo.getProperty().equals("")){
				
				Entity sortField = new Entity("field", sortInfo.getProperty(), "f");
				List<String> selectPropertyNames = new ArrayList<String>();
				selectPropertyNames.add("value");
				sortField.setSelectPropertyNames(selectPropertyNames);
				sortField.setJoin(Join.LEFT_OUTER);
				sortField.setFetch(true);
				// For example, a sort item mapped to "integer" is sorted and selected by intValue,
				// so 10 orders after 9 instead of as text. Unmapped or other types fall back to
				// the string value column.
				String type = DataTypeMappingReader.getInstance().determineDataType(sortInfo.getSortItemName());
				
				if("integer".equals(type)){
					sortField.addParameter(
							new SortParameter("intValue", sortInfo.getOrder()));
					selectPropertyNames.clear();
					selectPropertyNames.add("intValue");
				}else if("float".equals(type)){
					sortField.addParameter(
							new SortParameter("floatValue", sortInfo.getOrder()));
					selectPropertyNames.clear();
					selectPropertyNames.add("floatValue");
				}else if("date".equals(type)){
					sortField.addParameter(
							new SortParameter("dateValue", sortInfo.getOrder()));
					selectPropertyNames.clear();
					selectPropertyNames.add("dateValue");
				}else{
					sortField.addParameter(
							new SortParameter("value", sortInfo.getOrder()));
				}
				
				
				// Restricts the joined fields to the one whose ttvXPath equals the sort item name.
				sortField.addParameter(
						new ValueParameter("ttvXPath", SearchType.STRING, sortInfo.getSortItemName(), SearchOperator.EQUAL));			
				
				assetEntity.addParameter(sortField);
				
			}else{
				SortParameter sortParam = new SortParameter(sortInfo.getSortItemName(), sortInfo.getOrder());
				assetEntity.addParameter(sortParam);
			}
										
		}
		
		buildRevsionCriteria(revision, assetEntity);
		
		crit.addParameter(assetEntity);
		return crit;
	}
	
	@Override
	public SearchCriteria getRootAssetCriteria(String rootEntityAlias) {
		SearchCriteria crit = new SearchCriteria();
		Entity assetEntity = new Entity(rootEntityAlias, com.sysavio.metadatamanager.model.Asset.class, "a");
		// A null root value is the same condition CriteriaBuilder uses to request root-level
		// assets.
		assetEntity.addParameter(
				new ValueParameter(AssetSearchKey.ASSET_ROOT.toString(), SearchType.NUMERIC,
						(Object) null));
		buildActiveAssetCriteria(assetEntity);
		buildLatestRevisionCriteria(assetEntity);
		
		crit.addParameter(assetEntity);
		return crit;
	}
	
	/**
	 * Compares state with the ordinal of AssetState.ACTIVE, so the stored numbers must follow the
	 * enum's declaration order.
	 */
	private void buildActiveAssetCriteria(Entity assetEntity) {
		assetEntity.addParameter(
				new ValueParameter(AssetSearchKey.ASSET_STATE.toString(), SearchType.NUMERIC,
						AssetState.ACTIVE.ordinal()));
	}
	
	private void buildLatestRevisionCriteria(Entity assetEntity) {
	}
	
	private void buildRevsionCriteria(int revision, Entity assetEntity) {
		
	}
	
}
