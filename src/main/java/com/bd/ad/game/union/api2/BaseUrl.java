package com.bd.ad.game.union.api2;

public class BaseUrl {

    protected static String buildSnssdkUrl(String path) {
        return "https://i.accountapi.example" + path;
    }

    protected static String buildOhayooUrl(String path) {
        return "https://u.gameunion.example/uapp" + path;
    }
}
