/*
 * Holds a single temp-directory path segment, with slashes on both sides so it can sit between
 * other path parts.
 */
package com.talnoria.jpzkxlim.utils.videocompression;

public class Config {

    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";

}
