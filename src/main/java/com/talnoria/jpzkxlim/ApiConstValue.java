package com.talnoria.jpzkxlim;

/**
 * Server address and the two system account ids.
 * BASE_URL is a setting: the System property "jpzkxlim.base_url" when set, else the local
 * backend stand-in's default address. Tests and the app's start may also assign it directly
 * (for example to the stand-in's actual port). Paths are appended with no separator, so the
 * value always ends in '/'.
 */
public class ApiConstValue {

    public static final String BASE_URL_PROPERTY = "jpzkxlim.base_url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8848/";

    public static String BASE_URL = withSlash(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));

    /** The privacy/user-agreement page (About): the System property "jpzkxlim.privacy_url" when set, else BASE_URL + "privacy". */
    public static final String PRIVACY_URL_PROPERTY = "jpzkxlim.privacy_url";

    public static String privacyUrl() {
        return System.getProperty(PRIVACY_URL_PROPERTY, BASE_URL + "privacy");
    }

    /** User id of the system/service account (no profile, no "more" menu in a chat with it). */
    public static String userAdminid = "admin";

    /** Conversation id whose messages are group-notification JSON ("group notices" row). */
    public static String groupAdminid = "groupadmin";

    /** Points BASE_URL at a server on this machine's loopback interface and port. */
    public static void useLocalPort(int port) {
        BASE_URL = "http://localhost:" + port + "/";
    }

    static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
