// Stand-in for the easeui fork's EaseSmileUtils: emoji tokens in text become image spans.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;

public class EaseSmileUtils {
    /** token (e.g. "[微笑]") -> drawable resource id; filled by the emoji panel's owner. */
    private static final Map<String, Integer> EMOTICONS = new LinkedHashMap<>();

    public static synchronized void addPattern(String token, int drawableRes) {
        EMOTICONS.put(token, drawableRes);
    }

    /** The text with every registered token covered by an image span of its drawable. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text == null ? "" : text);
        String plain = spannable.toString();
        Map<String, Integer> copy;
        synchronized (EaseSmileUtils.class) {
            copy = new LinkedHashMap<>(EMOTICONS);
        }
        for (Map.Entry<String, Integer> entry : copy.entrySet()) {
            String token = entry.getKey();
            int from = plain.indexOf(token);
            while (from >= 0) {
                int end = from + token.length();
                if (spannable.getSpans(from, end, ImageSpan.class).length == 0) {
                    Drawable drawable = context.getResources().getDrawable(entry.getValue());
                    int size = (int) (20 * context.getResources().getDisplayMetrics().density);
                    drawable.setBounds(0, 0, size, size);
                    spannable.setSpan(new ImageSpan(drawable), from, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                from = plain.indexOf(token, end);
            }
        }
        return spannable;
    }
}
