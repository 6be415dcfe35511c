package com.sysavio.watchpoint.pmm.util;

/**
 * Display texts of a message group for definitions read from a file: when asked to, the text is
 * first looked up in the bundle baseName of an outside folder (beside an outside definition file);
 * otherwise, and for keys that bundle lacks, in the group's bundle; a key without a text is given
 * back as it is.
 */
public class ExternalLocalizedMessageResolver
{
    private final LocalizedMessageUtil messageUtil;
    private final boolean tryExternalResourceBundle;
    private final String directory;
    private final String baseName;

    public ExternalLocalizedMessageResolver(String group, boolean tryExternalResourceBundle, String directory,
            String baseName)
    {
        this.messageUtil = new LocalizedMessageUtil(group);
        this.tryExternalResourceBundle = tryExternalResourceBundle;
        this.directory = directory;
        this.baseName = baseName;
    }

    /**
     * @return the text of the key
     */
    public String resolve(String key)
    {
        if (tryExternalResourceBundle)
        {
            return messageUtil.getMessageValueFromExternalResource(directory, baseName, key);
        }
        return messageUtil.getMessageValue(key);
    }
}
