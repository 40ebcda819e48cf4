package com.talnoria.jpzkxlim.utils;

/**
 * 类描述:公用工具方法
 */

public class StringUtils {
    /**
     * 限定输出的字符串并加省略号
     */
    public static String makeMaxEms(String resName, int count) {

		resName = (resName == null || resName.length()==0 ? "" : resName);

        if(resName.length() == count )
        {
            //do nothing
        }
        else if(resName.length() > count )
        {
			// Cut to count chars plus "...": ("abcdef", 3) gives "abc...". Null becomes "".
			resName = resName.substring(0, count) + "...";
        }

        return resName;
    }
}
