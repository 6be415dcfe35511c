/*
 * Maps known metadata fields to their xpaths. toString gives back the path, so callers pass a
 * constant's toString wherever an xpath string is expected, as File does with TYPE.
 */
package com.sysavio.metadatamanager.model;

public enum FieldName {
    TYPE("/tns:Fields/tns:Locator/tns:Description/tns:Text"),

    // files
    URL("/tns:Fields/tns:Content/tns:Locator/tns:Uri"),
    NAME("/tns:Fields/tns:Content/tns:Locator/tns:Path"),
    MIME_TYPE("/tns:Fields/tns:Content/tns:MIMEType"),
    RESOLUTION("/tns:Fields/tns:Content/tns:Resolution"),
    SIZE("/tns:Fields/tns:Content/tns:Size/tns:length"),
    WIDTH("/tns:Fields/tns:Content/tns:Size/tns:width"),
    HEIGHT("/tns:Fields/tns:Content/tns:Size/tns:height"),
    BITRATE("/tns:Fields/tns:Video/tns:BitRate/tns:Value"),
    ASPECTRATIO("/tns:Fields/tns:Video/tns:AspectRatio"),
    DURATION("/tns:Fields/tns:Duration/tns:Duration"),

    /**
     * The FILE_ paths sit directly under Fields, while URL, NAME and SIZE above nest the same
     * leaves under Content.
     */
    FILE_URL("/tns:Fields/tns:Locator/tns:Uri"),
    FILE_NAME("/tns:Fields/tns:Locator/tns:Path"),
    FILE_SIZE("/tns:Fields/tns:Size/tns:length"),
    FILE_CHECKSUM("/tns:Fields/tns:Checksum");

    String path;

    FieldName(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
