package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB class for basic CRUD operations with currencies.
 * 
 */

@Local(ICurrencyManager.class)
@Stateless
public class CurrencyManager implements ICurrencyManager {
  private static final Log log = LogFactory.getLog(CurrencyManager.class);

  @EJB
  private IFieldManager fieldManager;

  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  /**
   * Cache of every currency, held per bean instance. getAllCurrencies empties it and queries again
   * on every call, so changes made through other bean instances are always seen.
   */
  private List<Currency> allCurrenciesCache = new ArrayList<Currency>();

  /**
   * Persists a new currency to the database
   * @param transientInstance Currency instance to be persisted.
   * @throws ContractManagerValidationException in case the currency already exists in the database
   */
  public void persist(Currency transientInstance) throws ContractManagerValidationException {
    log.debug("persisting Currency instance");

    // Rejects a new currency whose name and symbol pair is already stored, before anything reaches
    // the persistence context.
    isExists(transientInstance);
    entityManager.persist(transientInstance);
    // Refill the cache after the change so the next getAllCurrencies includes the new row.
    reloadAllCurrenciesCache();
    log.debug("persist successful");
  }

  /**
   * Removes an existing currency from the database
   * @param persistentInstance persistent Currency object to be removed.
   * @throws ContractManagerValidationException in case the currency is still in use
   */
  public void remove(Currency persistentInstance) throws ContractManagerValidationException {
    log.debug("removing Currency instance");
    // Throws while the currency is still referenced, so removal never starts for a currency in
    // use.
    isCurrencyUsed(persistentInstance);
    entityManager.remove(persistentInstance);
    reloadAllCurrenciesCache();
    log.debug("remove successful");
  }

  /**
   * This method verifies if a given Currency is being used by revenue pricings,
   * license details or fields stored on the database
   * 
   * @param persistentInstance Currency instance to verify
   * @throws ContractManagerValidationException in case the currency is in use
   */
  private void isCurrencyUsed(Currency persistentInstance) throws ContractManagerValidationException {
    List<String> validationErrors = new ArrayList<String>();
    // Direct associations are checked first. Custom fields are searched only when there are no
    // revenue pricings and no license details.
    if (persistentInstance.getRevenuePricings().isEmpty() && persistentInstance.getLicenseDetails().isEmpty()) {
      List<Field> fields = null;
      // Fields hold the currency as its id in text, e.g. id 7 is matched against the value "7".
      fields = fieldManager.findByTypeAndValue(FieldType.Currency, persistentInstance.getIdCurrency().toString());
      if (fields != null && !fields.isEmpty()) {
        validationErrors.add(ValidationMessages.getString("configuration.currency.isUsed",
            persistentInstance.getNameAndSymbol()));
        throw new ContractManagerValidationException(validationErrors);
      }
    } else {
      // This message is built inline rather than taken from ValidationMessages.
      validationErrors.add("Currency (" + persistentInstance.getNameAndSymbol() + ") is associated with a License!");
      throw new ContractManagerValidationException(validationErrors);
    }
  }

  /**
   * Updates an existing currency in the database
   * @param detachedInstance a detached Currency object
   * @return merged Currency object
   * @throws ContractManagerValidationException in case the currency already exists in the database
   */
  public Currency merge(Currency detachedInstance) throws ContractManagerValidationException {
    log.debug("merging Currency instance");
    // On update, matching its own stored row is allowed; matching another currency's name and
    // symbol is not.
    isExists(detachedInstance);
    Currency result = entityManager.merge(detachedInstance);
    log.debug("merge successful");
    reloadAllCurrenciesCache();
    return result;
  }

  /**
   * Clears the currencies cache and forces the getAllCurrencies method to
   * reload all the currencies from the database.
   */
  private void reloadAllCurrenciesCache() {
    // Clearing first is required: getAllCurrencies only queries when the list is empty.
    allCurrenciesCache.clear();
    getAllCurrencies();
  }

  public Currency findById(long id) {
    log.debug("getting Currency instance with id: " + id);
    try {
      Currency instance = entityManager.find(Currency.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  @SuppressWarnings("unchecked")
  public List<Currency> getAllCurrencies() {
    allCurrenciesCache.clear();
    if (allCurrenciesCache.size() == 0) {
      Query query = entityManager.createQuery("SELECT currency from Currency currency");
      List<Currency> result = query.getResultList();
      log.debug("get successful");
      if (result != null)
        allCurrenciesCache.addAll(result);
    }
    // Callers get a copy of the list, so adding or removing entries does not change the cache.
    return new ArrayList<Currency>(allCurrenciesCache);
  }

  /**
   * This method verifies whether a given Currency already exists in the database
   * based on its name and symbol
   * @param transientInstance Currency instance
   * @throws ContractManagerValidationException in case the currency already exists
   */
  private void isExists(Currency transientInstance) throws ContractManagerValidationException {
    Currency existing = findByNameAndSymbol(transientInstance.getName(), transientInstance.getSymbol());
    if (existing != null) {
      // A new instance (null id) conflicts with any match. A stored one conflicts only with a
      // different id: editing currency 3 and finding currency 3 passes, finding currency 5 fails.
      if (transientInstance.getIdCurrency() == null || existing.getIdCurrency().longValue() != transientInstance.getIdCurrency().longValue()) {
        List<String> validationErrors = new ArrayList<String>();
        validationErrors.add(ValidationMessages.getString("configuration.currency.exists"));
        throw new ContractManagerValidationException(validationErrors);
      }
      
    }
  }

  /**
   * Returns null when no currency has both this name and this symbol. Several matches make
   * getSingleResult throw, which is logged and rethrown.
   */
  private Currency findByNameAndSymbol(String name, String symbol) {
    try {
      Query query = entityManager.createQuery("SELECT currency from Currency currency WHERE currency.name = :name and currency.symbol = :symbol");
      query.setParameter("symbol", symbol);
      query.setParameter("name", name);

      log.debug("get successful");

      try {
        return (Currency) query.getSingleResult();
      } catch (NoResultException e) {
        // no matching currency: return null
      }

    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
    return null;
  }

  /**
   * Returns null when no currency has this name. If more than one has it, getSingleResult throws,
   * and that is logged and rethrown.
   */
  public Currency findByName(String name) {
    try {
      Query query = entityManager.createQuery("SELECT currency from Currency currency WHERE currency.name = :name");
      query.setParameter("name", name);

      log.debug("get successful");

      try {
        return (Currency) query.getSingleResult();
      } catch (NoResultException e) {
        // no matching currency: return null
      }

    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
    return null;
  }

}
