/* Plain stand-in for Facebook Audience Network (not served as called): members the app calls. */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        // Every device gets test ads from this stand-in.
    }
}
