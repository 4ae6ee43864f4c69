package com.albetec.voicechanger.utils;

public class Glob {
    /** This app's id at the app-list server. */
    public static String appID = "11";
    /** Base address of the app-list server: a setting, on this machine unless set otherwise. */
    public static String base_url = System.getProperty("voicechanger.server", "http://localhost:8765/");

    // Links that the server's app list sets (see StartActivity.showMoreApps).
    public static String acc_link = "";
    public static String privacy_link = "";
    public static String banner_image = "";
    public static String banner_link = "";
    public static String interstitial_image = "";
    public static String interstitial_link = "";
}
