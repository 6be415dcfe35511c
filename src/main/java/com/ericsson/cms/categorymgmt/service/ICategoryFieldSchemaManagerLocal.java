package com.ericsson.cms.categorymgmt.service;

import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of the category field-schema manager.
 */
@Local
public interface ICategoryFieldSchemaManagerLocal {

    /**
     * @return the top-level fields of the category metadata schema, with their children and
     *         choices
     */
    public List<CatFieldSchema> getCategoryFieldSchema();
}
