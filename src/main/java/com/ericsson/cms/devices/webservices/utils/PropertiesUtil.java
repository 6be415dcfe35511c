package com.ericsson.cms.devices.webservices.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Reads the Site Manager properties file and reloads it whenever the file has been modified since the last load.
 * <p>
 * Property file format is: <property-name> = <property-value>
 *
 */
public class PropertiesUtil {

    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(PropertiesUtil.class);
    /**
     * property file path
     */
    private static final String PROPERTIES_FILE_PATH = new StringBuilder(String.valueOf(System.getProperty("com.sysavio.cms.product.dir")))
            .append("/workflow/plugins/subsystems/Site Manager/resources/properties/siteManager.properties")
            .toString();
    /**
     * Properties
     */
    private static final Properties PROPERTIES = new Properties();

    private static final String IGNORE_EXCEPTION_KEY_PREFIX = "IGNORE_EXCEPTION_PATTERN";
    /**
     * lastModified record
     */
    private static long configFileLastModified = 0l;

    private static volatile List<Pattern> ignoreExceptionPatterns = new ArrayList<Pattern>();
    /**
     * properties
     */
    private static final File PROPERTIES_FILE = new File(PROPERTIES_FILE_PATH);

    /**
     * Constructor
     */
    private PropertiesUtil() {
        reload();
    }

    private static void reload() {
        // The cheap unlocked check avoids locking on every read. The recheck under the lock makes
        // sure only one thread reloads a given change.
        if (PROPERTIES_FILE.exists() && (PROPERTIES_FILE.lastModified() > configFileLastModified)) {
            synchronized (PropertiesUtil.class) {
                if (PROPERTIES_FILE.lastModified() > configFileLastModified) {
                    final long modified = PROPERTIES_FILE.lastModified();
                    try (FileInputStream inputStream = new FileInputStream(PROPERTIES_FILE)) {
                        // Clearing before load makes keys removed from the file disappear rather
                        // than keep their old values.
                        PROPERTIES.clear();
                        PROPERTIES.load(inputStream);
                        resetIgnoreExceptionPattern();
                        // The timestamp is recorded only after a successful load, so a failed read
                        // is retried on the next call.
                        configFileLastModified = modified;
                    } catch (IOException e) {
                        logger.error("reload adi config error ", e);
                    }
                }
            }
        }
    }

    /**
     * Gets all the entries which keys begin with the same prefix as parameter
     *
     * @param prefix
     * @return map of properties
     */
    private static Map<String, String> getByPrefix(final String prefix) {
        final HashMap<String, String> result = new HashMap<>();
        for (java.util.Map.Entry<Object, Object> entry : PROPERTIES.entrySet()) {
            // Plain prefix match: IGNORE_EXCEPTION_PATTERN_1 and IGNORE_EXCEPTION_PATTERN.x both
            // qualify, in no fixed order.
            if (entry.getKey().toString().startsWith(prefix)) {
                result.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return result;

    }

    /**
     * Get property
     *
     * @param key
     * @return property value
     */
    public static Object get(final Object key) {
        // Every read checks the file timestamp, so edits take effect without a restart. If the
        // file is missing, the last loaded values stay.
        reload();
        return PROPERTIES.get(key);
    }

    public static List<Pattern> getIgnoreExceptionPatterns() {
        reload();
        // Returns the shared list; reload replaces it with a new list. Callers must not modify it.
        return ignoreExceptionPatterns;
    }

    private static void resetIgnoreExceptionPattern() {
        final List<Pattern> patterns = new ArrayList<Pattern>();
        final Collection<String> expressions = getByPrefix(IGNORE_EXCEPTION_KEY_PREFIX).values();
        for (String regexp : expressions) {
            // Blank values are skipped. An invalid expression is logged and dropped without
            // affecting the others.
            if (regexp.trim().length() > 0) {
                try {
                    final Pattern pattern = Pattern.compile(regexp);
                    patterns.add(pattern);
                } catch (PatternSyntaxException ex) {
                    logger.error(new StringBuilder("regexp ").append(regexp).append(" is invalid ").toString(), ex);
                }

            }

        }
        ignoreExceptionPatterns = patterns;

    }

}
