/*
 * Keeps a tree of categories addressed by slash-separated paths and exposes it as a stateless EJB
 * with local and remote views. Path lookups go through CatCategoryView, and entities are read and
 * written as CatCategory through one EntityManager inside the container transaction.
 * createCategory walks a path from the leaf upward until it meets a stored ancestor or runs out of
 * segments, then persists the new chain from that ancestor or from the root with id 0. Tree reads
 * load the whole table and link parents and children in memory. validate checks a category's
 * metadata against the field schema supplied by sMgr and gathers every failure into one exception.
 * Categories can be linked to a title id, and removal is refused while titles still refer to the
 * category.
 */
package com.ericsson.cms.categorymgmt.entitymanager;

import com.ericsson.cms.categorymgmt.authorization.CategoryServiceMessageBundle;
import com.ericsson.cms.categorymgmt.authorization.Messages;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.entity.CatCategoryMetadata;
import com.ericsson.cms.categorymgmt.entity.CatCategoryView;
import com.ericsson.cms.categorymgmt.entity.CatFieldDefault;
import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.exception.AssociateFailedCategoryException;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.exception.CreateFailedCategoryException;
import com.ericsson.cms.categorymgmt.exception.DeleteCategoryException;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.InvalidPathCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerRemote;
import com.ericsson.cms.categorymgmt.util.CategoryConfigurationProvider;
import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * This class is entity manager for PMM Category module. It provides API(s) for
 * handling CRUD operation of Category.
 */
@Remote(ICategoryManagerRemote.class)
@Local(ICategoryManagerLocal.class)
@Stateless
@TransactionAttribute
public class CategoryManager implements ICategoryManagerRemote {
	/**
	 * Class-wide log4j logger: debug output traces paths and entities, and persist logs errors
	 * here before rethrowing them.
	 */
	private static final Logger logger = Logger
			.getLogger(CategoryManager.class);

	/**
	 * Handed to CategoryConfigurationProvider in createCategory(String), which decides whether
	 * missing categories may be created automatically.
	 */
	@EJB
	private IConfigurationService configurationService;

	/**
	 * Separator between path segments. Stored paths carry no leading separator, so "a/b/c" names c
	 * under b under a.
	 */
	private static final String PATH_DELIMITER = "/";

	/*
	 * String representation of boolean true.
	 */
	private static final Object BOOLEAN_TRUE = "T";

	/*
	 * Validation message properties
	 */
	private static final String ERR_NULL_CATEGORY = Messages
			.getString("CategoryManagerModule.Validation.nullCategory");

	/**
	 * Heading of the aggregate exception thrown by validate, paired with the category's name; each
	 * individual failure becomes one of its children.
	 */
	private static final String ERR_CATEGORY = Messages
			.getString("CategoryManagerModule.Validation.category");

	private static final String ERR_MISSING_SCHEMA = Messages
			.getString("CategoryManagerModule.Validation.missingSchema");

	private static final String ERR_MISSING_METADATA = Messages
			.getString("CategoryManagerModule.Validation.missingMetadata");

	private static final String ERR_MISSING_REQUIRED_FIELD = Messages
			.getString("CategoryManagerModule.Validation.missingRequiredField");

	/**
	 * Formatted with String.format as (actual count, minimum); the excessive-occurrences message
	 * likewise receives (actual count, maximum).
	 */
	private static final String ERR_INSUFFICIENT_OCCURRENCES = Messages
			.getString("CategoryManagerModule.Validation.insufficientOccurrences");

	private static final String ERR_EXCESSIVE_OCCURRENCES = Messages
			.getString("CategoryManagerModule.Validation.excessiveOccurrences");

	/**
	 * Formatted with (value length, limit, value); the too-long message uses the same argument
	 * order.
	 */
	private static final String ERR_VALUE_TOO_SHORT = Messages
			.getString("CategoryManagerModule.Validation.valueTooShort");

	private static final String ERR_VALUE_TOO_LONG = Messages
			.getString("CategoryManagerModule.Validation.valueTooLong");

	/**
	 * Formatted with (regular expression, value).
	 */
	private static final String ERR_INVALID_FORMAT = Messages
			.getString("CategoryManagerModule.Validation.invalidFormat");

	private static final String ERR_NON_UNIQUE = Messages
			.getString("CategoryManagerModule.Validation.nonUnique");

	private static final String ERR_BAD_STRING_CHOICE = Messages
			.getString("CategoryManagerModule.Validation.badStringChoice");

	private static final String ERR_BAD_INTEGER = Messages
			.getString("CategoryManagerModule.Validation.badInteger");

	private static final String ERR_BAD_DECIMAL = Messages
			.getString("CategoryManagerModule.Validation.badDecimal");

	private static final String ERR_BAD_NUMBER_CHOICE = Messages
			.getString("CategoryManagerModule.Validation.badNumberChoice");

	private static final String ERR_UNDEFINED_CHOICES = Messages
			.getString("CategoryManagerModule.Validation.undefinedChoices");

	private static final String ERR_NO_INTERNAL_VERSION = Messages
			.getString("CategoryManagerModule.Validation.noInternalVersion");

	private static final String ERR_NO_NAME = Messages
			.getString("CategoryManagerModule.Validation.noName");

	private static final String ERR_NO_PARENT_ID = Messages
			.getString("CategoryManagerModule.Validation.noParentId");

	private static final String ERR_NO_PARENT = Messages
			.getString("CategoryManagerModule.Validation.noParent");

	/**
	 * Checked against each path segment inside createCategory, not against the whole path, so a
	 * single segment of 1025 characters is rejected before anything is persisted.
	 */
	private static final int CATEGORYNAME_MAX_LENGTH = 1024;

	// Category Field Schema EJB
	@EJB
	private ICategoryFieldSchemaManagerLocal sMgr;

	// Title search EJB
	@EJB
	private ITitleSearchService searchService;

