/*
 * Seeds the metadata tables with option values found in a UI specification and in the stored
 * content classes. run loads the spec from specPath and merges its options with those read from
 * the content classes into one map keyed by field XPath. It turns the options under the app type,
 * content advisory, genre, product and rating XPaths into entity objects, then stores each one in
 * its own transaction as an insert or an update. Rating values are paired with a rating system by
 * matching them against fixed value lists. Hibernate is started at the beginning of run and shut
 * down in its finally block.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.content.contentclass.util.HibernateUtil;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.OptionsBuilder;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Utility that reads existing content classes and metadata options
 * and stores the found option values in the metadata database.
 */
public class OptionsHandler
{
   private static final Logger logger = Logger.getLogger(OptionsHandler.class);
   
   /**
    * Name of the Hibernate named query that storeRating runs, binding the parameters "rating" and
    * "ratingSystem".
    */
   private static final String SELECT_RATING = "SelectRating";
   
   /**
    * These XPaths are the keys run reads from the option map. They are protected and non-final so
    * that a subclass constructor can reassign them. Field initializers run before a constructor
    * body, so the reassignments hold, and they must happen before run is called.
    */
   protected String APP_TYPE_XPATH = "/Fields/ApplicationInfo/Name";
   protected String CONTENT_ADVISORY_XPATH = "/Fields/Rating/ContentAdvisories/ContentAdvisory";
   protected String GENRE_XPATH = "/Fields/Genres/Genre/Value";
   protected String PRODUCT_XPATH = "/Fields/ProductInfo/Name";
   protected String RATING_XPATH = "/Fields/Rating/RatingValues/RatingValue/Value";
   protected String RATING_SYSTEM_XPATH = "/Fields/Rating/RatingValues/RatingValue/System";
   protected String STUDIO_DISPLAY_NAME_XPATH = "/Fields/CreationInfo/Studio/DisplayName";
   protected String STUDIO_ORGANIZATION_CODE_XPATH = "/Fields/CreationInfo/Studio/Code";
   protected String STUDIO_ORGANIZATION_NAME_XPATH = "/Fields/CreationInfo/Studio/Name";

   /**
    * Path handed to SpecUtil.loadUISpecification in run.
    */
   private String specPath;
   
   public OptionsHandler(final String aSpecPath)
   {
      super();
      specPath = aSpecPath;
   }
   
   /**
    * These lists are filled by the instance initializer below. isCLRating and isMSTVRating look up
    * values in them with List.contains, which is an exact, case-sensitive String.equals match, so
    * "pg" does not match "PG".
    */
   private List<String> CL_MPAA_RATINGS;
   private List<String> CL_TV_RATINGS;
   private List<String> CL_OTHER_RATINGS;
   private List<String> MSTV_ADULTONLY_RATING;

   /*
    * Rating lists used to classify rating values
    */
   {
      // Runs on every construction, after super() and before the rest of the constructor body. The
      // lists are therefore ready before run can be called.
      CL_MPAA_RATINGS = new ArrayList<String>();
      CL_MPAA_RATINGS.add("G");
      CL_MPAA_RATINGS.add("PG");
      CL_MPAA_RATINGS.add("PG-13");
      CL_MPAA_RATINGS.add("R");
      CL_MPAA_RATINGS.add("NC-17");

      CL_TV_RATINGS = new ArrayList<String>();
      CL_TV_RATINGS.add("TV-Y");
      CL_TV_RATINGS.add("TV-Y7");
      CL_TV_RATINGS.add("TV-G");
      CL_TV_RATINGS.add("TV-PG");
      CL_TV_RATINGS.add("TV-14");
      CL_TV_RATINGS.add("TV-MA");
      
      CL_OTHER_RATINGS = new ArrayList<String>();
      CL_OTHER_RATINGS.add("NR-ADULT");
      CL_OTHER_RATINGS.add("NR");
      CL_OTHER_RATINGS.add("Unrated");
      CL_OTHER_RATINGS.add("X");
      CL_OTHER_RATINGS.add("XX");
      CL_OTHER_RATINGS.add("XXX");
      
      MSTV_ADULTONLY_RATING = new ArrayList<String>();
      MSTV_ADULTONLY_RATING.add("AO");

   }
   
