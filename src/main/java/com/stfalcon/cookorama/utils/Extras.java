/*
 * Holds the Android package names of outside apps as public static strings, for other code to
 * check for or target those apps.
 */
package com.stfalcon.cookorama.utils;

public class Extras {
    public static String packageNameVK = "com.vkontakte.android";
    public static String packageNameFB = "com.facebook.katana";
    public static String packageNameTW = "com.twitter.android";
    public static String packageNameGM = "com.google.android.gm";
    public static String packageNameGP = "com.google.android.apps.plus";
}
