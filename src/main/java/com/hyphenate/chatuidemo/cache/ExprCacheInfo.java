package com.hyphenate.chatuidemo.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One of the user's own stickers (api/phiz/list): its id, thumbnail URL and full image URL. The
 * server gives one URL per sticker, so both hold phiz_url.
 */
@DatabaseTable(tableName = "ExprCacheInfo")
public class ExprCacheInfo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String emojId;
    @DatabaseField
    private String imghttp;
    @DatabaseField
    private String imgbighttp;

    public String getEmojId() {
        return emojId;
    }

    public void setEmojId(String emojId) {
        this.emojId = emojId;
    }

    public String getImghttp() {
        return imghttp;
    }

    public void setImghttp(String imghttp) {
        this.imghttp = imghttp;
    }

    public String getImgbighttp() {
        return imgbighttp;
    }

    public void setImgbighttp(String imgbighttp) {
        this.imgbighttp = imgbighttp;
    }
}