   // ***************************************************
   
   public void run() throws Exception
   {
      // Hibernate must be up before getFieldsWithOptions reads the content classes through
      // HibernateContext. The try opens only after this call, so closeHibernate is not reached
      // when initHibernate itself fails.
      HibernateUtil.initHibernate();
      try
      {
      
      UISpecification spec = SpecUtil.loadUISpecification(specPath);
      
      // Outer keys are field XPaths. The keys of each inner map are the option values found for
      // that field.
      Map<String, Map<String, String>> optionsMap = getFieldsWithOptions(spec);      
      
      logger.info("Converting to use Option Providers for App Type, Content Advisory "
            + "Genre, Product, Rating and Studio");
      
      // get returns null when no field has options under that XPath. Each converter turns null
      // into an empty list, so that category stores nothing.
      Map<String, String> appTypeMap = optionsMap.get(APP_TYPE_XPATH);
      Map<String, String> contentAdvisoryMap = optionsMap.get(CONTENT_ADVISORY_XPATH);
      Map<String, String> genresMap = optionsMap.get(GENRE_XPATH);
      Map<String, String> productsMap = optionsMap.get(PRODUCT_XPATH);
      Map<String, String> ratingValuesMap = optionsMap.get(RATING_XPATH);
      Map<String, String> ratingSystemsMap = optionsMap.get(RATING_SYSTEM_XPATH);
      
      List<AppType> appTypes = convertToAppTypes(appTypeMap);
      List<ContentAdvisory> contentAdvisories = convertToContentAdvisories(contentAdvisoryMap);
      List<Genre> genres = convertToGenres(genresMap);
      List<Product> products = convertToProducts(productsMap);
      // Ratings need both maps, because each value is paired with one or more rating systems.
      List<Rating> ratings = convertToRatings(ratingValuesMap, ratingSystemsMap);
      
      // Each store method logs and rolls back its own failures, so one bad row does not stop the
      // rows after it. This catch logs anything that still escapes, and that also ends the
      // remaining stores.
      try
      {
         // Categories are stored in a fixed order: app types, advisories, genres, products, then
         // ratings. Each entity gets its own transaction.
         for (AppType appType : appTypes)
         {
            storeAppType(appType);
         }
         
         for (ContentAdvisory contentAdvisory : contentAdvisories)
         {
            storeContentAdvisory(contentAdvisory);
         }
         
         for (Genre genre : genres)
         {
            storeGenre(genre);
         }

         for (Product product : products)
         {
            storeProduct(product);
         }

         for (Rating rating : ratings)
         {
            storeRating(rating);
         }
      }
      catch (Throwable t)
      {
         logger.fatal("Operation failed", t);
      }
      
      }
      finally
      {
         // Reached on every exit, also after a failure while loading the spec or reading the
         // content classes.
         HibernateUtil.closeHibernate();
      }
   }

   /**
    * For all option fields store both the field id and the options found,
    * taken from the UI specification and from the content classes.
    */
   public static Map<String, Map<String, String>> getFieldsWithOptions(final UISpecification aSpec)
         throws Exception
   {
      // Static, so it uses no instance XPaths. Options from the spec are added to the builder
      // first, and the content-class options second.
      logger.info("Creating option field map...");
      
      OptionsBuilder optionsBuilder = new OptionsBuilder();
      logger.info("Adding options from UI specification (definition.xml)...");
      optionsBuilder.addOptions(aSpec);
      logger.info("Adding options from content classes...");

      // metadata entities
      ContentClassServiceHibernate ccsh = new ContentClassServiceHibernate();
      
      // The content-class read runs inside its own transaction, which is committed before its
      // options are merged in. It needs Hibernate to have been initialized already, which run
      // does.
      HibernateContext.getContext().beginTransaction();
      Map<String, Map<String, String>> contentOptions = ccsh.getFieldsWithOptions();
      HibernateContext.getContext().commitTransaction();
      
      optionsBuilder.addOptions(contentOptions);
      
      logger.info("Created option field map");
      return optionsBuilder.getFields();
   }

