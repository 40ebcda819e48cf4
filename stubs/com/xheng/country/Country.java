// Stand-in for the xheng country picker (com.xheng.country): a calling-code entry, passed around as JSON {"code","name","flag"}.
package com.xheng.country;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Country implements PyEntity {
    /** code,name pairs separated by ';'. */
    private static final String DATA = "86,中国;852,中国香港;853,中国澳门;886,中国台湾;1,美国;1,加拿大;44,英国;33,法国;"
            + "49,德国;39,意大利;34,西班牙;351,葡萄牙;31,荷兰;32,比利时;41,瑞士;43,奥地利;46,瑞典;47,挪威;45,丹麦;"
            + "358,芬兰;353,爱尔兰;48,波兰;7,俄罗斯;380,乌克兰;90,土耳其;30,希腊;81,日本;82,韩国;976,蒙古;84,越南;"
            + "856,老挝;855,柬埔寨;66,泰国;95,缅甸;60,马来西亚;65,新加坡;62,印度尼西亚;63,菲律宾;91,印度;92,巴基斯坦;"
            + "880,孟加拉国;94,斯里兰卡;977,尼泊尔;7,哈萨克斯坦;971,阿联酋;966,沙特阿拉伯;972,以色列;98,伊朗;974,卡塔尔;"
            + "20,埃及;27,南非;234,尼日利亚;254,肯尼亚;212,摩洛哥;251,埃塞俄比亚;61,澳大利亚;64,新西兰;55,巴西;54,阿根廷;"
            + "52,墨西哥;56,智利;57,哥伦比亚;51,秘鲁";

    public int code;
    public String name;
    /** Non-zero for a real entry (the stand-in ships no flag images); 0 for an empty or unreadable pick. */
    public int flag;
    private String pinyin;

    public Country(int code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public static List<Country> all() {
        List<Country> list = new ArrayList<>();
        for (String item : DATA.split(";")) {
            String[] p = item.split(",");
            list.add(new Country(Integer.parseInt(p[0]), p[1], 1));
        }
        return list;
    }

    @Override
    public String getPinyin() {
        if (pinyin == null) pinyin = Cn2Spell.getInstance().getSelling(name);
        return pinyin;
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", code).put("name", name).put("flag", flag).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Never null: unreadable JSON gives an entry with flag 0. */
    public static Country fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new Country(o.optInt("code"), o.optString("name"), o.optInt("flag"));
        } catch (Exception e) {
            return new Country(0, "", 0);
        }
    }
}
