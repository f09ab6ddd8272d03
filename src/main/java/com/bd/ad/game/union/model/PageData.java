package com.bd.ad.game.union.model;

/**
 * Plain holder. banner and user stay null until the caller sets them.
 */
public class PageData {
    public int type;
    public BannerInfo banner;
    public UserProfile user;
}