	// Content Class service
	@EJB
	private IContentClassService contentClassService;

	/**
	 * Used only by isAssociatedTitleStillExists, to ask whether a linked title is still active.
	 */
	@EJB(name = "cms/TitleManagerProxy/local")
	private ITitleManager titleManager;

	/**
	 * Single persistence context for every query, find, persist, merge and remove in this bean, so
	 * all changes join the container transaction.
	 */
	@PersistenceContext(unitName = "CategoryManagerRealm")
	private EntityManager entityManager;

	/**
	 * Internal method to find category using unique key
	 * 
	 * @param path
	 * @return category if found, null otherwise
	 */
	private CatCategoryView findCategoryViewByPath(String path) {
		// Returns null when no view row has exactly this path. Only NoResultException is turned
		// into null, so a path that matches several rows still throws.
		CatCategoryView result = null;
		Query query = null;

		try {
			query = entityManager
					.createQuery("select c from CatCategoryView c where c.path=:path");
			query.setParameter("path", path);
			result = (CatCategoryView) query.getSingleResult();

		} catch (NoResultException e) {
			// no category with this path, result stays null
		}

		return result;
	}

	public List<String> getCategoryPathList() {
		// The query sorts the paths as strings, so "a" comes before "a/b", which comes before "b".
		Query query = null;
		query = entityManager
				.createQuery("select c.path from CatCategoryView c order by c.path");
		@SuppressWarnings("unchecked")
		List<String> results = query.getResultList();

		logger.debug("getCategoryPathList() size=" + results.size());
		return results;
	}

	public CatCategory createCategory(String path)
			throws DuplicateCategoryException, InvalidPathCategoryException,
			CreateFailedCategoryException, ValidationFailedCategoryException {
		//fetch auto category boolean values
		CategoryConfigurationProvider config=new CategoryConfigurationProvider(configurationService);
		// Automatic creation is gated by configuration. When it is disabled nothing is stored and
		// null is returned, and associateCategoryPackage treats that null as a signal to stop
		// quietly.
		if(config.allowAutoCategoryCreation()){
			return createCategory(path, false);
		}
		
		logger.info("Could not save category '" + path + "' , automatic category creation is not enabled");
		return null;
	}
	public CatCategory createCategory(String rawPath, boolean withDefaults)
			throws DuplicateCategoryException, InvalidPathCategoryException,
			ValidationFailedCategoryException {
		// Builds every missing segment of the path leaf first, then hangs the new chain under the
		// nearest stored ancestor or under the root. Example: for "a/b/c" with only "a" stored, c
		// is built, then b is built with c as its child, then "a" is found, b joins a's children
		// and a is persisted.
		logger.debug("createCategory(" + rawPath + "):");

		// After each loop pass, result holds the topmost node built so far; the next, higher node
		// adopts it as a child.
		CatCategory result = null;
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();
		
		// path should not start with "/" 
		String pathWithoutLeadingDelimiter=getCategoryPathStartWithoutDelimiter(rawPath);		
				
		// validate the path
		validatePath(pathWithoutLeadingDelimiter, locale);

		// see if we already have a category with this path
		CatCategoryView view = findCategoryViewByPath(pathWithoutLeadingDelimiter);
	        
		// Only the full path is checked for duplicates. Intermediate segments that already exist
		// are reused, not reported.
		if (view != null) {
			// if we already have the same category we will throw an exception
			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.Validation.categoryExists",
							Messages.getString("CategoryManagerModule.Validation.categoryExists"), locale);

			throw new DuplicateCategoryException(pathWithoutLeadingDelimiter + errorMessage);
		}

		// add any new categories
		CatCategory category = null;
		String pathToCreateCategory = new String(pathWithoutLeadingDelimiter);
		while (view == null) {
			logger.debug("testPath=" + pathToCreateCategory);
			// lastIndexOf splits off the last segment. For "a/b/c", i is 3 and name is "c"; for a
			// single segment "x", i is -1 and the whole string is the name.
			int i = pathToCreateCategory.lastIndexOf(PATH_DELIMITER);
			String name = pathToCreateCategory.substring(i + 1);

			if(name.length()>CATEGORYNAME_MAX_LENGTH){
				// max category name length is 1024
				String errorMessage = CategoryServiceMessageBundle
						.getCategoryMessage(
								"CategoryManagerModule.nameTooLong",
								Messages.getString("CategoryManagerModule.nameTooLong"),
								I18nLocaleUtil.getThreadScopeLocaleValue());

				throw new ValidationFailedCategoryException(MessageFormat.format(errorMessage, name, CATEGORYNAME_MAX_LENGTH));
			}
			
			// create the category
			if (withDefaults) {
				category = getDefaultCategory();
			} else {
				category = new CatCategory();
			}
			category.setName(name);
			
			// New categories start at internal version 1, and updateCategory raises the version by
			// one on each update.
			category.setInternalVersion(new Long(1));

			// attach any existing categories to parent
			if (result != null) {
				// From the second pass on, the previously built node becomes the child of this
				// one, so the chain is linked bottom-up on both sides.
				result.setParent(category);

				if (category.getChildren() == null) {
					category.setChildren(new TreeSet<CatCategory>());
				}

				category.getChildren().add(result);
			}

			result = category;

			// A negative i means the top segment was just built and no stored ancestor was found,
			// so the loop ends with view still null and the chain goes under the root.
			if (i < 0) {
				break;
			}

			// now try for the next parent in the tree
			pathToCreateCategory = pathToCreateCategory.substring(0, i);
			view = findCategoryViewByPath(pathToCreateCategory);
			logger.debug("view=" + view);
		}

