// Stand-in for PictureSelector 2.x (com.luck.picture.lib.entity): one picked file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String compressPath = "";
    private String cutPath = "";
    private String pictureType;
    private long duration;

    public LocalMedia(String path, String pictureType, long duration) {
        this.path = path;
        this.pictureType = pictureType;
        this.duration = duration;
    }

    public String getPath() { return path; }
    /** Empty when not compressed. */
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    /** Empty when not cropped. */
    public String getCutPath() { return cutPath; }
    public void setCutPath(String cutPath) { this.cutPath = cutPath; }
    public boolean isCompressed() { return compressPath != null && !compressPath.isEmpty(); }
    public boolean isCut() { return cutPath != null && !cutPath.isEmpty(); }
    /** Mime type such as "image/jpeg" or "video/mp4". */
    public String getPictureType() { return pictureType; }
    /** Milliseconds, 0 for images. */
    public long getDuration() { return duration; }
}
