package com.selravo.frequencygenerator.utils;

import com.selravo.frequencygenerator.BuildConfig;

/**
 * Tells which flavor this build is, from BuildConfig.FLAVOR: every Google Play flavor starts with
 * "forGoogle", and the pro one is "forGooglePro".
 */
public class InfosWrapper {

    public static boolean isGoogle() {
        return BuildConfig.FLAVOR.startsWith("forGoogle");
    }

    public static boolean isGooglePro() {
        return "forGooglePro".equals(BuildConfig.FLAVOR);
    }
}
