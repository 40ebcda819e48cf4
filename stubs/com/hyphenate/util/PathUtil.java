// Stand-in for the chat SDK (com.hyphenate.util.PathUtil): per-user folders under the stand-in's data folder.
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMService;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    public static PathUtil getInstance() { return INSTANCE; }

    /** Folder for images the app makes (e.g. video thumbnails) of the logged-in user; created on demand. */
    public File getImagePath() {
        String user = EMClient.getInstance().getCurrentUser();
        File dir = new File(EMService.dataDir(), (user == null ? "_nouser" : user) + "/image");
        dir.mkdirs();
        return dir;
    }
}
