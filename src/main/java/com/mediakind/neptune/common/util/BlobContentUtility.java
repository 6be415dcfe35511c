package com.mediakind.neptune.common.util;

/**
 * Tells content kept in blob storage from local content by its location.
 */
public final class BlobContentUtility {

    private BlobContentUtility() {
    }

    /**
     * @return true if the location is a blob storage URL (an Azure blob endpoint or a "blob:"
     *         location)
     */
    public static boolean isBlob(String location) {
        if (location == null) {
            return false;
        }
        String l = location.trim().toLowerCase();
        if (l.startsWith("blob:")) {
            return true;
        }
        if (!(l.startsWith("http://") || l.startsWith("https://"))) {
            return false;
        }
        String rest = l.substring(l.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        return host.contains(".blob.");
    }
}
