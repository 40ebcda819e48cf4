package com.hyphenate.chatuidemo.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.ExprBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own stickers, as last loaded from api/phiz/list or added since. Database errors are
 * printed and swallowed.
 */
public class ExprCacheManager {

    /**
     * In insertion order; an empty list when the query fails.
     */
    public static List<ExprCacheInfo> getAll() {
        List<ExprCacheInfo> models = new ArrayList<>();
        try {
            models = SqliteHelper.getInstance().getExprDao().queryBuilder().orderBy("id", true).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    public static void save(List<ExprBean.DataBean> dataBeans) {
        if (dataBeans != null) {
            for (ExprBean.DataBean dataBean : dataBeans) {
                savesingle(dataBean);
            }
        }
    }

    /**
     * One sticker (a list item or the api/phiz/save reply); a known id is updated in place.
     */
    public static synchronized void savesingle(ExprBean.DataBean dataBean) {
        try {
            if (dataBean != null && !TextUtils.isEmpty(dataBean.getId())) {
                Dao<ExprCacheInfo, Integer> dao = SqliteHelper.getInstance().getExprDao();
                ExprCacheInfo model = dao.queryBuilder().where().eq("emojId", dataBean.getId()).queryForFirst();
                if (model == null) {
                    model = new ExprCacheInfo();
                    model.setEmojId(dataBean.getId());
                }
                model.setImghttp(dataBean.getImghttp());
                model.setImgbighttp(dataBean.getImghttp());
                dao.createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stickers whose ids are in the comma-separated list.
     */
    public static synchronized void delesExpr(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        try {
            Dao<ExprCacheInfo, Integer> dao = SqliteHelper.getInstance().getExprDao();
            for (String id : ids.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    dao.delete(dao.queryBuilder().where().eq("emojId", id.trim()).query());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void deleAll() {
        try {
            Dao<ExprCacheInfo, Integer> dao = SqliteHelper.getInstance().getExprDao();
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
