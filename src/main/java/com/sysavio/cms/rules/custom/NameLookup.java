/*
 * Resolves a key to its localized text in the Names resource bundle for the given locale.
 */
package com.sysavio.cms.rules.custom;

import java.util.Locale;
import java.util.ResourceBundle;

public class NameLookup {
  private static final String RB_BASE_NAME = "com.sysavio.cms.rules.custom.Names";

  public static String lookupValue(String name, Locale locale) {
    // Throws MissingResourceException if no bundle exists for this base name.
    ResourceBundle bundle = ResourceBundle.getBundle(RB_BASE_NAME, locale);
    // Also throws MissingResourceException when the key is absent.
    return bundle.getString(name);
  }

}
