/*
 * Chooses between the Oracle and PostgreSQL asset search query builders according to the Hibernate
 * dialect in use. Both builders are created together in init from the schema helper and condition
 * builder factory. init must therefore run after those setters, and getAssetSearchQueryBuilder
 * returns null if init never ran.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.search.pg.PgAssetSearchQueryBuilder;

import org.hibernate.SessionFactory;
import org.hibernate.impl.SessionFactoryImpl;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class QueryBuilderFactory {
	
	private SessionFactory sessionFactory;
	private AssetSearchQueryBuilder assetSearchQueryBuilder;
	private PgAssetSearchQueryBuilder pgAssetSearchQueryBuilder;
	private ConditionBuilderFactory condidtionBuilderFactory;
	private SearchSchemaHelper schemaHelper;
	
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
    /**
     * Replaces any factory given through setSessionFactory. Whichever setter runs last decides.
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.sessionFactory = hibernateTemplate.getSessionFactory();
    }
	
	public void setCondidtionBuilderFactory(ConditionBuilderFactory condidtionBuilderFactory) {
		this.condidtionBuilderFactory = condidtionBuilderFactory;
	}
	
	public void setSchemaHelper(SearchSchemaHelper schemaHelper) {
		this.schemaHelper = schemaHelper;
	}
	
	public void init() {
		assetSearchQueryBuilder = new AssetSearchQueryBuilder(schemaHelper);
		assetSearchQueryBuilder.setConditionBuilderFactory(condidtionBuilderFactory);
		pgAssetSearchQueryBuilder = new PgAssetSearchQueryBuilder(schemaHelper);
		pgAssetSearchQueryBuilder.setConditionBuilderFactory(condidtionBuilderFactory);	
	}
	
	private boolean isOracle() {
		// Casts to SessionFactoryImpl, so a different SessionFactory implementation raises
		// ClassCastException. The dialect is checked on each call by looking for "Oracle" in its
		// class name.
		return ((SessionFactoryImpl)sessionFactory).getDialect().getClass().getName().contains("Oracle");
	}
	
	public AssetSearchQueryBuilder getAssetSearchQueryBuilder() {
		if (isOracle()) {
			return assetSearchQueryBuilder;
		} else {
			// Any dialect without "Oracle" in its class name receives the PostgreSQL builder,
			// which the return type shows is an AssetSearchQueryBuilder.
			return pgAssetSearchQueryBuilder; 
		}
	}

}
