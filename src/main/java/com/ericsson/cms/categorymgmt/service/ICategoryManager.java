/*
 * Declares the category operations that both the local and the remote view expose. These are
 * listing categories, creating one from a path string, and linking a title id to a category path,
 * unlinking it or checking the link. Each method's declared checked exceptions are the failures a
 * caller of either view must handle.
 */
package com.ericsson.cms.categorymgmt.service;

import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.AssociateFailedCategoryException;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.exception.CreateFailedCategoryException;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.InvalidPathCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;

import java.util.List;

/**
 * Business view of the category manager shared by its local and remote views.
 */
public interface ICategoryManager {

    public List<CatCategory> listCategories();

    /**
     * The declared exceptions separate a duplicate, a malformed path and a failed validation, so
     * callers can react to each one.
     */
    public CatCategory createCategory(String rawPath, boolean withDefaults) throws DuplicateCategoryException,
            InvalidPathCategoryException, ValidationFailedCategoryException;

    /**
     * Besides the association failure, this also declares the creation, duplicate, path and
     * validation exceptions, so callers must handle those as well.
     */
    public void associateCategoryPackage(long titleId, String categoryPath, boolean enforceCategory,
            boolean enforceAssociation) throws AssociateFailedCategoryException, DuplicateCategoryException,
            InvalidPathCategoryException, CreateFailedCategoryException, ValidationFailedCategoryException;

    /**
     * Only the general CategoryManagerException is declared here, unlike the finer-grained
     * exceptions of association.
     */
    public void disassociateCategoryPackage(long titleId) throws CategoryManagerException;

    public boolean isCategoryAssociated(long titleId);
}