   /**
    * Only the keys of the inner map are used, and its values are ignored. Each key becomes both
    * the app type and its notes. A null map gives an empty list.
    */
   private List<AppType> convertToAppTypes(final Map<String, String> appTypeMap)
   {
      List<AppType> appTypes = new ArrayList<AppType>();
      
      if (appTypeMap == null)
         return appTypes;
      
      for (String appTypeStr : appTypeMap.keySet())
      {
         AppType appType = new AppType();
         appType.setAppType(appTypeStr);
         appType.setNotes(appTypeStr);
         
         appTypes.add(appType);
      }
      
      return appTypes;
   }

   /**
    * Same shape as convertToAppTypes. Each key becomes both the advisory and its description.
    */
   private List<ContentAdvisory> convertToContentAdvisories(final Map<String, String> contentAdvisoryMap)
   {
      List<ContentAdvisory> contentAdvisories = new ArrayList<ContentAdvisory>();
      
      if (contentAdvisoryMap == null)
         return contentAdvisories;
      
      for (String contentAdvisoryStr : contentAdvisoryMap.keySet())
      {
         ContentAdvisory contentAdvisory = new ContentAdvisory();
         contentAdvisory.setContentAdvisory(contentAdvisoryStr);
         contentAdvisory.setDescription(contentAdvisoryStr);
         
         contentAdvisories.add(contentAdvisory);
      }
      
      return contentAdvisories;
   }

   /**
    * Each key becomes both the genre and its description. A null map gives an empty list.
    */
   private List<Genre> convertToGenres(final Map<String, String> genresMap)
   {
      List<Genre> genres = new ArrayList<Genre>();
      
      if (genresMap == null)
         return genres;
      
      for (String genreStr : genresMap.keySet())
      {
         Genre genre = new Genre();
         genre.setGenre(genreStr);
         genre.setDescription(genreStr);
         
         genres.add(genre);
      }
      
      return genres;
   }

   /**
    * Each key becomes the product code and also the description.
    */
   private List<Product> convertToProducts(final Map<String, String> productsMap)
   {
      List<Product> products = new ArrayList<Product>();
      
      if (productsMap == null)
         return products;
      
      for (String productStr : productsMap.keySet())
      {
         Product product = new Product();
         product.setProductCode(productStr);
         product.setDescription(productStr);
         
         products.add(product);
      }
      
      return products;
   }

   /**
    * Produces at least one Rating per rating value. A value can yield several Ratings when it
    * cannot be placed in a single known system. A null value map gives an empty list, whatever the
    * systems map holds.
    */
   private List<Rating> convertToRatings(
         final Map<String, String> ratingValuesMap,
         final Map<String, String> ratingSystemsMap)
   {
      List<Rating> ratings = new ArrayList<Rating>();
      
      if (ratingValuesMap == null)
         return ratings;
      
      for (String ratingStr : ratingValuesMap.keySet())
      {
         Rating rating = new Rating();
         rating.setRating(ratingStr);

         // With no rating systems known, every value is stored under system "NR". For example,
         // "PG" becomes (PG, NR).
         if (ratingSystemsMap == null || ratingSystemsMap.isEmpty())
         {
            rating.setRatingSystem("NR");
            ratings.add(rating);
         }
         else
         {
            // isCLRating and isMSTVRating set the rating system on this same object as a side
            // effect. When either returns true, the object is added unchanged.
            if (isCLRating(rating, ratingSystemsMap) == true)
            {
               ratings.add(rating);
            }
            else if (isMSTVRating(rating, ratingSystemsMap) == true)
            {
               ratings.add(rating);
            }
            else
            {
               // Fallback cross product. With systems {MPAA, TV}, the value "M" yields two rows,
               // (M, MPAA) and (M, TV). Up to values × systems rows can come from this branch.
               for (String ratingSystemStr : ratingSystemsMap.keySet())
               {  
                  Rating newRating = new Rating();
                  newRating.setRating(ratingStr);
                  newRating.setRatingSystem(ratingSystemStr);
                  
                  ratings.add(newRating);
               }
            }
         }
      }
      
      return ratings;
   }