		// A found ancestor is loaded through getCategory(Long), which reads the whole table and
		// rebuilds its children, and the chain is persisted through it. The method returns
		// whatever category holds: this ancestor here, or the topmost new node in the root branch.
		if (view != null) {
			// reference view category to reflect hierarchy in Hibernate POJO
			// before persisting
			category = getCategory(Long.valueOf(view.getId()));

			// Both sides of the link are set, so the object graph reached from the persisted
			// ancestor contains the whole new chain.
			result.setParent(category);

			if (category.getChildren() == null) {
				category.setChildren(new TreeSet<CatCategory>());
			}

			category.getChildren().add(result);

			// persist away!
			logger.debug("createCategory() category=" + category);
			logger.debug("createCategory() result=" + result);
			persist(category);

		} else {
			// The root is the category with id 0. The topmost new node is added to the root's
			// children, and the root is persisted.
			CatCategory root = entityManager.find(
					CatCategory.class, new Long(0));
			result.setParent(root);

			if (category.getChildren() == null) {
				category.setChildren(new TreeSet<CatCategory>());
			}

			root.getChildren().add(result);

			// persist away!
			logger.debug("createCategory() root=" + root);
			logger.debug("createCategory() result=" + result);
			persist(root);
		}

		return category;
	}

	private void persist(CatCategory category) {
		// flush forces the write now, so database failures surface inside this method. refresh
		// then reloads the entity, so state set by the database is visible to the caller.
		try {
			entityManager.persist(category);
			entityManager.flush();
			entityManager.refresh(category);
		} catch (RuntimeException ex) {
			logger.error("Error occured while persisting category", ex);
			throw ex;
		}
		logger.debug(category.getName() + " Category created Successfully");
	}

	public CatCategory getCategory(String path)
			throws InvalidPathCategoryException {
		// The path is validated as given. A leading delimiter is therefore rejected here, whereas
		// createCategory strips it.
		CatCategory result = null;
		CatCategoryView view = null;
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();

		// validate the path
		validatePath(path, locale);

		view = findCategoryViewByPath(path);
		if (view != null) {
			result = getCategory(Long.valueOf(view.getId()));
		}

		return result;
	}

	public boolean isCategoryExists(String path) {
		// Counting rows instead of fetching one avoids NoResultException. The path is compared
		// exactly as given, without stripping or validation.
		boolean result = false;

		Query query = entityManager
				.createQuery("select count(*) from CatCategoryView c where c.path=:path");
		query.setParameter("path", path);
		Long count = (Long) query.getSingleResult();
		result = count > 0l;

		return result;
	}

	private void validatePath(String path, String locale)
			throws InvalidPathCategoryException {
		// validate path : "/" leading delimeters, ending delimiters, and again
		// delimiters are not valid
		boolean isInvalidPath=path.startsWith(PATH_DELIMITER)||path.indexOf("/"+ PATH_DELIMITER)>0||path.endsWith(PATH_DELIMITER);
		
		// Rejected paths are those that start with "/", end with "/", or contain "//" after the
		// first character. For example, "a//b" gives indexOf 1 and fails, while "/a" is caught by
		// startsWith. The empty string passes, and a null path throws NullPointerException from
		// startsWith.
		if (isInvalidPath) {
			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.invalidPath",
							Messages.getString("CategoryManagerModule.invalidPath"), locale);

			throw new InvalidPathCategoryException(
					errorMessage + path);
		}
	}

	public List<CatCategory> getCategoryTree() {
		// Each call reloads every category and relinks the tree in memory.
		return getCategoryTree(listCategories());
	}

	public Map<Long, CatCategory> getCategoryHash() {
		return getCategoryHash(listCategories());
	}

	public List<CatCategory> getCategories() {
		// These are the values of the relinking map, in no particular order, so the list also
		// holds any "?id?" placeholder nodes created for missing parents.
		return new ArrayList<CatCategory>(getCategoryHash().values());
	}

	public CatCategory getCategory(Long id) {
		// Looks the id up in a freshly built map of all categories, so each call costs a full
		// table read. The returned object has its children filled from that read.
		return getCategoryHash().get(id);
	}

	@SuppressWarnings("unchecked")
	public List<CatCategory> listCategories() {
		List<CatCategory> results = null;
		Query query = entityManager.createQuery("select c from CatCategory c");
		results = query.getResultList();

		logger.debug("listCategories() size=" + results.size());
		// Sorting relies on CatCategory's natural ordering, which Collections.sort requires the
		// entity to supply.
		Collections.sort(results);
		return results;
	}

	public CatCategory getRootCategory() {
		// Id 0 is the root; find returns null if that row is absent.
		CatCategory result = entityManager.find(
				CatCategory.class, new Long(0));
		return result;
	}

	private Map<Long, CatCategory> getCategoryHash(
			List<CatCategory> lazyCategories) {
		// Works in two passes. The first indexes every category by id with a fresh empty TreeSet
		// of children, replacing whatever children it held. The second attaches each category to
		// its parent's set. A parent id missing from the list gets a placeholder named "?id?" (for
		// id 7, "?7?"), stored in the map so that siblings share it. A null parent id gets a
		// placeholder under the null key.
		Map<Long, CatCategory> map = new HashMap<Long, CatCategory>();

		for (CatCategory category : lazyCategories) {
			category.setChildren(new TreeSet<CatCategory>());
			map.put(category.getId(), category);
		}

		for (CatCategory category : lazyCategories) {
			Long pid = category.getParentId();
			CatCategory parent = map.get(pid);

			if (parent == null) {
				// handle orphans: create fake node!
				parent = new CatCategory();
				parent.setName(new StringBuffer().append("?").append(pid)
						.append("?").toString());
				parent.setChildren(new TreeSet<CatCategory>());
				map.put(pid, parent);
			}
			parent.getChildren().add(category);
		}

		return map;
	}

	private List<CatCategory> getCategoryTree(List<CatCategory> lazyCategories) {
		// Top-level nodes are those whose parent id is 0 and whose own id is not 0. The root
		// itself is left out, while its direct children, already linked by getCategoryHash, are
		// returned in the sorted order of the input list.
		List<CatCategory> result = new ArrayList<CatCategory>();
		// links the children of each category
		getCategoryHash(lazyCategories);

		for (CatCategory category : lazyCategories) {
			if (category.getParentId() != null
					&& category.getParentId().longValue() == 0
					&& category != null
					&& category.getId().longValue() != 0) {
				result.add(category);
			}
		}

		return result;
	}

	public void disassociateCategoryPackage(long titleId)
			throws CategoryManagerException {
		// Every category linked to the title is unlinked and persisted separately. Finding none is
		// reported as an error.
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();

		// look for a category package association
		List<CatCategory> results = findAssociatedCategoryPackage(titleId);
		if (results == null || results.isEmpty()) {
			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.notAssociated",
							Messages.getString("CategoryManagerModule.notAssociated"), locale);

			throw new CategoryManagerException("'" + titleId + "' "
					+ errorMessage);
		}

		// remove the association by setting the title ID to null
		for (CatCategory c : results) {
			c.setAssociatedCategoryPackage(null);
			persist(c);
		}
	}

	private List<CatCategory> findAssociatedCategoryPackage(long titleId) {
		// Matches the stored title id exactly; an empty list means the title has no link.
		List<CatCategory> results = null;
		Query query = entityManager
				.createQuery("select c from CatCategory c where c.associatedCategoryPackage=:titleId");
		query.setParameter("titleId", titleId);
		results = query.getResultList();
		return results;
	}

	public boolean isCategoryAssociated(long titleId) {
		// True when at least one category carries this title id.
		List<CatCategory> result = findAssociatedCategoryPackage(titleId);
		return result.size() > 0;
	}

	public void associateCategoryPackage(long titleId, String categoryPath,
			boolean enforceCategory, boolean enforceAssociation)
			throws AssociateFailedCategoryException,
			DuplicateCategoryException, InvalidPathCategoryException,
			CreateFailedCategoryException, ValidationFailedCategoryException {
	
		// category package association should exist without "/" leading
		String categoryPathStartWithoutDelimiter=getCategoryPathStartWithoutDelimiter(categoryPath);
				
		// Both flags relax a check. With enforceCategory false, the category must already exist;
		// with it true, a missing path may be created. With enforceAssociation false, an already
		// linked title is refused; with it true, the old link is removed first. Existence and
		// association are read once here, before any change.
		boolean categoryExist = isCategoryExists(categoryPathStartWithoutDelimiter);
		boolean categoryAssociated = isCategoryAssociated(titleId);
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();

		// All three messages are resolved in the thread's locale up front because several branches
		// below concatenate them.
		String unableAssociateMessage = CategoryServiceMessageBundle
				.getCategoryMessage(
						"CategoryManagerModule.unableAssociate",
						Messages.getString("CategoryManagerModule.unableAssociate"), locale);

		String categoryNotExistsMessage = CategoryServiceMessageBundle
				.getCategoryMessage("CategoryManagerModule.notExist",
						Messages.getString("CategoryManagerModule.notExist"),
						locale);

		String alreadyAssociateMessage = CategoryServiceMessageBundle
				.getCategoryMessage(
						"CategoryManagerModule.alreadyAssociated",
						Messages.getString("CategoryManagerModule.alreadyAssociated"),
						locale);

		// Example: with enforceCategory false and "a/b" missing, this throws before anything
		// changes. The message quotes the path as passed, leading delimiter included.
		if (!enforceCategory && !categoryExist) {
			throw new AssociateFailedCategoryException(unableAssociateMessage
					+ " '" + categoryPath + "'" + categoryNotExistsMessage);
		}
		
		if (!enforceAssociation && categoryAssociated) {
			throw new AssociateFailedCategoryException(unableAssociateMessage
					+ " '" + titleId + "' " + alreadyAssociateMessage);
		}
		
		logger.debug("creating association for category package:" + titleId);			
		 
		// Creation goes through createCategory(String), so it also depends on automatic creation
		// being enabled. When that returns null, the method returns with no link made and no
		// error. The raw path is passed and is stripped inside.
		if (!categoryExist) {
			// create the intermediate categories
			if (createCategory(categoryPath) == null) {
				return;
			}
		}
		
		// wrap category manager exceptions into an association failure
		try {
			// Dis-associate title first if already associated
			if (categoryAssociated) {
				// Existing links are removed before the new one is made. A
				// CategoryManagerException from either step is rethrown as an association failure
				// with the original as its cause.
				disassociateCategoryPackage(titleId);
			}

			// Then do association
			associateCategoryPackage(titleId, categoryPathStartWithoutDelimiter,
					unableAssociateMessage, categoryNotExistsMessage);
		} catch (CategoryManagerException cme) {
			throw new AssociateFailedCategoryException(unableAssociateMessage,
					cme);
		}

	}

	/**
	 * Get category path without leading delimiter 
	 * @param categoryPath
	 * @return the path without a leading delimiter, empty if none given
	 */
	private String getCategoryPathStartWithoutDelimiter(String categoryPath){		
		// Null and empty both become "", and only one leading delimiter is removed: "//a" becomes
		// "/a", which validatePath then rejects.
		if(categoryPath == null || categoryPath.isEmpty()){return "";}
		if(categoryPath.startsWith(PATH_DELIMITER)){
			return categoryPath.substring(1);
		}
		return categoryPath;
	}
		
	private void associateCategoryPackage(long titleId, String categoryPath,
			String unableAssociateMessage, String categoryNotExistsMessage) throws AssociateFailedCategoryException {
		// look for the category use the path
		CatCategoryView view = findCategoryViewByPath(categoryPath);
		// The lookup uses the already stripped path. The entity is then loaded by id, so the title
		// id is written to the managed instance and persisted.
		if (view == null) {

			throw new AssociateFailedCategoryException(unableAssociateMessage
					+ " '" + categoryPath + "' " + categoryNotExistsMessage);

		} else {

			// reference view category to reflect hierarchy in Hibernate POJO
			// before persisting
			CatCategory category = entityManager.find(
					CatCategory.class, view.getId());

			// assign the category package ID to the category and persist the
			// entity
			category.setAssociatedCategoryPackage(titleId);
			persist(category);

			logger.debug("Successfully associated category '" + categoryPath
					+ "' with title '" + titleId + "'");
		}

	}

	public void createCategory(CatCategory category)
			throws ValidationFailedCategoryException {
		// Validation runs before any write, so on failure nothing is persisted.
		validate(category);
		persist(category);
	}

	public void updateCategory(CatCategory category)
			throws ValidationFailedCategoryException {
		// The stored name, parent id and parent path are compared first, so none of them can
		// change through an update; schema validation follows.
		validateCategory(category);
		validate(category);

		// The metadata is copied aside and the collection emptied before a first merge, then
		// refilled and merged again with the internal version raised by one; both merges flush.
		// The value returned by merge is not kept, so the argument itself stays detached.
		Set<CatCategoryMetadata> metadataSet = new TreeSet<CatCategoryMetadata>();
		metadataSet.addAll(category.getCatCategoryMetadata());
		category.getCatCategoryMetadata().clear();

		merge(category);

		category.getCatCategoryMetadata().addAll(metadataSet);
		category.setInternalVersion(category.getInternalVersion() + 1);

		merge(category);
	}

	private void merge(CatCategory category) {
		entityManager.merge(category);
		entityManager.flush();
		logger.debug(category.getName() + " Category merged Successfully");
	}

	public void remove(String categoryPath)
			throws InvalidPathCategoryException, DeleteCategoryException {
		// The path is validated as given and must exist. The view lookup then yields the id for
		// remove(long), which performs all remaining checks.
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();

		// validate the path
		validatePath(categoryPath, locale);

		if (!isCategoryExists(categoryPath)) {
			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.notExist",
							Messages.getString("CategoryManagerModule.notExist"),
							locale);

			throw new DeleteCategoryException("'" + categoryPath + "' "
					+ errorMessage);
		}
		CatCategoryView view = findCategoryViewByPath(categoryPath);
		remove(view.getId());
	}

	public void remove(long categoryId) throws DeleteCategoryException {
		// Deletion is refused, in this order, when the row is gone (the caller's data is stale), a
		// linked title is still active, a title search finds this path, the search itself fails,
		// or the category has children. Only a leaf with no active link and no title reference is
		// removed.
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();

		// Get the persistent instance of the category before deleting
		CatCategory category = entityManager.find(
				CatCategory.class, categoryId);

		if (category == null) {
			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.needRefresh",
							Messages.getString("CategoryManagerModule.needRefresh"),
							locale);

			throw new DeleteCategoryException(errorMessage);
		}

		// Check if there is any active title associated with this category
		if (category.getAssociatedCategoryPackage() != null
				&& isAssociatedTitleStillExists(category
						.getAssociatedCategoryPackage())) {

			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.cannotRemoveAssociated",
							Messages.getString("CategoryManagerModule.cannotRemoveAssociated"),
							locale);

			throw new DeleteCategoryException("' " + category.getPath() + "' "
					+ errorMessage);
		}

		// check if this is category referenced by any title
		try {
			// Searches for titles by the category's full path.
			if (checkExistenceOfCategoryTitle(category.getPath())) {
				String errorMessage = CategoryServiceMessageBundle
						.getCategoryMessage(
								"CategoryManagerModule.cannotRemoveReferencedbyTitle",
								Messages.getString("CategoryManagerModule.cannotRemoveReferencedbyTitle"),
								locale);

				throw new DeleteCategoryException(errorMessage);
			}
		} catch (ContentClassPersistenceException e) {
			// A search failure is logged and reported as a generic refusal, so the category is
			// kept.
			logger.error(e.getMessage());

			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.cannotRemoveException",
							Messages.getString("CategoryManagerModule.cannotRemoveException"),
							locale);

			throw new DeleteCategoryException(errorMessage);
		}

		// check for sub categories
		if (category.getChildren() != null && category.getChildren().size() > 0) {
			String errorMessage = CategoryServiceMessageBundle
					.getCategoryMessage(
							"CategoryManagerModule.cannotRemoveHasSubCategories",
							Messages.getString("CategoryManagerModule.cannotRemoveHasSubCategories"),
							locale);

			throw new DeleteCategoryException("'" + category.getPath() + "' "
					+ errorMessage);
		}

		remove(category);
	}

	private void remove(CatCategory category) {
		logger.debug("removing Category instance: " + category.getName());

		// Removal is not flushed here, so database errors may only appear when the transaction
		// commits.
		entityManager.remove(category);
		logger.debug("remove successful");
	}

	/**
	 * Checks if the given category reference exist in title.
	 * 
	 * @param categoryName
	 * @return true if any title references the category
	 * @throws ContentClassPersistenceException
	 */
	private boolean checkExistenceOfCategoryTitle(String categoryName)
			 throws ContentClassPersistenceException {
		// The search condition has two predicates: the title's category text field equals this
		// path, and the title's content class is the category content class. Without such a
		// content class, the search is skipped and false is returned.
		String categoryXpath = "/Fields/Categories/Category/Text";
		String assetType = "PACKAGE/TITLE";
		Long contentClassId = null;
		ExpList condition = null;

		contentClassId = contentClassService.getCategoryContentClassId();
		if (contentClassId == null) {
			return false;
		}

		// Create logical expression of searching categories
		condition = new ExpList();
		condition.addItem(new ExpValue(new PredicateRightValue(categoryXpath,
				assetType, FieldType.ASSET, Arrays.asList(categoryName),
				LogicalOperator.EQUAL, false)));

		// Append Content Class Id in the search criteria
		condition.addItem(new ExpValue(new PredicateRightValue("contentClassId",
				"PMM_TITLE", FieldType.PMM_TITLE, Arrays
						.asList(String.valueOf(contentClassId)),
				LogicalOperator.EQUAL, false)));

		// Search associated titles
		return searchService.getTitleIds(condition).size() > 0;
	}

	public void validate(CatCategory category)
			throws ValidationFailedCategoryException {
		// Errors are collected rather than thrown one by one, so the caller sees every problem in
		// one exception. Structural checks (schema, name, parent id, parent, version) come first,
		// then each top-level schema node is checked against the metadata grouped by field id.
		List<ValidationFailedCategoryException> errors = new ArrayList<ValidationFailedCategoryException>();

		if (category != null) {
			List<CatFieldSchema> schemas = sMgr.getCategoryFieldSchema();
			Set<CatCategoryMetadata> metadata = category
					.getCatCategoryMetadata();

			if (schemas == null) {
				errors.add(new ValidationFailedCategoryException("Schema",
						ERR_MISSING_SCHEMA));
			}
			if (category.getName() == null) {
				errors.add(new ValidationFailedCategoryException("Name",
						ERR_NO_NAME));
			}
			if (category.getParentId() == null) {
				errors.add(new ValidationFailedCategoryException("Parent ID",
						ERR_NO_PARENT_ID));
			}
			if (category.getParent() == null) {
				errors.add(new ValidationFailedCategoryException("Parent",
						ERR_NO_PARENT));
			}
			if (category.getInternalVersion() == null) {
				errors.add(new ValidationFailedCategoryException(
						"Internal Version", ERR_NO_INTERNAL_VERSION));
			}
			Map<Long, List<CatCategoryMetadata>> fieldHash = hashFields(metadata);

			for (CatFieldSchema schema : schemas) {
				List<ValidationFailedCategoryException> errs = validate(schema,
						fieldHash);

				if (errs != null && errs.size() > 0) {
					errors.addAll(errs);
				}
			}
		} else {
			errors.add(new ValidationFailedCategoryException("Category",
					ERR_NULL_CATEGORY));
		}

		// The aggregate carries the shared heading and the category name, with each individual
		// failure as a child, and is logged at warn level before it is thrown.
		if (errors.size() > 0) {
			ValidationFailedCategoryException fail = new ValidationFailedCategoryException(
					ERR_CATEGORY, category == null ? null : category.getName());
			fail.setChildren(errors);

			logger.warn("validate(" + (category == null ? null : category.toString())
					+ ")=" + fail.toString());
			throw fail;
		}
	}

	private List<ValidationFailedCategoryException> validate(
			CatFieldSchema schema, Map<Long, List<CatCategoryMetadata>> fieldHash) {
		// A null minimum or maximum becomes 0, and 0 means no limit. Flags count as set only when
		// they equal "T". Disabled fields are skipped entirely, children included.
		List<ValidationFailedCategoryException> errors = new ArrayList<ValidationFailedCategoryException>();
		String fieldName = schema.getName();
		Long fieldId = schema.getId();
		String dataType = schema.getDataType();
		long minOcc = schema.getMinOcc() == null ? 0 : schema.getMinOcc()
				.longValue();
		long maxOcc = schema.getMaxOcc() == null ? 0 : schema.getMaxOcc()
				.longValue();
		long minLen = schema.getMinLen() == null ? 0 : schema.getMinLen()
				.longValue();
		long maxLen = schema.getMaxLen() == null ? 0 : schema.getMaxLen()
				.longValue();
		boolean isRequired = BOOLEAN_TRUE.equals(schema.getRequiredCreate());
		boolean isEnabled = BOOLEAN_TRUE.equals(schema.getIsEnabled());
		boolean isUnique = BOOLEAN_TRUE.equals(schema.getIsUnique());
		String regExp = schema.getValidationRegex();
		List<CatCategoryMetadata> metadata = null;

		if (fieldHash != null) {
			metadata = fieldHash.get(fieldId);
		}

		// size is the number of metadata entries for this field id; a field with no entries gives
		// 0.
		long size = metadata != null ? metadata.size() : 0;

		if (isEnabled) {
			// A "Set" node holds no values of its own. Each child's errors are wrapped in one
			// exception named after the set, so the nesting of errors mirrors the schema.
			if ("Set".equals(dataType)) {
				if (schema.getChildren() != null) {
					for (CatFieldSchema s : schema.getChildren()) { // recursion
						List<ValidationFailedCategoryException> errs = validate(
								s, fieldHash);

						if (errs != null && errs.size() > 0) {
							ValidationFailedCategoryException fail = new ValidationFailedCategoryException(
									schema.getName(), "");
							fail.setChildren(errs);
							errors.add(fail);
						}
					}
				}
			} else { // Everything else...
				if (isRequired && size < 1) {
					errors.add(new ValidationFailedCategoryException(fieldName,
							ERR_MISSING_REQUIRED_FIELD));
				}
				// Example: with minOcc 2 and one entry, the insufficient-occurrences message gets
				// (1, 2); with maxOcc 3 and four entries, the excessive one gets (4, 3).
				if (minOcc > 0 && size < minOcc) {
					errors.add(new ValidationFailedCategoryException(fieldName,
							String.format(ERR_INSUFFICIENT_OCCURRENCES, size,
									minOcc)));
				}
				if (maxOcc > 0 && size > maxOcc) {
					errors.add(new ValidationFailedCategoryException(fieldName,
							String.format(ERR_EXCESSIVE_OCCURRENCES, size,
									maxOcc)));
				}
				// Entries are compared by a key that joins the string, number, date and image
				// values with ":". Two entries that hold only "news" both give
				// "news:null:null:null", so the set stays at size 1, below the count of 2, and the
				// field is reported as non-unique.
				if (isUnique && size > 1) {
					HashSet<String> values = new HashSet<String>();

					for (CatCategoryMetadata md : metadata) {
						values.add(new StringBuffer()
								.append(md.getStringValue()).append(":")
								.append(md.getNumberValue()).append(":")
								.append(md.getDateValue()).append(":")
								.append(md.getImageValue()).toString());
					}
					if (values.size() < size) {
						errors.add(new ValidationFailedCategoryException(
								fieldName, String.format(ERR_NON_UNIQUE)));
					}
				}
				// Type checks run only when entries exist; an empty field has already been judged
				// by the required and occurrence checks.
				if (size > 0) {
					if ("String".equals(dataType)) {
						for (CatCategoryMetadata element : metadata) {
							String value = element.getStringValue();
							// A null string counts as empty, so with minLen 3 it is reported too
							// short with length 0. The regular expression must match the whole
							// value, as String.matches requires.
							value = value == null ? "" : value;

							if (minLen > 0 && value.length() < minLen) {
								errors.add(new ValidationFailedCategoryException(
										fieldName, String.format(
												ERR_VALUE_TOO_SHORT, value.length(),
												minLen, value)));
							}
							if (maxLen > 0 && value.length() > maxLen) {
								errors.add(new ValidationFailedCategoryException(
										fieldName, String.format(
												ERR_VALUE_TOO_LONG, value.length(),
												maxLen, value)));
							}
							if (regExp != null && regExp.trim().length() > 0
									&& !value.matches(regExp)) {
								errors.add(new ValidationFailedCategoryException(
										fieldName, String.format(
												ERR_INVALID_FORMAT, regExp, value)));
							}
						}
					} else if ("String Choice".equals(dataType)) {
						// Each value must equal one of the schema's defined choices. A choice
						// field with no choice list is itself an error, reported once.
						if (schema.getCatFieldDefaults() != null) {
							for (CatCategoryMetadata element : metadata) {
								String value = element.getStringValue();
								value = value == null ? "" : value;

								if (!contains(schema.getCatFieldDefaults(), value)) {
									errors.add(new ValidationFailedCategoryException(
											fieldName, String.format(
													ERR_BAD_STRING_CHOICE, value)));
								}
							}
						} else {
							errors.add(new ValidationFailedCategoryException(
									fieldName, String.format(ERR_UNDEFINED_CHOICES)));
						}
					} else if ("Integer".equals(dataType)) {
						for (CatCategoryMetadata element : metadata) {
							// longValueExact throws ArithmeticException when the value cannot be
							// held exactly in a long; that and a missing value are reported as a bad
							// integer.
							try {
								@SuppressWarnings("unused")
								Long value = element.getNumberValue()
										.longValueExact();
							} catch (ArithmeticException | NullPointerException e) {
								errors.add(new ValidationFailedCategoryException(
										fieldName, String.format(ERR_BAD_INTEGER,
												element.getNumberValue())));
							}
						}
					} else if ("Number Choice".equals(dataType)) {
						if (schema.getCatFieldDefaults() != null) {
							for (CatCategoryMetadata element : metadata) {

								// The value must first be an exact long (a missing one is a bad
								// integer); only then is it compared against the defined choices.
								try {
									// The exact conversion inside contains also runs within this
									// try, so a choice whose number has no exact long form
									// produces the same bad-integer message.
									Long value = element.getNumberValue()
											.longValueExact();

									if (!contains(schema.getCatFieldDefaults(),
											value)) {
										errors.add(new ValidationFailedCategoryException(
												fieldName, String.format(
														ERR_BAD_NUMBER_CHOICE,
														element.getNumberValue())));
									}
								} catch (ArithmeticException | NullPointerException e) {
									errors.add(new ValidationFailedCategoryException(
											fieldName, String.format(
													ERR_BAD_INTEGER,
													element.getNumberValue())));
								}
							}
						} else {
							errors.add(new ValidationFailedCategoryException(
									fieldName, String.format(ERR_UNDEFINED_CHOICES)));
						}
					} else if ("Decimal".equals(dataType)) {
						// Any exception here, a missing value included, counts as a bad decimal.
						for (CatCategoryMetadata element : metadata) {
							try {
								@SuppressWarnings("unused")
								double value = element.getNumberValue()
										.doubleValue();
							} catch (Exception e) {
								errors.add(new ValidationFailedCategoryException(
										fieldName, String.format(ERR_BAD_DECIMAL,
												element.getNumberValue())));
							}
						}
					}
				}
			}
		}
		return errors;
	}

	private boolean contains(List<CatFieldDefault> defaults, String value) {
		// A string choice matches when both values are null or the strings are equal; the
		// comparison is case-sensitive.
		if (defaults != null) {
			for (CatFieldDefault s : defaults) {
				if (value == null && s.getStringValue() == null
						|| (s.getStringValue() != null && s.getStringValue()
								.equals(value))) {

					return true;
				}
			}
		}
		return false;
	}

	private boolean contains(List<CatFieldDefault> defaults, Long value) {
		// A number choice matches when the default's exact long equals the value, or when both are
		// null. A default with a fractional part makes longValueExact throw ArithmeticException
		// out of this method.
		if (defaults != null) {
			for (CatFieldDefault s : defaults) {
				if (value == null && s.getNumberValue() == null
						|| (s.getNumberValue() != null && Long.valueOf(s
								.getNumberValue().longValueExact()).equals(value))) {

					return true;
				}
			}
		}
		return false;
	}

	private Map<Long, List<CatCategoryMetadata>> hashFields(
			Set<CatCategoryMetadata> set) throws ValidationFailedCategoryException {
		// Groups metadata by field id. A null set gives an empty map, so every field then counts
		// as having 0 entries.
		Map<Long, List<CatCategoryMetadata>> result = new HashMap<Long, List<CatCategoryMetadata>>();

		if (set != null) {
			for (CatCategoryMetadata s : set) {
				Long fieldId = s.getFieldId();
				List<CatCategoryMetadata> list = result.get(fieldId);

				if (list == null) {
					list = new ArrayList<CatCategoryMetadata>();
					result.put(fieldId, list);
				}

				list.add(s);
			}

		}
		return result;
	}

	/**
	 * Creates a basic category using the current schema. Behavior is
	 * undefined if there is no category schema.
	 */
	public CatCategory getDefaultCategory() {
		// Metadata from every top-level schema node is gathered into one sorted set. Each entry is
		// then pointed back at the new category, so the defaults are in place before the category
		// is persisted.
		List<CatFieldSchema> schemaNodes = sMgr.getCategoryFieldSchema();
		CatCategory result = new CatCategory();
		Set<CatCategoryMetadata> metadata = new TreeSet<CatCategoryMetadata>();

		result.setCatCategoryMetadata(metadata);

		for (CatFieldSchema s : schemaNodes) {
			metadata.addAll(getDefaultMetadata(s));
		}
		for (CatCategoryMetadata m : metadata) {
			m.setCatCategory(result);
		}

		result.setCatCategoryMetadata(metadata);

		logger.debug("getDefaultCategory()=" + result.toString());
		return result;
	}

	/**
	 * This is a recursive utility that freshly populates a set of metadata
	 * entities from the supplied schema and its children.
	 * 
	 * @param schema
	 * @return the default metadata for the schema
	 */
	private Set<CatCategoryMetadata> getDefaultMetadata(CatFieldSchema schema) {
		// The number of entries made for a value field is minOcc when it is positive; otherwise
		// one entry if a default exists or the field is required; otherwise none. Example: minOcc
		// 3 with default "x" gives three entries numbered 1 to 3, each holding "x"; minOcc 0, not
		// required and no default gives none.
		Set<CatCategoryMetadata> metadata = new TreeSet<CatCategoryMetadata>();

		if (schema != null && BOOLEAN_TRUE.equals(schema.getIsEnabled())) {
			String type = schema.getDataType();

			if ("Set".equals(type)) {
				Set<CatFieldSchema> children = schema.getChildren();

				if (children != null) {
					for (CatFieldSchema child : children) { // recursion
						metadata.addAll(getDefaultMetadata(child));
					}
				}
			} else {
				long minOcc = schema.getMinOcc() == null ? 0 : schema.getMinOcc();
				Boolean isRequired = BOOLEAN_TRUE.equals(schema
						.getRequiredCreate());
				CatFieldDefault defaultValue = getSchemaDefaultValue(schema);

				for (long l = 0; (l == 0 && (defaultValue != null))
						|| (isRequired && (l == 0) && (minOcc == 0))
						|| (l < minOcc); l++) {
					CatCategoryMetadata value = new CatCategoryMetadata();

					value.setFieldId(schema.getId());
					value.setOccNum(l + 1);
					// The default is copied into the value slot that matches the data type. A type
					// not listed still yields an entry with no value.
					if ("String".equals(type)) {
						value.setStringValue(defaultValue == null ? null
								: defaultValue.getStringValue());
					} else if ("String Choice".equals(type)) {
						value.setStringValue(defaultValue == null ? null
								: defaultValue.getStringValue());
					} else if ("Integer".equals(type)) {
						value.setNumberValue(defaultValue == null ? null
								: defaultValue.getNumberValue());
					} else if ("Number Choice".equals(type)) {
						value.setNumberValue(defaultValue == null ? null
								: defaultValue.getNumberValue());
					} else if ("Decimal".equals(type)) {
						value.setNumberValue(defaultValue == null ? null
								: defaultValue.getNumberValue());
					} else if ("DateTimeZone".equals(type)) {
						value.setDateValue(defaultValue == null ? null
								: defaultValue.getDateValue());
					} else if ("Image".equals(type)) {
						value.setImageValue(defaultValue == null ? null
								: defaultValue.getImageValue());
					}
					metadata.add(value);
				}
			}
		}
		return metadata;
	}

	private CatFieldDefault getSchemaDefaultValue(CatFieldSchema schema) {
		// The first choice flagged "T" as default wins and later flagged ones are ignored; when
		// none is flagged, the result is null.
		if (schema.getCatFieldDefaults() != null) {
			for (CatFieldDefault fieldDefault : schema.getCatFieldDefaults()) {
				if (BOOLEAN_TRUE.equals(fieldDefault.getIsDefault())) {
					return fieldDefault;
				}
			}
		}
		return null;
	}

	private void validateCategory(CatCategory detachedCategory)
			throws ValidationFailedCategoryException {

		// Compares the caller's copy against the stored row: name, parent id and parent path must
		// all be unchanged. All differences are gathered into one message, while a missing row
		// fails at once.
		CatCategory persistentCategory = entityManager.find(
				CatCategory.class, detachedCategory.getId());

		StringBuilder errors = new StringBuilder();

		if (persistentCategory == null) {
			throw new ValidationFailedCategoryException(
					"Invalid category id provided");
		}

		if (!persistentCategory.getName().equals(detachedCategory.getName())) {
			errors.append("\nName cannot be updated\n");
		}

		if (persistentCategory.getParentId().compareTo(
				detachedCategory.getParentId()) != 0) {
			errors.append("Parent Id cannot be updated\n");
		}

		if (!persistentCategory.getParent().getPath()
				.equals(detachedCategory.getParent().getPath())) {
			errors.append("Parent cannot be updated\n");
		}

		if (errors.length() > 0) {
			throw new ValidationFailedCategoryException(errors.toString());
		}
	}

	public Boolean isAssociatedTitleStillExists(Long associatedTitleId) {
		// Delegates to the title manager's active check for the linked title id.
		return titleManager.isActive(associatedTitleId);
	}

}
