/*
 * Groups public static final string and byte-array constants for use by other code; none of these
 * references is reassigned after class initialization.
 */
package com.dalleria.oms.auth.sd;

public class Placeholders {
    public static final String NAME = "";
    public static final String LABEL = "";
    public static final String ALIAS = "";
    public static final String DIRECTORY = "";
    public static final String PATH = "";
    public static final String SUFFIX = "";
    public static final String SEPARATOR = "";
    public static final String FORMAT = "";
    public static final String PREFIX = "";
    public static final String EXTENSION = "";
    public static final String CHARSET = "";
    public static final String MODE = "";

    /**
     * Each array comes from String.getBytes() with no charset, so the platform default charset
     * encodes it; final fixes only the reference, so callers can still change the shared bytes.
     */
    public static final byte[] HEADER = "".getBytes();
    public static final byte[] FOOTER = "".getBytes();
    public static final byte[] MAGIC = "".getBytes();
    public static final byte[] PADDING = "".getBytes();
    public static final byte[] MARKER = "".getBytes();
    public static final byte[] DELIMITER = "".getBytes();
}
