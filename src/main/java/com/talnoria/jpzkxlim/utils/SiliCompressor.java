package com.talnoria.jpzkxlim.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Stand-in for the video compressor: no video encoder is bundled, so compressVideo copies the
 * source video unchanged into the target folder and returns the copy (the chat then sends the
 * original quality, still subject to its 10 MB limit). The size helpers read the real video.
 */
public class SiliCompressor {

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * "Compresses" srcPath into destDir (width, height and bitrate are the wanted output; unused
     * here) and returns the output path.
     */
    public String compressVideo(String srcPath, String destDir, int width, int height, int bitrate) {
        File src = new File(srcPath);
        File dest = new File(destDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        ToolsUtils.copy(src, dest);
        return dest.length() > 0 ? dest.getAbsolutePath() : srcPath;
    }

    public static int getLocalVideoW(String path) {
        return metadataInt(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static int getLocalVideoH(String path) {
        return metadataInt(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    /** The metadata value as int; 0 when the file has none or cannot be read. */
    private static int metadataInt(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
