package com.bd.ad.game.union.model;

/**
 * Plain holder. banner and profile stay null until the caller sets them.
 */
public class PageData {
    public int id;
    public BannerInfo banner;
    public UserProfile profile;
}
