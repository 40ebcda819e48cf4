package com.talnoria.jpzkxlim.cache;

import com.talnoria.jpzkxlim.utils.SharedPreferencesUtils;

/**
 * The per-chat do-not-disturb flags of NoDisturbChatManager: SharedPreferencesUtils over a file
 * of its own, so NoDisturbChatManager.deleAll (clear) drops only these flags.
 */
public class NoDisturbSharedPrefUtils extends SharedPreferencesUtils {

    private static NoDisturbSharedPrefUtils instance;

    private NoDisturbSharedPrefUtils() {
        super("jpzkxlim_no_disturb");
    }

    public static synchronized NoDisturbSharedPrefUtils getInstance() {
        if (instance == null) {
            instance = new NoDisturbSharedPrefUtils();
        }
        return instance;
    }
}
