package com.sysavio.watchpoint.pmm.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Server-side texts of a message group. Without a bundle name, the group's texts come from the
 * bundle com.sysavio.watchpoint.pmm.util.i18n.&lt;group&gt;. A key that the bundle lacks is returned
 * as it is, so a missing text shows its key instead of failing.
 */
public class LocalizedMessageUtil
{
    private static final Logger logger = Logger.getLogger(LocalizedMessageUtil.class);

    private static final String DEFAULT_BUNDLE_PACKAGE = "com.sysavio.watchpoint.pmm.util.i18n.";

    private final String group;
    private final String bundleName;
    private final ClassLoader classLoader;

    public LocalizedMessageUtil(String group)
    {
        this(group, null, null);
    }

    public LocalizedMessageUtil(String group, String bundleName, ClassLoader classLoader)
    {
        this.group = group;
        this.bundleName = (bundleName != null) ? bundleName : DEFAULT_BUNDLE_PACKAGE + group;
        this.classLoader = (classLoader != null) ? classLoader : LocalizedMessageUtil.class.getClassLoader();
    }

    public String getGroup()
    {
        return group;
    }

    /**
     * @return the locale that server-side texts are given in.
     */
    public static Locale getLocale()
    {
        return Locale.getDefault();
    }

    /**
     * @param key message key
     * @param args values for the {0}, {1}... placeholders of the text
     * @return the text for the key, or the key itself when the bundle lacks it
     */
    public String getMessageValue(String key, Object... args)
    {
        String text = null;
        try
        {
            text = ResourceBundle.getBundle(bundleName, getLocale(), classLoader).getString(key);
        }
        catch (MissingResourceException e)
        {
            logger.debug("No text for key '" + key + "' in bundle " + bundleName);
        }
        return format(text != null ? text : key, args);
    }

    /**
     * Reads the text from the bundle baseName found in the given folder (e.g. a conf folder under
     * the product directory); falls back to the group's bundle, then to the key.
     */
    public String getMessageValueFromExternalResource(String directory, String baseName, String key, Object... args)
    {
        try
        {
            URL[] urls = { new File(directory).toURI().toURL() };
            ClassLoader loader = new URLClassLoader(urls, null);
            String text = ResourceBundle.getBundle(baseName, getLocale(), loader).getString(key);
            return format(text, args);
        }
        catch (Exception e)
        {
            logger.debug("No text for key '" + key + "' in bundle " + baseName + " of " + directory);
        }
        return getMessageValue(key, args);
    }

    private static String format(String text, Object... args)
    {
        if (args == null || args.length == 0)
        {
            return text;
        }
        return new MessageFormat(text, getLocale()).format(args);
    }
}
