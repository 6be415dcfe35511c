/*
 * Keeps six metadata configuration lists in the database through the current Hibernate session of
 * HibernateContext, serving both the configurator and the reader interfaces. Plain entries are
 * read by their string key with Session.get and removed by key through deleteAll. They are added
 * or changed with merge after requireKey has checked the key and a missing create date has been
 * filled in. Ratings are keyed by rating and rating system together, so their read, update and
 * delete go through the SelectRating named query instead. Listing goes through list, which the
 * option providers also call to turn each list into title field options.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

/**
 * The metadata configuration lists (app types, content advisories, genres, products, ratings and
 * studios) in the database: listed, read by key, added or changed (the key must not be blank) and
 * removed.
 */
public class MetadataConfigurationService implements IMetadataConfigurator, IMetadataConfigurationReader {

	/**
	 * Named query for one rating; getRating binds its rating and ratingSystem parameters, and
	 * updateRating and deleteRating rely on it to find an existing rating.
	 */
	private static final String SELECT_RATING = "SelectRating";

	public String getServiceName() {
		return "Metadata Configuration Service";
	}

	/**
	 * start and stop do nothing: each method fetches the current session from HibernateContext
	 * when called, so there is no state to set up or release.
	 */
	public void start() {
	}

	public void stop() {
	}

	@Transactional
	public AppType getAppType(String appType) {
		// Session.get returns null when no app type has this key; the other getters keyed by a
		// single string behave the same way.
		return (AppType) getSession().get(AppType.class, appType);
	}

	@Transactional
	public ContentAdvisory getContentAdvisory(String contentAdvisory) {
		return (ContentAdvisory) getSession().get(ContentAdvisory.class, contentAdvisory);
	}

	@Transactional
	public Genre getGenre(String genre) {
		return (Genre) getSession().get(Genre.class, genre);
	}

	@Transactional
	public Product getProduct(String productCode) {
		return (Product) getSession().get(Product.class, productCode);
	}

	@Transactional
	public Rating getRating(String rating, String ratingSystem) {
		Query query = getSession().getNamedQuery(SELECT_RATING);
		query.setParameter("rating", rating);
		query.setParameter("ratingSystem", ratingSystem);
		// uniqueResult gives null when nothing matches and throws when more than one rating shares
		// the pair.
		return (Rating) query.uniqueResult();
	}

	@Transactional
	public Studio getStudio(String displayName) {
		return (Studio) getSession().get(Studio.class, displayName);
	}

	@Transactional
	public AppType updateAppType(AppType appType) throws MetadataConfigException {
		// The key is checked before anything is touched, so a blank key fails with
		// MetadataConfigException and nothing is written.
		requireKey(appType.getAppType(), "App type");
		if (appType.getCreateDate() == null) {
			appType.setCreateDate(new Date());
		}
		// merge inserts or updates by key and returns the session's copy, while the argument
		// itself stays unattached. An entry sent without a create date gets the current time, even
		// when a row with that key already exists.
		return (AppType) getSession().merge(appType);
	}

	@Transactional
	public ContentAdvisory updateContentAdvisory(ContentAdvisory contentAdvisory) throws MetadataConfigException {
		requireKey(contentAdvisory.getContentAdvisory(), "Content advisory");
		if (contentAdvisory.getCreateDate() == null) {
			contentAdvisory.setCreateDate(new Date());
		}
		return (ContentAdvisory) getSession().merge(contentAdvisory);
	}

	@Transactional
	public Genre updateGenre(Genre genre) throws MetadataConfigException {
		requireKey(genre.getGenre(), "Genre");
		if (genre.getCreateDate() == null) {
			genre.setCreateDate(new Date());
		}
		return (Genre) getSession().merge(genre);
	}

	@Transactional
	public Product updateProduct(Product product) throws MetadataConfigException {
		requireKey(product.getProductCode(), "Product code");
		if (product.getCreateDate() == null) {
			product.setCreateDate(new Date());
		}
		return (Product) getSession().merge(product);
	}

