/*
 * Shared constants for the wallpaper: the preferences file name, the clamp angle used by
 * Dot.MoveAngle, default/min/max settings values, app package ids and store link prefixes.
 */
package com.landalin.utils;

public final class Constants {
    //Constants used throughout the application

    //SharedPreferences properties
    public static final String SHARED_PREFS_NAME = "wallpaper_settings";
    //Max angle value in radians
    public static final double MAX_ANGLE = Math.PI / 2;
    //Settings constants
    public static final int DEF_SPEED = 10;
    /**
     * Speed settings range from 5 to 20 and default to 10.
     */
    public static final int MIN_SPEED = 5;
    public static final int MAX_SPEED = 20;
    /**
     * Ice and fruit sizes share one range, 200 to 450, with 300 as the default.
     */
    public static final int DEF_ICE_SIZE = 300;
    public static final int MIN_ICE_SIZE = 200;
    public static final int MAX_ICE_SIZE = 450;
    public static final int DEF_FRUIT_SIZE = 300;
    public static final int MIN_FRUIT_SIZE = 200;
    public static final int MAX_FRUIT_SIZE = 450;
    /**
     * The object count defaults to 8 and stays between 4 and 12.
     */
    public static final int DEF_OBJECTS = 8;
    public static final int MIN_OBJECTS = 4;
    public static final int MAX_OBJECTS = 12;
    /**
     * Package ids that are appended to a store prefix below to form a product link.
     */
    public static final String APP_NAME = "com.landalin.juicepro";
    public static final String MY_AD_APP_NAME = "com.landalin.bubbles";
    /**
     * MARKET holds the same string as SAMSUNG, which is how the active store is matched against
     * the per-store constants.
     */
    public static final String MARKET = "Samsung";
    public static final String GOOGLE = "Google";
    public static final String GOOGLE_MARKET_LINK = "market://details?id=";
    public static final String GOOGLE_SITE_LINK = "http://play.google.com/store/apps/details?id=";
    /**
     * Each store has three strings: an in-store product prefix, a web fallback prefix and a
     * publisher page.
     */
    public static final String GOOGLE_LANDALIN_PAGE = "market://search?q=pub:ExampleDev";
    public static final String SAMSUNG = "Samsung";
    public static final String SAMSUNG_MARKET_LINK = "samsungapps://ProductDetail/";
    public static final String SAMSUNG_SITE_LINK = "http://play.google.com/store/apps/details?id=";
    public static final String SAMSUNG_LANDALIN_PAGE = "samsungapps://SellerDetail/SELLER_ID";
    public static final String SLIDEME = "SlideMe";
    public static final String SLIDEME_MARKET_LINK = "http://slideme.org/application/";
    public static final String SLIDEME_SITE_LINK = "http://play.google.com/store/apps/details?id=";
    public static final String SLIDEME_LANDALIN_PAGE = "http://slideme.org/user/exampledev";
}
