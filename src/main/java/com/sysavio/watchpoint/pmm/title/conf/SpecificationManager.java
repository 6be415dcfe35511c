/*
 * Keeps the loaded specifications in a copy-on-write list and lazily builds one UI specification
 * per kind from the internal specification, caching each in an enum map whose monitor also guards
 * the custom field groups. Adding a specification empties that cache, so the next lookup rebuilds
 * from the current list. New custom field groups passed to updateUISpecifications are pushed onto
 * the title confs of every buildable UI specification, and the registered listeners are then told
 * outside the lock. The start and stop calls only toggle a flag, and stop also drops all
 * specifications.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Manages specification definitions
 */
public class SpecificationManager implements ISpecificationManager {

  private static final Logger logger = Logger.getLogger(SpecificationManager.class);

  private static final String SERVICE_NAME = "Specification Manager";

  private boolean started = false;
  /**
   * A copy-on-write list lets the lookups iterate without locking while specifications are added
   * from other threads.
   */
  private Collection<Specification> specs = new CopyOnWriteArrayList<Specification>();

  /** Name of the specification of the product's own metadata. */
  public static final String INTERNAL_SPECIFICATION = "TTV";

  /**
   * Built UI specifications are cached by kind, and this map's monitor is the lock for both the
   * cache and customFieldGroups.
   */
  private final Map<UISpecification.Type, UISpecification> uiSpecifications =
      new EnumMap<UISpecification.Type, UISpecification>(UISpecification.Type.class);

  private final List<UISpecificationChangeListener> listeners =
      new CopyOnWriteArrayList<UISpecificationChangeListener>();

  /** The custom field groups keyed by asset path, given to every UI specification built. */
  private Map<String, List<CustomFieldGroup>> customFieldGroups =
      new LinkedHashMap<String, List<CustomFieldGroup>>();

  private SpecificationManager() {
  }

  public static SpecificationManager newInstance() {
    return new SpecificationManager();
  }

  @Override
  public String getServiceName() {
    return SERVICE_NAME;
  }

  @Override
  public synchronized void start() {
    // A second start is a no-op, and the success message is logged only once per start.
    if (started) {
      return;
    }
    started = true;
    logger.info("Successfully started the Specification Manager.");
  }

  @Override
  public synchronized void stop() {
    // Discards every loaded specification by swapping in a new empty collection. It also clears started
    // so that start can run again.
    specs = new CopyOnWriteArrayList<Specification>();
    started = false;
  }

  @Override
  public Collection<Specification> getAllSpecifications() {
    // Returns the live collection, so changes made through it affect this manager.
    return specs;
  }

  @Override
  public Specification getSpecificationByName(String name) {
    // A linear scan that returns the first specification whose name matches, or null when none
    // does.
    Iterator<Specification> i = specs.iterator();
    while (i.hasNext()) {
      Specification s = i.next();
      // The match is case-sensitive and is called on the stored name.
      if (s.getName().equals(name)) {
        return s;
      }
    }
    return null;
  }

  @Override
  public void addSpecification(Specification specification) {
    specs.add(specification);
    // Clearing the cache forces each kind to be rebuilt, because the added specification may be
    // the internal one.
    synchronized (uiSpecifications) {
      uiSpecifications.clear();
    }
  }

  @Override
  public Specification getInternalSpecification() {
    return getSpecificationByName(INTERNAL_SPECIFICATION);
  }

  @Override
  public Specification getSpecificationByAlias(String alias) {
    for (Specification s : specs) {
      // A null alias never matches, so it always yields null.
      if (alias != null && alias.equals(s.getAlias())) {
        return s;
      }
    }
    return null;
  }

  /**
   * Built once per kind from the internal specification: its root asset named like the kind
   * (e.g. SERIES), else, for packages, its first root asset. Null when there is no such asset.
   */
  @Override
  public UISpecification getUISpecification(UISpecification.Type type) {
    synchronized (uiSpecifications) {
      UISpecification ui = uiSpecifications.get(type);
      if (ui != null) {
        return ui;
      }
      Specification internal = getInternalSpecification();
      if (internal == null) {
        return null;
      }
      TitleConf root = null;
      // The loop does not stop at a match, so when several root names equal the kind ignoring
      // case, the last one wins.
      for (TitleConf tc : internal.getRootTitleConfs()) {
        if (type.name().equalsIgnoreCase(tc.getName())) {
          root = tc;
        }
      }
      // Only PACKAGE falls back to the first root asset, and other kinds without a same-named root
      // get null.
      if (root == null && type == UISpecification.Type.PACKAGE && !internal.getRootTitleConfs().isEmpty()) {
        root = internal.getRootTitleConfs().get(0);
      }
      if (root == null) {
        return null;
      }
      ui = new UISpecification();
      ui.setType(type);
      ui.setClassLoader(internal.getClassLoader());
      ui.setBundle(internal.getBundle());
      ui.setTableConfigurationPath(internal.getTableConfigurationPath());
      ui.setRootTitleConf(root);
      // Groups are applied before caching, so a cached entry already carries the current groups.
      applyCustomFields(ui);
      uiSpecifications.put(type, ui);
      return ui;
    }
  }

  private void applyCustomFields(UISpecification ui) {
    for (TitleConf tc : ui.getAllTitleConf()) {
      // A path with no entry gets null, which replaces any groups set earlier.
      tc.setCustomFieldGroups(customFieldGroups.get(tc.getPath()));
    }
  }

  @Override
  public void updateUISpecifications(Map<String, List<CustomFieldGroup>> groups) {
    Map<UISpecification.Type, UISpecification> updated =
        new EnumMap<UISpecification.Type, UISpecification>(UISpecification.Type.class);
    synchronized (uiSpecifications) {
      // A null argument becomes an empty map, so every title conf then receives null groups.
      customFieldGroups = (groups != null) ? groups : new LinkedHashMap<String, List<CustomFieldGroup>>();
      for (UISpecification.Type type : UISpecification.Type.values()) {
        // The call re-enters the same monitor, which Java allows, and it builds any kind not yet
        // cached.
        UISpecification ui = getUISpecification(type);
        if (ui != null) {
          applyCustomFields(ui);
          updated.put(type, ui);
        }
      }
    }
    // Each listener first gets the new groups, then one afterUpdate for each built kind in enum
    // declaration order, since EnumMap iterates by ordinal.
    for (UISpecificationChangeListener listener : listeners) {
      listener.afterCustomFieldUpdate(customFieldGroups);
      for (Map.Entry<UISpecification.Type, UISpecification> entry : updated.entrySet()) {
        listener.afterUpdate(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  public void addUISpecificationChangeListener(UISpecificationChangeListener listener) {
    listeners.add(listener);
  }

  @Override
  public Map<String, Map<String, String>> getFieldsWithOptions() {
    // Options are rebuilt on every call, and with no internal specification no title confs are
    // added.
    OptionsBuilder options = new OptionsBuilder();
    Specification internal = getInternalSpecification();
    if (internal != null) {
      for (TitleConf tc : internal.getAllTitleConf()) {
        options.addOptions(tc);
      }
    }
    return options.getFields();
  }
}