	/**
	 * A rating is known by its rating and rating system; an existing one takes the new description.
	 */
	@Transactional
	public Rating updateRating(Rating rating) throws MetadataConfigException {
		requireKey(rating.getRating(), "Rating");
		// Only the rating is checked for blankness; the rating system goes to the query as given.
		Rating existing = getRating(rating.getRating(), rating.getRatingSystem());
		if (existing != null) {
			// The loaded rating is changed in place and returned without save or merge, so the new
			// description reaches the database through the session's write-back of loaded
			// entities. The passed object and its other fields are not used in this case.
			existing.setDescription(rating.getDescription());
			return existing;
		}
		if (rating.getCreateDate() == null) {
			rating.setCreateDate(new Date());
		}
		// A pair not yet stored is saved as given, and the same object is returned.
		getSession().save(rating);
		return rating;
	}

	@Transactional
	public Studio updateStudio(Studio studio) throws MetadataConfigException {
		requireKey(studio.getDisplayName(), "Studio display name");
		if (studio.getCreateDate() == null) {
			studio.setCreateDate(new Date());
		}
		return (Studio) getSession().merge(studio);
	}

	@Transactional
	public Boolean deleteAppType(List<String> appTypes) throws MetadataConfigException {
		// Each plain delete hands its keys to deleteAll together with the entity class whose key
		// they are.
		return deleteAll(AppType.class, appTypes);
	}

	@Transactional
	public Boolean deleteContentAdvsory(List<String> contentAdvisories) throws MetadataConfigException {
		return deleteAll(ContentAdvisory.class, contentAdvisories);
	}

	@Transactional
	public Boolean deleteGenre(List<String> genres) throws MetadataConfigException {
		return deleteAll(Genre.class, genres);
	}

	@Transactional
	public Boolean deleteProduct(List<String> productCodes) throws MetadataConfigException {
		return deleteAll(Product.class, productCodes);
	}

	@Transactional
	public Boolean deleteRating(Map<String, String> ratings) throws MetadataConfigException {
		// Each entry maps a rating to its rating system. The loop stops at the first pair that
		// does not exist, after the pairs before it were already passed to delete in this session.
		for (Map.Entry<String, String> entry : ratings.entrySet()) {
			Rating rating = getRating(entry.getKey(), entry.getValue());
			if (rating == null) {
				throw new MetadataConfigException("Rating " + entry.getKey() + " (" + entry.getValue() + ") does not exist");
			}
			getSession().delete(rating);
		}
		return Boolean.TRUE;
	}

	@Transactional
	public Boolean deleteStuido(List<String> displayNames) throws MetadataConfigException {
		return deleteAll(Studio.class, displayNames);
	}

	@Transactional
	public List<AppType> getAllAppTypes(String sortColumn, Boolean descending) {
		return list(AppType.class, sortColumn, descending);
	}

	@Transactional
	public List<ContentAdvisory> getAllContentAdvisories(String sortColumn, Boolean descending) {
		return list(ContentAdvisory.class, sortColumn, descending);
	}

	@Transactional
	public List<Genre> getAllGenre(String sortColumn, Boolean descending) {
		return list(Genre.class, sortColumn, descending);
	}

	@Transactional
	public List<Product> getAllProducts(String sortColumn, Boolean descending) {
		return list(Product.class, sortColumn, descending);
	}

	@Transactional
	public List<Rating> getAllRatings(String sortColumn, Boolean descending) {
		return list(Rating.class, sortColumn, descending);
	}

	@Transactional
	public List<Studio> getAllStudios(String sortColumn, Boolean descending) {
		return list(Studio.class, sortColumn, descending);
	}

	public IVariableOptionProvider getAppTypeOptionProvider() {
		// Each call of getOptions reads the app types again, unsorted, and uses the app type as
		// both the option's label and its value; the other providers, apart from ratings, do the
		// same with their own key.
		return new IVariableOptionProvider<String>() {
			public List<VariableOption<String>> getOptions() {
				List<VariableOption<String>> options = new ArrayList<VariableOption<String>>();
				for (AppType item : getAllAppTypes(null, false)) {
					options.add(new VariableOption<String>(item.getAppType(), item.getAppType()));
				}
				return options;
			}
		};
	}

