package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Manages specification definitions
 */
public class SpecificationManager implements ISpecificationManager {

  private static final Logger logger = Logger.getLogger(SpecificationManager.class);

  private static final String SERVICE_NAME = "Specification Manager";

  private boolean started = false;
  private Collection<Specification> specs = new ArrayList<Specification>();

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
    if (started) {
      return;
    }
    started = true;
    logger.info("Successfully started the Specification Manager.");
  }

  @Override
  public synchronized void stop() {
    // Discards every loaded specification by swapping in a new empty set. It also clears started
    // so that start can run again.
    specs = new HashSet<Specification>();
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
      if (s.getName().equals(name)) {
        return s;
      }
    }
    return null;
  }

  @Override
  public void addSpecification(Specification specification) {
    specs.add(specification);
  }
}
