// Stand-in for the xheng country picker (com.xheng.country): pinyin spelling for sorting, through pinyin4j (com.belerweb:pinyin4j).
package com.xheng.country;

import net.sourceforge.pinyin4j.PinyinHelper;

public class Cn2Spell {
    private static final Cn2Spell INSTANCE = new Cn2Spell();

    public static Cn2Spell getInstance() {
        return INSTANCE;
    }

    /** Lower-case toneless pinyin of each Chinese character (first reading); other characters are kept as they are. */
    public String getSelling(String chinese) {
        if (chinese == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String[] py = c < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(c);
            if (py != null && py.length > 0 && py[0] != null) {
                sb.append(py[0].replaceAll("[0-9]", "").replace("u:", "v"));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
