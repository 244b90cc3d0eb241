package com.norvonix.sdcardstorage.filemanage.rs;

/**
 * Flags and ids that the screens share for their ads.
 */
public class EUGeneralHelper {

    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;
    public static boolean is_show_interstitial_ad = true;

    public static String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
}
