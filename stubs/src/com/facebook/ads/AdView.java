/* Plain stand-in for Facebook Audience Network (not served as called): members the app calls. */
package com.facebook.ads;

/** Only declared as a field type by the app. */
public class AdView {
}
