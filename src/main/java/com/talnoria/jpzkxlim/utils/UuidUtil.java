package com.talnoria.jpzkxlim.utils;

import java.util.UUID;

public class UuidUtil {

    /** A random UUID as 32 lower-case hex characters (no dashes), e.g. for a file name. */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
