/* Plain stand-in for Google Mobile Ads (not served): the app only declares a field of this type. */
package com.google.android.gms.ads;

public class InterstitialAd {
}
