// Stand-in for the xheng update helper (com.xheng.xoss.UpdateUtil): shows the update prompt for the version JSON {"code":..,"data":{"android_code":N,..}}.
package com.xheng.xoss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

public class UpdateUtil {
    /**
     * A dialog naming the new version. The message is data's first of android_content, content,
     * description, remark, msg; the download link is data's first of android_url, url, download_url,
     * apk_url, or any other http(s) value; "立即更新" opens it in the browser. When force is true
     * the dialog cannot be dismissed without updating.
     */
    public static void checkVersionApk(final Activity activity, String versionJson, boolean force) {
        if (activity == null || activity.isFinishing()) return;
        JSONObject data;
        try {
            data = new JSONObject(versionJson).optJSONObject("data");
        } catch (Exception e) {
            return;
        }
        if (data == null) return;
        String message = first(data, "android_content", "content", "description", "remark", "msg");
        String url = first(data, "android_url", "url", "download_url", "apk_url");
        if (TextUtils.isEmpty(url)) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String v = data.optString(it.next());
                if (v.startsWith("http://") || v.startsWith("https://")) {
                    url = v;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(message)) message = "新版本（" + data.optInt("android_code") + "）已发布，是否更新？";
        final String link = url;
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(link)) return;
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        if (!force) b.setNegativeButton("以后再说", null);
        b.show();
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k, "");
            if (!TextUtils.isEmpty(v) && !"null".equals(v)) return v;
        }
        return "";
    }
}
