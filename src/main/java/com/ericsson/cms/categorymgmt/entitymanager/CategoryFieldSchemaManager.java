/*
 * Stateless EJB, reached through its local interface, that loads the top-level schema fields in id
 * order with one JPQL query over the CategoryManagerRealm unit. Child fields and choices come
 * along through the entity's eager relations, not through extra queries here.
 */
package com.ericsson.cms.categorymgmt.entitymanager;

import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerLocal;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/**
 * Reads the category metadata schema (CAT_FIELD_SCHEMA with its choices).
 */
@Local(ICategoryFieldSchemaManagerLocal.class)
@Stateless
public class CategoryFieldSchemaManager implements ICategoryFieldSchemaManagerLocal {

    private static final Logger logger = Logger.getLogger(CategoryFieldSchemaManager.class);

    @PersistenceContext(unitName = "CategoryManagerRealm")
    private EntityManager entityManager;

    @SuppressWarnings("unchecked")
    public List<CatFieldSchema> getCategoryFieldSchema() {
        // Only parentless fields are selected. Each child field reaches the caller through its
        // parent's children instead, so no field appears twice in the result.
        List<CatFieldSchema> results = entityManager
                .createQuery("select s from CatFieldSchema s where s.parent is null order by s.id").getResultList();
        logger.debug("getCategoryFieldSchema() size=" + results.size());
        return results;
    }
}