   /**
    * Classifies a Rating entity if the rating is a content license rating,
    * setting its rating system to MPAA, TV, OTHER or Other when that system
    * is present in the given map.
    * 
    * @param rating the rating to classify
    * @param ratingSystemsMap the known rating systems
    * @return true if a rating system was assigned
    */
   private boolean isCLRating(Rating rating, Map<String, String> ratingSystemsMap)
   {
      // A listed value counts only when its system key is present in the map with a non-null
      // value. For example, "PG" with no "MPAA" key returns false. The caller then tries
      // isMSTVRating and finally the cross product.
      boolean isCLRating = false;

      if (CL_MPAA_RATINGS.contains(rating.getRating()))
      {
         if (ratingSystemsMap != null && ratingSystemsMap.get("MPAA") != null)
         {
            rating.setRatingSystem("MPAA");
            isCLRating = true;
         }
      }
      else if (CL_TV_RATINGS.contains(rating.getRating()))
      {
         if (ratingSystemsMap != null && ratingSystemsMap.get("TV") != null)
         {
            rating.setRatingSystem("TV");
            isCLRating = true;
         }
      }
      
      // This is a separate if rather than an else-if. The OTHER list shares no value with the MPAA
      // or TV lists, so at most one of these branches sets a system. When the map holds both
      // spellings, "OTHER" wins over "Other".
      if (CL_OTHER_RATINGS.contains(rating.getRating()))
      {
         if (ratingSystemsMap != null && ratingSystemsMap.get("OTHER") != null)
         {
            rating.setRatingSystem("OTHER");
            isCLRating = true;
         }
         else if (ratingSystemsMap != null && ratingSystemsMap.get("Other") != null)
         {
            rating.setRatingSystem("Other");
            isCLRating = true;
         }
      }
      
      // A rating with trailing text after a space is matched on its leading TV rating
      
      if (rating.getRating().indexOf(' ') > 0)
      {
         // Example: "TV-14 DLS" has its space at index 5, so "TV-14" is looked up and matches the
         // TV list. A leading space at index 0 fails the > 0 test and is not split.
         String tvRating = rating.getRating().substring(0, rating.getRating().indexOf(' '));
         
         if (CL_TV_RATINGS.contains(tvRating))
         {
            if (ratingSystemsMap != null && ratingSystemsMap.get("TV") != null)
            {
               rating.setRatingSystem("TV");
               isCLRating = true;
            }
         }
      }
      
      return isCLRating;
   }
   
   /**
    * Only the exact value "AO" qualifies, and only when the map holds an "AdultOnly" key with a
    * non-null value.
    */
   private boolean isMSTVRating(Rating rating, Map<String, String> ratingSystemsMap)
   {
      boolean isMSTVRating = false;

      if (MSTV_ADULTONLY_RATING.contains(rating.getRating()))
      {
         if (ratingSystemsMap != null && ratingSystemsMap.get("AdultOnly") != null)
         {
            rating.setRatingSystem("AdultOnly");
            isMSTVRating = true;
         }
      }
      
      return isMSTVRating;
   }

   // ****************************************************
   // Hibernate persistence
   
   private void storeAppType(final AppType anAppType)
   {
      // Insert or update keyed by the app type value. A new row gets a create date, while an
      // existing row keeps its own. Notes are overwritten in both cases. On failure the
      // transaction is rolled back and the error is logged, not passed on.
      Session session = null;
      Transaction tx = null;
      AppType newAppType = null;
      AppType existingAppType = null;

      if (anAppType == null)
         return;
      
      try
      {
         session = getSession();
         tx = session.beginTransaction();
         
         // Looks the row up by its identifier, the app type string. session.get returns null when
         // no such row exists, and that null leads to the insert branch.
         existingAppType = (AppType)session.get(AppType.class, anAppType.getAppType());
         if (existingAppType == null)
         {
            newAppType = new AppType();
            newAppType.setAppType(anAppType.getAppType());
            newAppType.setCreateDate(new Date());
         }
         else
         {
            logger.warn("App Type [" + anAppType.getAppType() + "] already exists in the system.");
            newAppType = existingAppType;
         }
         
         newAppType.setNotes(anAppType.getNotes());
         
         session.saveOrUpdate(newAppType);
         tx.commit();
      }
      catch (Throwable t)
      {
         logger.error("Failed to store App Type [" + anAppType.getAppType() + "]", t);
         if (tx != null)
         {
            try
            {
               tx.rollback();
            }
            catch (Throwable t2)
            {
               logger.error("Failed to roll back transaction on exception", t2);
            }
         }
      }
   }
   
