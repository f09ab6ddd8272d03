/*
 * Builds absolute endpoint URLs by putting either the union.server override or a fixed host in
 * front of a path. The property is read once when the class loads, so it must be set before the
 * class is first used.
 */
package com.bd.ad.game.union.api2;

public class BaseUrl {
    /**
     * The setting: when the system property union.server is set (for example
     * http://127.0.0.1:18089), both hosts point at that server; otherwise the written hosts stay.
     */
    protected static final String SERVER = System.getProperty("union.server");

    protected static String buildSnssdkUrl(String path) {
        return (SERVER != null ? SERVER : "https://i.accountapi.example") + path;
    }

    /**
     * Adds /uapp between host and path; for example, /api/v1/app/user becomes the host followed by
     * /uapp/api/v1/app/user.
     */
    protected static String buildOhayooUrl(String path) {
        return (SERVER != null ? SERVER : "https://u.gameunion.example") + "/uapp" + path;
    }
}
