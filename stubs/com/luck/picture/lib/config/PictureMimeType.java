// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config): media kinds and mime types.
package com.luck.picture.lib.config;

import java.io.File;
import java.util.Locale;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** 1 for an image type ("image/..."), 2 for a video, 3 for audio. */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) return 1;
        if (pictureType.startsWith("video")) return 2;
        if (pictureType.startsWith("audio")) return 3;
        return 1;
    }

    /** Mime type from the file extension, or null when it is neither an image nor a video. */
    public static String fileToType(File file) {
        String n = file.getName().toLowerCase(Locale.ROOT);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mov": return "video/quicktime";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "avi": return "video/avi";
            default: return null;
        }
    }
}