	public IVariableOptionProvider getContentAdvisoryOptionProvider() {
		return new IVariableOptionProvider<String>() {
			public List<VariableOption<String>> getOptions() {
				List<VariableOption<String>> options = new ArrayList<VariableOption<String>>();
				for (ContentAdvisory item : getAllContentAdvisories(null, false)) {
					options.add(new VariableOption<String>(item.getContentAdvisory(), item.getContentAdvisory()));
				}
				return options;
			}
		};
	}

	public IVariableOptionProvider getGenreOptionProvider() {
		return new IVariableOptionProvider<String>() {
			public List<VariableOption<String>> getOptions() {
				List<VariableOption<String>> options = new ArrayList<VariableOption<String>>();
				for (Genre item : getAllGenre(null, false)) {
					options.add(new VariableOption<String>(item.getGenre(), item.getGenre()));
				}
				return options;
			}
		};
	}

	public IVariableOptionProvider getProductOptionProvider() {
		return new IVariableOptionProvider<String>() {
			public List<VariableOption<String>> getOptions() {
				List<VariableOption<String>> options = new ArrayList<VariableOption<String>>();
				for (Product item : getAllProducts(null, false)) {
					options.add(new VariableOption<String>(item.getProductCode(), item.getProductCode()));
				}
				return options;
			}
		};
	}

	/**
	 * Options read "rating (rating system)" and take the rating as value.
	 */
	public IVariableOptionProvider getRatingOptionProvider() {
		return new IVariableOptionProvider<String>() {
			public List<VariableOption<String>> getOptions() {
				List<VariableOption<String>> options = new ArrayList<VariableOption<String>>();
				for (Rating item : getAllRatings(null, false)) {
					// Example: rating "PG" in system "MPAA" reads "PG (MPAA)" with value "PG", and
					// without a system it reads just "PG". The same rating in two systems thus
					// gives two options with equal values.
					String name = item.getRatingSystem() == null ? item.getRating()
							: item.getRating() + " (" + item.getRatingSystem() + ")";
					options.add(new VariableOption<String>(name, item.getRating()));
				}
				return options;
			}
		};
	}

	public IVariableOptionProvider getStudioOptionProvider() {
		return new IVariableOptionProvider<String>() {
			public List<VariableOption<String>> getOptions() {
				List<VariableOption<String>> options = new ArrayList<VariableOption<String>>();
				for (Studio item : getAllStudios(null, false)) {
					options.add(new VariableOption<String>(item.getDisplayName(), item.getDisplayName()));
				}
				return options;
			}
		};
	}

	/**
	 * Looks up each key with Session.get and deletes what it finds. The first unknown key throws,
	 * naming the class's simple name, e.g. "Genre Drama does not exist", after the earlier keys
	 * were already passed to delete. An empty list deletes nothing and still returns TRUE.
	 */
	private Boolean deleteAll(Class<?> entityClass, List<String> keys) throws MetadataConfigException {
		for (String key : keys) {
			Object entity = getSession().get(entityClass, (Serializable) key);
			if (entity == null) {
				throw new MetadataConfigException(entityClass.getSimpleName() + " " + key + " does not exist");
			}
			getSession().delete(entity);
		}
		return Boolean.TRUE;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> list(Class<T> entityClass, String sortColumn, Boolean descending) {
		Criteria criteria = getSession().createCriteria(entityClass);
		// A null or blank sortColumn adds no order, so rows come in the database's order.
		// Otherwise the column is used as a property name of the entity, sorted downwards only
		// when descending is Boolean.TRUE.
		if (sortColumn != null && sortColumn.trim().length() > 0) {
			criteria.addOrder(Boolean.TRUE.equals(descending) ? Order.desc(sortColumn) : Order.asc(sortColumn));
		}
		return criteria.list();
	}

	private static void requireKey(String key, String what) throws MetadataConfigException {
		// Blank means null or only whitespace: "  " fails, while " x " passes and is stored
		// untrimmed.
		if (key == null || key.trim().length() == 0) {
			throw new MetadataConfigException(what + " cannot be empty");
		}
	}

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