   /**
    * Same insert-or-update pattern as storeAppType, keyed by the advisory string. The description
    * is overwritten, and a new row gets a create date.
    */
   private void storeContentAdvisory(final ContentAdvisory aContentAdvisory)
   {
      Session session = null;
      Transaction tx = null;
      ContentAdvisory newContentAdvisory = null;
      ContentAdvisory existingContentAdvisory = null;

      if (aContentAdvisory == null)
         return;
      
      try
      {
         session = getSession();
         tx = session.beginTransaction();
         
         existingContentAdvisory = (ContentAdvisory)session.get(ContentAdvisory.class,
               aContentAdvisory.getContentAdvisory());
         if (existingContentAdvisory == null)
         {
            newContentAdvisory = new ContentAdvisory();
            newContentAdvisory.setContentAdvisory(aContentAdvisory.getContentAdvisory());
            newContentAdvisory.setCreateDate(new Date());
         }
         else
         {
            logger.warn("Content Advisory [" + aContentAdvisory.getContentAdvisory()
                  + "] already exists in the system.");
            newContentAdvisory = existingContentAdvisory;
         }
         
         newContentAdvisory.setDescription(aContentAdvisory.getDescription());
         
         session.saveOrUpdate(newContentAdvisory);
         tx.commit();
      }
      catch (Throwable t)
      {
         logger.error("Failed to store Content Advisory [" + aContentAdvisory.getContentAdvisory() + "]", t);
         if (tx != null)
         {
            try
            {
               tx.rollback();
            }
            catch (Throwable t2)
            {
               logger.error("Failed to roll back transaction on exception", t2);
            }
         }
      }
   }
   
   /**
    * Same insert-or-update pattern, keyed by the genre string. The description is overwritten on
    * both new and existing rows.
    */
   private void storeGenre(final Genre aGenre)
   {
      Session session = null;
      Transaction tx = null;
      Genre newGenre = null;
      Genre existingGenre = null;

      if (aGenre == null)
         return;
      
      try
      {
         session = getSession();
         tx = session.beginTransaction();
         
         existingGenre = (Genre)session.get(Genre.class,
               aGenre.getGenre());
         if (existingGenre == null)
         {
            newGenre = new Genre();
            newGenre.setGenre(aGenre.getGenre());
            newGenre.setCreateDate(new Date());
         }
         else
         {
            logger.warn("Genre [" + aGenre.getGenre()
                  + "] already exists in the system.");
            newGenre = existingGenre;
         }
         
         newGenre.setDescription(aGenre.getDescription());
         
         session.saveOrUpdate(newGenre);
         tx.commit();
      }
      catch (Throwable t)
      {
         logger.error("Failed to store Genre [" + aGenre.getGenre() + "]", t);
         if (tx != null)
         {
            try
            {
               tx.rollback();
            }
            catch (Throwable t2)
            {
               logger.error("Failed to roll back transaction on exception", t2);
            }
         }
      }
   }

