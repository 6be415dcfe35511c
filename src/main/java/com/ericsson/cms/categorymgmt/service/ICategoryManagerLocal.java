/*
 * Extends the shared operations with calls open only to local callers. These give whole views of
 * the categories as path strings, a tree and an id-keyed map, a default category, removal by id,
 * and creating or updating a category object.
 */
package com.ericsson.cms.categorymgmt.service;

import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.DeleteCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local view of the category manager.
 */
@Local
public interface ICategoryManagerLocal extends ICategoryManager {

    public List<String> getCategoryPathList();

    public List<CatCategory> getCategoryTree();

    public void remove(long categoryId) throws DeleteCategoryException;

    /**
     * The return type is a boxed Boolean, not the primitive used by isCategoryAssociated.
     */
    public Boolean isAssociatedTitleStillExists(Long associatedTitleId);

    public Map<Long, CatCategory> getCategoryHash();

    public CatCategory getDefaultCategory();

    /**
     * Overloads the path-based createCategory: it takes a category object, returns nothing and
     * declares only a validation failure.
     */
    public void createCategory(CatCategory category) throws ValidationFailedCategoryException;

    public void updateCategory(CatCategory category) throws ValidationFailedCategoryException;
}
