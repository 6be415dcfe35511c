/*
 * Loads the alias file once, on the first getInstance call, into a map from alias to FieldAlias,
 * and serves every later lookup from that map. Callers test a name with containsAlias and fetch
 * its target with getFieldAlias.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.FieldType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/*
- Provides the field aliases read from the classpath resource TitleServiceFieldAliases.dat.
- Lines starting with # and blank lines are ignored.
- Each remaining line has the form: alias,FieldType,field
*/
public class FieldAliases
{
    private static final Logger logger = Logger.getLogger(FieldAliases.class);

    private static FieldAliases singleton;

    private Map<String, FieldAlias> aliases = new HashMap<String, FieldAlias>();

    private FieldAliases()
    {
        // If the resource is missing, the null stream fails here, outside the try, so that
        // exception is not wrapped.
        InputStream is = TitleServiceNG.class.getResourceAsStream("/TitleServiceFieldAliases.dat");
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;

        try
        {
            while ((line = br.readLine()) != null)
            {
                if (line.startsWith("#") || line.trim().isEmpty())
                    continue;

                // A field containing a comma splits into more than three parts, so that line is
                // logged and skipped.
                String[] parts = line.split(",");
                if (parts.length != 3)
                {
                    logger.warn(new StringBuilder("Invalid line in TitleServiceFieldAliases.dat: ").append(line).toString());
                    continue;
                }
                String alias = parts[0].trim();
                // An unknown FieldType name throws IllegalArgumentException, and the catch turns
                // it into a RuntimeException that aborts the whole load. singleton then stays
                // null, so the next getInstance reads the file again.
                FieldType fieldType = FieldType.valueOf(parts[1].trim());
                String field = parts[2].trim();
                // A repeated alias overwrites the earlier entry, so the last line wins.
                aliases.put(alias, new FieldAlias(fieldType, field));
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Could not load field aliases.", ex);
        }
        finally
        {
            try
            {
                br.close();
            }
            catch (IOException ex)
            {
                logger.warn("Could not close TitleServiceFieldAliases.dat.", ex);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized FieldAliases getInstance()
    {
        if (singleton == null)
        {
            singleton = new FieldAliases();
        }
        return singleton;
    }

    public boolean containsAlias(String key)
    {
        return aliases.containsKey(key);
    }

    /**
     * Returns null for an unknown alias.
     */
    public FieldAlias getFieldAlias(String key)
    {
        return aliases.get(key);
    }
}