   /**
    * Same insert-or-update pattern, keyed by the product code. The description is overwritten.
    */
   private void storeProduct(final Product aProduct)
   {
      Session session = null;
      Transaction tx = null;
      Product newProduct = null;
      Product existingProduct = null;

      if (aProduct == null)
         return;
      
      try
      {
         session = getSession();
         tx = session.beginTransaction();
         
         existingProduct = (Product)session.get(Product.class,
               aProduct.getProductCode());
         if (existingProduct == null)
         {
            newProduct = new Product();
            newProduct.setProductCode(aProduct.getProductCode());
            newProduct.setCreateDate(new Date());
         }
         else
         {
            logger.warn("Product code [" + aProduct.getProductCode()
                  + "] already exists in the system.");
            newProduct = existingProduct;
         }
         
         newProduct.setDescription(aProduct.getDescription());
         
         session.saveOrUpdate(newProduct);
         tx.commit();
      }
      catch (Throwable t)
      {
         logger.error("Failed to store Product code [" + aProduct.getProductCode() + "]", t);
         if (tx != null)
         {
            try
            {
               tx.rollback();
            }
            catch (Throwable t2)
            {
               logger.error("Failed to roll back transaction on exception", t2);
            }
         }
      }
   }

   private void storeRating(final Rating aRating)
   {
      Session session = null;
      Transaction tx = null;
      Rating newRating = null;
      Rating existingRating = null;

      if (aRating == null)
         return;
      
      try
      {
         session = getSession();
         tx = session.beginTransaction();
         
         // A rating is identified by the pair (rating, ratingSystem), so it is found through the
         // named query rather than session.get. uniqueResult throws when more than one row
         // matches, and the catch below logs that and rolls back.
         Query query = session.getNamedQuery(SELECT_RATING);
         query.setParameter("rating", aRating.getRating());
         query.setParameter("ratingSystem", aRating.getRatingSystem());
         
         existingRating = (Rating)query.uniqueResult();
         
         if (existingRating == null)
         {
            newRating = new Rating();
            newRating.setRating(aRating.getRating());
            newRating.setRatingSystem(aRating.getRatingSystem());
            newRating.setCreateDate(new Date());
         }
         else
         {
            logger.warn("Rating [" + aRating.getRating() + "] already exists for "
                  + "Rating System [" + aRating.getRatingSystem() + "].");
            newRating = existingRating;
         }
         
         // convertToRatings sets no description, so an existing row keeps its own.
         if (aRating.getDescription() != null)
            newRating.setDescription(aRating.getDescription());
         
         session.saveOrUpdate(newRating);
         tx.commit();
      }
      catch (Throwable t)
      {
         logger.error("Failed to store Rating [" + aRating.getRating() + "] for Rating System ["
               + aRating.getRatingSystem() + "]", t);
         if (tx != null)
         {
            try
            {
               tx.rollback();
            }
            catch (Throwable t2)
            {
               logger.error("Failed to roll back transaction on exception", t2);
            }
         }
      }
   }

   private void storeStudio(final Studio aStudio)
   {
      Session session = null;
      Transaction tx = null;
      Studio newStudio = null;
      Studio existingStudio = null;

      if (aStudio == null)
         return;
      
      try
      {
         session = getSession();
         tx = session.beginTransaction();
         
         existingStudio = (Studio)session.get(Studio.class,
               aStudio.getDisplayName());
         if (existingStudio == null)
         {
            newStudio = new Studio();
            newStudio.setDisplayName(aStudio.getDisplayName());
            newStudio.setCreateDate(new Date());
         }
         else
         {
            logger.warn("Studio [" + aStudio.getDisplayName() + "] and Organization ["
                  + aStudio.getOrganizationName() + "] combination already"
                  + " exists in the system.");
            newStudio = existingStudio;
         }
         
         newStudio.setOrganizationName(aStudio.getOrganizationName());
         newStudio.setOrganizationCode(aStudio.getOrganizationCode());
         newStudio.setDescription(aStudio.getDescription());
         
         session.saveOrUpdate(newStudio);
         tx.commit();
      }
      catch (Throwable t)
      {
         logger.error("Failed to store Studio [" + aStudio.getDisplayName() + "]", t);
         if (tx != null)
         {
            try
            {
               tx.rollback();
            }
            catch (Throwable t2)
            {
               logger.error("Failed to roll back transaction on exception", t2);
            }
         }
      }
   }

   /**
    * Every store method takes its session from HibernateContext and begins one transaction on it
    * for each entity.
    */
   private Session getSession()
   {
      return HibernateContext.getContext().getCurrentSession();
   }
}
