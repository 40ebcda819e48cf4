// Stand-in for Luban (com.xheng.luban): decides which paths are compressed.
package com.xheng.luban;

public interface CompressionPredicate {
    /** false leaves the file as it is. */
    boolean apply(String path);
}
