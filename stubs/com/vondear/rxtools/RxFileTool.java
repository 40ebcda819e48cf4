// Stand-in for RxTools (com.vondear.rxtools): file sizes.
package com.vondear.rxtools;

import java.io.File;

public class RxFileTool {
    /** Size in bytes of a file, or of everything under a directory; 0 when the path does not exist. */
    public static long getFileAllSize(String path) {
        return path == null ? 0 : size(new File(path));
    }

    private static long size(File f) {
        if (!f.exists()) return 0;
        if (f.isFile()) return f.length();
        long sum = 0;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) sum += size(c);
        return sum;
    }
}
